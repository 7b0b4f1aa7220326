/*
 * Shows one event read live from the Firebase path events/<key>; the key comes from the required
 * EXTRA_EVENT_KEY extra. initializeFirebase builds the reference and a ValueEventListener, onStart
 * attaches the listener and onStop detaches it, so the screen updates only while it is visible.
 * Each snapshot repaints every text field, the flyer image, the like icon and the like count.
 * Clicks pass through the single onClick: the like button goes through FirebaseUtil.onStarClicked,
 * the count button calls showPineCoef, and the place text opens a map once an event has loaded.
 */
package com.valdetro.blent.main.details;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.EventUpdate;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only as the log tag when the event read is cancelled.
     */
    private static final String TAG = "EventDetailActivity";

    /**
     * Callers must put the event's database key under this name; onCreate throws
     * IllegalArgumentException without it.
     */
    public static final String EXTRA_EVENT_KEY = "event_key";

    private DatabaseReference eventReference, mCommentsReference;
    private ValueEventListener eventListener;

    private String eventKey;

    private ImageButton buttonLike, buttonNotification, buttonShareVia, buttonShareWhatsApp, buttonShareTxt;
    private Button buttonLikeCount;
    private SimpleDraweeView photoViewFlayer;
    private TextView textViewWhere, textViewWhen, textViewContent, textViewFee, textViewContact,
            textViewTitle, textViewHashtags, textViewWhenB;

    private String flayerUrl;

    private Toolbar toolbar;

    /**
     * Latest snapshot from the listener. It stays null until the first read arrives, which is why
     * the place and count clicks check it.
     */
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        configPreferencesRepository();

        photoViewFlayer = (SimpleDraweeView)findViewById(R.id.photo_view_flayer);
        // Sent to the shared onClick, which has no case for this view, so taps do nothing until
        // the first snapshot sets a listener that opens the full image.
        photoViewFlayer.setOnClickListener(this);

        textViewHashtags = (TextView)findViewById(R.id.textView_hashtags_details);
        textViewTitle = (TextView)findViewById(R.id.textView_title_details);

        textViewWhere = (TextView)findViewById(R.id.textView_lugar_details);
        textViewWhere.setOnClickListener(this);

        textViewWhen = (TextView)findViewById(R.id.textView_cuando_details);
        textViewContent = (TextView)findViewById(R.id.textView_content_details);
        textViewFee = (TextView)findViewById(R.id.textView_cuanto_details);
        textViewContact = (TextView)findViewById(R.id.textView_contacto_details);

        buttonLike = (ImageButton)findViewById(R.id.button_like_event_details);
        buttonLike.setOnClickListener(this);

        buttonLikeCount = (Button)findViewById(R.id.button_count_like_event_details);
        buttonLikeCount.setOnClickListener(this);

        textViewWhenB = (TextView)findViewById(R.id.textView_cuando_details_b);



        FirebaseAnalytics.getInstance(this).logEvent("saw_event_detail", null);
        // Initialize Database
        initializeFirebase();
        // Configure toolbar
        configureToolBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // showPineCoef does nothing while no event is loaded or while the like count is zero.
            case R.id.button_count_like_event_details: {
                showPineCoef();
                break;
            }
            case R.id.button_like_event_details: {
                // The updated Event arrives in onSuccesEventUpdate, which sets the icon again from
                // whether the current user's id is a key of total_likes. A failure is ignored.
                FirebaseUtil
                        .onStarClicked(eventReference,eventKey,this,new EventUpdate() {
                            @Override
                            public void onSuccesEventUpdate(Event event) {
                                if (event.getTotal_likes().containsKey(preferencesRepository.getUserId())) {
                                    buttonLike.setImageResource(R.drawable.icon_ac_like);
                                } else {
                                    buttonLike.setImageResource(R.drawable.icon_in_like);
                                }

                                // A zero count leaves the button text as it was, unlike
                                // setNumLikes, which blanks it. A count of 1 gives "1 " plus the
                                // single-person string; a count of 5 gives "5 " plus the
                                // many-persons string.
                                if(event.getTotal_like_count() != 0){
                                    int totalLikeCount = event.getTotal_like_count();
                                    String text = totalLikeCount == 0
                                            ? getResources().getString(R.string.textAreYouInterested)
                                            : totalLikeCount + " " + (totalLikeCount == 1
                                            ? getResources().getString(R.string.textOnePersonLikeTheEvent)
                                            : getResources().getString(R.string.textManyPersonsLikeTheEvent));
                                    buttonLikeCount.setText(text, TextView.BufferType.NORMAL);
                                }
                            }

                            @Override
                            public void onFailureEventUpdate(String msg) {

                            }
                        });

                break;
            }
            case R.id.textView_lugar_details:{
                // Guards showGoogleMaps, which reads latitude and longitude from the loaded event.
                if(event == null) return;
                showGoogleMaps();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here rather than in onCreate, so a return from another screen listens again.
        eventReference.addValueEventListener(eventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remove event value listener
        if (eventListener != null) {
            eventReference.removeEventListener(eventListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop has already detached the same listener.
        if (eventListener != null) {
            eventReference.removeEventListener(eventListener);
        }
    }


    private void initializeFirebase(){
        // Get event key from intent
        eventKey = getIntent().getStringExtra(EXTRA_EVENT_KEY);
        // Fails at once, so the activity never runs without a database path to read.
        if (eventKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_event_KEY");
        }

        // Initialize Database
        eventReference = FirebaseDatabase.getInstance().getReference().child("events").child(eventKey);



        // Listen for event changes
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every change to the event node runs this whole block again, so each field is
                // overwritten with the new value rather than added to.
                event = dataSnapshot.getValue(Event.class);
                // A deleted or missing event leaves the screen as it is.
                if (event == null) return;
                flayerUrl = event.getPic_url();
                // flayerUrl is kept in a field, so the photo click listener below opens the URL
                // from the latest snapshot.
                EventUtil.setFullImage(event,photoViewFlayer);
                textViewHashtags.setText(event.getHashtag_string());
                textViewTitle.setText(event.getName());
                textViewWhere.setText(event.getLocation());
                setEventDateAndHour(event,textViewWhen, textViewWhenB);
                textViewContent.setText(event.getDescription());
                textViewFee.setText(setEventFee(event));
                textViewContact.setText(event.getContact());
                // The icon is active only when the current user's id is a key of total_likes.
                if (event.getTotal_likes().containsKey(preferencesRepository.getUserId())) {
                    buttonLike.setImageResource(R.drawable.icon_ac_like);
                } else {
                    buttonLike.setImageResource(R.drawable.icon_in_like);
                }
                setNumLikes(event.getTotal_like_count());

                // Replaces the shared onClick registered in onCreate for this view. From now on a
                // tap opens flayerUrl full size through showLargeImage.
                photoViewFlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLargeImage(flayerUrl);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged; the views keep whatever they last showed.
                Log.w(TAG, "loadevent:onCancelled", databaseError.toException());
            }
        };


    }

    private void showPineCoef(){
        // Needs a loaded event and at least one like. It passes the key, name and thumbnail URL to
        // StartActivityUtil.startPineCoefActivity.
        if(event != null && event.getTotal_like_count() > 0)
            StartActivityUtil.startPineCoefActivity(eventKey,this,event.getName(), event.getPic_url_thumb());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



    /**
     * Blank for 0, "1 Like" for 1, and otherwise for example "3 Likes". The listener calls it with
     * each snapshot.
     */
    public void setNumLikes(int likes) {
        String num;
        if (likes == 0) {
            num = "";
        } else if (likes == 1) {
            num = likes + " Like";
        } else {
            num = likes + " Likes";
        }
        buttonLikeCount.setText(num, TextView.BufferType.NORMAL);
    }

    private void setEventDateAndHour(Event event, TextView textViewWhen, TextView textViewWhenB){
        // falls back to the current date and time if parsing fails
        Date currentTime = new Date();
        String dString = event.date;
        // The stored date is expected in the pattern "hh:mm a dd-MM-yyyy": a 12-hour clock with an
        // AM/PM marker before the day. Locale.US keeps the AM/PM text parseable whatever the
        // device language.
        DateFormat sdf = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US);
        try {
           currentTime = sdf.parse(dString);
        }catch (Exception e){
            System.out.println("Execpcion tomada " +e.getLocalizedMessage());
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime.getTime());
        calendar.add(Calendar.DATE, 0);

        // The day line uses the device locale, so weekday and month names follow the user's
        // language, and it is upper-cased. The hour line keeps the US format, and its single h
        // means no leading zero.
        String dayOfTheWeek = new SimpleDateFormat("EEE d, MMM", Locale.getDefault())
                .format(calendar.getTime());

        SimpleDateFormat mdformat = new SimpleDateFormat("h:mm a", Locale.US);
        String strHour =  mdformat.format(calendar.getTime());

        textViewWhenB.setText(strHour);
        textViewWhen.setText(dayOfTheWeek.toUpperCase());
    }

    private String setEventFee(Event event){
        // Delegates to EventUtil, which also receives the fee view and this context; the returned
        // string is what the fee view shows.
        return EventUtil.setEventFee(event,textViewFee,this);
    }


    // Share

    private void shareVia(Event event){

    }

    private void shareViaWhatsApp(Event event){

    }

    private void shareViaSms(Event event){

    }



    public void configureToolBar(){
        toolbar = (Toolbar) findViewById(R.id.app_bar_detail);
        if(toolbar != null){
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        getSupportActionBar().setTitle("Event info");
    }

    public void showGoogleMaps(){
        StartActivityUtil.startGoogleMapsActivity(event.getLatitud(),event.getLongitud(),this);
    }

}
