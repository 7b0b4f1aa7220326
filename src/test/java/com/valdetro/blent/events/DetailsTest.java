package com.valdetro.blent.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.details.PhotoDetailActivity;
import com.valdetro.blent.main.details.PineCoefActivity;
import com.valdetro.blent.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

    /** Starts the screen from the intent StartActivityUtil builds, as the app's lists do. */
    static <T extends Activity> T open(Class<T> type, java.util.function.Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Events.settleLaidOut(activity);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void eventDetailShowsLiveEventLikesAndOpensLikersMapsAndFlyer() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        long secs = new GregorianCalendar(2030, 3, 4, 19, 5).getTimeInMillis() / 1000;
        Map<String, Object> event = Events.event("uidB", "Fiesta", secs);
        event.put("fee", 150.5);
        Events.seedEvent("ev1", event);
        EventDetailActivity detail = open(EventDetailActivity.class, host -> StartActivityUtil.startEventDetailActivity("ev1", host));

        assertEquals("Fiesta", text(detail, R.id.textView_title_details));
        assertEquals("Foro Sol", text(detail, R.id.textView_lugar_details));
        assertEquals("THU 4, APR", text(detail, R.id.textView_cuando_details));
        assertEquals("7:05 PM", text(detail, R.id.textView_cuando_details_b));
        assertEquals("$150.5", text(detail, R.id.textView_cuanto_details));
        assertEquals("", text(detail, R.id.button_count_like_event_details));
        FirebaseDatabase.getInstance().getReference("events/ev1/name").setValue("Fiesta 2");
        settle();
        assertEquals("Fiesta 2", text(detail, R.id.textView_title_details));

        detail.findViewById(R.id.button_like_event_details).performClick();
        settle();
        assertEquals(R.drawable.icon_ac_like, icon(detail.findViewById(R.id.button_like_event_details)));
        assertEquals("1 " + detail.getString(R.string.textOnePersonLikeTheEvent), text(detail, R.id.button_count_like_event_details));
        assertEquals(true, Events.read("events/ev1/total_likes/" + uid));
        assertEquals(1L, Events.read("events/ev1/woman"));
        assertEquals("Ana Ruiz", Events.read("event_likes/ev1/" + uid + "/fullname"));
        assertEquals(true, Events.read("my_likes/" + uid + "/ev1"));
        assertEquals(PineCoefActivity.class.getName(), nextStarted(detail));

        detail.findViewById(R.id.button_count_like_event_details).performClick();
        Intent likers = shadowOf(detail).getNextStartedActivity();
        assertEquals("ev1", likers.getStringExtra(PineCoefActivity.LIKED_EVENT_KEY));
        detail.findViewById(R.id.textView_lugar_details).performClick();
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("19.4,-99.1", maps.getData().getQueryParameter("destination"));
        detail.findViewById(R.id.photo_view_flayer).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likersListHelloNeedsOwnRowThenTogglesOthersLike() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Map<String, Object> update = new HashMap<>();
        update.put("event_likes/ev1/uidB/fullname", "Beto");
        update.put("event_likes/ev1/uidC/fullname", "Carla");
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        PineCoefActivity likers = open(PineCoefActivity.class, host -> StartActivityUtil.startPineCoefActivity("ev1", host, "Fiesta", null));
        RecyclerView list = likers.findViewById(R.id.user_coef_list);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, "Beto").findViewById(R.id.button_like_person_user_item).performClick();
        assertEquals(likers.getString(R.string.textFirstLikeTheEvent), alert().replaceAll("[^\\p{L} ]", "").trim());
        settle();
        assertNull(Events.read("event_likes/ev1/uidB/likes"));

        FirebaseDatabase.getInstance().getReference("event_likes/ev1/" + uid + "/fullname").setValue("Ana Ruiz");
        Events.settleLaidOut(likers);
        FirebaseRecyclerAdapter<User, ?> adapter = (FirebaseRecyclerAdapter<User, ?>) list.getAdapter();
        assertEquals("Ana Ruiz", adapter.getItem(0).getFullname());
        assertEquals("Carla", adapter.getItem(2).getFullname());
        row(list, "Ana Ruiz").findViewById(R.id.button_like_person_user_item).performClick();
        assertTrue(alert().startsWith(likers.getString(R.string.textSayHelloToAnother)));
        row(list, "Beto").findViewById(R.id.button_like_person_user_item).performClick();
        Events.settleLaidOut(likers);
        assertEquals(true, Events.read("event_likes/ev1/uidB/likes/" + uid));
        assertEquals(R.drawable.hello_active_and, icon(row(list, "Beto").findViewById(R.id.button_like_person_user_item)));
        row(list, "Beto").findViewById(R.id.button_like_person_user_item).performClick();
        Events.settleLaidOut(likers);
        assertNull(Events.read("event_likes/ev1/uidB/likes"));

        row(list, "Beto").performClick();
        Intent profile = shadowOf(likers).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("uidB", profile.getStringExtra("vuid"));
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textView_fullname_item)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void photoDetailShowsPostAndSaysHelloOnceToOthersOnly() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Map<String, Object> post = new HashMap<>();
        post.put("user_id", "uidB");
        post.put("user_username", "beto");
        post.put("photo_pic_url", "file:///photo.jpg");
        post.put("timestamp", org.robolectric.shadows.ShadowSystem.currentTimeMillis() - 5 * 60000);
        FirebaseDatabase.getInstance().getReference("posts/p1").setValue(post);
        post.put("user_id", uid);
        post.put("user_username", "ana");
        FirebaseDatabase.getInstance().getReference("posts/p2").setValue(post);
        PhotoDetailActivity photo = open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p1", host));

        assertEquals("@beto", text(photo, R.id.textView_username_photo_detail));
        assertEquals("5 minutes ago", text(photo, R.id.textView_date_photo_detail));
        assertTrue(((AppCompatActivity) photo).getSupportActionBar().getTitle().toString().endsWith(" @beto"));
        View hello = photo.findViewById(R.id.button_hello_post_photo_detail);
        assertEquals(R.drawable.hello_inactive_and, icon(hello));
        hello.performClick();
        assertEquals(R.drawable.hello_active_and, icon(hello));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("iSaidHip1", false));
        PhotoDetailActivity again = open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p1", host));
        assertEquals(R.drawable.hello_active_and, icon(again.findViewById(R.id.button_hello_post_photo_detail)));

        photo.findViewById(R.id.textView_username_photo_detail).performClick();
        Intent profile = shadowOf(photo).getNextStartedActivity();
        assertEquals("uidB", profile.getStringExtra("vuid"));
        assertEquals("beto", profile.getStringExtra("vuname"));
        photo.findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PhotoDetailActivity own = open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p2", host));
        own.findViewById(R.id.button_hello_post_photo_detail).performClick();
        assertEquals(R.drawable.hello_inactive_and, icon(own.findViewById(R.id.button_hello_post_photo_detail)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("iSaidHip2", false));
    }
}
