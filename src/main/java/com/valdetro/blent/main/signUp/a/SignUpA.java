package com.valdetro.blent.main.signUp.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.logIn.LogInActivity;
import com.valdetro.blent.main.signUp.b.SignUpB;
import com.valdetro.blent.main.welcome.WelcomeActivity;

/**
 * Activity that is display the first step for signing up.
 * Its just an email and an password grabed from the user.
 * Then it will trigger the validation and open an activity to take the next step
 */

public class SignUpA extends BaseActivity implements View.OnClickListener,SignUpAContract.View{

    /**
     * These values equal SignUpB's EXTRA_MAIL and EXTRA_PASSWORD. Each screen writes with the
     * other's constant and reads with its own, so the two pairs must stay identical.
     */
    public final static String EXTRA_MAIL = "email";
    public final static String EXTRA_PASSWORD = "pass";
    private SignUpAPresenter presenter;
    private final static String TAG = "Sign up A";

    private EditText mEditTextEmail,mEditTextPassword;
    private Button mButtonNext,mButtonShowLogIn;
    private String email,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_a);
        presenter = new SignUpAPresenter(this);
        configureView();
        // This must run after configureView, because it writes into the edit texts found there.
        checkOnBackPressedFromSignUpB();

    }


    private void configureView() {
        mEditTextEmail = (EditText) findViewById(R.id.edit_text_mail_signup);
        mEditTextPassword = (EditText) findViewById(R.id.edit_text_password_signup);

        mButtonNext = (Button) findViewById(R.id.button_next_a);
        mButtonNext.setOnClickListener(this);

        mButtonShowLogIn = (Button) findViewById(R.id.button_go_to_log_in);
        mButtonShowLogIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_next_a:
                //if the form is Ok then move to the next step to sign up
                if(verifyForm()){
                    // Navigation waits for the email lookup. showSignUpB runs only after the
                    // presenter reports that the address is free.
                    presenter.presentSignUpB(email,password);
                }
                break;

            case R.id.button_go_to_log_in:
                //Open log in
                presenter.presentLogIn();
        }
    }

    //Override OnBackPressed to return to the welcome activity
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, and the presenter then starts
        // WelcomeActivity in its place.
        presenter.presentWelcome();
    }

    @Override
    public void showWelcome() {
        presentWelcome();
    }

    @Override
    public void showSignUpB(String email,String password) {
        presentSignUpB(email,password);
    }

    @Override
    public void showLogIn() {
        presentLogIn();
    }

    @Override
    public void showError(String errorMessage) {
        showAlertDialog(getResources().getString(R.string.errorHello),getResources().getString(R.string.textEmailAlreadyInUse));
    }

    @Override
    public void setPresenter(SignUpAContract.Presenter presenter) {

    }

    /**
     * The form is filled only when both extras are present, as when SignUpB sends the user back.
     * email and password keep whatever was read, including null.
     */
    private void checkOnBackPressedFromSignUpB(){
        email = getIntent().getStringExtra(EXTRA_MAIL);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);

        if (email != null && password != null){
            mEditTextEmail.setText(email);
            mEditTextPassword.setText(password);
        }
    }

    private void presentLogIn(){
        Intent intent = new Intent(this,LogInActivity.class);
        startActivity(intent);
        finish();
    }

    private void presentSignUpB(String email,String password){
        // A later lookup, from a Next tapped again while the first was pending, finds this screen
        // already finishing and opens nothing more.
        if (isFinishing()) {
            return;
        }
        // Next is disabled before SignUpB starts, so further taps do nothing while this activity
        // finishes.
        mButtonNext.setEnabled(false);
        Intent intent = new Intent(this,SignUpB.class);
        intent.putExtra(SignUpB.EXTRA_MAIL,email);
        intent.putExtra(SignUpB.EXTRA_PASSWORD,password);
        startActivity(intent);
        finish();
    }

    private void presentWelcome(){
        Intent intent = new Intent(this,WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, so one error shows at a time. The raw
     * text is stored in email and password, untrimmed, so a trailing space fails the format check.
     */
    private boolean verifyForm(){
        email = mEditTextEmail.getText().toString();
        password = mEditTextPassword.getText().toString();

        //Validate if the field for email is not empty
        if(TextUtils.isEmpty(email)){
            mEditTextEmail.setError(getResources().getString(R.string.textEmailRequired));
            return false;
        }else {
            mEditTextEmail.setError(null);
        }
        //Validate if the field has a valid email format
        if (!isValidEmail(email)){
            mEditTextEmail.setError(getResources().getString(R.string.textProvideValidEmail));
            return false;
        }
        //Validate if the field for the password is not empty
        if (TextUtils.isEmpty(password)){
            mEditTextPassword.setError(getResources().getString(R.string.textPasswordRequired));
            return false;
        }else {
            mEditTextPassword.setError(null);
        }
        return true;
    }

    /**
     * matches() requires the whole text to be an address, not just part of it.
     */
    private boolean isValidEmail(CharSequence target){
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
