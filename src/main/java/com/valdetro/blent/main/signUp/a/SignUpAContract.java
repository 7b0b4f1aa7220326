package com.valdetro.blent.main.signUp.a;

import com.valdetro.blent.main.base.BasePresenter;
import com.valdetro.blent.main.base.BaseView;

/**
 * SignUpA and SignUpAPresenter implement View and Presenter. emailIsFreeToUse and emailIsTaken are
 * called from SignUpAInteractor's database lookup, not from the view.
 */
public interface SignUpAContract {

    //Presents the components to show in the view according to the business logic
    interface View extends BaseView<Presenter> {
        //Action to present the welcome activity
        void showWelcome();
        //Action to present the second step for sign up
        void showSignUpB(String email,String password);
        //Action to present the log in activity
        void showLogIn();
        //Show error if the email already exists
        void showError(String errorMessage);
    }

    //Changed internal and external states. Handle user actions
    interface Presenter extends BasePresenter {
        //Action to present the welcome activity
        void presentWelcome();
        //Action to present the second step for sign up
        void presentSignUpB(String email,String password);
        //Action to present the log in activity
        void presentLogIn();
        //Action to tell to the activity that we have a valid mail to continue signing up
        void emailIsFreeToUse();
        //Action to tell to the activity that we found the email in the database
        void emailIsTaken();
    }

    //Execute logic and manipulates data. Communicates with presenter
    interface Interactor{

    }


}
