/*
 * Shows another user's profile by hosting a ProfileFragment inside this activity. The caller
 * supplies the visited user's id and name as intent extras. The id is required and is forwarded to
 * the fragment under the argument key user_id_guest; the name is used only as the toolbar title.
 */
package com.valdetro.blent.main.details;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.profile.ProfileFragment;

public class GuestProfileActivity  extends BaseActivity{
    public static final String VISITED_USERID = "vuid";
    public static final String VISITED_USER_NAME = "vuname";
    private Toolbar toolbar;
    private String visitedUserName, visitedUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configPreferencesRepository();
        setContentView(R.layout.activity_guest_profile);
        initActivity();

    }

    private void initActivity(){
        visitedUserName = getIntent().getStringExtra(VISITED_USER_NAME);
        visitedUid = getIntent().getStringExtra(VISITED_USERID);
        // Only the id is checked; a missing name is passed to setTitle as null.
        if (visitedUid == null) {
            throw new IllegalArgumentException("Must pass USER PARAMS");
        }
        configureToolBar(visitedUserName);
        createFragment(visitedUid);
    }

    public void configureToolBar(String title){
        toolbar = (Toolbar) findViewById(R.id.nav_bar);
        if(toolbar != null){
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        getSupportActionBar().setTitle(title);
    }

    private void createFragment(String userId){
        //send the visited user id to the fragment
        Bundle extras = new Bundle();
        extras.putString("user_id_guest",userId);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(extras);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace, not add: when the activity is recreated and the fragment manager has restored
        // the old fragment, a fresh fragment takes its place in container_fragment instead of a
        // second one being stacked on top.
        ft.replace(R.id.container_fragment, profileFragment);
        ft.commit();
    }

}
