/*
 * Clears stored preferences when the launching intent carries a true LOG_OUT extra, and otherwise
 * only logs a message. The presenter calls verifyAuthStatus from start, which runs on each resume
 * of the welcome screen.
 */
package com.valdetro.blent.main.welcome;

import android.content.Intent;

import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.util.LogUtil;

public class WelcomeInteractor implements WelcomeContract.Interactor {
    private static final String TAG = "Welcome Interactor";
    private Intent authIntent;
    private SharedPreferencesRepository sharedPreferencesRepository;

    public WelcomeInteractor(Intent authIntent,SharedPreferencesRepository sharedPreferencesRepository) {
        this.authIntent = authIntent;
        this.sharedPreferencesRepository = sharedPreferencesRepository;
    }

    @Override
    public void verifyAuthStatus() {
        logOutSession();
    }

    private void logOutSession() {
        // A missing extra reads as false, so preferences are kept unless the sender set LOG_OUT to
        // true; authIntent must not be null here, which the presenter checks before calling.
        boolean closeSession = authIntent.getBooleanExtra("LOG_OUT", false);
        if (closeSession){
            sharedPreferencesRepository.deletePreferences();
        }else{
            LogUtil.LogToConsole(TAG,"No habia persona logeada");
        }
    }

}
