/*
 * Base activity holding helpers shared by the app's screens: a Google API client for sign-in and
 * location, a connection watcher, loading and migrating the signed-in user's record, one-time FCM
 * token upload, image cropping and viewing, and dialogs. configPreferencesRepository must run
 * before getMyUserFromFirebase, reWriteOldUser, writePerson or writeFcmToken, because all of them
 * use preferencesRepository. The user loaded in getMyUserFromFirebase is parsed in both the legacy
 * and the current shape. reWriteOldUser then either caches it or migrates it through writePerson,
 * which writes it to local preferences and to Firebase. The connection listener added by
 * testConecction is detached in onDestroy.
 */
package com.valdetro.blent.main.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.valdetro.blent.R;
import com.valdetro.blent.models.User;
import com.valdetro.blent.models.UserOld;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.LogUtil;
import com.valdetro.blent.util.StringUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks  {

    private static final String TAG ="BaseActivity";

    public String authProvider,fullName,firstName,lastName;
    private ProgressDialog mProgressDialog;
    @Nullable
    public GoogleApiClient googleApiClient;

    /**
     * Static, so these coordinates are shared by every instance of this activity and its
     * subclasses.
     */
    public static double longitud,latitud;
    public Random number;



    public DatabaseReference databaseReference;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public User myUser;



    public SharedPreferencesRepository preferencesRepository;

    public  User mySharedPrefUser;

    /**
     * Kept so onDestroy can detach the exact listener that testConecction registered.
     */
    private ValueEventListener connectedListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    //config the shared preferences
    public void configPreferencesRepository(){


        preferencesRepository=new SharedPreferencesRepository(this);

    }



    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
     * sends unresolved failures to onConnectionFailed. The ID token request uses the web client
     * id, so sign-in results carry a token for that server client.
     */
    public void configGoogleApiClient(){

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }


    public void testConecction(){



        // ".info/connected" reports the client's connection state. The listener fires on every
        // change until onDestroy removes it.
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        // ".info/connected" fires once right away and then again on every change.
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                // Every change to disconnected opens a new dialog, because the listener stays
                // attached for the activity's whole life.
                if (!connected) {
                    showAlertDialog("Hola :)", "Parece que no tienes conexion a internet");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when testConecction never ran, so there is nothing to remove.
        if (connectedListener != null) {
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectedListener);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {



    }

    /**
     * Connection failures of the auto-managed client arrive here and are currently ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }




    /**
     * Reads the signed-in user's node once and parses it twice, as the legacy UserOld and as User,
     * so reWriteOldUser can tell which shape the record has. The node key is then stored as
     * user_id.
     */
    public void getMyUserFromFirebase(){

        FirebaseUtil.getCurrentUserRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // This empty User is replaced on the next lines; getValue returns null when the
                // node does not exist.
                myUser=new User();

                UserOld myOldUser=dataSnapshot.getValue(UserOld.class);
                myUser=dataSnapshot.getValue(User.class);

                //check if the object newer
                reWriteOldUser(myUser,myOldUser,FirebaseUtil.getCurrentUserId());

                // This runs even when no record exists, because the key comes from the reference,
                // not from the data.
                preferencesRepository.writePreference("user_id",dataSnapshot.getKey());

            }



            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {
                showToast(databaseError.getMessage());
            }
        });


    }





    //aux function to check the old user
    public void reWriteOldUser(User myNewUser, UserOld myOldUser,String currentUserId){

        // Defaults apply only where the legacy record has no value. The email always comes from
        // the old record.
        // A person with no record yet has nothing to rewrite or cache.
        if (myNewUser == null) return;

        // Starts from defaults that the legacy record may overwrite below.
        User temporalUser = new User();

        //just in case
        temporalUser.setBday("8/31/1994");
        temporalUser.setGender("other");
        temporalUser.setRol("normal");
        temporalUser.setLang(Locale.getDefault().getLanguage());

        temporalUser.setEmail(myOldUser.getEmail());


        // A null fullname marks the record as the legacy shape; a record that has one is cached
        // locally as it is.
        if (myNewUser.getFullname()==null) {

            LogUtil.LogToConsole(TAG,"We have an old user");

            // Without first_name, the username fills both fullname and username, and
            // username_query becomes the lowercased name. Birthday and gender keep their defaults
            // on this path.
            if (myOldUser.getFirst_name() == null) {

                LogUtil.LogToConsole(TAG,"We have a user with no full name, we just have username");


                temporalUser.setFullname(myOldUser.getUsername());
                temporalUser.setUsername(myOldUser.getUsername());
                temporalUser.setFullname_lowercased(myOldUser.getUsername_query());



            } else {

                LogUtil.LogToConsole(TAG,"We have a user with all the data that we need ");

                //check if the last field is not null
                if (myOldUser.getBirthday()!=null) {
                    temporalUser.setBday(myOldUser.getBirthday());
                }

                if (myOldUser.getGender()!=null) {
                    temporalUser.setGender(myOldUser.getGender());
                }

                temporalUser.setFullname(myOldUser.getFull_name());

                // The lowercased name is derived from full_name through StringUtil rather than
                // read from a stored query field.
                temporalUser.setFullname_lowercased(StringUtil.
                        wordWithoutAccents(myOldUser.getFull_name()));

                temporalUser.setUsername(myOldUser.getUsername());

            }


            // The migrated user is cached and uploaded through writePerson.
            writePerson(temporalUser);

        } else {


            // A record already in the new shape is only cached; nothing is written back to
            // Firebase.
            preferencesRepository.writeUserToSharedPref(myNewUser);


        }

    }

    /**
     * Sets myUser at once. The cache write and the Firebase write then run on AsyncTask's
     * background executor, so they may finish after this method returns.
     */
    public void writePerson(User user) {

        myUser=user;


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                preferencesRepository.writeUserToSharedPref(user);


                String fullName = user.getFullname();
                String lower = user.getFullname_lowercased();
                String rol = user.getRol();

                // Only fullname, its lowercased form and rol are copied into partialUser;
                // FirebaseUtil receives both this subset and the full user.
                User partialUser = new User();
                partialUser.setFullname(fullName);
                partialUser.setFullname_lowercased(lower);
                partialUser.setRol(rol);


                FirebaseUtil.writePersonToNewWay(partialUser,user);


            }
        });


    }


    /**
     * Does its work only while the first-use flag is true. A successful fetch stores the token,
     * clears the flag so later calls skip, and sends the token to Firebase. A failed fetch has no
     * listener and leaves the flag set, so the next call tries again.
     */
    public void writeFcmToken() {


        if (preferencesRepository.getFirstUseTokenStatus() ) {

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess( InstanceIdResult instanceIdResult) {
                            String token=instanceIdResult.getToken();
                            preferencesRepository.writePreference("user_token", token);
                            preferencesRepository.writeBoolPreference("is_first_use", false);

                            Log.i(TAG,"Primera vez que se usa la app");


                            FirebaseUtil.writeTokenToFb(token);
                        }
                    });




        }


    }





    public void disableUserInteraction() {
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until enableUserInteracion clears
        // it, so the two calls must be paired.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    public void enableUserInteracion() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }



    //crop activity
    public void startCropActivity(@NonNull Uri uri, boolean hasAspectRatio,int photoNumber) {


        // The output file is named after photoNumber in the cache directory. For example, 2 gives
        // "2_no_to_save.jpg", and cropping the same number again overwrites that file.
        String temporalName=photoNumber+"_no_to_save"+".jpg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), temporalName)));
        // The crop is fixed to a square only when asked for; otherwise the ratio is left free.
        if (hasAspectRatio){
            uCrop = uCrop.withAspectRatio(1, 1);
        }


        UCrop.Options options =new UCrop.Options();
        // JPEG at quality 100 keeps the cropped image at full quality.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        //compress uCrop
        options.setCompressionQuality(100);
        options.setToolbarColor(Color.parseColor("#ffcc00"));
        uCrop = uCrop.withOptions(options);



        // The crop result comes back through this activity's onActivityResult.
        uCrop.start(this);

    }

    public void handleCropError(@NonNull Intent result) {
        // A crop error with a throwable is logged and shown as a long toast; a result with no
        // error attached gets a generic short toast.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(this, "Un error ha sucedido", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Algo a sucedido :(", Toast.LENGTH_SHORT).show();
        }
    }





    public void setLabelColor(TextView textView, String color) {

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one missing the leading '#'.
        textView.setTextColor(Color.parseColor(color));

    }


    public void showLargeImage(String largeImag){

        //we just show one image
        if (largeImag==null) return;
        // The viewer takes an array, so the single URL is wrapped in a one-element array and shown
        // at position 0.
        String [] arrayOfImage = new String[1];
        arrayOfImage[0]=largeImag;
        GenericDraweeHierarchyBuilder hierarchyBuilder= GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setProgressBarImage(R.drawable.circular_progress_bar);
        new ImageViewer.Builder<>(this, arrayOfImage)
                .setStartPosition(0)
                .setCustomDraweeHierarchyBuilder(hierarchyBuilder)
                .show();
    }


    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String message) {


        // The dialog is created once and shows the latest message.
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);

        }
        // Calling this again while the dialog is open only updates the message.
        mProgressDialog.setMessage(message);

        mProgressDialog.show();
    }

    public void hideProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the field means the next showProgressDialog builds a new dialog. A dialog
            // that is not showing is kept as it is.
            mProgressDialog=null;
        }
    }



    public void showAlertDialog(String title,String message) {

        new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();


    }

    public void showAlertDialogFinishActivityOnOk(String title,String message) {

        new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Closes the activity only after the user taps OK, once the dialog is
                        // cancelled.
                        finish();
                    }
                })
                .show();


    }



}
