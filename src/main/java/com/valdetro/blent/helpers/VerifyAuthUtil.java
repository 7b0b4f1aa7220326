/*
 * Checks whether an email's domain appears as a value under the base reference's universidades
 * node, and reports the answer asynchronously to an AuthValidationHandler. The single-shot
 * listener calls the handler once: with true, with false, or with a failure message.
 */
package com.valdetro.blent.helpers;

import android.support.annotation.NonNull;

import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

public class VerifyAuthUtil {


    public static void verifyUniversity(String email, final AuthValidationHandler handler) {
         // The domain is the text after the first '@', lowercased with the root locale. An address
         // with no '@' has no index 1, so split fails here before any query runs.
         String domain=email.split("@")[1].toLowerCase(Locale.ROOT);


        DatabaseReference mRefence= FirebaseUtil.getBaseRef()
                .child("universidades");

            // Matches children whose value equals the lowercased domain exactly. Any match means
            // true.
            mRefence.orderByValue()
                .equalTo(domain)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    handler.onSucces(true);


                }else{

                    handler.onSucces(false);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                handler.onFailure(databaseError.getMessage());
            }
        });









    }
}
