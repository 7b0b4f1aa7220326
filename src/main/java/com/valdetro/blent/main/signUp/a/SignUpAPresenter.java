/*
 * Passes SignUpA's button actions on to the view, and for Next it runs the email lookup before the
 * view may move to SignUpB.
 */
package com.valdetro.blent.main.signUp.a;

public class SignUpAPresenter implements SignUpAContract.Presenter{

    private final SignUpAContract.View view;
    private SignUpAInteractor interactor;
    private String email;
    private String password;
    private final String message_mail_taken = "dummy";

    public SignUpAPresenter(SignUpAContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void presentWelcome() {
        view.showWelcome();
    }

    @Override
    public void presentSignUpB(String email,String password) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once. emailIsFreeToUse reads back the address and password stored below when the lookup
        // answers.
        interactor = new SignUpAInteractor(this);
        interactor.execute(email);
        this.password = password;
        this.email = email;
    }

    @Override
    public void presentLogIn() {
        view.showLogIn();
    }

    @Override
    public void emailIsFreeToUse() {
        view.showSignUpB(this.email,this.password);
    }

    @Override
    public void emailIsTaken() {
        view.showError(message_mail_taken);
    }

    @Override
    public void start() {

    }
}
