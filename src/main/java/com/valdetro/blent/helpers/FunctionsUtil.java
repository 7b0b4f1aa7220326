/*
 * Posts requests to the Firebase Realtime Database as small records under children of the "func"
 * node at the base reference. Each method writes one record and reads nothing back. Most key the
 * record with push(), which makes a unique, time-ordered key on the device. postNewEventCreate and
 * deletePost key it by the given event or post key, so a repeat call overwrites the earlier
 * record. Only updatePicture and deletePost pass a completion listener, and only deletePost
 * reports the outcome to a caller.
 */
package com.valdetro.blent.helpers;

import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FunctionsUtil {

    private static final String TAG = "Functions util";


    public static void postNewEventCreate(String key) {

        // Keyed by the event key, so posting the same event twice leaves one record holding the
        // latest uid.
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("new_event");
        Map<String, String> map = new HashMap<>();
        map.put("uid", FirebaseUtil.getCurrentUserId());
        baseRef.child(key).setValue(map);
    }

    public static void updatePicture( String url, String uid){
        // Location in user detail
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("photo");
        // The key is generated locally, so no round trip is needed before the write.
        String key = baseRef.push().getKey();
        // Keys and values are passed as two lists in matching order: "url" goes with url, "uid"
        // with uid.
        Map<String, String> myMap = ToolBoxUtil.getMyMap(
                new ArrayList<String>(Arrays.asList("url", "uid")),
                new ArrayList<String>(Arrays.asList(url, uid)));
        // Write errors are only printed to standard output; the caller gets no result.
        baseRef.child(key).setValue(myMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null)
                    System.out.println("Error " + databaseError.getMessage());
            }
        });
    }

    public static void updateUserStatus(String status) {

        // Pairs the new status with the current user's id.
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("status");
        String key = baseRef.push().getKey();
        Map<String, String> myMap = ToolBoxUtil.getMyMap(
                new ArrayList<String>(Arrays.asList("status", "uid")),
                new ArrayList<String>(Arrays.asList(status, FirebaseUtil.getCurrentUserId())));
        baseRef.child(key).setValue(myMap);


    }

    public static void updateUsername( String username, String uid){
        // Location in user detail
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("username");
        String key = baseRef.push().getKey();
        Map<String, String> myMap = ToolBoxUtil.getMyMap(
                new ArrayList<String>(Arrays.asList("username", "uid")),
                new ArrayList<String>(Arrays.asList(username, uid)));
        baseRef.child(key).setValue(myMap);
    }

    public static void deleteEvent(String key){
        // Records the event key under a fresh push key, so repeated deletes of one event add
        // separate records.
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("delete_event");
        String keyNew = baseRef.push().getKey();
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        baseRef.child(keyNew).setValue(map);
    }

    public static void deletePost(String key, String uid, final UploadInterface uploadInterface) {
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("delete_post");
        // Stores the uid itself as the value under the post key. A null error means the server
        // accepted the write, which is reported through onSucces; otherwise the error message goes
        // to onFailure.
        baseRef.child(key).setValue(uid, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    uploadInterface.onSucces();
                } else {
                    uploadInterface.onFailure(databaseError.getMessage());
                }
            }
        });
    }

    public static void notifyEditedEvent(Map tokens, String eventName) {
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("notify_edit_event");
        String key = baseRef.push().getKey();
        Map<String, Object> map = new HashMap<>();
        // The tokens map is stored as it is, as a nested object.
        map.put("tokens", tokens);
        map.put("eventName", eventName);
        baseRef.child(key).setValue(map);
    }

    public static void notifyNewSuggestedEvent(String eventKey) {
        DatabaseReference baseRef = FirebaseUtil.getBaseRef().child("func").child("notify_group");
        String key = baseRef.push().getKey();
        Map<String, String> map = new HashMap<>();
        // Stores the event key under the field "eventName".
        map.put("eventName", eventKey);
        baseRef.child(key).setValue(map);
    }

   /**
    * Builds a record with a Spanish message, a title greeting the username, the recipient under
    * "uid", and a nested "data" map.
    */
   public static void notifyNewLMessage(String token, String username){
       DatabaseReference ref = FirebaseUtil.getBaseRef().child("func").child("notify_single");
       String key = ref.push().getKey();
       Map<String, Object> map = new HashMap<>();
       Map<String, Object> map2 = new HashMap<>();
       map.put("mensaje", "Tienes un mensaje, revísalo ahora");
       map.put("titulo","Hola "+ username+"!");
       // The token passed in is stored under the "uid" field.
       map.put("uid", token);
       // "type" set to "message" is the same value onMessageReceived checks before broadcasting;
       // "eventId" holds a fixed marker.
       map2.put("type", "message");
       map2.put("eventId","noAplica");
       map.put("data", map2);
       ref.child(key).setValue(map);



   }

}
