/*
 * Defines both sides of the last sign-up step: the presenter starts account creation and the
 * picture upload, and the view reacts with loading, error and navigation calls. SignUpC implements
 * View and SignUpCPresenter implements Presenter.
 */
package com.valdetro.blent.main.signUp.c;

import android.net.Uri;

import com.valdetro.blent.main.base.BasePresenter;
import com.valdetro.blent.main.base.BaseView;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.services.imageUpload.ImageUploadService;

/**
 * using contracts
 * too many parameters to keep them in view
 */

public interface SignUpCContract {

    interface View extends BaseView<Presenter> {

        void showSignUpB ();

        /**
         * Receives the created user's ID so the view can build the image upload for that user.
         */
        void successCreatingUser(String userID);

        void showMainActivity();

        void showError(String errorMessage);

        void showLoadingIndicator(String loadingMessage);

        void hideLoadingIndicator();
    }

    interface Presenter extends BasePresenter {

        void presentSignUpB ();

        /**
         * SignUpC calls this only after checking that gender and birthdate are non-null.
         */
        void startSignUp(String email, String password, String name, String lastName, String gender, String birthdate, SharedPreferencesRepository sharedPreferencesRepository);

        /**
         * A null uri skips the upload and ends the flow directly.
         */
        void startImageUpload (ImageUploadService imageUploadService, Uri uri);

    }
}
