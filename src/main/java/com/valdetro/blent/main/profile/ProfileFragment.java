/*
 * Displays a user's profile header and a list of up to 30 of their feed events, either for the
 * signed-in user or for another user whose id arrives in the fragment arguments. onCreateView
 * finds the views and then decides which case applies, and that decision sets userId and
 * isLocalProfile, which the later callbacks read. onActivityCreated builds the event list from an
 * indexed Firebase query. The header is filled from shared preferences on each resume for the own
 * profile, or from a single database read for a visited one. The list adapter keeps listening
 * until onDestroy.
 */
package com.valdetro.blent.main.profile;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.EventUpdate;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.settigns.SettignsActivity;
import com.valdetro.blent.main.views.EventViewHolder;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends Fragment {


    private RecyclerView recyclerView;
    private ImageView imageViewProfile, imageViewPromoter;
    private TextView textViewNoHayEv, textViewUserName, textViewBio, textViewPromoter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Created in startListener and stopped in onDestroy; it stays null until onActivityCreated has
     * run.
     */
    private FirebaseRecyclerAdapter<Event, EventViewHolder> adapter;
    private BroadcastReceiver broadcastReceiver;
    //Vars
    private Boolean isLocalProfile;
    /**
     * Whose profile is shown: the signed-in user's id for the own profile, or the "user_id_guest"
     * argument for a visited one. It is set in onCreateView, before startListener builds its query
     * from it.
     */
    private String userId;
    /**
     * Host activity as the shared base type, handed to event rows, the star handler and error
     * toasts in both cases. Of mainActivity and guestProfileActivity, only the one matching
     * isLocalProfile is assigned; the other stays null.
     */
    private BaseActivity baseActivity;
    private MainActivity mainActivity;
    private GuestProfileActivity guestProfileActivity;
    private User myUserForProfile;
    private final String TAG = "Profile Fragment";
    //firebase analytics
    private FirebaseAnalytics firebaseAnalytics;
    //buttons for send message/ picPerson
    private String namePerson, picPerson = "";
    /**
     * The send-message label and button start hidden in configureViewOutlets and are made visible
     * only for a visited profile.
     */
    private TextView textViewSendMessage;
    private ImageButton buttonSendMessage;

    private ProgressBar spinner;

    public int[] colorArray;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Outlets must be found before initFragmentParameters, because the visited-profile branch
     * shows the send-message views and sets their click listener straight away.
     */
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        configureViewOutlets(v);

        initFragmentParameters();

        return v;
    }

    /**
     * Runs after onCreateView, so userId and isLocalProfile are already set when startListener
     * builds the query.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack-from-end puts the last adapter item at the top. Since
        // limitToLast(30) keeps the last 30 feed keys in query order, the last of those keys is
        // shown first.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(linearLayoutManager);

        imageViewPromoter.setColorFilter(Color.parseColor("#191919"));
        // Without this, onCreateOptionsMenu is never called; the menu itself is added only for the
        // own profile.
        setHasOptionsMenu(true);
        startListener();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume rather than once, so the header reflects the stored user each
        // time the fragment comes back to the foreground. Guests skip it because their header
        // comes from the database read.
        if (isLocalProfile) {
            setLocalUserInfo();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /*
    * Contructor del menu
    * */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Guests get no settings menu. onOptionsItemSelected repeats the check, so the settings
        // item opens the settings screen only on the own profile.
        if (isLocalProfile) {
            inflater.inflate(R.menu.menu_profile, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
    * Detect item id actions
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (isLocalProfile) {
            if (id == R.id.item_settings) {
                Intent intentSettings = new Intent(getActivity(), SettignsActivity.class);
                startActivity(intentSettings);
            }
        }

        // Always falls through to the base call, so the click is never reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /*
    * Called when view is destroyed
    * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if the fragment is destroyed before onActivityCreated created it.
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    /*
    * Configuration of the views outlets
    * */
    private void configureViewOutlets(View v) {

        // The spinner starts visible and is hidden by the adapter's first onDataChanged.
        spinner = v.findViewById(R.id.progress_bar_indicator_profile);
        spinner.setVisibility(View.VISIBLE);
        textViewNoHayEv = (TextView) v.findViewById(R.id.textView_no_hay_eventos_perfil);
        imageViewProfile = (ImageView) v.findViewById(R.id.image_view_user_profile);
        textViewUserName = (TextView) v.findViewById(R.id.textView_nombre_usuario_perfil);
        textViewBio = (TextView) v.findViewById(R.id.textView_biografia_usuario);
        imageViewPromoter = (ImageView) v.findViewById(R.id.imageView_promoter_user);
        textViewPromoter = (TextView) v.findViewById(R.id.textView_promoter_user);
        buttonSendMessage = (ImageButton) v.findViewById(R.id.button_send_message);
        buttonSendMessage.setVisibility(View.GONE);
        textViewSendMessage = (TextView) v.findViewById(R.id.label_msg);
        textViewSendMessage.setVisibility(View.GONE);
        recyclerView = (RecyclerView) v.findViewById(R.id.feed_profile_event_list);
        recyclerView.setHasFixedSize(true);
    }

    /*
    * Start the instance of the firebaseRecyclerAdapter
    * */
    private void startListener() {

        // Indexed query: the last 30 keys under profile_feed/<userId> are read, and each key is
        // loaded from the events reference. For example, a feed key "e1" shows the event stored
        // under child "e1" of getEventsRef.
        Query feedQuery = FirebaseUtil.getBaseRef().child("profile_feed").child(userId).limitToLast(30);
        DatabaseReference refEvents = FirebaseUtil.getEventsRef();
        FirebaseRecyclerOptions<Event> options =
                new FirebaseRecyclerOptions.Builder<Event>()
                        .setIndexedQuery(feedQuery, refEvents, Event.class)
                        .build();

        // A view built again replaces the adapter of the previous one, which stops listening first.
        if (adapter != null) adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Event, EventViewHolder>(options) {


            @Override
            public void onDataChanged() {
                super.onDataChanged();

                // Either branch hides the spinner on the first data pass. An empty feed shows the
                // no-events text only on the own profile, so a visited user with no events simply
                // shows an empty list.
                if (getItemCount() != 0) {
                    spinner.setVisibility(View.GONE);
                }
                if(getItemCount() == 0) {
                    spinner.setVisibility(View.GONE);

                    if(isLocalProfile){
                        textViewNoHayEv.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);

                    }
                }


            }

            @Override
            protected void onBindViewHolder(@NonNull EventViewHolder holder, int position, @NonNull Event model) {

                // For an indexed adapter, getRef points into the events reference, so its key is
                // the event id, which is the same key as the one in the profile feed.
                final DatabaseReference eventRef = getRef(position);
                final String eventId = eventRef.getKey();
                // Star click toggles the event for the current user
                View.OnClickListener starClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseUtil.onStarClicked(eventRef, eventId, baseActivity, new EventUpdate() {
                            @Override
                            public void onSuccesEventUpdate(Event event) {

                            }

                            @Override
                            public void onFailureEventUpdate(String failError) {

                            }
                        });
                    }
                };

                // EventUtil fills the row from the model and wires the star listener; the
                // no-events text view is passed along with them.
                EventUtil.setInfoOfEvent(holder, baseActivity, model, eventRef, eventId, starClickListener, textViewNoHayEv);
            }

            @NonNull
            @Override
            public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                return new EventViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_event, parent, false));
            }


        };
        // Listening starts before the adapter is attached to the list; onDestroy stops it.
        adapter.startListening();
        recyclerView.setAdapter(adapter);

    }

    /**
     * Tells the two hosts apart by casting. If the host is not a MainActivity, the cast throws and
     * the catch treats the host as a GuestProfileActivity, reading the visited id from the
     * arguments. That branch therefore requires a GuestProfileActivity host with a "user_id_guest"
     * argument.
     */
    private void initFragmentParameters() {

//      Check if the fragment was created from mainActivity or ProfileGuest activity
        try {
            mainActivity = (MainActivity) getActivity();
            baseActivity = mainActivity;
            userId = FirebaseUtil.getCurrentUserId();
            isLocalProfile = true;

        } catch (Exception e) {


            guestProfileActivity = (GuestProfileActivity) getActivity();
            baseActivity = guestProfileActivity;
            userId = getArguments().getString("user_id_guest");
            //If profile of the another visited user show the send message option
            setVisitedUserProfileInfo();
            isLocalProfile = false;

        }
    }

    //##########################
    //Local profile data logic
    //##########################
    private void setLocalUserInfo() {

        // Reads the signed-in user from mainActivity's preferences repository, so it can run only
        // for the own profile, where mainActivity is set.
        myUserForProfile = mainActivity.preferencesRepository.getMyUserFromSharedPref();
        Picasso.get().load(myUserForProfile.getUrl_thumb()).placeholder(R.drawable.usergeneric).error(R.drawable.usergeneric).into(imageViewProfile);
        textViewUserName.setText(myUserForProfile.getFullname());
        // A missing bio clears the text instead of leaving an older value in place.
        if (myUserForProfile.bio != null) {
            textViewBio.setText(myUserForProfile.bio);
        } else {
            textViewBio.setText("");
        }


        // The listener reads the field at click time, so a click opens the full picture of the
        // user loaded by the latest resume.
        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAnalytics.logEvent("saw_self_image", null);
                mainActivity.showLargeImage(myUserForProfile.getUrl_pic());
            }
        });

        // Only the role "normal" hides the promoter badge and label. Other roles leave them as
        // laid out, and nothing here shows them again once they are hidden.
        if (myUserForProfile.getRol().equals("normal")) {
            imageViewPromoter.setVisibility(View.GONE);
            textViewPromoter.setVisibility(View.GONE);
        }
    }

    //##########################
    //Visited profile data logic
    //##########################

    private void setVisitedUserProfileInfo() {

        // Called from onCreateView, so the send-message controls appear at once, while the header
        // is filled later by the database callback.
        buttonSendMessage.setVisibility(View.VISIBLE);
        textViewSendMessage.setVisibility(View.VISIBLE);

        // A single read of people/<userId>, so the header does not follow later changes to that
        // record.
        FirebaseUtil.getPeopleRef().child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final User myVisitedUser = dataSnapshot.getValue(User.class);
                // No record under people: the profile stays blank.
                if (myVisitedUser == null) {
                    return;
                }
                Picasso.get().load(myVisitedUser.getUrl_thumb()).placeholder(R.drawable.usergeneric).error(R.drawable.usergeneric).into(imageViewProfile);
                textViewUserName.setText(myVisitedUser.getFullname());
                // namePerson and picPerson are filled only here. Until this read returns,
                // namePerson is still null and the send button does nothing.
                namePerson = myVisitedUser.getFullname();
                picPerson = myVisitedUser.getUrl_thumb();
                //Set the @username to title on the toolbar
                // getActivity is null once the fragment has left its activity.
                if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ActionBar abar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    abar.setTitle(myVisitedUser.getUsername());

                }
                // Visited profiles show the status field, whereas the own profile shows bio.
                if(myVisitedUser.status != null){
                    textViewBio.setText(myVisitedUser.status);
                }else{
                    textViewBio.setText("");
                }

                imageViewProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firebaseAnalytics.logEvent("saw_large_person_image", null);
                        guestProfileActivity.showLargeImage(myVisitedUser.getUrl_pic());

                    }
                });

                if (myVisitedUser.getRol().equals("normal")) {
                    imageViewPromoter.setVisibility(View.GONE);
                    textViewPromoter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied read leaves the header blank and reports the database message
                // in a toast.
                baseActivity.showToast(databaseError.getMessage());
            }
        });

        //Send message button listener
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks made before the profile read has finished.
                if (namePerson != null) {

                    StartActivityUtil.startNewMessageActivity(userId,namePerson,picPerson,getActivity());
                }
            }
        });


    }



}
