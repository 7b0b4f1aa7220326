package com.valdetro.blent.feed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.message.ChatActivity;
import com.valdetro.blent.main.settigns.SettignsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static com.valdetro.blent.feed.FeedJobsTest.HOUR;
import static com.valdetro.blent.feed.FeedJobsTest.root;
import static com.valdetro.blent.feed.FeedJobsTest.row;
import static com.valdetro.blent.feed.FeedJobsTest.seedEvent;
import static com.valdetro.blent.feed.FeedJobsTest.seedUser;
import static com.valdetro.blent.feed.FeedJobsTest.text;
import static com.valdetro.blent.feed.PostsJobsTest.startMainOnTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTest {

    @Test
    public void ownProfileTabShowsPreferencesAndOwnFeedWithSettingsMenu() {
        String uid = seedUser("ana@example.com", "Ana", "female");
        long now = System.currentTimeMillis();
        seedEvent("ev1", "Concierto", now + 24 * HOUR, 10, "u1");
        seedEvent("ev2", "Mi fiesta", now + 48 * HOUR, 10, uid);
        seedEvent("ev3", "Ajeno", now + 48 * HOUR, 10, "u1");
        root().child("profile_feed/" + uid + "/ev1").setValue(true);
        root().child("profile_feed/" + uid + "/ev2").setValue(true);
        root().child("profile_feed/u1/ev3").setValue(true);
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("user_bio", "Me gusta bailar").commit();
        MainActivity main = startMainOnTab(4);

        assertEquals("Ana", main.<android.widget.TextView>findViewById(R.id.textView_nombre_usuario_perfil).getText().toString());
        assertEquals("Me gusta bailar", main.<android.widget.TextView>findViewById(R.id.textView_biografia_usuario).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.imageView_promoter_user).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_send_message).getVisibility());
        RecyclerView list = main.findViewById(R.id.feed_profile_event_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Concierto", text(row(list, 0), R.id.textView_name));
        assertEquals("Mi fiesta", text(row(list, 1), R.id.textView_name));

        shadowOf(main).clickMenuItem(R.id.item_settings);
        assertEquals(SettignsActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void guestProfileReadsThePersonOnceAndSendsAMessage() {
        seedUser("ana@example.com", "Ana", "female");
        Map<String, Object> person = new HashMap<>();
        person.put("fullname", "Leo Pérez");
        person.put("username", "leo");
        person.put("status", "De viaje");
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
        assertEquals("Leo Pérez", guest.<android.widget.TextView>findViewById(R.id.textView_nombre_usuario_perfil).getText().toString());
        assertEquals("De viaje", guest.<android.widget.TextView>findViewById(R.id.textView_biografia_usuario).getText().toString());
        assertEquals("leo", guest.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.imageView_promoter_user).getVisibility());
        RecyclerView list = guest.findViewById(R.id.feed_profile_event_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Concierto", text(row(list, 0), R.id.textView_name));

        root().child("people/u1/status").setValue("Cambiado");
        settle();
        assertEquals("De viaje", guest.<android.widget.TextView>findViewById(R.id.textView_biografia_usuario).getText().toString());

        guest.findViewById(R.id.button_send_message).performClick();
        Intent chat = shadowOf(guest).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1", chat.getStringExtra("recipientId"));
        assertEquals("Leo Pérez", chat.getStringExtra("recipientName"));
        assertEquals("file:/leo.jpg", chat.getStringExtra("recipientPic"));
    }
}
