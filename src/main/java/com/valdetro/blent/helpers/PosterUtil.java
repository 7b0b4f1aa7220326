/*
 * Publishes feed posts to the Firebase Realtime Database. Each post gets a fresh push key. The
 * full post body is stored under posts/<key>, while the author's index nodes hold only true. Those
 * index nodes are my_posts, plus my_profile for liked events or my_album for photos. All paths are
 * sent in one updateChildren call. postLikedEvent adds a once-per-event guard, kept in the
 * activity's preferences, before it hands off to postPost.
 */
package com.valdetro.blent.helpers;

import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Post;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PosterUtil {

    /**
     * Posts a liked-event post at most once per euid, using the preference key "liked"+euid as the
     * marker that it was already done.
     */
    public static void postLikedEvent(String euid, Post newPost, BaseActivity baseActivity){

        //check if is already posted, if not, add liked for event
        if (baseActivity.preferencesRepository.getLikedEventId("liked" + euid) != null){
            return;
        }

        // The marker is written before postPost runs, so a later call for the same euid returns
        // early even if postPost wrote nothing because no user was signed in.
        baseActivity.preferencesRepository.writePreference("liked" + euid, euid);

        postPost(newPost);
    }

    public static void postPost(Post newPost){

        // push().getKey() only generates a unique key on the client; nothing is written to the
        // database until updateChildren below.
        String postKey = FirebaseUtil.getPostsRef().push().getKey();
        Map postValues = newPost.toMap();

        //posts and personal posts
        ArrayList<Object> paths;
        ArrayList<Object> listo;
        String myUid = FirebaseUtil.getCurrentUserId();
        if(myUid == null) {
            return;
        }

        // paths and listo are parallel lists: paths.get(i) receives listo.get(i), so both must
        // keep the same order and length.
        paths = new ArrayList<>(Arrays.asList("posts/" + postKey,
                "my_posts/" + myUid + "/" + postKey));

        listo = new ArrayList<>(Arrays.asList(postValues, true));

        //if is a liked event, add to profile as well
        if (newPost.getPost_type().equals(PostsTypes.EVENT_LIKED)) {
            paths = new ArrayList<>(Arrays.asList("posts/" + postKey,
                    "my_posts/" + myUid + "/" + postKey,
                    "my_profile/" + myUid + "/" + postKey));

            listo = new ArrayList<>(Arrays.asList(postValues, true, true));
        }

        //save the post
        Map<String, Object> map = ToolBoxUtil.getMyMap(paths, listo);

        DatabaseReference myReference = FirebaseDatabase.getInstance().getReference();
        // A multi-path update applies all listed paths together; with no completion listener the
        // caller never learns whether it failed.
        myReference.updateChildren(map);
    }

    //function to post a photo
    public static void postPhotoPost(final Post newPost, final UploadInterface uploadInterface){

        String postKey = FirebaseUtil.getPostsRef().push().getKey();
        Map postValues = newPost.toMap();

        //posts and personal posts
        ArrayList<Object> paths;
        ArrayList<Object> listo;
        String myUid = FirebaseUtil.getCurrentUserId();
        // The push key above is already generated, but nothing is stored when there is no user;
        // the caller is told through onFailure.
        if(myUid == null) {
            uploadInterface.onFailure("No user");
            return;
        }

        paths = new ArrayList<>(Arrays.asList("posts/" + postKey,
                "my_posts/" + myUid + "/" + postKey,
                "my_album/" + myUid + "/" + postKey));

        listo = new ArrayList<>(Arrays.asList(postValues, true, true));

        //save the post
        Map<String, Object> map = ToolBoxUtil.getMyMap(paths, listo);

        DatabaseReference myReference = FirebaseDatabase.getInstance().getReference();
        // Same layout as postPost plus my_album/U/K; the listener turns the write result into
        // onSucces, or onFailure carrying the database error message.
        myReference.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    //success
                    uploadInterface.onSucces();
                } else {
                    uploadInterface.onFailure(databaseError.getMessage());
                }
            }
        });
    }

}
