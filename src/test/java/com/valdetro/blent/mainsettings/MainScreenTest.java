/*
 * Robolectric tests of how the main screen starts for an account, set up with the person record
 * and preferences that sign-up leaves. The first test follows one MainActivity through the city
 * picker, token writes, tab icons and toolbar titles, then three broadcasts; each step relies on
 * the state the steps before it left. The second runs pause and resume cycles and then destroy,
 * and checks that no CLOSE_ALL receiver is still registered. The third launches the screen twice
 * over the same preferences to see when tokens/ is written. seedAna is shared with the settings
 * tests.
 */
package com.valdetro.blent.mainsettings;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.location.LocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /** Signs up Ana, stores her record under people/ and her id in the preferences, as sign-up does. */
    static String seedAna() {
        String uid = signUp("ana@example.com", "secret1");
        Map<String, Object> person = new HashMap<>();
        person.put("fullname", "Ana Ruiz");
        person.put("fullname_lowercased", "ana ruiz");
        person.put("username", "ana");
        person.put("gender", "female");
        person.put("rol", "normal");
        person.put("bio", "Me gusta bailar");
        person.put("email", "ana@example.com");
        // The record is written before user_id goes into the preferences, and the returned id is
        // the key under people/ and the stored user_id alike.
        FirebaseDatabase.getInstance().getReference("people").child(uid).setValue(person);
        settle();
        prefs().edit().putString("user_id", uid).commit();
        return uid;
    }

    @Test
    public void mainScreenShowsTabsLoadsUserWritesTokenAndHandlesBroadcasts() {
        String uid = seedAna();
        // setup() runs create, start and resume, so whatever the activity registers in those
        // callbacks is already active before settle().
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();

        // No city stored yet: the city picker opens.
        assertEquals(LocationActivity.class.getName(), nextStarted(main));
        // The user's record reached the preferences; the push token was written to both places.
        assertEquals("Ana Ruiz", prefs().getString("user_full_name", null));
        assertEquals("ana", prefs().getString("username", null));
        String token = prefs().getString("user_token", null);
        // The token is read back from the preferences rather than fixed, so the check holds for
        // whatever token the messaging library issues, as long as both database paths match it.
        assertEquals(token, read("people/" + uid + "/token"));
        assertEquals(token, read("tokens/" + uid));

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Icons are listed in tab order; index 3 is the tab whose icon is expected to switch to
        // the badge drawable after NEW_LOCAL_NOTI below.
        int[] icons = {R.drawable.a_feed_inactive_bl, R.drawable.tabbar_post_and, R.drawable.tabbar_message_and,
                R.drawable.tabbar_notification_android, R.drawable.d_prof_inactive_bl};
        for (int i = 0; i < 5; i++) {
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        Toolbar toolbar = main.findViewById(R.id.app_bar);
        // Tab 1 gives a title that starts with fixed text, while tab 4 shows the stored username
        // with no @; after the rename broadcast below the title does carry the @.
        tabs.getTabAt(1).select();
        assertTrue(toolbar.getTitle().toString().startsWith("The Buzzer"));
        tabs.getTabAt(4).select();
        assertEquals("ana", toolbar.getTitle().toString());

        main.sendBroadcast(new Intent("NEW_LOCAL_NOTI"));
        settle();
        assertEquals(R.drawable.tabbar_notification_badge_android,
                shadowOf(((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).getIcon()).getCreatedFromResId());

        // The new name is committed before the broadcast because the title that follows is
        // expected to be built from it: "ana.r" becomes "@ana.r".
        prefs().edit().putString("username", "ana.r").commit();
        main.sendBroadcast(new Intent("CAMBIAR_UNAME"));
        settle();
        assertEquals("@ana.r", toolbar.getTitle().toString());

        // CLOSE_ALL comes last because it finishes the activity.
        main.sendBroadcast(new Intent("CLOSE_ALL"));
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aUserWithNoRecordYetOpensTheMainScreenAndResumesLeaveNoReceiversBehind() {
        String uid = signUp("ana@example.com", "secret1");   // nothing under people/ yet
        // With a city and FIRST_USE=false stored, the only thing the screen lacks is the person
        // record under people/.
        prefs().edit().putString("user_id", uid).putString("user_city", "mty").putBoolean("FIRST_USE", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.pause().resume().pause().resume();   // the user leaves and comes back twice
        controller.pause().stop().destroy();
        // Counts application receivers whose filter still lists CLOSE_ALL; a resume that registers
        // one without a matching unregister on pause or destroy would leave the count above zero.
        int closeAll = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            closeAll += receiver.getIntentFilter().hasAction("CLOSE_ALL") ? 1 : 0;
        }
        assertEquals(0, closeAll);
    }

    @Test
    public void tokenIsWrittenOnlyOnFirstUseAndAStoredCityKeepsThePickerClosed() {
        String uid = seedAna();
        // A returning user: the city was picked in an earlier session.
        prefs().edit().putString("user_city", "mty").putBoolean("FIRST_USE", false).commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // No activity is expected to start, because the stored city keeps the picker closed.
        assertNull(nextStarted(first));
        assertEquals(prefs().getString("user_token", null), read("tokens/" + uid));

        // The token entry is deleted and a second screen is built over the same preferences; the
        // null after it shows that the second launch leaves tokens/ alone.
        FirebaseDatabase.getInstance().getReference("tokens").child(uid).removeValue();
        settle();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNull(read("tokens/" + uid));
    }
}
