/*
 * Lets the user edit one profile field, username or bio, picked by the EXTRA_EDIT_FIELD string
 * extra and prefilled from the user stored in shared preferences. onCreate reads that extra, sets
 * up the EditText's limit and filters and the toolbar title, then waits for the save menu item.
 * Saving a bio writes it locally and to the user's bio key in Firebase. Saving a username first
 * queries user_names for its normalized form and writes only when nothing matches. ACTIVITY_RESULT
 * starts as RESULT_CANCELED, turns RESULT_OK once a write is sent, and is reported on back,
 * toolbar navigation and write success.
 */
package com.valdetro.blent.main.settigns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.FunctionsUtil;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

public class EditUserActivity extends BaseActivity {
    /**
     * Callers put "username" or "bio" under this key; any other value leaves the screen
     * unconfigured, with a null title and a save action that does nothing.
     */
    public static final String EXTRA_EDIT_FIELD = "editWhat?";
    String paramToEdit;
    Toolbar  toolbar;
    EditText editTextContent;
    /**
     * Replaced in onCreate with localized strings before configureActivity copies one into
     * activityTitle.
     */
    private String ACTIVITY_TITLE_USERN ="Nombre de usuario";
    private String ACTIVITY_BIO ="Actulizar biografia";
    String activityTitle;
    /**
     * Becomes RESULT_OK as soon as an update is sent, before the server confirms it, so a later
     * failure still reports OK on exit.
     */
    private int ACTIVITY_RESULT;
    private int maxLength;
    private Intent myResultIntet;
    /**
     * Set only in configForBio, so it stays null in username mode.
     */
    String keyToUpdate;
    private static final String TAG="EditUserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before configureActivity, whose config methods read the stored user from
        // preferencesRepository.
        configPreferencesRepository();
        ACTIVITY_TITLE_USERN = getResources().getString(R.string.textTitleUserName);
        ACTIVITY_BIO = getResources().getString(R.string.textTitleBio);
        setContentView(R.layout.activity_edit_user);
        editTextContent = (EditText)findViewById(R.id.edit_text_user_details);
        myResultIntet = new Intent();
        ACTIVITY_RESULT = Activity.RESULT_CANCELED;
        // Needs editTextContent found above, and must precede configureToolbar, which reads the
        // activityTitle set here.
        configureActivity();
        configureToolbar();

    }

    private void configureActivity() {
        paramToEdit = getIntent().getStringExtra(EXTRA_EDIT_FIELD);
        if (paramToEdit == null) {
            // A missing extra aborts onCreate with this exception.
            throw new IllegalArgumentException("Must pass EXTRA_event_KEY");
        }
        switch (paramToEdit){
            case "username":
                configForUsername();
                break;
            case "bio":
                configForBio();
                break;
        }
    }
    /**
     * Rebuilds each inserted chunk from only its non-whitespace characters, so pasting "a b"
     * inserts "ab"; a returned string replaces the insertion.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String filtered = "";
            for (int i = start; i < end; i++) {
                char character = source.charAt(i);
                if (!Character.isWhitespace(character)) {
                    filtered += character;
                }
            }
            return filtered;
        }

    };

    /**
     * Matches one or more digits, ASCII letters, ñ, Ñ, underscore or dot, over the whole text.
     */
    Pattern mPattern = Pattern.compile("^[\\da-zA-Zñ_.Ñ]+$");
    InputFilter allowedCharsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any disallowed character drops the whole insertion; returning null keeps it
            // unchanged, and a deletion's empty source fails the pattern but "" leaves the
            // deletion as it was.
            if (!mPattern.matcher(source).matches())
                return "";
            return null;
        }
    };

    private void configForUsername(){
        activityTitle = ACTIVITY_TITLE_USERN;
        maxLength = 26;
        editTextContent.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editTextContent.setHint(getResources().getString(R.string.textChangeUsername));
        // Filters run in array order, each seeing the previous one's output: length cap, then
        // whitespace removal, then the character check, so "a b" reaches mPattern as "ab" and is
        // accepted.
        editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength),filter,allowedCharsFilter});
        editTextContent.setText(preferencesRepository.getMyUserFromSharedPref().getUsername());
    }
    private void configForBio(){
        maxLength = 137;
        activityTitle = ACTIVITY_BIO;
        editTextContent.setHint(getResources().getString(R.string.textChangeBio));
        keyToUpdate = FirebaseUtil.getUserBioKeyPath();
        // Bio gets only the length cap, so spaces and any characters are allowed.
        editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editTextContent.setText(preferencesRepository.getMyUserFromSharedPref().getBio());

    }

    @Override
    public void onBackPressed() {
        // The result is set first: super.onBackPressed finishes the activity, which sends it.
        setResult(ACTIVITY_RESULT);
        super.onBackPressed();
        finish();
    }

    private void configureToolbar(){
        toolbar = (Toolbar)findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        // Toolbar navigation exits like back, reporting the current ACTIVITY_RESULT.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(ACTIVITY_RESULT);
                finish();
            }
        });
        getSupportActionBar().setTitle(activityTitle);

    }


    private void updateBio(){

        if(FirebaseUtil.getCurrentUserId()==null){
            showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction),getResources().getString(R.string.errorHoustonWeHaveAProblem));

        }

        // Unchanged text against the stored bio means no write and no result change.
        if(editTextContent.getText().toString().equals(preferencesRepository.getBio())){
            showToast(getResources().getString(R.string.textNothingToSave));
            return;
        }
        String newBio = editTextContent.getText().toString();
        ACTIVITY_RESULT = Activity.RESULT_OK;
        // The local preference is written before the server call, so it already holds the new bio
        // if the Firebase write fails.
        preferencesRepository.writePreference("user_bio",newBio);
        FirebaseUtil.getCurrentUserRef().child(keyToUpdate).setValue(newBio).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                showToast(getResources().getString(R.string.textBioUpdated));
                setResult(ACTIVITY_RESULT);
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the screen stays open so the user can retry; ACTIVITY_RESULT is
                // already RESULT_OK.
                showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction),getResources().getString(R.string.errorHoustonWeHaveAProblem));
            }
        });

    }


    private void updateUserName(final String username){
        if(FirebaseUtil.getCurrentUserId()==null){
            showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction),"Houston tenemos un problema");
        }
        // Same normalization as verifyUserName, so user_names stores exactly the value later
        // lookups compare against.
        String usernameOnNames = username.replace(" ", "");
        usernameOnNames = ToolBoxUtil.usernameNormailize(usernameOnNames);
        // Two paths: people/<uid>/username gets the name as typed, user_names/<uid> gets the
        // normalized form; both go in one updateChildren call.
        ArrayList<String> location = new ArrayList<String>(Arrays.asList("people/"+FirebaseUtil.getCurrentUserId()+"/username", "user_names/"+FirebaseUtil.getCurrentUserId()));
        ArrayList<String> content = new ArrayList<String>(Arrays.asList(username, usernameOnNames));
        final Map finalMap = ToolBoxUtil.getMyMap(location, content);
        // Preference and the "CAMBIAR_UNAME" broadcast happen before the server confirms the
        // write.
        preferencesRepository.writePreference("username",username);
        Intent intent = new Intent("CAMBIAR_UNAME");
        sendBroadcast(intent);
        ACTIVITY_RESULT = Activity.RESULT_OK;
        FirebaseUtil.getBaseRef().updateChildren(finalMap).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                setResult(ACTIVITY_RESULT);
                finish();
                showToast(getResources().getString(R.string.textUnameUpdated));
                // Runs after finish(), using the stored user id from preferences.
                FunctionsUtil.updateUsername(username,preferencesRepository.getUserId());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction),getResources().getString(R.string.errorHoustonWeHaveAProblem));
            }
        });
    }

    private void verifyUserName(){
        final String myCurrentUserName = preferencesRepository.getUserName();
        final String mUserName = editTextContent.getText().toString();
        String userNameNormalizado = mUserName.replace(" ", "");
        userNameNormalizado = ToolBoxUtil.usernameNormailize(userNameNormalizado);
        // Compares the raw text with the stored username; empty text also counts as nothing to
        // save.
        if(myCurrentUserName.equals( mUserName )||editTextContent.length()==0){
            showToast(getResources().getString(R.string.textNothingToSave));
            return;
        }
        Log.i(TAG,"the user name "+mUserName);
        // orderByValue().equalTo finds any user_names entry whose value equals the normalized
        // name; any match means the name is taken.
        Query query = FirebaseUtil.getBaseRef().child("user_names").orderByValue().equalTo(userNameNormalizado);
        // A single-value listener fires once and then detaches, so the check is not re-run on
        // later database changes.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Log.i(TAG,"The user name is Taken");
                    showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeLlorar),getResources().getString(R.string.textUsernameTaken));
                }
                else{
                    Log.i(TAG,"The user name is free to use "+mUserName);
                    Log.d(TAG, "signUp");
                    updateUserName(mUserName);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showAlertDialog(ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction),getResources().getString(R.string.errorHoustonWeHaveAProblem));
            }
        });


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.action_save ) {
            Log.d("EDIT USER","El uid es empty?"+preferencesRepository.getUserId().isEmpty()+" "+preferencesRepository.getUserId());
            // Dispatches on the same field string configureActivity used; true consumes the click.
            switch (paramToEdit){
                case "username":
                    verifyUserName();
                    break;
                case "bio":
                    updateBio();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
