/*
 * Tests the screens around events: the notifications tab of the main screen, event detail, the
 * likers list, photo detail, and the reminder a like schedules. Data is written straight into the
 * database with setValue or updateChildren. Screens are opened either through Events.open with the
 * StartActivityUtil starters or from a built intent. Checks cover started intents, button icons,
 * alerts, database writes and preferences. The reminder test follows one job from scheduling
 * through the exact alarm and the android-job service to the posted notification and the
 * NEW_LOCAL_NOTI broadcast.
 */
package com.valdetro.blent.events;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.details.PhotoDetailActivity;
import com.valdetro.blent.main.details.PineCoefActivity;
import com.valdetro.blent.main.message.ChatActivity;
import com.valdetro.blent.models.User;
import com.valdetro.blent.services.localNotifications.NotificationJob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.valdetro.blent.events.Events.icon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notifications tab, event detail, likers, photo detail and event reminders. */
public class EventScreensTest extends AppTest {

    /**
     * Builds one notification record with the keys the tab reads. Every record points at event ev1
     * named Fiesta, and a null user also leaves the username null, as for reminders.
     */
    private static Map<String, Object> notification(String type, String user, String text, long time) {
        Map<String, Object> n = new HashMap<>();
        n.put("notification_type", type);
        n.put("user_id", user);
        n.put("user_username", user == null ? null : user + "_name");
        n.put("notification_text", text);
        n.put("event_id", "ev1");
        n.put("event_name", "Fiesta");
        n.put("timestamp", time);
        return n;
    }

    @Test
    public void notificationsTabOpensProfilesEventsChatAndLikesBack() {
        String uid = signUp("ana@example.com", "secret1");
        long now = System.currentTimeMillis();
        Map<String, Object> update = new HashMap<>();
        // Worked count: 28 older reminders from an hour back plus the three newer records make 31.
        // The adapter holds 30, yet all three newer rows are found below, so one older reminder is
        // left out.
        for (int i = 0; i < 28; i++) {
            update.put("notifications/" + uid + "/old" + i, notification("reminder", null, "old" + i, now - 3600000 + i));
        }
        update.put("notifications/" + uid + "/n1", notification("liked", "uidB", "Beto te saluda", now - 3000));
        update.put("notifications/" + uid + "/n2", notification("event_liked", "uidC", "A Carla le interesa", now - 2000));
        update.put("notifications/" + uid + "/n3", notification("reminder", null, "Fiesta empieza pronto", now - 1000));
        // A liker record for uidB under ev1, which the like-back button below writes into.
        update.put("event_likes/ev1/uidB/fullname", "Beto");
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        MainActivity main = Events.main(uid, 3);

        RecyclerView list = main.findViewById(R.id.notifications_list);
        int text = R.id.textView_text_noti_item;
        assertEquals(30, list.getAdapter().getItemCount());
        // With items present, the empty-list message is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.textView_no_hay_notificaciones).getVisibility());
        // A person's notification row opens that person's profile with vuid, while a reminder row
        // opens the event detail with the event key.
        Events.row(list, text, "Beto te saluda").performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("uidB", profile.getStringExtra("vuid"));
        Events.row(list, text, "A Carla le interesa").performClick();
        assertEquals("uidC", shadowOf(main).getNextStartedActivity().getStringExtra("vuid"));
        Events.row(list, text, "Fiesta empieza pronto").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ev1", detail.getStringExtra(EventDetailActivity.EXTRA_EVENT_KEY));

        // The message button on a person's row opens a chat with that person as recipientId.
        Events.row(list, text, "Beto te saluda").findViewById(R.id.button_message_person).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("uidB", chat.getStringExtra("recipientId"));

        // Liking back writes this user's flag under event_likes/ev1/uidB/likes and switches to the
        // active icon. A second tap removes it, leaving no likes node and the inactive icon.
        View likeBack = Events.row(list, text, "Beto te saluda").findViewById(R.id.button_like_person_item);
        assertEquals(R.drawable.hello_inactive_and, icon(likeBack));
        likeBack.performClick();
        settle();
        assertEquals(true, read("event_likes/ev1/uidB/likes/" + uid));
        assertEquals(R.drawable.hello_active_and, icon(likeBack));
        likeBack.performClick();
        settle();
        assertNull(read("event_likes/ev1/uidB/likes"));
        assertEquals(R.drawable.hello_inactive_and, icon(likeBack));
        // A reminder names its event but no person: its like-back button does nothing.
        Events.row(list, text, "Fiesta empieza pronto").findViewById(R.id.button_like_person_item).performClick();
        settle();

        // A new badge rebuilds the tabs' views; the list they replace stops listening.
        main.sendBroadcast(new Intent("NEW_LOCAL_NOTI"));
        settle();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(3);
        Events.settleLaidOut(main);
        assertEquals(0, list.getAdapter().getItemCount());
    }


