/*
 * Settings screen that shows the stored user's picture, @username and bio and routes each button
 * tap. Username and bio open EditUserActivity for a result, and the screen is refreshed when it
 * returns OK. A picture change goes permission check, gallery pick, uCrop, ImageUploadService,
 * then UpdateUserService.updateUserPicture, with one progress dialog spanning upload and update.
 * Logout deletes the token through FirebaseUtil first and only on success signs out, broadcasts
 * CLOSE_ALL and restarts at WelcomeActivity in a fresh task. Displayed user data is always re-read
 * from shared preferences: on resume, after an edit and after a picture update.
 */
package com.valdetro.blent.main.settigns;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valdetro.blent.R;
import com.valdetro.blent.aboutUs.AbouUsActivity;
import com.valdetro.blent.aboutUs.OpenSourceActivity;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.TokenUpdateInt;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.valdetro.blent.models.User;
import com.valdetro.blent.services.UpdateUserService;
import com.valdetro.blent.services.imageUpload.ImageType;
import com.valdetro.blent.services.imageUpload.ImageUploadService;
import com.valdetro.blent.services.localNotifications.NotificationJob;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.RandomUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettignsActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks ,
View.OnClickListener,
        Runnable,
ImageUploadService.ImageUploadServiceResultCallback,
UpdateUserService.UpdateUserServiceCallback{

    /**
     * Request codes that onActivityResult and EasyPermissions use to tell the gallery pick, the
     * storage permission request and edit-screen results apart.
     */
    private static final int REQUEST_SELECT_PICTURE = 0x01;
    private static final int RC_CAMERA_PERMISSIONS = 0x66;
    private String pahtOfStorage;
    private Toolbar toolbar;
    private Bitmap mBitmap;
    private static final int REQUEST_CHANGE_SETTIGNS = 107;

    private SimpleDraweeView imageViewProfile;
    private TextView textViewUserName, textViewBio;
    private Button buttonTerms, buttonPolicy, buttonLibs, buttonAbout, buttonSupport, buttonLogOut;
    private ImageButton buttonEditUserName, buttonEditBio;
    private UpdateUserService updateUserService;
    private static final String colorRojoActivo ="#FF4646";
    private static final String colorGrisInactivo ="#909090";
    private FirebaseAnalytics firebaseAnalytics;
    private ImageUploadService imageUploadService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settigns);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        configPreferencesRepository();
        configureViewOutlets();
        configureToolbar();
        // Needs configPreferencesRepository and the layout set up first, like the other configure
        // calls above it.
        configureProfileImageUpdateServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so values changed elsewhere show without an explicit
        // refresh.
        setUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Each analytics event is logged after its action has been started.
        switch (v.getId()) {
            case R.id.image_view_profile_settings:
                showImagePicker();
                firebaseAnalytics.logEvent("change_self_pic",null);
                break;
            case R.id.button_edit_user_name_settigns:
                showEditUser("username");
                firebaseAnalytics.logEvent("change_username",null);
                break;
            case R.id.button_edit_bio_settigns:
                showEditUser("bio");
                firebaseAnalytics.logEvent("change_bio",null);
                break;
            case R.id.button_terms:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.socialapp.example/terms/")));
                break;
            case R.id.button_politica_pri:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.socialapp.example/privacy/")));
                break;
            case R.id.button_librerias:
                startActivity(new Intent(this, OpenSourceActivity.class));
                break;
            case R.id.button_about:
                startActivity(new Intent(this, AbouUsActivity.class));
                break;
            case R.id.button_log_out:
                logOutFunc();
                break;
            case R.id.button_support:
                showSupport();
                break;

        }
    }

    private void configureViewOutlets() {
        buttonPolicy = (Button) findViewById(R.id.button_politica_pri);
        buttonPolicy.setOnClickListener(this);
        imageViewProfile = (SimpleDraweeView) findViewById(R.id.image_view_profile_settings);
        imageViewProfile.setOnClickListener(this);
        textViewUserName = (TextView) findViewById(R.id.text_view_username);
        textViewBio = (TextView) findViewById(R.id.text_view_bio);
        buttonEditUserName = (ImageButton) findViewById(R.id.button_edit_user_name_settigns);
        buttonEditUserName.setOnClickListener(this);
        buttonEditBio = (ImageButton) findViewById(R.id.button_edit_bio_settigns);
        buttonEditBio.setOnClickListener(this);
        buttonTerms = (Button) findViewById(R.id.button_terms);
        buttonTerms.setOnClickListener(this);
        buttonLibs = (Button) findViewById(R.id.button_librerias);
        buttonLibs.setOnClickListener(this);
        buttonAbout = (Button) findViewById(R.id.button_about);
        buttonAbout.setOnClickListener(this);
        buttonLogOut = (Button) findViewById(R.id.button_log_out);
        buttonLogOut.setOnClickListener(this);
        buttonSupport = (Button)findViewById(R.id.button_support);
        buttonSupport.setOnClickListener(this);

    }

    private void setUserInfo() {
        myUser = preferencesRepository.getMyUserFromSharedPref();
        // A null thumbnail URL leaves whatever image the view already shows.
        if (myUser.getUrl_thumb() != null) {
            imageViewProfile.setImageURI(myUser.getUrl_thumb());
        }
        textViewUserName.setText("@" + myUser.getUsername());
        // A null or empty bio shows the "change bio" prompt text instead.
        if(myUser.getBio()!=null&&!myUser.getBio().equals("")){
            textViewBio.setText(myUser.getBio());
        }
        else{
            textViewBio.setText(getResources().getString(R.string.textChangeBio));
        }

    }

    private void configureToolbar() {
        toolbar = (Toolbar) findViewById(R.id.settings_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.textSettingsNavBar));

    }


    private void configureProfileImageUpdateServices(){
        // This activity is both the context and the upload callback; the user id is captured when
        // the service is built.
        imageUploadService = new ImageUploadService(this,
                this,
                ImageType.PROFILE_PIC,
                FirebaseUtil.getCurrentUserId(),
                120,
                70);
        // Receives updateUserPicture calls and reports back through onSuccessUpdate or
        // onErrorUpdate.
        updateUserService = new UpdateUserService(this,false);

    }



    private void showEditUser(String field) {
        Intent intent = new Intent(this,EditUserActivity.class);
        // Field must be "username" or "bio", the values EditUserActivity switches on.
        intent.putExtra(EditUserActivity.EXTRA_EDIT_FIELD, field);
        startActivityForResult(intent, REQUEST_CHANGE_SETTIGNS);
    }

    private void logOutFunc() {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeManoChao))
                .setMessage(getResources().getString(R.string.textAreYouSure))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sign-out waits for token deletion; if that fails, the user stays signed
                        // in and sees an alert.
                        dialog.cancel();
                        FirebaseUtil.deleteTokenFromFb(new TokenUpdateInt() {
                            @Override
                            public void onSuccesTokenUpdate() {
                                // is_first_use is reset before signing out.
                                preferencesRepository.writeBoolPreference("is_first_use",true);
                                FirebaseAuth.getInstance().signOut();
                                Intent closeAllIntent = new Intent("CLOSE_ALL");
                                sendBroadcast(closeAllIntent);
                                Intent welcomeIntent = new Intent(SettignsActivity.this, WelcomeActivity.class);
                                // NEW_TASK with CLEAR_TASK drops the whole back stack, and the
                                // CLOSE_ALL broadcast goes to listening screens, so back from
                                // WelcomeActivity cannot return to signed-in screens.
                                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                welcomeIntent.putExtra("LOG_OUT",true);
                                // Scheduled local notification jobs are cancelled before the
                                // welcome screen starts.
                                NotificationJob.cancelAllJobs();
                                startActivity(welcomeIntent);
                                finish();
                            }

                            @Override
                            public void onFailureTokenUpdate() {
                                showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction), getResources().getString(R.string.errorHoustonWeHaveAProblem));
                            }
                        });
                    }
                }
                )
                .setNegativeButton(getResources().getString(R.string.textCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })

                .show();
    }

    private void showSupport(){
       // Reads a fixed user under people once, then opens a new-message screen with that user's
       // id, full name and thumbnail, or an empty string when there is none; a cancelled read does
       // nothing.
       FirebaseUtil.getBaseRef().child("people").child("4qphHUuFrnfYHYkih6Ys6qzSvTd2").addListenerForSingleValueEvent(new ValueEventListener() {
           @Override
           public void onDataChange(@NonNull DataSnapshot snapshot) {
               User chatUser = snapshot.getValue(User.class);
               String thumbUrl = "";
               if(chatUser.url_thumb!=null){
                   thumbUrl = chatUser.url_thumb;
               }
               StartActivityUtil.startNewMessageActivity("4qphHUuFrnfYHYkih6Ys6qzSvTd2",chatUser.fullname,thumbUrl,SettignsActivity.this);

           }

           @Override
           public void onCancelled(@NonNull DatabaseError error) {

           }
       });

    }


    @Override
    public void run() {
        // Its only effect is lowering the calling thread's priority to background.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled here; a crop error arrives with UCrop.RESULT_ERROR
        // and is handled by the separate check below.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                // Rebuilds both services so each upload gets fresh instances bound to the current
                // user id.
                configureProfileImageUpdateServices();
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    // A number in 0 to 1000 passed to startCropActivity along with the picked URI.
                    int numberCrop = RandomUtil.getRandomNumberInRange(0, 1000);
                    startCropActivity(data.getData(),true,numberCrop);
                }
                else{
                    Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                }
            }
            else if(requestCode == UCrop.REQUEST_CROP){
                final Uri resultUri = UCrop.getOutput(data);
                // This progress dialog stays up until onErrorUpload, onSuccessUpdate or
                // onErrorUpdate hides it.
                showProgressDialog(getResources().getString(R.string.textUpatingPicture));
                imageUploadService.execute(resultUri);

            }

            // A separate if, not else-if: edit results skip both branches above and refresh the
            // displayed user info.
            if (requestCode == REQUEST_CHANGE_SETTIGNS) {
               setUserInfo();
            }

        }
        if(resultCode== UCrop.RESULT_ERROR){
            handleCropError(data);
        }

    }

    /**
     * Despite the name, only storage read permission is requested.
     */
    private static final String[] cameraPerms =
            new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * EasyPermissions calls this method again once RC_CAMERA_PERMISSIONS is granted, so the first
     * tap only asks and returns, and the picker opens after the grant.
     */
    @AfterPermissionGranted(RC_CAMERA_PERMISSIONS)
    private void showImagePicker() {
        // Check for storage permission
        if (!EasyPermissions.hasPermissions(this, cameraPerms)) {
            // Request one permission
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.textPermissionCamera), RC_CAMERA_PERMISSIONS, cameraPerms);
            return;
        }

        File destination = new File(getExternalCacheDir(), UUID.randomUUID().toString());
        Intent takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(takePictureIntent,getResources().getString(R.string.textChoosePicFromLib)), REQUEST_SELECT_PICTURE);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what lets EasyPermissions run the AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    //CALL BACKS service Upload picture

    @Override
    public void onImageUploaded(Map<String, String> urls) {
        // The upload's URLs go on to the user-record update; the progress dialog stays up until
        // that update reports back.
        updateUserService.updateUserPicture(urls);
    }

    @Override
    public void onErrorUpload(String message) {
        // Hides the dialog shown when the crop result arrived.
        hideProgressDialog();
        showAlertDialog(getResources().getString(R.string.errorHello),getResources().getString(R.string.errorHoustonWeHaveAProblem));
    }


    //LISTEN TO UPDATE USER SERVICE

    @Override
    public void onSuccessUpdate(String message) {
        hideProgressDialog();
        // Re-reads the stored user so the new picture is shown.
        setUserInfo();
        showToast(getResources().getString(R.string.textProfilePicUpdate));
    }

    @Override
    public void onErrorUpdate(String message) {
        hideProgressDialog();
        showAlertDialog(getResources().getString(R.string.errorHello),getResources().getString(R.string.errorHoustonWeHaveAProblem));
    }
}
