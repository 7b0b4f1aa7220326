package com.valdetro.blent.feed;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.create.CreateStatusActivity;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.details.PhotoDetailActivity;
import com.valdetro.blent.main.message.UserListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.valdetro.blent.feed.FeedJobsTest.clickItem;
import static com.valdetro.blent.feed.FeedJobsTest.dialog;
import static com.valdetro.blent.feed.FeedJobsTest.items;
import static com.valdetro.blent.feed.FeedJobsTest.read;
import static com.valdetro.blent.feed.FeedJobsTest.root;
import static com.valdetro.blent.feed.FeedJobsTest.row;
import static com.valdetro.blent.feed.FeedJobsTest.seedUser;
import static com.valdetro.blent.feed.FeedJobsTest.startMain;
import static com.valdetro.blent.feed.FeedJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostsJobsTest extends AppTest {

    static MainActivity startMainOnTab(int tab) {
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        settle();
        return main;
    }

    @Test
    public void postsTabShowsTheNewestPostsWithTheirTypeTextsAndOpensWhatTheyPointTo() {
        String uid = seedUser("ana@example.com", "Ana", "female");
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // the framework's clock, which DateUtils reads
        String[][] posts = {
                {"event_liked", "u1", "leo", "ev1"}, {"event_posted", "u1", "max", "ev2"},
                {"person_photo_upd", "u1", "eva"}, {"person_username_upd", "u1", "ian"},
                {"person_status_upd", "u1", "sol"}, {"person_is_promoter", "u1", "tom"},
                {"person_photo_share", "u1", "kim"}, {"person_status_upd", uid, "ana"}};
        for (int i = 0; i < posts.length; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("post_type", posts[i][0]);
            post.put("user_id", posts[i][1]);
            post.put("user_username", posts[i][2]);
            post.put("event_id", posts[i].length > 3 ? posts[i][3] : null);
            post.put("event_name", "Concierto");
            post.put("post_status", "Hola a todos");
            post.put("user_rol", "normal");
            post.put("timestamp", now - (posts.length - i) * 60_000L);
            root().child("posts/p" + i).setValue(post);
        }
        MainActivity main = startMainOnTab(1);

        RecyclerView list = main.findViewById(R.id.posts_list);
        assertEquals(posts.length, list.getAdapter().getItemCount());
        String[] texts = new String[posts.length];
        for (int i = 0; i < posts.length; i++) {
            texts[i] = text(row(list, i), R.id.textView_text_post_item).replaceAll("^\\S+ ", "");
            assertEquals(posts[i][2], text(row(list, i), R.id.textView_username_post_item));
        }
        assertEquals(Arrays.asList("le interesa Concierto", "publicó el evento Concierto",
                "actualizó su foto de perfil", "cambió su nombre de usuario", "dice: Hola a todos",
                "ahora es promotor", "", "dice: Hola a todos"), Arrays.asList(texts));
        assertEquals("8 minutes ago", text(row(list, 0), R.id.textView_timestamp_post_item));

        row(list, 0).itemView.performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("ev1", event.getStringExtra("event_key"));
        row(list, 6).itemView.performClick();
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("p6", photo.getStringExtra("post_key"));
        row(list, 4).itemView.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", profile.getStringExtra("vuid"));

        row(list, 4).itemView.findViewById(R.id.button_report_post1).performClick();
        assertEquals(Arrays.asList("Reportar publicación"), items(dialog()));
        clickItem(dialog(), 0);
        assertEquals(true, read("reported_posts/p4/" + uid));
        row(list, 7).itemView.findViewById(R.id.button_report_post1).performClick();
        assertEquals(Arrays.asList("Reportar publicación", "Borrar publicación"), items(dialog()));
        clickItem(dialog(), 1);
        assertEquals(uid, read("func/delete_post/p7"));

        shadowOf(main).clickMenuItem(R.id.item_search_people);
        Intent people = shadowOf(main).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), people.getComponent().getClassName());
        assertEquals("profile", people.getStringExtra("search_profile"));
    }

    @Test
    public void createStatusAsksForTextThenStoresItPostsItAndCloses() {
        String uid = seedUser("ana@example.com", "Ana", "female");
        MainActivity main = startMainOnTab(2);
        main.findViewById(R.id.button_create_status).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateStatusActivity.class.getName(), intent.getComponent().getClassName());
        CreateStatusActivity status = Robolectric.buildActivity(CreateStatusActivity.class, intent).setup().get();

        shadowOf(status).clickMenuItem(R.id.action_create);
        settle();
        assertEquals(null, read("people_query/" + uid + "/status"));
        assertEquals("Escribe un estado", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog().isShowing());

        ((EditText) status.findViewById(R.id.edit_text_post_status)).setText("De fiesta");
        shadowOf(status).clickMenuItem(R.id.action_create);
        settle();
        assertEquals("De fiesta", read("people_query/" + uid + "/status"));
        assertEquals("De fiesta", status.preferencesRepository.getUserStatus());
        Map<?, ?> myPosts = (Map<?, ?>) read("my_posts/" + uid);
        String key = (String) myPosts.keySet().iterator().next();
        Map<?, ?> post = (Map<?, ?>) read("posts/" + key);
        assertEquals("person_status_upd", post.get("post_type"));
        assertEquals("De fiesta", post.get("post_status"));
        assertEquals(uid, post.get("user_id"));
        assertEquals("ana", post.get("user_username"));
        Map<?, ?> func = (Map<?, ?>) ((Map<?, ?>) read("func/status")).values().iterator().next();
        assertEquals("De fiesta", func.get("status"));
        assertEquals(uid, func.get("uid"));
        assertTrue(status.isFinishing());
    }
}
