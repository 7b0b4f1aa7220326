/*
 * Robolectric tests of messaging: the conversations list in both its activity and fragment forms,
 * the people search in its chat and profile modes, and the chat screen. Helpers write conversation
 * entries under my_conversations/ and message maps under messages/<conversation>/ in the shape the
 * screens read. rows() lays each list out at a fixed 480x800 size so that its child views exist
 * and can be read in on-screen order. Timestamps set which conversation and message is newest,
 * isRead together with the sender decides bold rows and read marking, and the chat helpers start
 * ChatActivity the way other screens do before the database is checked.
 */
package com.valdetro.blent.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.helpers.StartActivityUtil;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.message.ChatActivity;
import com.valdetro.blent.main.message.MessageListActivity;
import com.valdetro.blent.main.message.MessageListFragment;
import com.valdetro.blent.main.message.UserListActivity;
import com.valdetro.blent.main.views.ConversationViewHolder;
import com.valdetro.blent.main.views.UserViewHolder;
import com.valdetro.blent.models.Message;
import com.valdetro.blent.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, user search and chat. */
public class ChatJobsTest extends AppTest {

    private static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Signs an account up and stores what log-in stores for the chat (user_id, full name). */
    private static String user(String email, String name) {
        // user_id is overwritten on each call, so the account from the latest user() call is the
        // one the screens act as.
        String uid = signUp(email, "secret1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", uid).putString("user_full_name", name).commit();
        return uid;
    }

    /**
     * ts is the value the tests vary to order messages; dateString is the same fixed text for
     * every message.
     */
    private static Map<String, Object> message(String from, String to, String text, long ts, boolean read) {
        Map<String, Object> m = new HashMap<>();
        m.put("messageType", "text");
        m.put("messageContent", text);
        m.put("fromID", from);
        m.put("toID", to);
        m.put("timestamp", ts);
        m.put("isRead", read);
        m.put("dateString", "10:30 AM 01-02-2020");
        return m;
    }

    /** A conversation entry of uid with other, as ChatActivity's first message writes it. */
    private static void conversation(String uid, String other, String conv, String name) {
        Map<String, Object> c = new HashMap<>();
        c.put("receiverUserName", name);
        c.put("receiverUserPic", "");
        // The path runs uid / active_conversations / other user / conversation id, so one pair of
        // users can hold several conversation ids; the first-message test expects only one.
        db().child("my_conversations/" + uid + "/active_conversations/" + other + "/" + conv).setValue(c);
    }

    /** The rows of a list as the user sees them, top to bottom. */
    private static List<View> rows(RecyclerView list) {
        // Measuring and laying out at 480x800 makes the RecyclerView bind its visible children;
        // only rows that fit in that height come back.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        // Sorted by top edge so the result follows screen order whatever order the children are
        // kept in.
        out.sort((a, b) -> a.getTop() - b.getTop());
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean bold(View row) {
        Typeface t = ((TextView) row.findViewById(R.id.textView_last_message)).getTypeface();
        // A null typeface counts as not bold, and the style bit is tested so BOLD_ITALIC counts
        // too.
        return t != null && (t.getStyle() & Typeface.BOLD) != 0;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(text(row, R.id.textView_fullname_item));
        return out;
    }

    /** The chat with uid, opened the way profiles, notifications and searches open it. */
    private static ChatActivity chat(String uid, String name) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is built by StartActivityUtil from a plain host, then taken from the host and
        // used to build a separate ChatActivity.
        StartActivityUtil.startNewMessageActivity(uid, name, null, host);
        return chat(shadowOf(host).getNextStartedActivity());
    }

    private static ChatActivity chat(Intent intent) throws Exception {
        // A device starts only the activities the manifest declares.
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    private static void send(Activity chat, String text) {
        ViewGroup input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
        settle();
    }

    private static List<String> shown(Activity chat) {
        List<String> out = new ArrayList<>();
        for (View row : rows(chat.findViewById(R.id.messagesList))) {
            // Only the first line of each row's first text view is kept, so whatever the bubble
            // shows under the message text is dropped.
            out.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().split("\n")[0]);
        }
        return out;
    }

