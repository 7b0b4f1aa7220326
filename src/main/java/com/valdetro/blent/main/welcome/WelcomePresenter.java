/*
 * Links the welcome view to an interactor: it registers itself with the view, builds the
 * interactor from the same intent and preferences repository, runs the log-out check on start, and
 * turns button requests into view navigation calls.
 */
package com.valdetro.blent.main.welcome;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.valdetro.blent.repositories.SharedPreferencesRepository;

public class WelcomePresenter implements WelcomeContract.Presenter {
    private final WelcomeContract.View mWelcomeView;
    private final WelcomeInteractor interactor;
    private final Intent authIntent;

    public WelcomePresenter(@NonNull WelcomeContract.View mWelcomeView, Intent authIntent,SharedPreferencesRepository sharedPreferencesRepository) {
        this.mWelcomeView = mWelcomeView;
        this.mWelcomeView.setPresenter(this);
        this.authIntent = authIntent;
        interactor = new WelcomeInteractor(this.authIntent,sharedPreferencesRepository);
    }

    @Override
    public void start() {
        // A null intent skips the check, since the interactor reads its extra from that intent.
        if (authIntent != null){
            interactor.verifyAuthStatus();
        }
    }

    @Override
    public void presentLogIn() {
        mWelcomeView.showLogIn();
    }

    @Override
    public void presentSignUpA() {
        mWelcomeView.showSignUpA();
    }
}
