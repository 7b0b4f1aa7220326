/*
 * Checks whether an email address is already stored under the database's emails node and reports
 * the answer to the presenter. The presenter runs it with the address as the only argument.
 * doInBackground starts a one-shot query for children whose value equals that address, then
 * returns at once. The answer arrives later in the listener, which calls emailIsTaken or
 * emailIsFreeToUse, so the task's own result and onPostExecute carry nothing.
 */
package com.valdetro.blent.main.signUp.a;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.valdetro.blent.util.LogUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SignUpAInteractor extends AsyncTask<String,Void,Boolean> {

    private SignUpAPresenter presenter;
    private static final String TAG = "Sign up interactor";

    public SignUpAInteractor(SignUpAPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        LogUtil.LogToConsole(TAG,"Vamos por aca");
        final FirebaseDatabase database  = FirebaseDatabase.getInstance();
        // Only strings[0] is read, and any further arguments are ignored.
        database.getReference().child("emails")
                .orderByValue()
                .equalTo(strings[0])
                .addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A single matching child is enough to count the address as taken.
                if (dataSnapshot.exists()){
                    LogUtil.LogToConsole(TAG,"The email already exists");
                    presenter.emailIsTaken();
                }else{

                    presenter.emailIsFreeToUse();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }
}