    /** Bob's unread message (newer) and Ana's own to Carl, then the conversations list. */
    private static MessageListActivity twoConversations(String me) {
        // c1 holds Bob's unread message at timestamp 200 and c2 holds Ana's own message at 100, so
        // c1 is newer.
        conversation(me, "bob", "c1", "Bob");
        conversation(me, "carl", "c2", "Carl");
        db().child("messages/c1/m1").setValue(message("bob", me, "hola Ana", 200, false));
        db().child("messages/c2/m1").setValue(message(me, "carl", "nos vemos", 100, false));
        // The list is built after the data is written, so its first load already sees both
        // conversations.
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        settle();
        return list;
    }

    @Test
    public void conversationsListNewestOnTopBoldWhenUnreadAndOpenChatOrSearch() throws Exception {
        // The feed's inbox item starts the list with a plain intent.
        MessageListActivity list = twoConversations(user("ana@example.com", "Ana"));
        RecyclerView recycler = list.findViewById(R.id.message_list);
        List<View> rows = rows(recycler);
        assertEquals(Arrays.asList("Bob", "Carl"), names(recycler));
        assertEquals("hola Ana", text(rows.get(0), R.id.textView_last_message));
        // Bob's row is bold because his message to Ana is unread; Carl's is not, even though that
        // message is also isRead false, because Ana sent it.
        assertTrue(bold(rows.get(0)));
        assertFalse(bold(rows.get(1)));
        assertEquals(View.GONE, list.findViewById(R.id.textView_no_hay_mensajes).getVisibility());
        assertEquals("Mensajes", list.getSupportActionBar().getTitle());
        // Carl's row, showing a photo, reused for Bob, who has no picture: the generic one shows.
        ConversationViewHolder reused = (ConversationViewHolder) recycler.getChildViewHolder(rows.get(1));
        reused.imageViewUserPic.setImageDrawable(new ColorDrawable(Color.RED));
        // The red drawable stands for a stale image; after binding, the generic drawable resource
        // is expected.
        recycler.getAdapter().bindViewHolder(reused, 1);
        assertEquals(R.drawable.usergeneric, shadowOf(reused.imageViewUserPic.getDrawable()).getCreatedFromResId());

        rows.get(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", open.getStringExtra(ChatActivity.EXTRA_ID_OF_RECIPIENT));
        assertEquals("Bob", open.getStringExtra(ChatActivity.EXTRA_USERNAME_OF_RECIPIENT));

        // The new-message item opens the people search with search type "chat".
        list.onOptionsItemSelected(new RoboMenuItem(R.id.item_new_message));
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("chat", search.getStringExtra(UserListActivity.EXTRA_SEARCH_TYPE));

        // The fragment form of the list shows the same rows and asks for the same search.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment fragment = new MessageListFragment();
        // commitNow attaches the fragment right away, so its view exists before settle() and the
        // row lookup.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        assertEquals(Arrays.asList("Bob", "Carl"), names(fragment.getView().findViewById(R.id.message_list)));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.item_new_message));
        assertEquals("chat", shadowOf(host).getNextStartedActivity().getStringExtra(UserListActivity.EXTRA_SEARCH_TYPE));
    }

    @Test
    public void newMessageReplacesItsConversationOnTopAndReadingItClearsBold() throws Exception {
        String me = user("ana@example.com", "Ana");
        MessageListActivity list = twoConversations(me);
        RecyclerView recycler = list.findViewById(R.id.message_list);

        // A newer message at 300 in Carl's conversation moves it above Bob's at 200 and becomes
        // its last text; it is unread and from Carl, so both rows are now bold.
        db().child("messages/c2/m2").setValue(message("carl", me, "ya llegué", 300, false));
        settle();
        List<View> rows = rows(recycler);
        assertEquals(Arrays.asList("Carl", "Bob"), names(recycler));
        assertEquals("ya llegué", text(rows.get(0), R.id.textView_last_message));
        assertTrue(bold(rows.get(0)) && bold(rows.get(1)));

        // Opening Carl's chat from his row marks his message read; the list shows it normal.
        rows.get(0).performClick();
        // The intent from the row click goes through chat(), which checks the manifest entry
        // before the screen is built.
        ChatActivity chat = chat(shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList("nos vemos", "ya llegué"), shown(chat));
        // Only m2 becomes read; m1 was sent by Ana herself, so opening the chat leaves it false.
        assertEquals(true, read("messages/c2/m2/isRead"));
        assertEquals(false, read("messages/c2/m1/isRead"));
        // Rows are read again after the chat so that the read state written back shows in the
        // list.
        rows = rows(recycler);
        assertEquals(Arrays.asList("Carl", "Bob"), names(recycler));
        assertFalse(bold(rows.get(0)));
        assertTrue(bold(rows.get(1)));
    }

    @Test
    public void userSearchForChatFindsByPrefixWithoutAccentsAndOpensChat() throws Exception {
        user("ana@example.com", "Ana");
        // Keys with slashes in updateChildren write nested fields, one node per user id under
        // people_query/.
        Map<String, Object> people = new HashMap<>();
        people.put("u1/fullname", "José Pérez");
        people.put("u1/fullname_lowercased", "jose perez");
        people.put("u1/url_thumb", "file:///jose.jpg");
        people.put("u2/fullname", "Juan Ruiz");
        people.put("u2/fullname_lowercased", "juan ruiz");
        db().child("people_query").updateChildren(people);
        settle();

        // The mode goes under the search_profile key; "chat" sets the new-message title and makes
        // a row click open a chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("search_profile", "chat");
        ActivityController<UserListActivity> screen = Robolectric.buildActivity(UserListActivity.class, intent).setup();
        UserListActivity search = screen.get();
        settle();
        assertEquals("Nuevo mensaje", search.getSupportActionBar().getTitle());
        RecyclerView list = search.findViewById(R.id.search_people_message_list);
        ((EditText) search.findViewById(R.id.edit_text_search_cont)).setText("Jó");
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.textView_busca_usuario).getVisibility());
        assertEquals(Arrays.asList("José Pérez"), names(list));
        screen.pause().resume(); // e.g. after switching apps
        settle();
        // The same single row must still be there after the pause and resume.
        assertEquals(Arrays.asList("José Pérez"), names(list));

