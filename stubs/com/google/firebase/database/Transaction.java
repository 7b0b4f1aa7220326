// Stands in for the Firebase Realtime Database client: transaction handler and result.
package com.google.firebase.database;

public class Transaction {
    public static class Result {
        final Object node;

        Result(Object node) {
            this.node = node;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.node);
    }
}
