package com.valdetro.blent.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import static com.valdetro.blent.events.Events.icon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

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
        for (int i = 0; i < 28; i++) {
            update.put("notifications/" + uid + "/old" + i, notification("reminder", null, "old" + i, now - 3600000 + i));
        }
        update.put("notifications/" + uid + "/n1", notification("liked", "uidB", "Beto te saluda", now - 3000));
        update.put("notifications/" + uid + "/n2", notification("event_liked", "uidC", "A Carla le interesa", now - 2000));
        update.put("notifications/" + uid + "/n3", notification("reminder", null, "Fiesta empieza pronto", now - 1000));
        update.put("event_likes/ev1/uidB/fullname", "Beto");
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        MainActivity main = Events.main(uid, 3);

        RecyclerView list = main.findViewById(R.id.notifications_list);
        int text = R.id.textView_text_noti_item;
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.textView_no_hay_notificaciones).getVisibility());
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

        Events.row(list, text, "Beto te saluda").findViewById(R.id.button_message_person).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("uidB", chat.getStringExtra("recipientId"));

        View likeBack = Events.row(list, text, "Beto te saluda").findViewById(R.id.button_like_person_item);
        assertEquals(R.drawable.hello_inactive_and, icon(likeBack));
        likeBack.performClick();
        settle();
        assertEquals(true, Events.read("event_likes/ev1/uidB/likes/" + uid));
        assertEquals(R.drawable.hello_active_and, icon(likeBack));
        likeBack.performClick();
        settle();
        assertNull(Events.read("event_likes/ev1/uidB/likes"));
        assertEquals(R.drawable.hello_inactive_and, icon(likeBack));
    }
}
