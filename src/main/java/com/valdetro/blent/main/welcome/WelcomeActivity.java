/*
 * Shows the welcome screen with two buttons and passes each click to a presenter, which calls back
 * into this view to open the log-in or sign-up screen. The presenter is built in onCreate from the
 * launching intent and a preferences repository, and its start method runs on every resume, so it
 * must exist before onResume. Both navigation paths start the target activity and then finish this
 * one.
 */
package com.valdetro.blent.main.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.logIn.LogInActivity;
import com.valdetro.blent.main.signUp.a.SignUpA;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.util.LogUtil;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, WelcomeContract.View {
    /**
     * Tag passed to LogUtil when setPresenter logs.
     */
    private static final String TAG = "LogInActivity";

    private WelcomePresenter presenter;
    private Button buttonCreateAccount;
    private Button buttonLogInMail;
    private Intent authIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //init objects
        buttonCreateAccount = (Button) findViewById(R.id.button_create_account);
        buttonLogInMail = (Button) findViewById(R.id.button_existing_account);
        buttonCreateAccount.setOnClickListener(this);
        buttonLogInMail.setOnClickListener(this);
        // The launching intent is kept so the presenter can read a log-out flag from it when the
        // screen resumes.
        authIntent = getIntent();
        SharedPreferencesRepository sharedPreferencesRepository = new SharedPreferencesRepository(this);
        // Building the presenter calls setPresenter on this view, which only logs; the presenter
        // reference used later is this field, not the one passed to that callback.
        presenter = new WelcomePresenter(this, authIntent, sharedPreferencesRepository);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the log-out check repeats each time the
        // screen returns to the foreground.
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Clicks from any other view fall through both branches and are ignored.
        if (viewId == R.id.button_create_account) {
            presenter.presentSignUpA();
        } else if (viewId == R.id.button_existing_account) {
            presenter.presentLogIn();
        }
    }


    @Override
    public void showLogIn() {
        presentLogIn();
    }

    @Override
    public void showSignUpA() {
        presentSignUpA();
    }

    @Override
    public void setPresenter(WelcomeContract.Presenter presenter) {
        if (presenter != null) {
            LogUtil.LogToConsole(TAG, "Welcome presenter is set");
        }
    }

    private void presentLogIn() {
        Intent intent = new Intent(this, LogInActivity.class);
        startActivity(intent);
        // Finishing removes the welcome screen, so pressing back from the opened screen does not
        // return here.
        finish();
    }

    private void presentSignUpA() {
        Intent intent = new Intent(this, SignUpA.class);
        startActivity(intent);
        finish();
    }
}
