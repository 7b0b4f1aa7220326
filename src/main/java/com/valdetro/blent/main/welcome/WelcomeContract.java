/*
 * Declares the welcome screen's three roles: the view opens screens when the presenter asks, and
 * the interactor checks the authentication state.
 */
package com.valdetro.blent.main.welcome;

import com.valdetro.blent.main.base.BasePresenter;
import com.valdetro.blent.main.base.BaseView;

public interface WelcomeContract {
    interface View extends BaseView<Presenter> {
        void showLogIn();
        void showSignUpA();
    }
    interface Interactor{
        void verifyAuthStatus();
    }
    interface Presenter extends BasePresenter {
        void presentLogIn();
        void presentSignUpA();
    }
}
