/*
 * Shows a single photo post, read once from posts/<key>; the key is the required EXTRA_POST_KEY
 * extra. After the read fills in the author name, relative time, toolbar title and image, tapping
 * the name opens the author's guest profile and tapping the image opens it full size. The hello
 * button's icon and click handling depend on a local flag for each post, kept in
 * preferencesRepository, and not on the database.
 */
package com.valdetro.blent.main.details;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Post;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class PhotoDetailActivity extends BaseActivity {
    /**
     * Callers must set the post's database key under this name; initActivity throws without it.
     */
    public static final String EXTRA_POST_KEY = "post_key";
    
    private String postKey;
    private SimpleDraweeView photoView;
    private Toolbar toolbar;
    private TextView textViewUserName, textViewDate;
    private ImageButton buttonHello;

    private ValueEventListener eventListener;
    private DatabaseReference postReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configPreferencesRepository();
        setContentView(R.layout.activity_photo_detail);

        photoView = (SimpleDraweeView)findViewById(R.id.photo_view);
        textViewUserName = (TextView)findViewById(R.id.textView_username_photo_detail);
        textViewDate = (TextView)findViewById(R.id.textView_date_photo_detail);
        buttonHello = (ImageButton)findViewById(R.id.button_hello_post_photo_detail);

        initActivity();


    }

    private void initActivity(){
        configureToolBar();

        // Get post key from intent
        postKey = getIntent().getStringExtra(EXTRA_POST_KEY);
        if (postKey == null) {
            throw new IllegalArgumentException("Must pass EXTRA_POST_KEY");
        }
        //set hello state
            if(preferencesRepository.getISaidHiInPost(postKey)){
                buttonHello.setImageResource(R.drawable.hello_active_and);
            }else{
                buttonHello.setImageResource(R.drawable.hello_inactive_and);
            }
        // Initialize Database
        postReference = FirebaseDatabase.getInstance().getReference().child("posts").child(postKey);
        // A single read rather than a live listener, so later changes to the post are not shown,
        // and there is no listener to remove when the screen stops.
        postReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Final so that the click listeners created below can capture it.
                final Post post = dataSnapshot.getValue(Post.class);
                // A deleted or missing post leaves the screen empty.
                if (post == null) return;

                configButtonHello(post);

                textViewUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartActivityUtil
                                .startGuestProfileActivity(post.getUser_id(),
                                        post.getUser_username(),
                                        PhotoDetailActivity.this);
                    }
                });

                // The timestamp is cast to Long for getRelativeTimeSpanString, which turns epoch
                // milliseconds into text such as "5 minutes ago".
                textViewDate.setText(DateUtils.getRelativeTimeSpanString((Long) post.getTimestamp()).toString());
                textViewUserName.setText("@"+post.getUser_username());
                // Set here and not in configureToolBar because the title needs the author's
                // username. It is the character ToolBoxUtil.getEmojiByUnicode builds from
                // Constants.unicodeCamera, followed by " @" and the name.
                getSupportActionBar().setTitle(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCamera) + " @"+post.getUser_username());
                photoView.setImageURI(post.getPhoto_pic_url());
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLargeImage(post.getPhoto_pic_url());
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
    }

    /**
     * Registered only once the post has loaded, so taps on the hello button before that do
     * nothing.
     */
    private void configButtonHello(final Post post){
        buttonHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user's own posts and posts already greeted are ignored. Otherwise a flag
                // named "iSaidHi" plus the post key is written to local preferences and the icon
                // turns active. Nothing is sent to the database here.
                if(post.getUser_id().equals(FirebaseUtil.getCurrentUserId())) return;
                if(preferencesRepository.getISaidHiInPost(postKey)) return;
                preferencesRepository.writeBoolPreference("iSaidHi"+postKey,true);
                buttonHello.setImageResource(R.drawable.hello_active_and);

            }
        });
    }
}
