/*
 * Shows a splash screen for three seconds, then opens the main screen or the welcome screen
 * depending on whether FirebaseAuth reports a signed-in user. onCreate prepares both intents and
 * the auth instance, onStart posts the delayed routing, and onStop cancels it so no screen opens
 * while the splash is hidden.
 */
package com.valdetro.blent.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    Intent intentLogIn, intentMain, intentDetails;
    String userId;
    private FirebaseAuth mAuth;
    /**
     * Created on the thread that builds the activity, so the posted routing runs on the main
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentLogIn = new Intent(this, WelcomeActivity.class);
        intentMain = new Intent(this, MainActivity.class);
        configPreferencesRepository();
        // The stored userId is only logged; the route itself is chosen from the FirebaseAuth state
        // when the delay ends.
        userId = preferencesRepository.getUserId();
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Runnable r = new Runnable() {
            public void run() {
                if (mAuth.getCurrentUser() != null) {
                   Log.i(TAG, "There is a user " + userId);
                    startActivity(intentMain);
                    finish();
                } else {
                    Log.i(TAG, "There is no user");
                    startActivity(intentLogIn);
                    finish();
                }
            }
        };
        handler.postDelayed(r, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The routing is posted again, with a fresh delay, when the splash starts again.
        handler.removeCallbacksAndMessages(null);
    }


}
