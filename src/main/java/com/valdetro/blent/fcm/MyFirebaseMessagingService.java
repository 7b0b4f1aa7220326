/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is stored through
 * FirebaseUtil, but only while a user is signed in. An incoming data message whose "type" is
 * "message" is rebroadcast as a local intent with the BaseFeedFragment.NEW_MESSAGE action, so
 * screens registered for it can react. The private helpers read a chat flag from shared
 * preferences, show a toast on the main thread, or post a system notification that opens
 * MainActivity.
 */
package com.valdetro.blent.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.feed.BaseFeedFragment;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Holds the preferences object opened by isInChat; each call to isInChat assigns it again.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    /**
     * Called if the FCM registration token is updated. Note that this is called when the token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        // The superclass runs first. A token that arrives while no user is signed in is not
        // written here.
        super.onNewToken(token);
        if(FirebaseUtil.getCurrentUserId() != null)
            FirebaseUtil.writeTokenToFb(token);

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
            // Messages without a data payload, such as notification-only ones, are ignored. The
            // "type" key is read from the data map only.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                String type = data.get("type");
                // Only the "message" type triggers the broadcast. The intent carries no extras, so
                // receivers learn only that a message arrived, not what it says.
                if (type.equals("message")) {
                    Intent intent = new Intent(BaseFeedFragment.NEW_MESSAGE);
                    sendBroadcast(intent);
                }

            }


    }


    /**
     * Reads the "IS_IN_CHAT" flag from the private "userInfo" preferences file. It returns false
     * when the key was never written.
     */
    private boolean isInChat(){
        sharedPreferences = getSharedPreferences("userInfo",Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean("IS_IN_CHAT",false);
    }




    private void showToast(final String messageBody){
        // Get a handler that can be used to post to the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Messaging callbacks run off the main thread, and a Toast needs a thread with a Looper.
        // So the toast is wrapped in a Runnable and posted to a Handler bound to the main looper.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                Toast.makeText(MyFirebaseMessagingService.this.getApplicationContext(),messageBody,Toast.LENGTH_SHORT).show();

            }
        };


        mainHandler.post(myRunnable);
    }


    /**
     * The tap intent uses FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity is brought forward
     * and the activities above it in the task are closed.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every call uses the same intent and request code 0, so each call matches the same
        // PendingIntent; FLAG_ONE_SHOT lets it be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = "cHANEEL_1";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)   //dismisses the notification on click
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0, a notification posted to a channel that was never created is not
            // shown. The channel therefore reuses the builder's id; repeating the call with that
            // id adds no second channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }





}