        rows(list).get(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u1", open.getStringExtra(ChatActivity.EXTRA_ID_OF_RECIPIENT));
        assertEquals("José Pérez", open.getStringExtra(ChatActivity.EXTRA_USERNAME_OF_RECIPIENT));
        assertEquals("file:///jose.jpg", open.getStringExtra(ChatActivity.EXTRA_PIC_OF_RECIPIENT));
        // Opening a chat from the search finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void userSearchForProfileOpensGuestProfile() throws Exception {
        user("ana@example.com", "Ana");
        db().child("people_query/u2/fullname").setValue("Juan Ruiz");
        db().child("people_query/u2/fullname_lowercased").setValue("juan ruiz");
        // rol "promotor" is the value for which the badge check below expects the badge to show.
        db().child("people_query/u2/rol").setValue("promotor");
        // The posts tab's people-search item asks for "profile".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("search_profile", "profile");
        UserListActivity search = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        assertEquals("Buscar personas", search.getSupportActionBar().getTitle());
        ((EditText) search.findViewById(R.id.edit_text_search_cont)).setText("juan r");
        settle();
        // A row last bound to a user who is no promoter, reused for Juan: his badge shows.
        RecyclerView list = search.findViewById(R.id.search_people_message_list);
        UserViewHolder reused = (UserViewHolder) list.getChildViewHolder(rows(list).get(0));
        User normal = new User();
        normal.setRol("normal");
        // Binding first to a user with rol "normal" leaves the badge as a non-promoter has it, so
        // the adapter's bind must make it visible again.
        reused.bindToUser(normal, false, null);
        list.getAdapter().bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.promoterBagdeUser.getVisibility());
        rows(search.findViewById(R.id.search_people_message_list)).get(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(GuestProfileActivity.class.getName(), open.getComponent().getClassName());
        // Profile mode passes the id and name as vuid and vuname instead of the chat extras.
        assertEquals("u2", open.getStringExtra("vuid"));
        assertEquals("Juan Ruiz", open.getStringExtra("vuname"));
    }

