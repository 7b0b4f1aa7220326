/*
 * Keeps running counters in the Firebase Realtime Database by running one transaction per call:
 * total_users, total_ok_ev, total_sug_ev and a per-uid node under my_personal_like_count. The user
 * and like counters are reached from the database root, while the two event totals hang off
 * FirebaseUtil's base reference. Each doTransaction treats a missing node as 0 and writes the
 * adjusted value, and onComplete only logs when no error occurred. Calls return nothing to the
 * caller, and a failed transaction is not reported anywhere. Firebase may run doTransaction more
 * than once when the stored value changes concurrently, so every new value is worked out from the
 * data passed in.
 */
package com.valdetro.blent.helpers;

import android.util.Log;

import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class TransactionsUtil {


    public static final String TAG = "Transaction util";

    /**
     * Adds one to the root-level total_users counter, with no callback to the caller.
     */
    public static void newUserTransaction(){
        DatabaseReference totalUserRef=FirebaseDatabase.getInstance().getReference()
                .child("total_users");

        totalUserRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Starting at 0 makes an absent node count as zero. For example, a missing node is
                // written as 1, and a stored 4 becomes 5.
                Integer currentValue = 0;
                if (mutableData.getValue() != null) {
                    currentValue = mutableData.getValue(Integer.class);
                    Integer newValue = currentValue + 1;
                    mutableData.setValue(newValue);
                    Log.d(TAG, "cuenta en transaccion "+newValue);
                }

                // This write replaces the one inside the if block, so the committed value is
                // currentValue + 1 on both paths.
                mutableData.setValue(currentValue+1);
                // Returning success asks Firebase to commit; if the server copy changed meanwhile,
                // Firebase calls doTransaction again with the fresh value.
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Only a finished transaction with no error is logged; errors and the committed
                // flag b are ignored.
                if (databaseError==null){
                    Log.i(TAG, "Transaccion usuario nuevo completada");
                }
            }

        });


    }//end of user transaction



    /**
     * Same increment as newUserTransaction, applied to total_ok_ev under the base reference.
     */
    public static void newOkEventTransaction(){
        DatabaseReference totalUserRef=FirebaseUtil.getBaseRef()
                .child("total_ok_ev");

        totalUserRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer currentValue = 0;
                if (mutableData.getValue() != null) {
                    currentValue = mutableData.getValue(Integer.class);
                    Integer newValue = currentValue + 1;
                    mutableData.setValue(newValue);
                    Log.d(TAG, "cuenta en transaccion "+newValue);
                }

                mutableData.setValue(currentValue+1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError==null){
                    Log.i(TAG, "Transaccion evento ok completada");
                }
            }

        });


    }//end of event ok transaction




    /**
     * Same increment, applied to total_sug_ev under the base reference.
     */
    public static void newSugEventTransaction(){
        DatabaseReference totalUserRef=FirebaseUtil.getBaseRef()
                .child("total_sug_ev");

        totalUserRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer currentValue = 0;
                if (mutableData.getValue() != null) {
                    currentValue = mutableData.getValue(Integer.class);
                    Integer newValue = currentValue + 1;
                    mutableData.setValue(newValue);
                    Log.d(TAG, "cuenta en transaccion "+newValue);
                }

                mutableData.setValue(currentValue+1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError==null){
                    Log.i(TAG, "Transaccion evento sug completada");
                }
            }

        });


    }//end of event sugg transaction




    /**
     * Increments the like counter of the uid passed in, which may belong to any user, not only the
     * signed-in one.
     */
    public static void newSomeoneLikesMe(String uidToBeIncremented){
        DatabaseReference myLikeCounter=FirebaseDatabase.getInstance().getReference()
                .child("my_personal_like_count")
                .child(uidToBeIncremented);

        myLikeCounter.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer currentValue = 0;
                if (mutableData.getValue() != null) {
                    currentValue = mutableData.getValue(Integer.class);
                    Integer newValue = currentValue + 1;
                    mutableData.setValue(newValue);
                    Log.d(TAG, "cuenta en transaccion "+newValue);
                }

                mutableData.setValue(currentValue+1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError==null){
                    Log.i(TAG, "Transaccion alguien gusta de ti completada");
                }
            }

        });

    }




    /**
     * Decrements the same per-uid like counter that newSomeoneLikesMe increments, but never takes
     * it below zero.
     */
    public static void newSomeoneDisLikesMe(String uid){
        DatabaseReference myLikeCounter=FirebaseDatabase.getInstance().getReference()
                .child("my_personal_like_count")
                .child(uid);

        myLikeCounter.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer currentValue = 0;
                if (mutableData.getValue() != null) {
                    currentValue = mutableData.getValue(Integer.class);
                    Integer newValue = currentValue - 1;
                    mutableData.setValue(newValue);
                    Log.d(TAG, "cuenta en transaccion "+newValue);
                }

                //just in case
                if (currentValue>0){
                    // Only a positive value is lowered. For example, 3 becomes 2, while 0 or a
                    // missing node is written back as 0. That final write replaces the decrement
                    // inside the if block above.
                    mutableData.setValue(currentValue-1);
                }else{
                    mutableData.setValue(currentValue);
                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError==null){
                    Log.i(TAG, "Transaccion alguien no gusta de ti completada");
                }
            }

        });


    }



}//end of class
