/*
 * Drives the main tabs and the screens they open under Robolectric, against the Firebase Realtime
 * Database reached through root(). Each test first seeds accounts and events with seedUser and
 * seedEvent, then starts a screen, then checks rendered row texts, the intents it started and the
 * database paths it wrote. row lays a RecyclerView out so its holders exist, text and click act on
 * a holder, started pops and checks the next started intent, and dialog, items and clickItem drive
 * the latest AlertDialog. State shared across calls: the preferences seedUser commits, the static
 * GlobalEvents.eventsArray cleared after each test, and the search field that page and type read
 * within one test.
 */
package com.valdetro.blent.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.EventUtil;
import com.valdetro.blent.helpers.GlobalEvents;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.create.CreateEventActivity;
import com.valdetro.blent.main.create.CreateStatusActivity;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.details.PhotoDetailActivity;
import com.valdetro.blent.main.details.PineCoefActivity;
import com.valdetro.blent.main.feed.BaseFeedFragment;
import com.valdetro.blent.main.message.ChatActivity;
import com.valdetro.blent.main.message.MessageListActivity;
import com.valdetro.blent.main.message.UserListActivity;
import com.valdetro.blent.main.search.BaseSearchFragment;
import com.valdetro.blent.main.search.FeedSearchActivity;
import com.valdetro.blent.main.settigns.SettignsActivity;
import com.valdetro.blent.models.Event;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event feed tab, event search, posts tab, status screen, own profile tab and
 * guest profile, with the like, date, fee, search and post type rules they rest on.
 */
public class FeedJobsTest extends AppTest {

    /**
     * One hour in milliseconds. Tests add multiples of it to System.currentTimeMillis() to place
     * events, e.g. 3 * 24 * HOUR = 259,200,000 ms puts an event three days ahead.
     */
    static final long HOUR = 3600_000L;

    /**
     * Runs after every test, so events loaded into the static list by one test's feed cannot show
     * up in the next test's search results.
     */
    @After
    public void dropLoadedEvents() {
        GlobalEvents.eventsArray.clear(); // a static list, like the process-wide state AppTest drops
    }

    /** Signs up an account with its people/ record and the preferences the app keeps for it (city stored). */
    static String seedUser(String email, String name, String gender) {
        // The uid returned by the inherited signUp keys both the people/ record and the user_id
        // preference, so screens that read either one find the same user.
        String uid = signUp(email, "secret1");
        Map<String, Object> person = new HashMap<>();
        person.put("fullname", name);
        // The username is the lowercased name, e.g. "Ana" gives "ana", which the status test later
        // expects as the post's user_username.
        person.put("username", name.toLowerCase());
        person.put("gender", gender);
        person.put("rol", "normal");
        root().child("people/" + uid).setValue(person);
        settle();
        // The city "monterrey" matches the events_by_city/monterrey index that seedEvent writes.
        // commit() writes synchronously, so an activity built right after this call reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", uid).putString("user_city", "monterrey").putString("username", name.toLowerCase())
                .putString("user_full_name", name).putString("user_gender", gender).putString("rol", "normal")
                .putBoolean("FIRST_USE", false).commit();
        return uid;
    }

