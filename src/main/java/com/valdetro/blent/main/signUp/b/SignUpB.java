package com.valdetro.blent.main.signUp.b;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.signUp.a.SignUpA;
import com.valdetro.blent.main.signUp.c.SignUpC;
import com.valdetro.blent.util.LogUtil;
import com.valdetro.blent.util.RandomUtil;
import com.yalantis.ucrop.UCrop;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that receives the user basic information.
 * He or she must enter a name and lastName, and may choose a profile pic.
 * Then these values will pass to the next activity
 */

public class SignUpB extends BaseActivity implements EasyPermissions.PermissionCallbacks,View.OnClickListener{

    /**
     * These values equal SignUpA's keys, so extras written with either class's constant are read
     * by the other.
     */
    public final static String EXTRA_MAIL = "email";
    public final static String EXTRA_PASSWORD = "pass";
    public final static String EXTRA_NAME = "name";
    public final static String EXTRA_URI = "uri";
    public final static String EXTRA_LAST_NAME = "lastName";

    private final static String TAG = "Sign up B";

    /**
     * This is reset to RandomUtil.getRandomNumberInRange(0, 10000) on each pick and passed to
     * startCropActivity.
     */
    private int imageId = 0; // for image ucrop
    private Uri mProfilePicUri;
    private SimpleDraweeView mImageViewProfile;
    private EditText mEditTextName, mEditTextLastName;
    private Button mButtonNext;
    private String email,password,name,lastName;

    private static final int REQUEST_SELECT_PICTURE = 0x01;
    private static final int RC_CAMERA_PERMISSIONS = 102;
    /**
     * Holds only READ_EXTERNAL_STORAGE, which reading the picked gallery image needs.
     */
    private static final String[] cameraPerms = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_b);
        configureView();
        // This must run after configureView, because it fills the views found there. It throws if
        // email or password is missing.
        checkIntentsFromSignUpAOrSignUpC();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //Trigger the permission request process for selecting a file
            case R.id.image_view_avatar:
                showImagePicker();
                break;
            case R.id.button_next:
                //if the information is valid then move forward to the next step
                if (verifyForm()) {
                    presentSignUpC();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // SignUpA finished itself on the way forward. Starting it again with email and password
        // restores the first form.
        presentSignUpA();
    }

    /**
     * The annotation makes EasyPermissions call this again once the permission is granted, so the
     * pick resumes without a second tap. The early return ends the first call while the request is
     * pending.
     */
    @AfterPermissionGranted(RC_CAMERA_PERMISSIONS)
    private void showImagePicker() {
        if (!EasyPermissions.hasPermissions(
                this, cameraPerms)) {
            EasyPermissions.requestPermissions(
                    this,
                    getResources().getString(R.string.textPermissionCamera),
                    RC_CAMERA_PERMISSIONS,
                    cameraPerms);
            return;
        }
        // If we have permission to access external storage then we can select an image
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(
                        intent,
                        getResources().getString(R.string.textChoosePicFromLib)
                ),
                REQUEST_SELECT_PICTURE
        );
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the current picture unchanged.
        if (resultCode == RESULT_OK) {//after selecting the picture
            if (requestCode == REQUEST_SELECT_PICTURE) {//user selected the picture
                if (data.getData() != null) {//and it is not null
                    imageId = RandomUtil.getRandomNumberInRange(0, 10000);
                    //then open the cropper to edit the image the user has selected
                    startCropActivity(data.getData(), true, imageId);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.errorHoustonWeHaveAProblem), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {//cropped image is ready
                // The cropped result replaces any picture URI received through the intent.
                mProfilePicUri = UCrop.getOutput(data);
                mImageViewProfile.setImageURI(mProfilePicUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This hands results to EasyPermissions, which re-invokes showImagePicker on grant and
        // then calls the callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {

    }


    private void configureView() {
        //Image view for profile image
        mImageViewProfile = (SimpleDraweeView) findViewById(R.id.image_view_avatar);
        mImageViewProfile.setOnClickListener(this);
        //Name for profile
        mEditTextName = (EditText) findViewById(R.id.edit_text_name_signup);
        //Last name for profile
        mEditTextLastName = (EditText) findViewById(R.id.edit_text_last_name_signup);
        //Button to move to the next step
        mButtonNext = (Button) findViewById(R.id.button_next);
        mButtonNext.setOnClickListener(this);
    }

    /**
     * Stops at the first empty field. Errors are cleared only when both fields are filled.
     */
    private boolean verifyForm() {
        name = mEditTextName.getText().toString();
        lastName = mEditTextLastName.getText().toString();

        //Validate if the view for name is not empty
        if (TextUtils.isEmpty(name)) {
            mEditTextName.setError(getResources().getString(R.string.textNameRequired));
            return false;
        }
        //Validate if the view for last name is not empty
        else if (TextUtils.isEmpty(lastName)) {
            mEditTextLastName.setError(getResources().getString(R.string.textLastNameRequired));
            return false;
        }
        //If both ok. Then clean the error and return true
        else {
            mEditTextName.setError(null);
            mEditTextLastName.setError(null);
            return true;
        }
    }

    /**
     * Email and password are required. Name, last name and picture URI are optional. Name and last
     * name are restored only as a pair.
     */
    private void checkIntentsFromSignUpAOrSignUpC() {
        //Verify that we got an email and password
        email = getIntent().getStringExtra(SignUpA.EXTRA_MAIL);
        password = getIntent().getStringExtra(SignUpA.EXTRA_PASSWORD);
        String imageUriKey = getIntent().getStringExtra(SignUpB.EXTRA_URI);
        name = getIntent().getStringExtra(SignUpB.EXTRA_NAME);
        lastName = getIntent().getStringExtra(SignUpB.EXTRA_LAST_NAME);

        // Failing here keeps a null email or password from being forwarded to SignUpC or back to
        // SignUpA.
        if (email == null || password == null) {
            throw new IllegalArgumentException("Must pass EXTRA_EMAIL KEY and EXTRA_PASS key");
        } else {
            LogUtil.LogToConsole(TAG, "Email => " + email);
        }

        if (name != null && lastName != null) {
            mEditTextName.setText(name);
            mEditTextLastName.setText(lastName);
        }

        if (imageUriKey != null) {
            // The URI travels as a string extra, so it is parsed back here.
            mProfilePicUri = Uri.parse(imageUriKey);
            mImageViewProfile.setImageURI(mProfilePicUri);
        }
    }

    /**
     * The URI extra is left out when no picture was chosen, so the receiver reads null for it.
     * finish() drops this step; going back recreates it explicitly.
     */
    private void presentSignUpC() {
        Intent intent = new Intent(this, SignUpC.class);
        intent.putExtra(EXTRA_MAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NAME,name);
        intent.putExtra(EXTRA_LAST_NAME,lastName);
        if (mProfilePicUri != null) {
            intent.putExtra(EXTRA_URI,mProfilePicUri.toString());
        }
        startActivity(intent);
        finish();
    }

    private void presentSignUpA(){
        Intent intent = new Intent(this,SignUpA.class);
        intent.putExtra(SignUpA.EXTRA_MAIL,email);
        intent.putExtra(SignUpA.EXTRA_PASSWORD,password);
        startActivity(intent);
        finish();
    }



}
