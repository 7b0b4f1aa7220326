/*
 * Lets the user write a status and publish it from the toolbar's create action. The action calls
 * postStatus, which first runs verifyForm to read the text into the status field, then writes it
 * under the current user's record in Firebase. Only after that write succeeds does it store the
 * status locally, publish a Post of type person_status_upd, call FunctionsUtil.updateUserStatus
 * and close the screen. A failure only hides the progress dialog and shows an error dialog.
 */
package com.valdetro.blent.main.create;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.valdetro.blent.R;
import com.valdetro.blent.helpers.FunctionsUtil;
import com.valdetro.blent.helpers.PosterUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Post;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class CreateStatusActivity extends BaseActivity{
    private Toolbar toolbar;
    private EditText editTextStatus;
    /**
     * Filled by verifyForm and read later by the asynchronous callbacks, so it holds the text as
     * it was when posting began.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_status);
        // Called before anything reads preferencesRepository, which the success callback uses for
        // the user's id, name, role and thumbnail.
        configPreferencesRepository();
        configureToolbar();
        editTextStatus = (EditText)findViewById(R.id.edit_text_post_status);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_create,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== R.id.action_create){
            postStatus();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void configureToolbar(){
        toolbar = (Toolbar) findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.textTitleNavBarStatusActivity));
    }

    private boolean verifyForm(){
        // An empty field stops the post with a dialog. Whitespace-only text has a nonzero length,
        // so TextUtils.isEmpty lets it through.
        status = editTextStatus.getText().toString();
        if(TextUtils.isEmpty(status)){
            showAlertDialog(getResources().
                            getString(R.string.errorHello),
                    getResources().getString(R.string.textPleaseWriteAstatus));
            return false;
        }

        return true;
    }

    private void postStatus(){
        if(!verifyForm()) return;
        showProgressDialog(getResources().getString(R.string.textPostingStatus));
        FirebaseUtil
                .getCurrentUserPeopleQueryRef()
                .child("status")
                .setValue(status)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local copy changes only after the server write has succeeded, so a
                        // failed write leaves the stored user_status untouched.
                        preferencesRepository.writePreference("user_status", status);
                        PosterUtil.postPost(new Post(preferencesRepository.getUserId(),
                                preferencesRepository.getUserName(),
                                preferencesRepository.getRol(),
                                preferencesRepository.getThumbPhotoUrl(),
                                "person_status_upd",
                                status));

                        FunctionsUtil.updateUserStatus(status);
                        // Hidden before finish so the dialog is not left showing over the closing
                        // activity.
                        hideProgressDialog();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        showAlertDialog(getResources().getString(R.string.errorHello),
                                getResources().getString(R.string.errorHoustonWeHaveAProblem));
                    }
                });

    }
}