    @Test
    public void eventDetailShowsLiveEventLikesAndOpensLikersMapsAndFlyer() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        // ev1, authored by uidB, starts at 19:05 on 4 April 2030 with a fee of 150.5.
        Events.seedEvent("ev1", "uidB", new GregorianCalendar(2030, 3, 4, 19, 5).getTimeInMillis() / 1000,
                Collections.singletonMap("fee", 150.5));
        EventDetailActivity detail = Events.open(EventDetailActivity.class, host -> StartActivityUtil.startEventDetailActivity("ev1", host));

        // The date shows as upper-case weekday, day and month (4 April 2030 is a Thursday) and the
        // time in 12-hour form. The fee has no space after the dollar sign, unlike the create
        // form's button.
        assertEquals("Foro Sol", text(detail, R.id.textView_lugar_details));
        assertEquals("THU 4, APR", text(detail, R.id.textView_cuando_details));
        assertEquals("7:05 PM", text(detail, R.id.textView_cuando_details_b));
        assertEquals("$150.5", text(detail, R.id.textView_cuanto_details));
        // With no likes, the count label is empty.
        assertEquals("", text(detail, R.id.button_count_like_event_details));
        // A change to the stored name reaches the open screen, so the detail keeps listening to
        // the event.
        FirebaseDatabase.getInstance().getReference("events/ev1/name").setValue("Fiesta 2");
        settle();
        assertEquals("Fiesta 2", text(detail, R.id.textView_title_details));

        // Liking sets total_likes for this user, sets events/ev1/woman to 1 and stores the liker's
        // full name under event_likes. It also updates the icon and count text and opens the
        // likers screen.
        detail.findViewById(R.id.button_like_event_details).performClick();
        settle();
        assertEquals(R.drawable.icon_ac_like, icon(detail.findViewById(R.id.button_like_event_details)));
        assertEquals("1 " + detail.getString(R.string.textOnePersonLikeTheEvent), text(detail, R.id.button_count_like_event_details));
        assertEquals(true, read("events/ev1/total_likes/" + uid));
        assertEquals(1L, read("events/ev1/woman"));
        assertEquals("Ana Ruiz", read("event_likes/ev1/" + uid + "/fullname"));
        assertEquals(PineCoefActivity.class.getName(), nextStarted(detail));

        // The count button opens the likers of ev1, and the place opens a maps view whose
        // destination is latitude,longitude, here 19.4,-99.1. The flyer opens a dialog.
        detail.findViewById(R.id.button_count_like_event_details).performClick();
        assertEquals("ev1", shadowOf(detail).getNextStartedActivity().getStringExtra(PineCoefActivity.LIKED_EVENT_KEY));
        detail.findViewById(R.id.textView_lugar_details).performClick();
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("19.4,-99.1", maps.getData().getQueryParameter("destination"));
        detail.findViewById(R.id.photo_view_flayer).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eventDetailListensAgainAfterAReturnAndMissingEventsOrPostsShowNothing() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Events.seedEvent("ev1", "uidB", new GregorianCalendar(2030, 3, 4, 19, 5).getTimeInMillis() / 1000, Collections.emptyMap());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra(EventDetailActivity.EXTRA_EVENT_KEY, "ev1");
        ActivityController<EventDetailActivity> controller = Robolectric.buildActivity(EventDetailActivity.class, intent).setup();
        settle();
        controller.pause().stop().restart().start().resume();   // back from the map or the likers
        // After stop and restart the name update still arrives, so listening resumes on return.
        // Removing the event afterwards leaves the last title in place.
        FirebaseDatabase.getInstance().getReference("events/ev1/name").setValue("Fiesta 2");
        settle();
        assertEquals("Fiesta 2", text(controller.get(), R.id.textView_title_details));
        FirebaseDatabase.getInstance().getReference("events/ev1").removeValue();
        settle();
        assertEquals("Fiesta 2", text(controller.get(), R.id.textView_title_details));

