/*
 * Writes the signed-in user's new full and thumb picture URLs to the Firebase Realtime Database in
 * one multi-path updateChildren call and reports the outcome through the callback. The constructor
 * captures the current user id and base reference. updateUserPicture sets url_pic and url_thumb
 * under people/<uid> and url_thumb under people_query/<uid>. Outside a login flow it also passes
 * the thumb URL to FunctionsUtil.updatePicture first.
 */
package com.valdetro.blent.services;

import android.support.annotation.NonNull;

import com.valdetro.blent.helpers.FunctionsUtil;
import com.valdetro.blent.util.FirebaseUtil;
import com.valdetro.blent.util.MapUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Map;

/**
 * The logic to update an image (full and thumb) of an user
 *
 */
public class UpdateUserService {

   private UpdateUserServiceCallback callback;
   /**
    * When true, updateUserPicture skips the FunctionsUtil.updatePicture call and only writes the
    * database paths.
    */
   private Boolean isLogIn;
    private String uid;
    private DatabaseReference reference;

    public interface UpdateUserServiceCallback {
        void onSuccessUpdate(String msg);
        void onErrorUpdate(String msg);
    }

    public UpdateUserService(final UpdateUserServiceCallback callback, boolean isLogIn) {
        if(FirebaseUtil.getCurrentUserId() == null) {
            new NullPointerException();
        }
        this.uid = FirebaseUtil.getCurrentUserId();
        this.reference = FirebaseUtil.getBaseRef();
        this.isLogIn = isLogIn;
        this.callback = callback;
    }

    /**
     * Encapsulates all the logic to update a user profile picture
     * @param urls The Map containing the urls of the new (full and thumb)
     */
    public void updateUserPicture(Map<String,String> urls) {
        // A missing "full_url" or "thumb_url" entry yields null, and a null written through
        // updateChildren removes that path in the Firebase Realtime Database.
        final String full_url = urls.get("full_url");
        final String thumb_url = urls.get("thumb_url");
        //we build the object only for the fields we need to update
        ArrayList<String> pathsToData = new ArrayList<>();
        // The people paths read the current user id at call time, while the people_query path uses
        // the id captured at construction.
        pathsToData.add("people/" + FirebaseUtil.getCurrentUserId() + "/url_pic");
        pathsToData.add("people/" + FirebaseUtil.getCurrentUserId() + "/url_thumb");
        pathsToData.add("people_query/" + uid + "/url_thumb");

        // Values pair with the paths by index, so the full URL goes to url_pic and the thumb URL
        // goes to both url_thumb paths; reordering either list would write URLs to the wrong
        // fields.
        ArrayList<Object> valuesToUpdate = new ArrayList<>();
        valuesToUpdate.add(full_url);
        valuesToUpdate.add(thumb_url);
        valuesToUpdate.add(thumb_url);

        Map pictureDataMap = MapUtil.generateMap(pathsToData, valuesToUpdate);

        if( !this.isLogIn){
            FunctionsUtil.updatePicture(thumb_url, FirebaseUtil.getCurrentUserId());
        }

        // A multi-path update is applied as a whole by Firebase. The callback then receives fixed
        // messages, and the failure message leaves out the exception's detail.
        reference.updateChildren(pictureDataMap).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccessUpdate("Profile image updated");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                callback.onErrorUpdate("Error updating image");
            }
        });
    }
}
