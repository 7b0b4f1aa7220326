/*
 * Runs when a scheduled reminder fires: onRunJob ensures the notification channel exists on
 * Android O and later, builds the notification from the job's extras, posts it and broadcasts so
 * an open MainActivity can react. cancelAllJobs drops every pending request with this tag.
 */
package com.valdetro.blent.services.localNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.main.base.MainActivity;

/**
 * Shows an event reminder scheduled by NotificationFactory and tells MainActivity (global
 * broadcast "NEW_LOCAL_NOTI") to badge the notifications tab.
 */
public class NotificationJob extends Job {

    /**
     * BlentApplication's job creator returns a NotificationJob only for this tag, so a request
     * scheduled under any other tag gets no job.
     */
    public static final String TAG = "notification_job";
    private static final String CHANNEL_ID = "event_reminders";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Context context = getContext();
        PersistableBundleCompat extras = params.getExtras();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this call
            // is repeated on every run.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one PendingIntent,
        // and each of them opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(extras.getString(Constants.TITLE_NOTI, ""))
                .setContentText(extras.getString(Constants.MESSAGE_NOTI, ""))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // NotificationFactory stores eventKey.hashCode() as the id, so a second reminder for the
        // same event replaces the first; when that extra is missing, the job id is used.
        manager.notify(extras.getInt(Constants.NOTIFICATION_ID, params.getId()), builder.build());

        context.sendBroadcast(new Intent("NEW_LOCAL_NOTI"));
        return Result.SUCCESS;
    }

    public static void cancelAllJobs() {
        JobManager.instance().cancelAllForTag(TAG);
    }
}
