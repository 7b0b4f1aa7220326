/*
 * Builds Realtime Database references, many keyed by the uid of the signed-in FirebaseAuth user,
 * and runs the writes that hang off them. A like on a person or an event runs as a transaction on
 * that node. After the commit, onComplete reads the stored result, updates the activity's
 * preferencesRepository or the mirror nodes, and reports through a callback. Token and user
 * records are written with updateChildren so that several paths change in one request. The
 * per-user helpers need a signed-in user, since getCurrentUserId returns null without one.
 */
package com.valdetro.blent.util;

import android.util.Log;

import com.valdetro.blent.helpers.EventUpdate;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.PersonUpdate;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.helpers.TokenUpdateInt;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.models.User;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FirebaseUtil {
    private static final String TAG = "firebase util";

    public static DatabaseReference getBaseRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Returns null when no user is signed in, which the two reference getters below turn into a
     * null reference.
     */
    public static String getCurrentUserId() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            return user.getUid();
        } else {
            return null;
        }
    }

    public static DatabaseReference getCurrentUserRef() {
        if (getCurrentUserId() != null) {
            return getBaseRef().child("people").child(getCurrentUserId());
        } else {
            return null;
        }
    }

    /**
     * Same check as getCurrentUserRef, under the people_query branch that writePersonToNewWay
     * fills.
     */
    public static DatabaseReference getCurrentUserPeopleQueryRef() {
        if (getCurrentUserId() != null) {
            return getBaseRef().child("people_query").child(getCurrentUserId());
        } else {
            return null;
        }
    }

    public static DatabaseReference getEventsRef() {
        return getBaseRef().child("events");
    }

    public static DatabaseReference getPostsRef() {
        return getBaseRef().child("posts");
    }

    public static DatabaseReference getPeopleRef() {
        return getBaseRef().child("people");
    }


    /**
     * Child key names used inside a people node.
     */
    public static String getUserUserNameKeyPath() {
        return "username";
    }


    public static String getUserPicKeyPath() {
        return "url_thumb";
    }

    public static String getUserBioKeyPath() {
        return "bio";
    }

    /**
     * Unlike getCurrentUserRef, this getter and the next two do not check getCurrentUserId for
     * null, so call them only while a user is signed in.
     */
    public static DatabaseReference getMyLikesRef() {
        return getBaseRef().child("my_likes").child(getCurrentUserId());
    }

    public static DatabaseReference getProfileRef() {
        return getBaseRef().child("profile_feed").child(getCurrentUserId());
    }

    public static DatabaseReference getNotificationsRef() {
        return getBaseRef().child("notifications").child(getCurrentUserId());
    }

    public static DatabaseReference getEventLikesRef() {
        return getBaseRef().child("event_likes");
    }

    public static DatabaseReference getEventReportedEventsRef() {
        return getBaseRef().child("reported_events");
    }

    /**
     * Toggles the current user's uid in the "likes" map of the person node at personRef. The node
     * key is the liked person's uid.
     */
    public static void onLikePersonClicked(DatabaseReference personRef, final BaseActivity mainActivity, final String eventKey, final String eventName, final String eventPicUrl, final PersonUpdate personUpdate) {
        // The liked person's uid, paired with eventKey as the preference key after the commit.
        final String uidLikedPerson = personRef.getKey();
        personRef.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Map<String, Object> users = (Map<String, Object>) mutableData.getValue();
                Map<String, Object> likes = new HashMap<>();
                Map<String, Object> updatedUserData = new HashMap<>();
                // With no node to work on, the data is committed unchanged and onComplete gets a
                // null user.
                if (users == null) {
                    return Transaction.success(mutableData);
                }
                if (users.get("likes") != null) {
                    likes = (Map<String, Object>) users.get("likes");
                }
                // Toggle example: with likes {A: true}, user A's click leaves {} and user B's
                // click leaves {A: true, B: true}.
                if (likes.containsKey(getCurrentUserId())) {
                    //user already liked this person
                    likes.remove(getCurrentUserId());

                } else {
                    //user has not liked this person yet
                    likes.put(getCurrentUserId(), true);
                }
                updatedUserData.put("likes", likes);
                users.put("likes", likes);
                // The whole node is written back, so its other fields stay as they were read in
                // this run.
                mutableData.setValue(users);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError==null) {
                    // Read from the committed snapshot, not from the transaction's working copy.
                    User user = dataSnapshot.getValue(User.class);
                    // The stored like-back flag follows the committed likes, so a rerun of the
                    // transaction body does not toggle it again.
                    boolean liked = user != null && user.getLikes().containsKey(getCurrentUserId());
                    // The preference is written only when it disagrees with the committed state,
                    // keyed by eventKey and the liked uid.
                    if (liked != mainActivity.preferencesRepository.getLikedPersonStatus(eventKey, uidLikedPerson)) {
                        mainActivity.preferencesRepository.writeLikedPersonStatus(eventKey, uidLikedPerson);
                    }
                    // Called on success even when user is null; errors go to onFailureEventUpdate
                    // with the error message instead.
                    personUpdate.onSuccesEventUpdate(user);
                    return;
                }
                personUpdate.onFailureEventUpdate(databaseError.getMessage());
                Log.d(TAG, "like person Transaction:onComplete:" + databaseError);
            }
        });
    }

    /**
     * Adds one to the event's counter for the given gender; any value other than female or male
     * lands in the other counter. A null gender throws NullPointerException from the switch.
     */
    public static void addGenderCount(Event event, String gender) {
        LogUtil.LogToConsole("LIKES GENDER", gender);
        switch (gender) {
            case "female":
                event.setWoman(event.getWoman() + 1);
                break;
            case "male":
                event.setMen(event.getMen() + 1);
                break;
            case "other":
                event.setOther(event.getOther() + 1);
                break;
            default:
                event.setOther(event.getOther() + 1);
                break;
        }
    }

    /**
     * Exact reverse of addGenderCount, so a like followed by an unlike with the same gender leaves
     * the counters unchanged.
     */
    public static void removeGenderCount(Event event, String gender) {
        LogUtil.LogToConsole("LIKES GENDER", gender);
        switch (gender) {
            case "female":
                event.setWoman(event.getWoman() - 1);
                break;
            case "male":
                event.setMen(event.getMen() - 1);
                break;
            case "other":
                event.setOther(event.getOther() - 1);
                break;
            default:
                event.setOther(event.getOther() - 1);
                break;
        }
    }

    public static void onStarClicked(DatabaseReference postRef, final String eventkey, final BaseActivity mainActivity, final EventUpdate eventUpdate) {

        // Logged on every click, before the transaction and whether it ends as a like or an
        // unlike.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
        mFirebaseAnalytics.logEvent("like_event", null);
        postRef.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Event event = mutableData.getValue(Event.class);
                if (event == null) {
                    return Transaction.success(mutableData);
                }

                // Gender comes from local preferences, so the counters follow the gender this
                // device has stored for the user.
                String gender = mainActivity.preferencesRepository.getUserGender();

                // Example: a total_like_count of 5 with the user present drops to 4, and the
                // user's entries leave total_likes and tokens. With the user absent it rises to 6,
                // and the user's push token is stored under their uid.
                if (event.total_likes.containsKey(getCurrentUserId())) {
                    // Unstar the post and remove self from stars
                    event.setTotal_like_count(event.getTotal_like_count() - 1);
                    event.total_likes.remove(getCurrentUserId());
                    event.tokens.remove(getCurrentUserId());
                    removeGenderCount(event, gender);
                } else {
                    // Star the post and add self to stars
                    addGenderCount(event, gender);
                    event.total_like_count = event.getTotal_like_count() + 1;
                    event.total_likes.put(getCurrentUserId(), true);
                    event.tokens.put(getCurrentUserId(), mainActivity.preferencesRepository.getToken());
                }
                // Set value and report transaction success
                mutableData.setValue(event);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Transaction completed;
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);
                if (databaseError == null) {
                    Event event = dataSnapshot.getValue(Event.class);
                    // A deleted or missing event was left as it is, and nothing follows.
                    if (event == null) return;
                    // The key is taken from the eventkey argument before the event is used below
                    // and passed to the callback.
                    event.setKey(eventkey);
                    // These mirror writes go to my_likes, event_likes and profile_feed as separate
                    // requests, after the commit and from the committed likes, so a rerun of the
                    // transaction body writes none of them.
                    boolean liked = event.getTotal_likes() != null && event.getTotal_likes().containsKey(getCurrentUserId());
                    if (liked) {
                        getMyLikesRef().child(eventkey).setValue(true);
                        // event_likes stores the user object read from preferences, not just true
                        // as my_likes does.
                        getEventLikesRef().child(eventkey).child(getCurrentUserId()).setValue(mainActivity.preferencesRepository.getMyUserForLikes());
                    } else {
                        getMyLikesRef().child(eventkey).removeValue();
                        getEventLikesRef().child(eventkey).child(getCurrentUserId()).removeValue();
                    }
                    // The author's own likes never go into their profile_feed.
                    if (!event.getAuthor_uid().equals(getCurrentUserId())) {
                        if (liked) getProfileRef().child(eventkey).setValue(true);
                        else getProfileRef().child(eventkey).removeValue();
                    }
                    // The caller hears of success before the reminder and the follow-up screen
                    // below.
                    eventUpdate.onSuccesEventUpdate(event);
                    if(event.getTotal_likes()!=null)
                        if(event.getTotal_likes().containsKey(getCurrentUserId())) {
                            // The reminder is set only when the committed result is a like.
                            EventUtil.setReminder(mainActivity,event.getKey(),event);
                            // Example: a stored count of 0 or 1 is raised to 1 or 2 and the
                            // follow-up screen opens; once the count reads 2, the method returns
                            // without opening it.
                            int likeCount = mainActivity.preferencesRepository.getLikeCount();
                            if(likeCount==2)
                                return;
                             else
                                likeCount++;
                             mainActivity.preferencesRepository.writeIntPreference("likeCount",likeCount);
                            StartActivityUtil.startPineCoefActivity(event.getKey(),mainActivity,event.getName(),event.getPic_url_thumb());
                        }
                            // Returning here keeps the failure callback to the error case.
                            return;
                }
                eventUpdate.onFailureEventUpdate(databaseError.getMessage());

            }
        });
    }

    /**
     * Writes the same token to people/<uid>/token and tokens/<uid> in one updateChildren call,
     * with keys and values given in matching order. Only success is logged; no listener handles a
     * failure.
     */
    public static void writeTokenToFb(final String token) {
        ArrayList keys = new ArrayList<>(Arrays.asList("people/" + getCurrentUserId() + "/token", "tokens/" + getCurrentUserId()));
        ArrayList values = new ArrayList<>(Arrays.asList(token, token));
        Map myMap = ToolBoxUtil.getMyMap(keys, values);
        getBaseRef().updateChildren(myMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "token escrito en db");
                    }
                });


    }

    /**
     * Writes userQuery to people_query/<uid>, user to people/<uid> and the user's email to
     * emails/<uid> in one updateChildren request, so the three paths change together or not at
     * all.
     */
    public static void writePersonToNewWay(final User userQuery, User user) {
        ArrayList keys = new ArrayList();
        keys.add("people_query" + "/" + getCurrentUserId());
        keys.add("people" + "/" + getCurrentUserId());
        keys.add("emails" + "/" + getCurrentUserId());
        ArrayList userList = new ArrayList();
        userList.add(userQuery);
        userList.add(user);
        userList.add(user.email);
        final Map myMap = ToolBoxUtil.getMyMap(keys, userList);
        getBaseRef().updateChildren(myMap).addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "usuario guardado en bd " + userQuery.getFullname_lowercased());
            }
        });
    }

    /**
     * Null values in updateChildren delete those paths, so this removes the token from both places
     * that writeTokenToFb fills.
     */
    public static void deleteTokenFromFb(final TokenUpdateInt tokenUpdateInt) {
        ArrayList keys = new ArrayList<>(Arrays.asList("people/" + getCurrentUserId() + "/token", "tokens/" + getCurrentUserId()));
        ArrayList values = new ArrayList<>(Arrays.asList(null, null));
        final Map myMap = ToolBoxUtil.getMyMap(keys, values);
        getBaseRef().child("").updateChildren(myMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The caller learns whether the deletion was committed.
                if (databaseError == null) {
                    tokenUpdateInt.onSuccesTokenUpdate();
                } else {
                    tokenUpdateInt.onFailureTokenUpdate();
                }
            }
        });
    }


}
