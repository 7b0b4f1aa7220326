/*
 * Drives the final sign-up step as a chain of callbacks. startSignUp shows loading and runs
 * AuthenticacionService, onUserCreated asks the view to build an ImageUploadService,
 * onImageUploaded passes the returned URLs to UpdateUserService, and onSuccessUpdate hides loading
 * and opens the main screen. Each error callback goes to view.showError, which ends the chain.
 * Service instances are held in fields while their work runs.
 */
package com.valdetro.blent.main.signUp.c;

import android.net.Uri;

import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.services.AuthenticacionService;
import com.valdetro.blent.services.UpdateUserService;
import com.valdetro.blent.services.imageUpload.ImageUploadService;

import java.util.Map;

public class SignUpCPresenter implements SignUpCContract.Presenter, UpdateUserService.UpdateUserServiceCallback, AuthenticacionService.AuthenticationServiceResultCallback, ImageUploadService.ImageUploadServiceResultCallback {

    private final SignUpCContract.View view;
    private AuthenticacionService authenticacionService; //SignUp
    private UpdateUserService updateUserService; // Update user object
    private ImageUploadService imageUploadService;


    public SignUpCPresenter (SignUpCContract.View view) {

        this.view = view;
        // The presenter registers itself with the view during construction, so it must be created
        // with a ready view.
        this.view.setPresenter(this);
    }

    @Override
    public void presentSignUpB() {
        this.view.showSignUpB();
    }

    @Override
    public void startSignUp(String email, String password, String name, String lastName, String gender, String birthdate, SharedPreferencesRepository sharedPreferencesRepository) {
        // Loading is shown before the service starts, so a fast result cannot arrive before the
        // indicator appears.
        this.view.showLoadingIndicator("Get ready for Blent");
        authenticacionService = new AuthenticacionService(email, password, name, lastName, gender, birthdate, sharedPreferencesRepository, this);
        authenticacionService.signUpUser();
    }

    @Override
    public void startImageUpload(ImageUploadService imageUploadService, Uri uri) {

        // Without a picture the chain ends here: loading is hidden and the main screen shown,
        // skipping the user update.
        if (uri != null){
            this.imageUploadService = imageUploadService;
            imageUploadService.execute(uri);
            return;
        }
        view.hideLoadingIndicator();
        view.showMainActivity();


    }

    @Override
    public void onUserCreated(String userID) {
        this.view.successCreatingUser(userID);
    }

    @Override
    public void onErrorAuth(String error) {
        this.view.showError(error);
    }

    @Override
    public void onImageUploaded(Map<String,String> urls) {
        // A new update service is created for each upload result and sent the full URL map.
        this.updateUserService = new UpdateUserService(this,true);
        this.updateUserService.updateUserPicture(urls);
    }

    @Override
    public void onErrorUpload(String error) {
        this.view.showError(error);
    }

    /**
     * Not needed
     */
    @Override
    public void start() {

    }

    @Override
    public void onSuccessUpdate(String success) {
        this.view.hideLoadingIndicator();
        this.view.showMainActivity();
    }

    @Override
    public void onErrorUpdate(String error) {
        this.view.showError(error);
    }
}
