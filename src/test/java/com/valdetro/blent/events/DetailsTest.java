package com.valdetro.blent.events;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import static com.valdetro.blent.events.Events.icon;
import static com.valdetro.blent.events.Events.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

    @Test
    public void eventDetailShowsLiveEventLikesAndOpensLikersMapsAndFlyer() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Events.seedEvent("ev1", "uidB", new GregorianCalendar(2030, 3, 4, 19, 5).getTimeInMillis() / 1000,
                Collections.singletonMap("fee", 150.5));
        EventDetailActivity detail = Events.open(EventDetailActivity.class, host -> StartActivityUtil.startEventDetailActivity("ev1", host));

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
        assertEquals(PineCoefActivity.class.getName(), nextStarted(detail));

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
    public void likersListHelloNeedsOwnRowThenTogglesOthersLike() {
        String uid = signUp("ana@example.com", "secret1");
        Events.signedIn(uid);
        Map<String, Object> likes = new HashMap<>();
        likes.put("event_likes/ev1/uidB/fullname", "Beto");
        likes.put("event_likes/ev1/uidC/fullname", "Carla");
        FirebaseDatabase.getInstance().getReference().updateChildren(likes);
        PineCoefActivity likers = Events.open(PineCoefActivity.class, host -> StartActivityUtil.startPineCoefActivity("ev1", host, "Fiesta", null));
        RecyclerView list = likers.findViewById(R.id.user_coef_list);
        int name = R.id.textView_fullname_item, hello = R.id.button_like_person_user_item;

        Events.row(list, name, "Beto").findViewById(hello).performClick();
        assertTrue(Events.alert().startsWith(likers.getString(R.string.textFirstLikeTheEvent)));
        settle();
        assertNull(Events.read("event_likes/ev1/uidB/likes"));

        FirebaseDatabase.getInstance().getReference("event_likes/ev1/" + uid + "/fullname").setValue("Ana Ruiz");
        Events.settleLaidOut(likers);
        FirebaseRecyclerAdapter<User, ?> adapter = (FirebaseRecyclerAdapter<User, ?>) list.getAdapter();
        assertEquals("Ana Ruiz", adapter.getItem(0).getFullname());
        assertEquals("Carla", adapter.getItem(2).getFullname());
        Events.row(list, name, "Ana Ruiz").findViewById(hello).performClick();
        assertTrue(Events.alert().startsWith(likers.getString(R.string.textSayHelloToAnother)));
        Events.row(list, name, "Beto").findViewById(hello).performClick();
        Events.settleLaidOut(likers);
        assertEquals(true, Events.read("event_likes/ev1/uidB/likes/" + uid));
        assertEquals(R.drawable.hello_active_and, icon(Events.row(list, name, "Beto").findViewById(hello)));
        Events.row(list, name, "Beto").findViewById(hello).performClick();
        Events.settleLaidOut(likers);
        assertNull(Events.read("event_likes/ev1/uidB/likes"));

        Events.row(list, name, "Beto").performClick();
        Intent profile = shadowOf(likers).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("uidB", profile.getStringExtra("vuid"));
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
        post.put("user_id", uid);
        FirebaseDatabase.getInstance().getReference("posts/p2").setValue(post);
        PhotoDetailActivity photo = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p1", host));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        assertEquals("@beto", text(photo, R.id.textView_username_photo_detail));
        assertEquals("5 minutes ago", text(photo, R.id.textView_date_photo_detail));
        assertTrue(photo.getSupportActionBar().getTitle().toString().endsWith(" @beto"));
        View hello = photo.findViewById(R.id.button_hello_post_photo_detail);
        assertEquals(R.drawable.hello_inactive_and, icon(hello));
        hello.performClick();
        assertEquals(R.drawable.hello_active_and, icon(hello));
        assertTrue(preferences.getBoolean("iSaidHip1", false));
        PhotoDetailActivity again = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p1", host));
        assertEquals(R.drawable.hello_active_and, icon(again.findViewById(R.id.button_hello_post_photo_detail)));

        photo.findViewById(R.id.textView_username_photo_detail).performClick();
        Intent profile = shadowOf(photo).getNextStartedActivity();
        assertEquals("uidB", profile.getStringExtra("vuid"));
        assertEquals("beto", profile.getStringExtra("vuname"));
        photo.findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PhotoDetailActivity own = Events.open(PhotoDetailActivity.class, host -> StartActivityUtil.startPhotoDetailActivity("p2", host));
        own.findViewById(R.id.button_hello_post_photo_detail).performClick();
        assertEquals(R.drawable.hello_inactive_and, icon(own.findViewById(R.id.button_hello_post_photo_detail)));
        assertFalse(preferences.getBoolean("iSaidHip2", false));
    }
}
