package com.valdetro.blent.services.localNotifications;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Event;

/**
 * Schedules the local reminder of a liked event.
 */
public class NotificationFactory {

    private static final long REMINDER_BEFORE_START_MS = 60 * 60 * 1000;
    private static final long MIN_DELAY_MS = 1000;

    /**
     * Schedules one exact NotificationJob an hour before the event starts (date_in_secs is in
     * seconds), or in a second when that time has passed, and stores the job id under eventKey so
     * EventUtil.setReminder does not schedule it again.
     */
    public void createNotification(BaseActivity activity, Event event, String eventKey, String username) {
        long startMs = (long) (Double.valueOf(event.getDate_in_secs().toString()) * 1000);
        long delay = Math.max(startMs - REMINDER_BEFORE_START_MS - System.currentTimeMillis(), MIN_DELAY_MS);

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(Constants.TITLE_NOTI, event.getName());
        extras.putString(Constants.MESSAGE_NOTI, activity.getString(R.string.textReminderMessage, username, event.getName()));
        extras.putInt(Constants.NOTIFICATION_ID, eventKey.hashCode());

        int jobId = new JobRequest.Builder(NotificationJob.TAG)
                .setExact(delay)
                .setExtras(extras)
                .build()
                .schedule();
        activity.preferencesRepository.writeIntPreference(eventKey, jobId);
    }
}
