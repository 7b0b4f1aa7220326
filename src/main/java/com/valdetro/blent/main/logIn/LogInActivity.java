/*
 * Signs a user in with email and password through FirebaseAuth, then reads their record from the
 * people node before opening MainActivity. A successful sign-in stores the uid as "user_id" and
 * reads people/<uid> once. A missing record signs the user out again. A found record is greeted,
 * and reWriteOldUser runs in the background with it. Every branch that ends an attempt hides the
 * progress dialog shown at its start. The same screen can send a password reset email after a
 * confirmation, and both the home button and back lead to WelcomeActivity.
 */
package com.valdetro.blent.main.logIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.valdetro.blent.models.User;
import com.valdetro.blent.models.UserOld;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Handles its own click events; onClick routes them by view id.
 */
public class LogInActivity extends BaseActivity implements View.OnClickListener {

    private TextView textViewForgotPass;
    private Button buttonMailLogIn, buttonBackToHome;
    private EditText editTextMail, editTextPassword;
    private TextView textViewEmoji;
    /**
     * Assigned in configureFirebase at the end of onCreate, before any click handler can use it.
     */
    private FirebaseAuth firebaseAuth;
    private static final String TAG = "LogInActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_me_back_in);
        // Must precede the sign-in callback, which writes to preferencesRepository.
        configPreferencesRepository();

        //buttons
        buttonMailLogIn = findViewById(R.id.button_log_in);
        //editText
        editTextMail = findViewById(R.id.edit_text_mail);
        editTextPassword = findViewById(R.id.edit_text_password);
        //textView
        textViewEmoji = findViewById(R.id.text_view_emojis);
        //button
        buttonBackToHome = findViewById(R.id.button_back_home);
        buttonBackToHome.setOnClickListener(this);

        buttonMailLogIn.setOnClickListener(this);
        textViewEmoji.setText(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraConGafas)
                + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeManoVictoria)
                + ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCorneta));

        //forgot pass
        textViewForgotPass = findViewById(R.id.text_view_forgot_pass);
        textViewForgotPass.setOnClickListener(this);

        configureFirebase();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Any view id not matched here is ignored.
        if (viewId == R.id.button_log_in) {

            logInViaMail();

        } else if (viewId == R.id.button_back_home) {

            backToHome();

        } else if (viewId == R.id.text_view_forgot_pass) {

            sendResetEmail();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also opens WelcomeActivity rather than only leaving this screen.
        backToHome();
    }

    /**
     * Finishing after the start keeps the log-in screen off the back stack.
     */
    public void backToHome(){
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    /**
     * Both fields are always checked, so both errors show at once. A null error clears a message
     * left from an earlier attempt. With an empty mail and a filled password, the mail error is
     * set, the password error is cleared, and the result is false. Only emptiness is tested, not
     * the email's format.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(editTextMail.getText().toString())) {
            editTextMail.setError(getResources().getString(R.string.textFieldRequired));
            result = false;
        } else {
            editTextMail.setError(null);
        }

        if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
            editTextPassword.setError(getResources().getString(R.string.textFieldRequired));
            result = false;
        } else {
            editTextPassword.setError(null);
        }
        return result;
    }

    private void configureFirebase(){
        firebaseAuth    = FirebaseAuth.getInstance();
        databaseReference       = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Needs a non-empty email field and sends nothing without confirmation; failures are shown
     * with the exception's own message.
     */
    private void sendResetEmail(){
        if (TextUtils.isEmpty(editTextMail.getText().toString())){
            showAlertDialog(getResources().getString(R.string.errorHello),
                    getResources().getString(R.string.textPleaseProvideYourEmail));
        } else {
            // Captured before the dialog, so later edits to the field don't change the address the
            // email goes to.
            final String email = editTextMail.getText().toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeEnvelope))
                    .setMessage(getResources().getString(R.string.textDoYouWantToResetYourPass))
                    .setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation closes before the request starts; its outcome
                            // appears in a new dialog.
                            dialog.cancel();
                            firebaseAuth.sendPasswordResetEmail(email)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void v) {
                                            showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction), getResources().getString(R.string.textEmailSent) + " " + email);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            showAlertDialog(getResources().getString(R.string.errorHello), e.getMessage());
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.textNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    private void logInViaMail() {
        Log.d(TAG, "signIn");
        // A failed validation returns before the progress dialog appears, so there is nothing to
        // hide.
        if (!validateForm()) {
            return;
        }

        authProvider = "email";
        showProgressDialog(getResources().getString(R.string.textLogInInBlent));
        final String email = editTextMail.getText().toString();
        String password = editTextPassword.getText().toString();

        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signIn:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful()) {
                            // The uid is saved before the profile read, so it stays stored even if
                            // that read later signs the user out.
                            String user_id = task.getResult().getUser().getUid();
                            preferencesRepository.writePreference("user_id", user_id);

                            //Usuario y contraseña correctos
                            getUserForMailLogIn(user_id);

                        } else {
                            // An unsuccessful task ends the attempt here, hiding the progress
                            // dialog.
                            showToast(getResources().getString(R.string.textCheckYourEmail));
                            hideProgressDialog();
                        }
                    }

                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The exception's message is shown as is.
                showToast(e.getMessage());
                hideProgressDialog();
            }
        });
    }

    private void getUserForMailLogIn(final String uid){

        // The profile lives under the node that FirebaseUtil.getPeopleRef() returns, keyed by the
        // auth uid.
        final Query query = FirebaseUtil.getPeopleRef().child(uid);

        // A single-value read fetches once and leaves no listener attached.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final User user = dataSnapshot.getValue(User.class);
                // The same snapshot is mapped into both User and UserOld, and reWriteOldUser
                // receives both.
                final UserOld oldUser = dataSnapshot.getValue(UserOld.class);
                // An account with no record under people has nothing to greet or rewrite, so the
                // sign-in is undone and the user is told.
                if (user == null) {
                    firebaseAuth.signOut();
                    hideProgressDialog();
                    showAlertDialog(getResources().getString(R.string.errorHello), getResources().getString(R.string.errorHoustonWeHaveAProblem));
                    return;
                }

                // Runs on AsyncTask's background executor, and welcomeExistingUser below does not
                // wait for it to finish.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        reWriteOldUser(user, oldUser, uid);
                    }
                });

                welcomeExistingUser(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read shows the error and closes the progress dialog, leaving the
                // form open for another try.
                showToast(databaseError.getMessage());
                hideProgressDialog();
            }

        });
    }

    /**
     * Greets the user by username and starts MainActivity; finish keeps back from returning to the
     * log-in screen.
     */
    private void welcomeExistingUser(User user) {
        hideProgressDialog();
        showToast(getResources().getString(R.string.textWelcomeBack) + " " + user.getUsername());
        startActivity(new Intent(LogInActivity.this, MainActivity.class));
        finish();
    }

}
