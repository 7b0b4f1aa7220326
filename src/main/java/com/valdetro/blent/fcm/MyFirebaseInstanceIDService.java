package com.valdetro.blent.fcm;

import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Persist token to the database when a user is signed in.
     */
    private void sendRegistrationToServer(String token) {
        // With no signed-in user the refreshed token is not written here, and nothing keeps it for
        // a later sign-in.
        if(FirebaseUtil.getCurrentUserId() != null)
            FirebaseUtil.writeTokenToFb(token);
    }
}