    @Test
    public void firstMessageCreatesConversationForBothThenLaterOnesAppend() throws Exception {
        String bob = signUp("bob@example.com", "secret1");
        // Bob signs up before Ana, so Ana's id and name are the ones in the preferences when the
        // chat opens.
        String me = user("ana@example.com", "Ana");
        ChatActivity chat = chat(bob, "Bob");
        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        // No conversation exists yet, so the chat opens with no messages and the recipient's name
        // as its title.
        assertTrue(shown(chat).isEmpty());

        send(chat, "hola Bob");
        // The conversation id is created on the first send, so it is read back from Ana's entry
        // and then used for Bob's matching entry and for messages/.
        Map<?, ?> mine = (Map<?, ?>) read("my_conversations/" + me + "/active_conversations/" + bob);
        String conv = (String) mine.keySet().iterator().next();
        assertEquals("Bob", ((Map<?, ?>) mine.get(conv)).get("receiverUserName"));
        assertEquals("Ana", read("my_conversations/" + bob + "/active_conversations/" + me + "/" + conv + "/receiverUserName"));
        Map<?, ?> messages = (Map<?, ?>) read("messages/" + conv);
        Map<?, ?> first = (Map<?, ?>) messages.values().iterator().next();
        // The first message is stored as unread, from Ana to Bob.
        assertEquals(Arrays.asList("hola Bob", me, bob, false),
                Arrays.asList(first.get("messageContent"), first.get("fromID"), first.get("toID"), first.get("isRead")));
        assertEquals(Arrays.asList("hola Bob"), shown(chat));
        // A send clears the input field.
        assertEquals("", ((EditText) ((ViewGroup) chat.findViewById(R.id.input)).getChildAt(0)).getText().toString());

        send(chat, "¿qué tal?");
        // A second send adds to the same conversation; Ana still has a single conversation id with
        // Bob.
        assertEquals(2, ((Map<?, ?>) read("messages/" + conv)).size());
        assertEquals(1, ((Map<?, ?>) read("my_conversations/" + me + "/active_conversations/" + bob)).size());
        assertEquals(Arrays.asList("hola Bob", "¿qué tal?"), shown(chat));

        // Bob's answer, marked read by the chat's model.
        db().child("messages/" + conv + "/m9").setValue(message(bob, me, "bien", 300, false));
        // markMessagesRead is called with Bob's id on a new Message, and Bob's fresh message is
        // expected to be marked read after it.
        new Message().markMessagesRead(bob);
        settle();
        assertEquals(true, read("messages/" + conv + "/m9/isRead"));
    }

    @Test
    public void chatShowsLastThirtyMessagesAndMarksOnlyTheOtherSidesRead() throws Exception {
        String me = user("ana@example.com", "Ana");
        conversation(me, "bob", "c1", "Bob");
        Map<String, Object> messages = new HashMap<>();
        // 32 messages alternate senders, even indexes from Bob and odd from Ana, with timestamps
        // 100 to 131, so keys m00 to m31 are in time order.
        for (int i = 0; i < 32; i++) {
            boolean fromBob = i % 2 == 0;
            messages.put(String.format("m%02d", i),
                    message(fromBob ? "bob" : me, fromBob ? me : "bob", "texto " + i, 100 + i, false));
        }
        db().child("messages/c1").setValue(messages);

        ChatActivity chat = chat("bob", "Bob");
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // Only the 30 newest of the 32 load, so m00 and m01 are left out and the last row is
        // "texto 31".
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("texto 31", shown(chat).get(shown(chat).size() - 1));
        Map<?, ?> stored = (Map<?, ?>) read("messages/c1");
        // m00 is Bob's but outside the last thirty, so it stays unread; m02 and m30 are Bob's
        // inside that window and become read; m03 is Ana's and stays unread.
        assertEquals(false, ((Map<?, ?>) stored.get("m00")).get("isRead"));
        assertEquals(true, ((Map<?, ?>) stored.get("m02")).get("isRead"));
        assertEquals(false, ((Map<?, ?>) stored.get("m03")).get("isRead"));
        assertEquals(true, ((Map<?, ?>) stored.get("m30")).get("isRead"));
    }
}
