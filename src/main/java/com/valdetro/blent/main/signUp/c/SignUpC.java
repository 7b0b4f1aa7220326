/*
 * Third sign-up screen: collects gender and birthdate, adds the email, password, name, last name
 * and optional profile picture URI from the launching intent, and hands everything to
 * SignUpCPresenter. onCreate creates the presenter, and the presenter calls back through the
 * SignUpCContract.View methods. After the account is created, the activity builds an
 * ImageUploadService for the returned user ID, and once the presenter reports completion it opens
 * MainActivity. Going back relaunches SignUpB with the same extras so that screen can be refilled.
 * gender and birthdate stay null until chosen, and verifyForm blocks sign-up while either is null.
 */
package com.valdetro.blent.main.signUp.c;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.signUp.b.SignUpB;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.services.imageUpload.ImageType;
import com.valdetro.blent.services.imageUpload.ImageUploadService;
import com.valdetro.blent.util.LogUtil;

import java.util.Calendar;

/**
 * User interface
 * User can choose the gender of the user
 * the date of birthday
 * <p>
 * the Profile Image is optional and is passed from the previous view
 */


public class SignUpC extends BaseActivity implements SignUpCContract.View, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * set the log tag to Sign up C to handle easier the messages on console
     */
    private static final String TAG = "Sign up C";

    /**
     * extra keys to communicate with the previous view if needed
     */

    public static final String EXTRA_MAIL = "email";
    /**
     * These keys work both ways: checkIntentFromSignUpB reads them and presentSignUpB writes them
     * again when returning to SignUpB.
     */
    public static final String EXTRA_PASSWORD = "pass";
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LAST_NAME = "lastName";

    /**
     * values received from the previous view
     */

    private String email;
    /**
     * Filled only from the intent, then passed unchanged to the presenter on sign-up and back to
     * SignUpB on back navigation.
     */
    private String password;
    private String name;
    private String lastName;

    /**
     * java components vars
     */

    private TextView mTextViewTerms;
    private ImageButton mImageButtonGenderMen;
    private ImageButton mImageButtonGenderFemale;
    private ImageButton mImageButtonGenderOther;
    private Button mButtonSelectDate;
    private Button mButtonSignUp;
    /**
     * Null until a gender button is tapped, then one of male, female or other.
     */
    private String gender;
    /**
     * Null until a date is set in the dialog, then month/day/year with a 1-based month.
     */
    private String birthdate;
    /**
     * Null when no picture string was passed, in which case the presenter skips the upload step.
     */
    private Uri mProfilePicUri;


    /**
     * HELPING VARS to select the date
     */

    private Calendar calendar;

    /**
     * Built once in configDatePicker and shown again on every tap of the date button.
     */
    private DatePickerDialog datePickerDialog;

    private SignUpCPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_c);
        presenter = new SignUpCPresenter(this);
        // The layout must be set before configureView, because its findViewById calls need the
        // inflated views to attach listeners.
        configureView();
        // Runs after the views are wired, so a missing-key exception is thrown only once the
        // layout is in place.
        checkIntentFromSignUpB();
    }

    private void configureView () {
        mImageButtonGenderMen = (ImageButton) findViewById(R.id.image_button_male);
        mImageButtonGenderMen.setOnClickListener(this);
        mImageButtonGenderFemale = (ImageButton) findViewById(R.id.image_button_female);
        mImageButtonGenderFemale.setOnClickListener(this);
        mImageButtonGenderOther = (ImageButton) findViewById(R.id.image_button_other);
        mImageButtonGenderOther.setOnClickListener(this);
        mButtonSelectDate = (Button) findViewById(R.id.button_select_date);
        mButtonSelectDate.setOnClickListener(this);
        // configDatePicker passes this activity as the date listener, so a picked date arrives in
        // onDateSet and fills birthdate.
        configDatePicker();
        mButtonSignUp = (Button) findViewById(R.id.button_finish);
        mButtonSignUp.setOnClickListener(this);
        mTextViewTerms = (TextView) findViewById(R.id.text_view_terms);
        mTextViewTerms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_finish:
                // Sign-up starts only when gender and birthdate are both set; otherwise verifyForm
                // has already shown the matching alert.
                if (verifyForm()) {
                    startSignUp();
                }
                break;

            case R.id.image_button_female:
                setGender("female");
                break;

            case R.id.image_button_male:
                setGender("male");
                break;

            case R.id.image_button_other:
                setGender("other");
                break;

            case R.id.button_select_date:
                datePickerDialog.show();
                break;

            case R.id.text_view_terms:
                // Opens the terms page in whichever app handles ACTION_VIEW for that address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/terms/")));
                break;

            default:

                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayofmonth) {

        // DatePicker months are 0-based. Picking 5 March 2000 arrives as (2000, 2, 5), and the
        // increment below turns it into "3/5/2000".
        Log.i(TAG, "the birthdate " + year + " month" + month + " " + dayofmonth);
        month++;
        birthdate = month + "/" + dayofmonth + "/" + year;
        // The button label then shows the chosen date in place of its prompt.
        mButtonSelectDate.setText(birthdate);
        Log.d(TAG, "My birthdate = " + birthdate);

    }

    /**
     * Use for back navigation. Returns to SignUpB
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the presenter routes to showSignUpB, which starts
        // SignUpB with the stored extras and finishes this activity.
        presenter.presentSignUpB();
    }


    @Override
    public void showMainActivity() {
                presentMainActivity();
    }

    @Override
    public void showSignUpB() {
        presentSignUpB();
    }

    @Override
    public void showError(String errorMessage) {
        hideLoadingIndicator();
        enableUserInteracion();
        // Interaction is restored and progress dismissed first. The alert text comes from string
        // resources, not from errorMessage.
        showAlertDialog(getResources().getString(R.string.errorHello), getResources().getString(R.string.errorHoustonWeHaveAProblem));
    }

    @Override
    public void showLoadingIndicator(String loadingMessage) {
        // Input is blocked while sign-up runs, and the dialog text comes from a string resource
        // rather than loadingMessage.
        disableUserInteraction();
        showProgressDialog(getResources().getString(R.string.textGetReadyForBlent));
    }

    @Override
    public void hideLoadingIndicator() {
        enableUserInteracion();
        hideProgressDialog();
    }

    @Override
    public void successCreatingUser(String userID) {
        // The upload is tied to the new user's ID, with the presenter as result callback: success
        // leads to the user picture update, failure to showError.
        ImageUploadService imageUploadService = new ImageUploadService(this,presenter, ImageType.PROFILE_PIC,userID,120,70);
        // With a null mProfilePicUri, the presenter skips the upload and goes straight to the main
        // screen.
        presenter.startImageUpload(imageUploadService, mProfilePicUri);
    }

    @Override
    public void setPresenter(SignUpCContract.Presenter presenter) {
        // Only logs; the presenter reference used here is the field set in onCreate.
        LogUtil.LogToConsole(TAG, "Presnenter is set");
    }





    /**
     * The selected button turns yellow and the other two purple; any other value clears gender and
     * paints all three purple.
     */
    private void setGender(String sex) {
        int yellow = ContextCompat.getColor(getBaseContext(),R.color.colorAmarillo);
        int purple = ContextCompat.getColor(getBaseContext(),R.color.colorMorado);
        this.gender = sex;
        switch (sex){
            case "male":
                this.mImageButtonGenderMen.setBackgroundColor(yellow);
                this.mImageButtonGenderFemale.setBackgroundColor(purple);
                this.mImageButtonGenderOther.setBackgroundColor(purple);
                break;
            case "female":
                this.mImageButtonGenderFemale.setBackgroundColor(yellow);
                this.mImageButtonGenderMen.setBackgroundColor(purple);
                this.mImageButtonGenderOther.setBackgroundColor(purple);
                break;
            case "other":
                this.mImageButtonGenderFemale.setBackgroundColor(purple);
                this.mImageButtonGenderMen.setBackgroundColor(purple);
                this.mImageButtonGenderOther.setBackgroundColor(yellow);
                break;
            default:
                this.gender = null;
                this.mImageButtonGenderFemale.setBackgroundColor(purple);
                this.mImageButtonGenderMen.setBackgroundColor(purple);
                this.mImageButtonGenderOther.setBackgroundColor(purple);
                break;
        }
    }

    private void configDatePicker(){
        calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // users must be at least 13 years old
        calendar.add(Calendar.YEAR,-13);
        // The dialog opens on the year, month and day read before the subtraction, so the initial
        // date is today.
        datePickerDialog = new DatePickerDialog(this,this,year,month,day);
        // The latest selectable date is the Calendar after subtracting 13 years.
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        // open the year selection first, its position among the touchables depends on the version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.LogToConsole(TAG, "Date picker select");
            datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.LogToConsole(TAG, "Date picker select post lollipop");
            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
        }
    }


    /**
     * Reads every extra and parses the URI string, if present, so it can be uploaded after sign-up
     * and passed back to SignUpB.
     */
    private void checkIntentFromSignUpB () {
        email = getIntent().getStringExtra(EXTRA_MAIL);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        String uriProfilePictureString = getIntent().getStringExtra(EXTRA_URI);
        name = getIntent().getStringExtra(EXTRA_NAME);
        lastName = getIntent().getStringExtra(EXTRA_LAST_NAME);

        // Throws only when email and password are both absent while both names are present; other
        // combinations of missing extras stay as nulls.
        if (email == null && password == null && name != null && lastName != null) {
            throw new IllegalArgumentException("MUST PASS ALL THE KEYS email pass name and lastname");
        }

        if(uriProfilePictureString != null) {
            mProfilePicUri = Uri.parse(uriProfilePictureString);
            return;
        }

        // A missing URI extra leaves the field null, which later means no upload and no URI extra
        // when going back.
        mProfilePicUri = null;
    }

    private boolean verifyForm () {

        // Gender is checked first, so with both fields missing only the gender alert appears.
        if (gender == null) {
            showAlertDialog(getResources().getString(R.string.errorHello), getResources().getString(R.string.textSelectYourGender));
            return false;
        }

        if (birthdate == null){
            showAlertDialog(getResources().getString(R.string.errorHello), getResources().getString(R.string.textSelectYouBirthday));
            return false;
        }

        return true;
    }

    /**
     * Presents the previous view SignUpB using an intent with all the params to re-create the former view
     */

    private void presentSignUpB () {

        Intent intent = new Intent(this, SignUpB.class);
        intent.putExtra(EXTRA_MAIL,email);
        intent.putExtra(EXTRA_PASSWORD,password);
        intent.putExtra(EXTRA_NAME,name);
        intent.putExtra(EXTRA_LAST_NAME,lastName);

        // The URI extra is added only when a picture exists, so SignUpB sees no key otherwise.
        if (mProfilePicUri != null) {
            intent.putExtra(EXTRA_URI, mProfilePicUri.toString());
        }
        startActivity(intent);
        // Any progress dialog is dismissed before this activity finishes.
        hideProgressDialog();
        finish();
    }

    /**
     * Presents the main activity to the user
     */

    private void presentMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this form from the back stack, so back from MainActivity does not
        // return here.
        finish();

    }

    /**
     * Uses the presenter to send the User parameters to AuthenticationService
     */
    private void startSignUp () {
        // A new repository is created for each sign-up attempt and handed to the authentication
        // service with the form values.
        SharedPreferencesRepository sharedPreferencesRepository = new SharedPreferencesRepository(this);
        presenter.startSignUp(email, password, name, lastName, gender, birthdate, sharedPreferencesRepository);
    }
}
