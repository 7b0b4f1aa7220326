package com.valdetro.blent.events;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.services.localNotifications.NotificationJob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends AppTest {

    @Test
    public void likedEventSchedulesOneReminderThatNotifiesAndBroadcasts() throws Exception {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Events.seedEvent("ev1", "uidB", System.currentTimeMillis() / 1000 + 7200, java.util.Collections.emptyMap());
        EventDetailActivity detail = Events.open(EventDetailActivity.class, host -> StartActivityUtil.startEventDetailActivity("ev1", host));
        for (int click = 0; click < 3; click++) {   // like, unlike, like again
            detail.findViewById(R.id.button_like_event_details).performClick();
            settle();
        }
        assertEquals(true, Events.read("events/ev1/total_likes/" + uid));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).size());
        int jobId = JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).iterator().next().getJobId();
        assertEquals(jobId, PreferenceManager.getDefaultSharedPreferences(app).getInt("ev1", 0));

        // The alarm fires: android-job's receiver starts its exact-job service, which runs the job.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(3600, (alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime()) / 1000, 30);
        alarm.operation.send();
        settle();
        // On a device the service runs by itself; Robolectric only records the start.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PlatformAlarmServiceExact.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 1000 && (JobManager.instance().getJob(jobId) == null || !JobManager.instance().getJob(jobId).isFinished()); i++) {
            Thread.sleep(10);   // the job runs on android-job's executor
        }
        settle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Fiesta", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals(app.getString(R.string.textReminderMessage, "ana", "Fiesta"), shadowOf(shown.get(0)).getContentText().toString());
        boolean badge = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badge |= "NEW_LOCAL_NOTI".equals(broadcast.getAction());
        }
        assertTrue(badge);
    }
}
