/*
 * Drives the two push services directly, with no activity: message data of type "message" must
 * broadcast "New message" and other types nothing, and a new token is written under tokens/ and
 * the person's token field only while an account is signed in. The broadcast list is fetched once,
 * and its size is checked after each call.
 */
package com.valdetro.blent.mainsettings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.fcm.MyFirebaseInstanceIDService;
import com.valdetro.blent.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void messageDataBroadcastsNewMessageAndNewTokensAreWrittenWhileSignedIn() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A "liked" type must broadcast nothing, so the size is still 0 when the "message" case
        // adds the first entry.
        messaging.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "liked")));
        assertEquals(0, broadcasts.size());
        messaging.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "message")));
        assertEquals(1, broadcasts.size());
        assertEquals("New message", broadcasts.get(0).getAction());

        // Signed out: the new token goes nowhere.
        messaging.onNewToken("token-a");
        settle();
        // Reading the whole tokens node gives null, so the signed-out token was written nowhere
        // under it.
        assertNull(read("tokens"));

        String uid = signUp("ana@example.com", "secret1");
        messaging.onNewToken("token-b");
        settle();
        assertEquals("token-b", read("tokens/" + uid));
        assertEquals("token-b", read("people/" + uid + "/token"));

        // The refresh path of the instance-id service must write the library's current token,
        // replacing token-b.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("tokens/" + uid));
    }
}