    /** Stores an event in events/ (extra fields as key, value pairs) and indexes it under the city. */
    static void seedEvent(String key, String name, long startMs, Object fee, String authorUid, String... fields) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", name);
        event.put("name_lowercase", name.toLowerCase());
        event.put("location", "Parque Fundidora");
        event.put("author_uid", authorUid);
        event.put("author_name", "autor");
        event.put("fee", fee);
        // freeEvent is true only for a null fee. A fee of 0 is still stored with freeEvent false.
        event.put("freeEvent", fee == null);
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is
        // formatted directly, in Locale.US, as e.g. "09:30 PM 05-03-2030".
        event.put("date", new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US).format(startMs));
        // Integer division drops the milliseconds: 1,700,000,123,456 ms gives 1,700,000,123 s. The
        // negative copy equals -(startMs / 1000) because Java division truncates toward zero.
        event.put("date_in_secs", startMs / 1000);
        event.put("date_in_secs_neg", -startMs / 1000);
        // Extra fields are read as key, value pairs: ("location", "Bar Central") overrides the
        // default location because it is put after it. An odd count throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            event.put(fields[i], fields[i + 1]);
        }
        // One multi-path updateChildren writes the event record and its city index entry together,
        // both under the same key.
        Map<String, Object> update = new HashMap<>();
        update.put("events/" + key, event);
        update.put("events_by_city/monterrey/" + key + "/date_in_secs", startMs / 1000);
        update.put("events_by_city/monterrey/" + key + "/date_in_secs_neg", -startMs / 1000);
        root().updateChildren(update);
        settle();
    }

    /**
     * Root of the default database instance. Every seed and every read path in these tests is
     * relative to it.
     */
    static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Builds MainActivity through setup(), so it is created, started and resumed. Callers seed the
     * user and events before calling this.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Tab indexes as the tests use them: 0 event feed, 1 posts, 2 status creation, 4 own profile.
     */
    static MainActivity selectTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        settle();
        return main;
    }

    /** Lays the list out tall enough to bind every row and returns the row at the position. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // An exact 20000 px height gives room to bind every row. Without this layout,
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        // Measuring again on each call also picks up adapter changes since the last layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Casts the view found under id to TextView. An id of another view type throws
     * ClassCastException.
     */
    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view inside the row, then calls settle() before the test reads results.
     */
    static void click(RecyclerView.ViewHolder holder, int id) {
        holder.itemView.findViewById(id).performClick();
        settle();
    }

    /** Checks the next activity the given one started and returns its intent. */
    static Intent started(Activity activity, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
        // check consecutive starts. When nothing was started it returns null and getComponent()
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The most recently created dialog, cast to the support AlertDialog the list helpers need.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Collects each list item's toString(), in adapter order, from the latest dialog's ListView.
     */
    static List<String> items() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog().getListView().getAdapter().getCount(); i++) {
            items.add(dialog().getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Clicks the list item at position with a null view and an id equal to the position, as a user
     * tap on that option would.
     */
    static void clickItem(int position) {
        dialog().getListView().performItemClick(null, position, position);
        settle();
    }

    /**
     * The drawable resource id the shadow recorded when the drawable was loaded. Tests compare
     * icons with it.
     */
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
        // Rows run from the later date down: row 0 is "Mi fiesta" at 30 days and row 1 is
        // "Concierto" at 3 days.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = row(list, 1);
        assertEquals("Concierto", text(row, R.id.textView_name));
        assertEquals("Parque Fundidora", text(row, R.id.textView_place));
        assertEquals("$150", text(row, R.id.textView_fee));
        assertEquals("EN 3 DÍAS", text(row, R.id.textView_cuando));
        // The expected day label truncates the start to the minute (ms / 60000 * 60000), formats
        // it in the default locale and uppercases it, as the row does.
        assertEquals(new SimpleDateFormat("EEEE d, MMMM - h:mm a").format((now + 3 * 24 * HOUR) / 60000 * 60000)
                .toUpperCase(), text(row, R.id.textView_day_ev));
        // Before any like, the count button shows a prompt, and tapping it starts nothing (checked
        // with nextStarted below).
        assertEquals("¿Te interesa?", text(row, R.id.button_count_like_event_item));
        assertEquals("autor", text(row, R.id.textView_author));
        assertEquals("Mi fiesta", text(row(list, 0), R.id.textView_name));

        row.itemView.performClick();
        assertEquals("ev1", started(main, EventDetailActivity.class).getStringExtra("event_key"));
        click(row, R.id.textView_author);
        assertEquals("author1", started(main, GuestProfileActivity.class).getStringExtra("vuid"));
        click(row, R.id.button_count_like_event_item);
        assertNull(nextStarted(main));

        // A single tap on the heart writes every like path: the total count, the female counter
        // "woman", the user's flag, a copy of the user's token, my_likes, the liker's name under
        // event_likes and profile_feed. It then opens PineCoefActivity for the liked event.
        click(row, R.id.button_like_event_item);
        assertEquals(1L, read("events/ev1/total_like_count"));
        assertEquals(1L, read("events/ev1/woman"));
        assertEquals(true, read("events/ev1/total_likes/" + uid));
        assertNotNull(read("tokens/" + uid));
        assertEquals(read("tokens/" + uid), read("events/ev1/tokens/" + uid));
        assertEquals(true, read("my_likes/" + uid + "/ev1"));
        assertEquals("Ana", read("event_likes/ev1/" + uid + "/fullname"));
        assertEquals(true, read("profile_feed/" + uid + "/ev1"));
        assertEquals("ev1", started(main, PineCoefActivity.class).getStringExtra("liked_event_key"));
        assertNotEquals(0, main.preferencesRepository.getNotificationId("ev1"));
        // The row is fetched again after the like so the assertions see the rebound views and not
        // the pre-like holder.
        row = row(list, 1);
        assertEquals(R.drawable.icon_ac_like,
                resId(((ImageButton) row.itemView.findViewById(R.id.button_like_event_item)).getDrawable()));
        assertTrue(text(row, R.id.button_count_like_event_item).startsWith("1 persona interesada"));
        click(row, R.id.button_count_like_event_item);
        started(main, PineCoefActivity.class);

        // A second tap undoes the like. Counters drop back to 0, and the per-user nodes are gone
        // entirely, so their parents read as null.
        click(row, R.id.button_like_event_item);
        assertEquals(0L, read("events/ev1/total_like_count"));
        assertEquals(0L, read("events/ev1/woman"));
        assertNull(read("events/ev1/total_likes"));
        assertNull(read("my_likes/" + uid));
        assertNull(read("event_likes/ev1"));
        assertNull(read("profile_feed/" + uid));

        // A stranger's event offers four share options. Option 0 starts an intent aimed at the
        // WhatsApp package, and option 3 flags the event under reported_events.
        click(row(list, 1), R.id.button_share_event_item);
        assertEquals(Arrays.asList("Compartir por WhatsApp", "Compartir por SMS", "Compartir por otras apps",
                "Reportar evento"), items());
        clickItem(0);
        assertEquals("com.whatsapp", shadowOf(main).getNextStartedActivity().getPackage());
        click(row(list, 1), R.id.button_share_event_item);
        clickItem(3);
        assertEquals(true, read("reported_events/ev1/" + uid));
        // Row 0 is the user's own event, which adds two options: 4 opens CreateEventActivity for
        // editing, and 5 writes a delete request.
        click(row(list, 0), R.id.button_share_event_item);
        assertEquals(6, items().size());
        clickItem(4);
        assertEquals("ev2", started(main, CreateEventActivity.class).getStringExtra("event_key"));
        click(row(list, 0), R.id.button_share_event_item);
        clickItem(5);
        // The delete request sits under a generated child of func/delete_event, so the test takes
        // that child's only value, expected to be {key=ev2}.
        assertEquals(Collections.singletonMap("key", "ev2"),
                ((Map<?, ?>) read("func/delete_event")).values().iterator().next());

        Toolbar bar = main.findViewById(R.id.app_bar);
        // With no new message yet, the inbox item shows the plain add-message icon.
        assertEquals(R.drawable.navbar_add_message, resId(bar.getMenu().findItem(R.id.item_inbox).getIcon()));
        selectTab(main, 2);
        main.sendBroadcast(new Intent(BaseFeedFragment.NEW_MESSAGE)); // no inbox item on this tab
        settle();
        // Back on tab 0, the same broadcast switches the inbox icon to the new-message one.
        selectTab(main, 0);
        main.sendBroadcast(new Intent(BaseFeedFragment.NEW_MESSAGE));
        settle();
        assertEquals(R.drawable.navbar_new_message, resId(bar.getMenu().findItem(R.id.item_inbox).getIcon()));
        // Each menu item starts its screen: search opens FeedSearchActivity and inbox opens
        // MessageListActivity.
        shadowOf(main).clickMenuItem(R.id.item_search);
        started(main, FeedSearchActivity.class);
        shadowOf(main).clickMenuItem(R.id.item_inbox);
        started(main, MessageListActivity.class);

        main.sendBroadcast(new Intent("NEW_LOCAL_NOTI"));   // a new badge rebuilds the tabs' views
        settle();
        assertEquals(0, list.getAdapter().getItemCount());   // the list it replaced stops listening
    }

    @Test
    public void likeCountsTheLikersGenderSparesTheAuthorsProfileFeedAndOpensLikersOnlyOnTheFirstTwoLikes() {
        String uid = seedUser("leo@example.com", "Leo", "male");
        long now = System.currentTimeMillis();
        seedEvent("evA", "Concierto", now + 2 * 24 * HOUR, 100, "author1");
        seedEvent("evOwn", "Mi fiesta", now + 5 * 24 * HOUR, 100, uid);
        root().child("profile_feed/" + uid + "/evOwn").setValue(true);
        MainActivity main = startMain();
        // Starting from likeCount 1, the first like here is the user's second. It opens
        // PineCoefActivity and raises the count to 2, after which the next like opens nothing.
        main.preferencesRepository.writeIntPreference("likeCount", 1);
        RecyclerView list = main.findViewById(R.id.feed_event_list);

        // Row 1 is evA at 2 days and row 0 is evOwn at 5 days, as the feed lists the later date
        // first.
        click(row(list, 1), R.id.button_like_event_item);
        assertEquals(1L, read("events/evA/men"));
        assertEquals(0L, read("events/evA/woman"));
        started(main, PineCoefActivity.class);
        assertEquals(2, main.preferencesRepository.getLikeCount());

        main.preferencesRepository.writePreference("user_gender", "nonbinary");
        click(row(list, 0), R.id.button_like_event_item);
        assertEquals(1L, read("events/evOwn/other"));
        assertEquals(0L, read("events/evOwn/men"));
        assertNull(nextStarted(main));
        // Unliking the own event clears its "other" counter but keeps the pre-seeded profile_feed
        // entry. my_likes keeps only evA.
        click(row(list, 0), R.id.button_like_event_item);
        assertEquals(0L, read("events/evOwn/other"));
        assertEquals(true, read("profile_feed/" + uid + "/evOwn"));
        assertEquals(true, read("my_likes/" + uid + "/evA"));
        assertNull(read("my_likes/" + uid + "/evOwn"));
    }

    @Test
    public void dateAndFeeLabels() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Worked bands of setDateInDaysCount: two days past gives "", 30 seconds ahead "¡En
        // vivo!", and half an hour "En 30 min".
        assertEquals("", EventUtil.setDateInDaysCount(now - 2 * 24 * HOUR, context));
        assertEquals("¡En vivo!", EventUtil.setDateInDaysCount(now + 30_000, context));
        assertEquals("En 30 min", EventUtil.setDateInDaysCount(now + HOUR / 2, context));
        // 1 h 05 min ahead gives whole hours only, "En 1 hora". 30 hours ahead gives "Mañana"
        // after trim(), and 10 days gives "En 10 días".
        assertEquals("En 1 hora", EventUtil.setDateInDaysCount(now + HOUR + 5 * 60_000, context));
        assertEquals("En 5 horas", EventUtil.setDateInDaysCount(now + 5 * HOUR, context));
        assertEquals("Mañana", EventUtil.setDateInDaysCount(now + 30 * HOUR, context).trim());
        assertEquals("En 10 días", EventUtil.setDateInDaysCount(now + 10 * 24 * HOUR, context));

        // setEventFee accepts a Double (12.5 gives "$12.5"), a String ("20" gives "$20") or a
        // Long. A zero fee returns "" and hides the view.
        TextView fee = new TextView(context);
        Event event = new Event();
        event.setFee(12.5);
        assertEquals("$12.5", EventUtil.setEventFee(event, fee, context));
        event.setFee("20");
        assertEquals("$20", EventUtil.setEventFee(event, fee, context));
        event.setFee(0L);
        assertEquals("", EventUtil.setEventFee(event, fee, context));
        assertEquals(View.INVISIBLE, fee.getVisibility());
        // A null fee without the free flag returns "". Setting freeEvent returns the free label
        // and makes the hidden view visible again.
        event.setFee(null);
        assertEquals("", EventUtil.setEventFee(event, fee, context));
        event.setFreeEvent(true);
        assertEquals("Gratis \uD83D\uDE1B", EventUtil.setEventFee(event, fee, context));
        assertEquals(View.VISIBLE, fee.getVisibility());
    }

    /**
     * The search screen of the running test. page and type read it, so it must be assigned before
     * either is called.
     */
    private FeedSearchActivity search;

    /**
     * Jumps the pager to the tab without animation and returns the view of the fragment that the
     * adapter's getItem(tab) gives for it.
     */
    private View page(int tab) {
        ViewPager pager = search.findViewById(R.id.view_pager_container);
        pager.setCurrentItem(tab, false);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** Types the text on the tab and returns the listed rows' texts (view id), sorted. */
    private List<String> type(int tab, String text, int id) {
        // The text goes into the screen's shared search box, not a per-tab field. Tab 3 lists
        // people in its own list, and the other tabs list events.
        View page = page(tab);
        ((EditText) search.findViewById(R.id.edit_text_search_cont)).setText(text);
        settle();
        RecyclerView list = page.findViewById(tab == 3 ? R.id.search_people_list : R.id.feed_event_list);
        List<String> texts = new ArrayList<>();
        // A null adapter gives an empty result. Sorting uses String order, so "Rock Sinfónico"
        // comes before "Rock en el bar" because 'S' (0x53) is less than 'e' (0x65).
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void searchTabsFilterTheLoadedEventsWordByWordAndPeopleByNamePrefix() {
        seedUser("ana@example.com", "Ana", "female");
        long now = System.currentTimeMillis();
        seedEvent("e1", "Rock en el bar", now + 24 * HOUR, 50, "a1",
                "hashtag_string", "#rock #bar #noche", "location", "Bar Central");
        seedEvent("e2", "Jazz nocturno", now + 48 * HOUR, 50, "a1",
                "hashtag_string", "#jazz #noche", "location", "Café Plaza");
        seedEvent("e3", "Rock Sinfónico", now + 72 * HOUR, 50, "a1",
                "hashtag_string", "#rock #orquesta", "location", "Teatro Plaza");
        // people_query records carry a lowercased name with í and ó replaced, e.g. "María López"
        // gives "maria lopez".
        for (String[] p : new String[][]{{"u1", "María López"}, {"u2", "Mario Ruiz"}, {"u3", "Ana Díaz"}}) {
            Map<String, Object> person = new HashMap<>();
            person.put("fullname", p[1]);
            person.put("fullname_lowercased", p[1].toLowerCase().replace('í', 'i').replace('ó', 'o'));
            root().child("people_query/" + p[0]).setValue(person);
        }
        row(startMain().findViewById(R.id.feed_event_list), 0); // the feed's rows are the loaded events
        ActivityController<FeedSearchActivity> screen = Robolectric.buildActivity(FeedSearchActivity.class).setup();
        search = screen.get();
        settle();

        int name = R.id.textView_name;
        // A single letter lists nothing and shows the tags placeholder text instead.
        assertEquals(Collections.emptyList(), type(0, "r", name));
        assertEquals(search.getString(R.string.textSearchTagsPlaceHold),
                text(search, R.id.textView_no_hay_eventos));
        // Tab 0 matches each typed word against the tags. "rock" finds e1 and e3, while adding
        // "noche" leaves only e1, and "jazz" is on no event that also has both other words.
        assertEquals(Arrays.asList("Rock Sinfónico", "Rock en el bar"), type(0, "rock", name));
        assertEquals(Arrays.asList("Rock en el bar"), type(0, "rock noche", name));
        assertEquals(Arrays.asList("Rock en el bar"), type(0, "rock noche bar", name));
        assertEquals(Collections.emptyList(), type(0, "rock noche jazz", name));
        // Tab 1 matches places: "plaza" finds two places, and "Plaza Café" finds one regardless of
        // word order or case. Tab 2 matches names, with "sinfonico" expected to find the accented
        // "Sinfónico".
        assertEquals(Arrays.asList("Jazz nocturno", "Rock Sinfónico"), type(1, "plaza", name));
        assertEquals(Arrays.asList("Jazz nocturno"), type(1, "Plaza Café", name));
        assertEquals(Arrays.asList("Rock Sinfónico"), type(2, "rock sinfonico", name));
        // A heart tapped just before a new search is typed, its update returning after the search.
        page(2).findViewById(R.id.button_like_event_item).performClick();
        assertEquals(Arrays.asList("Jazz nocturno"), type(2, "jazz", name));

        // "Marí" lists María and Mario but not Ana Díaz. The sorted order puts "Mario" first
        // because 'o' (0x6F) is less than 'í' (0xED).
        assertEquals(Arrays.asList("Mario Ruiz", "María López"), type(3, "Marí", R.id.textView_fullname_item));
        row((RecyclerView) page(3).findViewById(R.id.search_people_list), 0).itemView.performClick();
        assertEquals("u1", started(search, GuestProfileActivity.class).getStringExtra("vuid"));
        // After a pause and resume, the people list still holds its two rows.
        screen.pause().resume(); // e.g. after switching apps
        settle();
        assertEquals(2, ((RecyclerView) page(3).findViewById(R.id.search_people_list)).getAdapter().getItemCount());

        // After a rotation the typed text reaches the restored tabs, in the screen and in the fragment form.
        search = Robolectric.buildActivity(FeedSearchActivity.class).setup().recreate().get();
        settle();
        ((EditText) search.findViewById(R.id.edit_text_search_cont)).setText("rock");
        settle();
        // listenerTags is cast to the tags Fragment, and its list shows both "rock" events after
        // the restore.
        RecyclerView list = ((Fragment) search.listenerTags).getView().findViewById(R.id.feed_event_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // BaseSearchFragment alone, in a plain BaseActivity, gets the same rotation check. "noche"
        // matches e1 and e2 on the tags tab.
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BaseSearchFragment()).commitNow();
        settle();
        BaseSearchFragment base = (BaseSearchFragment) host.recreate().get().getSupportFragmentManager().getFragments().get(0);
        settle();
        ((EditText) base.getView().findViewById(R.id.edit_text_search_cont)).setText("noche");
        settle();
        list = ((Fragment) base.listenerTags).getView().findViewById(R.id.feed_event_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void postsTabShowsTheNewestPostsWithTheirTypeTextsAndOpensWhatTheyPointTo() {
        // Covers all seven post types plus a status of the user's own, each with the same event
        // name and status text.
        String uid = seedUser("ana@example.com", "Ana", "female");
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // the framework's clock, which DateUtils reads
        String[][] posts = {
                {"event_liked", "u1", "leo"}, {"event_posted", "u1", "max"}, {"person_photo_upd", "u1", "eva"},
                {"person_username_upd", "u1", "ian"}, {"person_status_upd", "u1", "sol"},
                {"person_is_promoter", "u1", "tom"}, {"person_photo_share", "u1", "kim"},
                {"person_status_upd", uid, "ana"}};
        for (int i = 0; i < posts.length; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("post_type", posts[i][0]);
            post.put("user_id", posts[i][1]);
            post.put("user_username", posts[i][2]);
            post.put("event_id", "ev" + i);
            post.put("event_name", "Concierto");
            post.put("post_status", "Hola a todos");
            // Timestamps step one minute apart: p0 is 8 minutes old and p7 1 minute. Rows appear
            // in this seeded order, so row 0 reads "8 minutes ago".
            post.put("timestamp", now - (posts.length - i) * 60_000L);
            root().child("posts/p" + i).setValue(post);
        }
        MainActivity main = selectTab(startMain(), 1);

        RecyclerView list = main.findViewById(R.id.posts_list);
        assertEquals(posts.length, list.getAdapter().getItemCount());
        String[] texts = new String[posts.length];
        for (int i = 0; i < posts.length; i++) {
            // The leading word of each post text is dropped with the regex, leaving the type's
            // phrase. A photo share leaves an empty phrase.
            texts[i] = text(row(list, i), R.id.textView_text_post_item).replaceAll("^\\S+ ", "");
            assertEquals(posts[i][2], text(row(list, i), R.id.textView_username_post_item));
        }
        assertEquals(Arrays.asList("le interesa Concierto", "publicó el evento Concierto",
                "actualizó su foto de perfil", "cambió su nombre de usuario", "dice: Hola a todos",
                "ahora es promotor", "", "dice: Hola a todos"), Arrays.asList(texts));
        assertEquals("8 minutes ago", text(row(list, 0), R.id.textView_timestamp_post_item));

        // A tap opens what the post type points to: a liked event opens its event_id, a photo
        // share its post key, and a status the poster's guest profile.
        row(list, 0).itemView.performClick();
        assertEquals("ev0", started(main, EventDetailActivity.class).getStringExtra("event_key"));
        row(list, 6).itemView.performClick();
        assertEquals("p6", started(main, PhotoDetailActivity.class).getStringExtra("post_key"));
        row(list, 4).itemView.performClick();
        assertEquals("u1", started(main, GuestProfileActivity.class).getStringExtra("vuid"));

        // Someone else's post offers only "Reportar publicación". The own post p7 also offers
        // delete, which writes the uid under func/delete_post/p7.
        click(row(list, 4), R.id.button_report_post1);
        assertEquals(Arrays.asList("Reportar publicación"), items());
        clickItem(0);
        assertEquals(true, read("reported_posts/p4/" + uid));
        click(row(list, 7), R.id.button_report_post1);
        assertEquals(Arrays.asList("Reportar publicación", "Borrar publicación"), items());
        clickItem(1);
        assertEquals(uid, read("func/delete_post/p7"));

        shadowOf(main).clickMenuItem(R.id.item_search_people);
        assertEquals("profile", started(main, UserListActivity.class).getStringExtra("search_profile"));

        main.sendBroadcast(new Intent("NEW_LOCAL_NOTI"));   // a new badge rebuilds the tabs' views
        settle();
        assertEquals(0, list.getAdapter().getItemCount());   // the list it replaced stops listening
    }

    @Test
    public void createStatusAsksForTextThenStoresItPostsItAndCloses() {
        String uid = seedUser("ana@example.com", "Ana", "female");
        MainActivity main = selectTab(startMain(), 2);
        main.findViewById(R.id.button_create_status).performClick();
        Intent intent = started(main, CreateStatusActivity.class);
        CreateStatusActivity status = Robolectric.buildActivity(CreateStatusActivity.class, intent).setup().get();

        // With empty text, the create action shows "Escribe un estado" and stores nothing.
        shadowOf(status).clickMenuItem(R.id.action_create);
        settle();
        assertEquals("Escribe un estado", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(read("people_query/" + uid + "/status"));

        ((EditText) status.findViewById(R.id.edit_text_post_status)).setText("De fiesta");
        // With text, the status goes to people_query, the preferences, a new post keyed through
        // my_posts and a func/status request with uid, and then the screen finishes.
        shadowOf(status).clickMenuItem(R.id.action_create);
        settle();
        assertEquals("De fiesta", read("people_query/" + uid + "/status"));
        assertEquals("De fiesta", status.preferencesRepository.getUserStatus());
        String key = (String) ((Map<?, ?>) read("my_posts/" + uid)).keySet().iterator().next();
        Map<?, ?> post = (Map<?, ?>) read("posts/" + key);
        assertEquals("person_status_upd", post.get("post_type"));
        assertEquals("De fiesta", post.get("post_status"));
        assertEquals("ana", post.get("user_username"));
        Map<?, ?> func = (Map<?, ?>) ((Map<?, ?>) read("func/status")).values().iterator().next();
        assertEquals("De fiesta", func.get("status"));
        assertEquals(uid, func.get("uid"));
        assertTrue(status.isFinishing());
    }

    @Test
    public void ownProfileTabShowsPreferencesAndOwnFeedWithSettingsMenu() {
        String uid = seedUser("ana@example.com", "Ana", "female");
        long now = System.currentTimeMillis();
        seedEvent("ev1", "Concierto", now + 24 * HOUR, 10, "u1");
        seedEvent("ev2", "Mi fiesta", now + 48 * HOUR, 10, uid);
        seedEvent("ev3", "Ajeno", now + 48 * HOUR, 10, "u1");
        // Only ev1 and ev2 are in this user's profile_feed, so ev3, filed under u1, must not be
        // listed.
        root().child("profile_feed/" + uid + "/ev1").setValue(true);
        root().child("profile_feed/" + uid + "/ev2").setValue(true);
        root().child("profile_feed/u1/ev3").setValue(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("user_bio", "Me gusta bailar").commit();
        // Tab 4 reads the name and the bio from preferences. The promoter badge and the message
        // button stay hidden on the own profile.
        MainActivity main = selectTab(startMain(), 4);

        assertEquals("Ana", text(main, R.id.textView_nombre_usuario_perfil));
        assertEquals("Me gusta bailar", text(main, R.id.textView_biografia_usuario));
        assertEquals(View.GONE, main.findViewById(R.id.imageView_promoter_user).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_send_message).getVisibility());
        RecyclerView list = main.findViewById(R.id.feed_profile_event_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Concierto", text(row(list, 0), R.id.textView_name));
        assertEquals("Mi fiesta", text(row(list, 1), R.id.textView_name));

        shadowOf(main).clickMenuItem(R.id.item_settings);
        started(main, SettignsActivity.class);
    }

    @Test
    public void guestProfileReadsThePersonOnceAndSendsAMessage() {
        seedUser("ana@example.com", "Ana", "female");
        Map<String, Object> person = new HashMap<>();
        person.put("fullname", "Leo Pérez");
        person.put("username", "leo");
        person.put("status", "De viaje");
        // rol "promotor" is expected to make the promoter badge visible on the guest profile.
        person.put("rol", "promotor");
        person.put("url_thumb", "file:/leo.jpg");
        root().child("people/u1").setValue(person);
        seedEvent("ev1", "Concierto", System.currentTimeMillis() + 24 * HOUR, 10, "u1");
        root().child("profile_feed/u1/ev1").setValue(true);
        settle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestProfileActivity.class)
                .putExtra("vuid", "u1").putExtra("vuname", "Leo Pérez");
        GuestProfileActivity guest = Robolectric.buildActivity(GuestProfileActivity.class, intent).setup().get();
        settle();
        assertEquals("Leo Pérez", text(guest, R.id.textView_nombre_usuario_perfil));
        assertEquals("De viaje", text(guest, R.id.textView_biografia_usuario));
        assertEquals("leo", guest.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.imageView_promoter_user).getVisibility());
        RecyclerView list = guest.findViewById(R.id.feed_profile_event_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Concierto", text(row(list, 0), R.id.textView_name));
        // The profile is read once: a later status change does not reach the shown bio.
        root().child("people/u1/status").setValue("Cambiado");
        settle();
        assertEquals("De viaje", text(guest, R.id.textView_biografia_usuario));

        // The chat intent carries the person's id, the name given in the intent and the stored
        // thumbnail URL.
        guest.findViewById(R.id.button_send_message).performClick();
        Intent chat = started(guest, ChatActivity.class);
        assertEquals("u1", chat.getStringExtra("recipientId"));
        assertEquals("Leo Pérez", chat.getStringExtra("recipientName"));
        assertEquals("file:/leo.jpg", chat.getStringExtra("recipientPic"));

        // A user id with no record leaves the profile blank; leaving before the read arrives is fine.
        intent.putExtra("vuid", "nobody");
        guest = Robolectric.buildActivity(GuestProfileActivity.class, intent).setup().get();
        settle();
        assertEquals("", text(guest, R.id.textView_nombre_usuario_perfil));
        intent.putExtra("vuid", "u1");
        // The activity is started and destroyed before settle(), so any pending read completes
        // only after the activity is gone.
        Robolectric.buildActivity(GuestProfileActivity.class, intent).create().start().stop().destroy();
        settle();
    }
}
