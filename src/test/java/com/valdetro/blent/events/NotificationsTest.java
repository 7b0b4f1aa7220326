package com.valdetro.blent.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.message.ChatActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    private static Map<String, Object> notification(String type, String user, String username, String text, long time) {
        Map<String, Object> n = new HashMap<>();
        n.put("notification_type", type);
        n.put("user_id", user);
        n.put("user_username", username);
        n.put("notification_text", text);
        n.put("event_id", "ev1");
        n.put("event_name", "Fiesta");
        n.put("timestamp", time);
        return n;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.textView_text_noti_item)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void notificationsTabOpensProfilesEventsChatAndLikesBack() {
        String uid = signUp("ana@example.com", "secret1");
        long now = System.currentTimeMillis();
        Map<String, Object> update = new HashMap<>();
        for (int i = 0; i < 28; i++) {
            update.put("notifications/" + uid + "/old" + i, notification("reminder", null, null, "old" + i, now - 3600000 + i));
        }
        update.put("notifications/" + uid + "/n1", notification("liked", "uidB", "beto", "Beto te saluda", now - 3000));
        update.put("notifications/" + uid + "/n2", notification("event_liked", "uidC", "carla", "A Carla le interesa", now - 2000));
        update.put("notifications/" + uid + "/n3", notification("reminder", null, null, "Fiesta empieza pronto", now - 1000));
        update.put("event_likes/ev1/uidB/fullname", "Beto");
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        MainActivity main = Events.main(uid, 3);

        RecyclerView list = main.findViewById(R.id.notifications_list);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.textView_no_hay_notificaciones).getVisibility());

        row(list, "Beto te saluda").performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("uidB", profile.getStringExtra("vuid"));
        row(list, "A Carla le interesa").performClick();
        assertEquals("uidC", shadowOf(main).getNextStartedActivity().getStringExtra("vuid"));
        row(list, "Fiesta empieza pronto").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ev1", detail.getStringExtra(EventDetailActivity.EXTRA_EVENT_KEY));

        row(list, "Beto te saluda").findViewById(R.id.button_message_person).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("uidB", chat.getStringExtra("recipientId"));

        ImageButton likeBack = row(list, "Beto te saluda").findViewById(R.id.button_like_person_item);
        assertEquals(R.drawable.hello_inactive_and, shadowOf(likeBack.getDrawable()).getCreatedFromResId());
        likeBack.performClick();
        settle();
        assertEquals(true, Events.read("event_likes/ev1/uidB/likes/" + uid));
        assertEquals(R.drawable.hello_active_and, shadowOf(likeBack.getDrawable()).getCreatedFromResId());
        likeBack.performClick();
        settle();
        assertNull(Events.read("event_likes/ev1/uidB/likes"));
        assertEquals(R.drawable.hello_inactive_and, shadowOf(likeBack.getDrawable()).getCreatedFromResId());
    }
}
