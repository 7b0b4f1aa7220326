package com.valdetro.blent.feed;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.GlobalEvents;
import com.valdetro.blent.main.base.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.main.create.CreateEventActivity;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.details.PineCoefActivity;
import com.valdetro.blent.main.feed.BaseFeedFragment;
import com.valdetro.blent.main.message.MessageListActivity;
import com.valdetro.blent.main.search.FeedSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedJobsTest extends AppTest {

    static final long HOUR = 3600_000L;

    @After
    public void dropEvents() {
        GlobalEvents.eventsArray.clear();
    }

    /** Signs up an account with a people/ record and the preferences the app keeps for it. */
    static String seedUser(String email, String name, String gender) {
        String uid = signUp(email, "secret1");
        Map<String, Object> person = new HashMap<>();
        person.put("fullname", name);
        person.put("username", name.toLowerCase());
        person.put("gender", gender);
        person.put("rol", "normal");
        root().child("people/" + uid).setValue(person);
        settle();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", uid).putString("user_city", "monterrey")
                .putString("username", name.toLowerCase()).putString("user_full_name", name)
                .putString("user_gender", gender).putString("rol", "normal")
                .putBoolean("FIRST_USE", false).commit();
        return uid;
    }

    /** Stores an event starting at the given time in events/ and indexes it under the city. */
    static void seedEvent(String key, String name, long startMs, Object fee, String authorUid, String... fields) {
        Map<String, Object> event = new HashMap<>();
        event.put("name_lowercase", name.toLowerCase());
        event.put("name", name);
        event.put("location", "Parque Fundidora");
        event.put("author_uid", authorUid);
        event.put("author_name", "autor");
        event.put("fee", fee);
        event.put("freeEvent", fee == null);
        event.put("date", new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US).format(startMs));
        event.put("date_in_secs", startMs / 1000);
        event.put("date_in_secs_neg", -startMs / 1000);
        event.put("total_like_count", 0);
        for (int i = 0; i < fields.length; i += 2) {
            event.put(fields[i], fields[i + 1]);
        }
        Map<String, Object> index = new HashMap<>();
        index.put("date_in_secs", startMs / 1000);
        index.put("date_in_secs_neg", -startMs / 1000);
        Map<String, Object> update = new HashMap<>();
        update.put("events/" + key, event);
        update.put("events_by_city/monterrey/" + key, index);
        root().updateChildren(update);
        settle();
    }

    static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static Object read(String path) {
        final Object[] value = {null};
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return value[0];
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static android.support.v7.app.AlertDialog dialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(android.support.v7.app.AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    static void clickItem(android.support.v7.app.AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
        settle();
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void feedListsTheCityEventsOfTheYearWithTheirRowsAndActions() {
        String uid = seedUser("ana@example.com", "Ana", "female");
        long now = System.currentTimeMillis();
        seedEvent("ev1", "Concierto", now + 3 * 24 * HOUR, 150, "author1");
        seedEvent("ev2", "Mi fiesta", now + 30 * 24 * HOUR, null, uid);
        seedEvent("old", "Pasado", now - 3 * 24 * HOUR, 10, "author1");
        seedEvent("far", "Lejano", now + 400 * 24 * HOUR, 10, "author1");
        MainActivity main = startMain();

        RecyclerView list = main.findViewById(R.id.feed_event_list);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = row(list, 1);
        assertEquals("Concierto", text(row, R.id.textView_name));
        assertEquals("Parque Fundidora", text(row, R.id.textView_place));
        assertEquals("$150", text(row, R.id.textView_fee));
        assertEquals("EN 3 DÍAS", text(row, R.id.textView_cuando));
        assertEquals(new SimpleDateFormat("EEEE d, MMMM - h:mm a").format((now + 3 * 24 * HOUR) / 60000 * 60000)
                .toUpperCase(), text(row, R.id.textView_day_ev));
        assertEquals("¿Te interesa?", text(row, R.id.button_count_like_event_item));
        assertEquals("autor", text(row, R.id.textView_author));
        assertEquals("Mi fiesta", text(row(list, 0), R.id.textView_name));
        assertTrue(text(row(list, 0), R.id.textView_fee).startsWith("Gratis"));

        row.itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ev1", detail.getStringExtra("event_key"));
        row.itemView.findViewById(R.id.textView_author).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("author1", profile.getStringExtra("vuid"));
        row.itemView.findViewById(R.id.button_count_like_event_item).performClick();
        assertNull(nextStarted(main));

        // like: transaction, mirrors, reminder and the likers list
        row.itemView.findViewById(R.id.button_like_event_item).performClick();
        settle();
        assertEquals(1L, read("events/ev1/total_like_count"));
        assertEquals(1L, read("events/ev1/woman"));
        assertEquals(true, read("events/ev1/total_likes/" + uid));
        assertFalse(main.preferencesRepository.getToken().isEmpty());
        assertEquals(main.preferencesRepository.getToken(), read("events/ev1/tokens/" + uid));
        assertEquals(true, read("my_likes/" + uid + "/ev1"));
        assertEquals("Ana", read("event_likes/ev1/" + uid + "/fullname"));
        assertEquals(true, read("profile_feed/" + uid + "/ev1"));
        Intent likers = shadowOf(main).getNextStartedActivity();
        assertEquals(PineCoefActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals("ev1", likers.getStringExtra("liked_event_key"));
        assertNotEquals(0, main.preferencesRepository.getNotificationId("ev1"));
        row = row(list, 1);
        assertEquals(R.drawable.icon_ac_like, resId(((ImageButton) row.itemView.findViewById(R.id.button_like_event_item)).getDrawable()));
        assertTrue(text(row, R.id.button_count_like_event_item).startsWith("1 persona interesada"));
        row.itemView.findViewById(R.id.button_count_like_event_item).performClick();
        assertEquals(PineCoefActivity.class.getName(), nextStarted(main));

        // unlike
        row.itemView.findViewById(R.id.button_like_event_item).performClick();
        settle();
        assertEquals(0L, read("events/ev1/total_like_count"));
        assertEquals(0L, read("events/ev1/woman"));
        assertNull(read("events/ev1/total_likes"));
        assertNull(read("my_likes/" + uid));
        assertNull(read("event_likes/ev1"));
        assertNull(read("profile_feed/" + uid));
        assertEquals("¿Te interesa?", text(row(list, 1), R.id.button_count_like_event_item));

        // share dialog: others' event, then own event with edit and delete
        row(list, 1).itemView.findViewById(R.id.button_share_event_item).performClick();
        assertEquals(Arrays.asList("Compartir por WhatsApp", "Compartir por SMS", "Compartir por otras apps",
                "Reportar evento"), items(dialog()));
        clickItem(dialog(), 0);
        Intent wapp = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", wapp.getPackage());
        assertTrue(wapp.getStringExtra(Intent.EXTRA_TEXT).contains("Concierto"));
        row(list, 1).itemView.findViewById(R.id.button_share_event_item).performClick();
        clickItem(dialog(), 3);
        assertEquals(true, read("reported_events/ev1/" + uid));
        row(list, 0).itemView.findViewById(R.id.button_share_event_item).performClick();
        assertEquals(6, items(dialog()).size());
        clickItem(dialog(), 4);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("ev2", edit.getStringExtra("event_key"));
        row(list, 0).itemView.findViewById(R.id.button_share_event_item).performClick();
        clickItem(dialog(), 5);
        assertEquals(Collections.singletonMap("key", "ev2"),
                ((Map<?, ?>) read("func/delete_event")).values().iterator().next());

        // menu: search, inbox, and the inbox icon on a new message
        Toolbar bar = main.findViewById(R.id.app_bar);
        assertEquals(R.drawable.navbar_add_message, resId(bar.getMenu().findItem(R.id.item_inbox).getIcon()));
        main.sendBroadcast(new Intent(BaseFeedFragment.NEW_MESSAGE));
        settle();
        assertEquals(R.drawable.navbar_new_message, resId(bar.getMenu().findItem(R.id.item_inbox).getIcon()));
        shadowOf(main).clickMenuItem(R.id.item_search);
        assertEquals(FeedSearchActivity.class.getName(), nextStarted(main));
        shadowOf(main).clickMenuItem(R.id.item_inbox);
        assertEquals(MessageListActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void likeCountsTheLikersGenderSparesTheAuthorsProfileFeedAndOpensLikersOnlyOnTheFirstTwoLikes() {
        String uid = seedUser("leo@example.com", "Leo", "male");
        long now = System.currentTimeMillis();
        seedEvent("evA", "Concierto", now + 2 * 24 * HOUR, 100, "author1");
        seedEvent("evOwn", "Mi fiesta", now + 5 * 24 * HOUR, 100, uid);
        root().child("profile_feed/" + uid + "/evOwn").setValue(true);
        MainActivity main = startMain();
        main.preferencesRepository.writeIntPreference("likeCount", 1);
        RecyclerView list = main.findViewById(R.id.feed_event_list);

        row(list, 1).itemView.findViewById(R.id.button_like_event_item).performClick();
        settle();
        assertEquals(1L, read("events/evA/men"));
        assertEquals(0L, read("events/evA/woman"));
        assertEquals(PineCoefActivity.class.getName(), nextStarted(main));
        assertEquals(2, main.preferencesRepository.getLikeCount());

        main.preferencesRepository.writePreference("user_gender", "nonbinary");
        row(list, 0).itemView.findViewById(R.id.button_like_event_item).performClick();
        settle();
        assertEquals(1L, read("events/evOwn/other"));
        assertEquals(0L, read("events/evOwn/men"));
        assertNull(nextStarted(main));
        assertNotEquals(0, main.preferencesRepository.getNotificationId("evOwn"));
        row(list, 0).itemView.findViewById(R.id.button_like_event_item).performClick();
        settle();
        assertEquals(0L, read("events/evOwn/other"));
        assertEquals(true, read("profile_feed/" + uid + "/evOwn"));
        assertEquals(true, read("my_likes/" + uid + "/evA"));
        assertNull(read("my_likes/" + uid + "/evOwn"));
    }

    @Test
    public void dateAndFeeLabels() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("", EventUtil.setDateInDaysCount(now - 2 * 24 * HOUR, context));
        assertEquals("¡En vivo!", EventUtil.setDateInDaysCount(now + 30_000, context));
        assertEquals("En 30 min", EventUtil.setDateInDaysCount(now + HOUR / 2, context));
        assertEquals("En 1 hora", EventUtil.setDateInDaysCount(now + HOUR + 5 * 60_000, context));
        assertEquals("En 5 horas", EventUtil.setDateInDaysCount(now + 5 * HOUR, context));
        assertEquals("Mañana", EventUtil.setDateInDaysCount(now + 30 * HOUR, context).trim());
        assertEquals("En 10 días", EventUtil.setDateInDaysCount(now + 10 * 24 * HOUR, context));

        TextView fee = new TextView(context);
        Event event = new Event();
        event.setFee(12.5);
        assertEquals("$12.5", EventUtil.setEventFee(event, fee, context));
        event.setFee("20");
        assertEquals("$20", EventUtil.setEventFee(event, fee, context));
        assertEquals(View.VISIBLE, fee.getVisibility());
        event.setFee(0L);
        assertEquals("", EventUtil.setEventFee(event, fee, context));
        assertEquals(View.INVISIBLE, fee.getVisibility());
        event.setFee(null);
        assertEquals("", EventUtil.setEventFee(event, fee, context));
        event.setFreeEvent(true);
        assertEquals("Gratis \uD83D\uDE1B", EventUtil.setEventFee(event, fee, context));
        assertEquals(View.VISIBLE, fee.getVisibility());
    }
}
