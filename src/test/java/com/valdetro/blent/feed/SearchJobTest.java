package com.valdetro.blent.feed;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.GlobalEvents;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.search.FeedSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.valdetro.blent.feed.FeedJobsTest.HOUR;
import static com.valdetro.blent.feed.FeedJobsTest.root;
import static com.valdetro.blent.feed.FeedJobsTest.row;
import static com.valdetro.blent.feed.FeedJobsTest.seedEvent;
import static com.valdetro.blent.feed.FeedJobsTest.seedUser;
import static com.valdetro.blent.feed.FeedJobsTest.startMain;
import static com.valdetro.blent.feed.FeedJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends AppTest {

    @After
    public void dropEvents() {
        GlobalEvents.eventsArray.clear();
    }

    private FeedSearchActivity search;

    /** Types the text on the given tab and returns the texts (by view id) of the rows listed there. */
    private List<String> type(int tab, String text, int id) {
        ViewPager pager = search.findViewById(R.id.view_pager_container);
        pager.setCurrentItem(tab, false);
        ((EditText) search.findViewById(R.id.edit_text_search_cont)).setText(text);
        settle();
        RecyclerView list = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(tab).getView().findViewById(tab == 3 ? R.id.search_people_list : R.id.feed_event_list);
        List<String> texts = new ArrayList<>();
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
        for (String[] p : new String[][]{{"u1", "María López", "maria lopez"}, {"u2", "Mario Ruiz", "mario ruiz"},
                {"u3", "Ana Díaz", "ana diaz"}}) {
            Map<String, Object> person = new HashMap<>();
            person.put("fullname", p[1]);
            person.put("fullname_lowercased", p[2]);
            person.put("rol", "normal");
            root().child("people_query/" + p[0]).setValue(person);
        }
        MainActivity main = startMain();
        row(main.findViewById(R.id.feed_event_list), 0); // the feed's rows are the loaded events
        search = Robolectric.buildActivity(FeedSearchActivity.class).setup().get();
        settle();

        assertEquals(Collections.emptyList(), type(0, "r", R.id.textView_name));
        TextView hint = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) search
                .findViewById(R.id.view_pager_container)).getAdapter()).getItem(0).getView()
                .findViewById(R.id.textView_no_hay_eventos);
        assertEquals(search.getString(R.string.textSearchTagsPlaceHold), hint.getText().toString());
        assertEquals(Arrays.asList("Rock Sinfónico", "Rock en el bar"), type(0, "rock", R.id.textView_name));
        assertEquals(Arrays.asList("Rock en el bar"), type(0, "rock noche", R.id.textView_name));
        assertEquals(Arrays.asList("Rock en el bar"), type(0, "rock noche bar", R.id.textView_name));
        assertEquals(Collections.emptyList(), type(0, "rock noche jazz", R.id.textView_name));

        assertEquals(Arrays.asList("Jazz nocturno", "Rock Sinfónico"), type(1, "plaza", R.id.textView_name));
        assertEquals(Arrays.asList("Jazz nocturno"), type(1, "Plaza Café", R.id.textView_name));

        assertEquals(Arrays.asList("Rock Sinfónico"), type(2, "rock sinfonico", R.id.textView_name));

        ViewPager pager = search.findViewById(R.id.view_pager_container);
        assertEquals(Arrays.asList("Mario Ruiz", "María López"), type(3, "Marí", R.id.textView_fullname_item));
        RecyclerView people = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3)
                .getView().findViewById(R.id.search_people_list);
        row(people, 0).itemView.performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", profile.getStringExtra("vuid"));
    }
}