        // For an unknown event key, liking writes nothing under my_likes; for an unknown post, the
        // username label stays empty.
        EventDetailActivity gone = Events.open(EventDetailActivity.class, host -> StartActivityUtil.startEventDetailActivity("gone", host));
        gone.findViewById(R.id.button_like_event_details).performClick();
        settle();
        assertNull(read("my_likes/" + uid));
        PhotoDetailActivity noPost = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("gone", host));
        assertEquals("", text(noPost, R.id.textView_username_photo_detail));
    }

    @Test
    public void likersListHelloNeedsOwnRowThenTogglesOthersLike() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        // Two other likers and, at first, no row for this user.
        Map<String, Object> likes = new HashMap<>();
        likes.put("event_likes/ev1/uidB/fullname", "Beto");
        likes.put("event_likes/ev1/uidC/fullname", "Carla");
        FirebaseDatabase.getInstance().getReference().updateChildren(likes);
        PineCoefActivity likers = Events.open(PineCoefActivity.class, host -> StartActivityUtil.startPineCoefActivity("ev1", host, "Fiesta", null));
        RecyclerView list = likers.findViewById(R.id.user_coef_list);
        int name = R.id.textView_fullname_item, hello = R.id.button_like_person_user_item;

        // Saying hello before this user has a row among the event's likers alerts to like the
        // event first, and nothing is written.
        Events.row(list, name, "Beto").findViewById(hello).performClick();
        assertTrue(Events.alert().startsWith(likers.getString(R.string.textFirstLikeTheEvent)));
        settle();
        assertNull(read("event_likes/ev1/uidB/likes"));

        // Once this user's own row appears, the list is ordered by full name: Ana Ruiz at index 0,
        // then Beto, then Carla at index 2.
        FirebaseDatabase.getInstance().getReference("event_likes/ev1/" + uid + "/fullname").setValue("Ana Ruiz");
        Events.settleLaidOut(likers);
        FirebaseRecyclerAdapter<User, ?> adapter = (FirebaseRecyclerAdapter<User, ?>) list.getAdapter();
        assertEquals("Ana Ruiz", adapter.getItem(0).getFullname());
        assertEquals("Carla", adapter.getItem(2).getFullname());
        // Hello on one's own row alerts to greet someone else. Hello on another row toggles this
        // user's flag under that liker, and the icon follows.
        Events.row(list, name, "Ana Ruiz").findViewById(hello).performClick();
        assertTrue(Events.alert().startsWith(likers.getString(R.string.textSayHelloToAnother)));
        Events.row(list, name, "Beto").findViewById(hello).performClick();
        Events.settleLaidOut(likers);
        assertEquals(true, read("event_likes/ev1/uidB/likes/" + uid));
        assertEquals(R.drawable.hello_active_and, icon(Events.row(list, name, "Beto").findViewById(hello)));
        Events.row(list, name, "Beto").findViewById(hello).performClick();
        Events.settleLaidOut(likers);
        assertNull(read("event_likes/ev1/uidB/likes"));

        // Tapping the row itself opens that liker's profile.
        Events.row(list, name, "Beto").performClick();
        Intent profile = shadowOf(likers).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("uidB", profile.getStringExtra("vuid"));
    }

    @Test
    public void likersHelloWorksWhileTheOwnRowIsOffScreenAndStopsOnceItLeaves() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Map<String, Object> likes = new HashMap<>();
        // Thirty other likers, named B10 to B39. Ana sorts before all of them, so her row is off
        // screen while B39 is shown.
        for (int i = 10; i < 40; i++) {
            likes.put("event_likes/ev1/uid" + i + "/fullname", "B" + i);
        }
        likes.put("event_likes/ev1/" + uid + "/fullname", "Ana");   // first by name, far off screen
        FirebaseDatabase.getInstance().getReference().updateChildren(likes);
        PineCoefActivity likers = Events.open(PineCoefActivity.class, host -> StartActivityUtil.startPineCoefActivity("ev1", host, "Fiesta", null));
        RecyclerView list = likers.findViewById(R.id.user_coef_list);
        // Hello still works while the own row is off screen: there is no alert, and the flag is
        // written for uid39.
        Events.row(list, R.id.textView_fullname_item, "B39").findViewById(R.id.button_like_person_user_item).performClick();
        Events.settleLaidOut(likers);
        assertNull(Events.alert());
        assertEquals(true, read("event_likes/ev1/uid39/likes/" + uid));

        // Once the own row is removed, the next hello alerts again.
        FirebaseDatabase.getInstance().getReference("event_likes/ev1/" + uid).removeValue();
        Events.settleLaidOut(likers);
        Events.row(list, R.id.textView_fullname_item, "B38").findViewById(R.id.button_like_person_user_item).performClick();
        assertTrue(Events.alert().startsWith(likers.getString(R.string.textFirstLikeTheEvent)));
    }

    @Test
    public void photoDetailShowsPostAndSaysHelloOnceToOthersOnly() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Map<String, Object> post = new HashMap<>();
        post.put("user_id", "uidB");
        post.put("user_username", "beto");
        post.put("photo_pic_url", "file:///photo.jpg");
        post.put("timestamp", ShadowSystem.currentTimeMillis() - 5 * 60000);   // the clock Android's code reads
        FirebaseDatabase.getInstance().getReference("posts/p1").setValue(post);
        // p2 is the same post, now by the current user, used to show that hello is refused on
        // one's own post.
        post.put("user_id", uid);
        FirebaseDatabase.getInstance().getReference("posts/p2").setValue(post);
        PhotoDetailActivity photo = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p1", host));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        // The username shows with an @ prefix, the 5-minute-old timestamp as 5 minutes ago, and
        // the action bar title ends with the handle.
        assertEquals("@beto", text(photo, R.id.textView_username_photo_detail));
        assertEquals("5 minutes ago", text(photo, R.id.textView_date_photo_detail));
        assertTrue(photo.getSupportActionBar().getTitle().toString().endsWith(" @beto"));
        View hello = photo.findViewById(R.id.button_hello_post_photo_detail);
        assertEquals(R.drawable.hello_inactive_and, icon(hello));
        // Hello switches the icon and sets the iSaidHip1 preference. A second opening of p1 reads
        // that preference and shows the active icon at once.
        hello.performClick();
        assertEquals(R.drawable.hello_active_and, icon(hello));
        assertTrue(preferences.getBoolean("iSaidHip1", false));
        PhotoDetailActivity again = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p1", host));
        assertEquals(R.drawable.hello_active_and, icon(again.findViewById(R.id.button_hello_post_photo_detail)));

        // The username opens the author's profile with vuid and vuname, and the photo opens a
        // dialog.
        photo.findViewById(R.id.textView_username_photo_detail).performClick();
        Intent profile = shadowOf(photo).getNextStartedActivity();
        assertEquals("uidB", profile.getStringExtra("vuid"));
        assertEquals("beto", profile.getStringExtra("vuname"));
        photo.findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PhotoDetailActivity own = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p2", host));
        // On one's own post, hello leaves the icon inactive and sets no iSaidHip2 flag.
        own.findViewById(R.id.button_hello_post_photo_detail).performClick();
        assertEquals(R.drawable.hello_inactive_and, icon(own.findViewById(R.id.button_hello_post_photo_detail)));
        assertFalse(preferences.getBoolean("iSaidHip2", false));
    }


    @Test
    public void likedEventSchedulesOneReminderThatNotifiesAndBroadcasts() throws Exception {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        // The event starts two hours, 7200 seconds, from now.
        Events.seedEvent("ev1", "uidB", System.currentTimeMillis() / 1000 + 7200, java.util.Collections.emptyMap());
        EventDetailActivity detail = Events.open(EventDetailActivity.class, host -> StartActivityUtil.startEventDetailActivity("ev1", host));
        for (int click = 0; click < 3; click++) {   // like, unlike, like again
            detail.findViewById(R.id.button_like_event_details).performClick();
            settle();
        }
        // After like, unlike, like, the like stands and exactly one reminder job is scheduled. The
        // preference keyed by the event key ev1 holds that job's id.
        assertEquals(true, read("events/ev1/total_likes/" + uid));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).size());
        int jobId = JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).iterator().next().getJobId();
        assertEquals(jobId, PreferenceManager.getDefaultSharedPreferences(app).getInt("ev1", 0));

        // The alarm fires: android-job's receiver starts its exact-job service, which runs the job.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The exact alarm is set on the elapsed-realtime clock about 3600 seconds ahead, within 30
        // seconds. That is one hour before a start 7200 seconds away.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(3600, (alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime()) / 1000, 30);
        // Firing the alarm's PendingIntent records a service start, which is then run by hand.
        alarm.operation.send();
        settle();
        // On a device the service runs by itself; Robolectric only records the start.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PlatformAlarmServiceExact.class, service).create().startCommand(0, 1);
        // Polls every 10 ms, at most 1000 times (about 10 seconds), until the job exists and has
        // finished.
        for (int i = 0; i < 1000 && (JobManager.instance().getJob(jobId) == null || !JobManager.instance().getJob(jobId).isFinished()); i++) {
            Thread.sleep(10);   // the job runs on android-job's executor
        }
        settle();
        // Expects one notification titled with the event name, its text formatted with ana and
        // Fiesta, and a NEW_LOCAL_NOTI broadcast among all those sent.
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
