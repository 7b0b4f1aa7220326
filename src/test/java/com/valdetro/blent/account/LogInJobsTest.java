/*
 * Exercises LogInActivity end to end against the in-process Firebase: account creates a user with
 * a seeded people/ record and signs it out, logIn types the credentials, clicks and waits with
 * settleAll, and each test then checks navigation, toasts or dialogs, SharedPreferences and the
 * stored records. Field typing, error lookup, dialog text and seeding come from SignUpJobsTest.
 * The cases cover a current-shape record, empty fields and wrong passwords, legacy records that
 * log in rewrites, the reset-password dialogs and the toolbar titles of screens with no logic.
 */
package com.valdetro.blent.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.aboutUs.AbouUsActivity;
import com.valdetro.blent.aboutUs.OpenSourceActivity;
import com.valdetro.blent.aboutUs.PolicyActivity;
import com.valdetro.blent.aboutUs.TermActivity;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.logIn.ForgotPassActivity;
import com.valdetro.blent.main.logIn.LogInActivity;
import com.valdetro.blent.main.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.valdetro.blent.account.SignUpJobsTest.alertText;
import static com.valdetro.blent.account.SignUpJobsTest.error;
import static com.valdetro.blent.account.SignUpJobsTest.seed;
import static com.valdetro.blent.account.SignUpJobsTest.str;
import static com.valdetro.blent.account.SignUpJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in (with the legacy record rewrite) and the plain screens. */
public class LogInJobsTest extends AppTest {

    /** An account whose people/ record is the given one, signed out again. */
    private static String account(String email, Map<String, Object> person) {
        String uid = signUp(email, "secret1");
        seed("people/" + uid, person);
        // signUp leaves the new account signed in; signing out makes the log in under test the one
        // that signs it in.
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    private static Map<String, Object> record(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Pairs alternate key and value: record("a", "1", "b", "2") gives {a=1, b=2}. An odd count
        // throws on pairs[i + 1], and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private static LogInActivity logIn(String email, String password) throws Exception {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(activity, R.id.edit_text_mail, email);
        type(activity, R.id.edit_text_password, password);
        activity.findViewById(R.id.button_log_in).performClick();
        // settleAll also drains the AsyncTask queue, so work the log in hands to it has finished
        // before the checks run.
        settleAll();
        return activity;
    }

    @Test
    public void logInStoresTheUserGreetsAndOpensMainThenBackGoesToWelcome() throws Exception {
        Map<String, Object> person = record("fullname", "Ana Ruíz", "username", "ana.ruiz", "gender", "female",
                "rol", "normal", "email", "ana@example.com");
        String uid = account("ana@example.com", person);
        LogInActivity activity = logIn("ana@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        // The greeting appends the username, not the full name.
        assertEquals(str(R.string.textWelcomeBack) + " ana.ruiz", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, prefs().getString("user_id", null));
        assertEquals("ana.ruiz", prefs().getString("username", null));
        assertEquals("Ana Ruíz", prefs().getString("user_full_name", null));
        assertEquals("female", prefs().getString("user_gender", null));
        // A record already in the current shape is read back exactly as seeded and gets no
        // people_query entry, unlike the legacy records in the rewrite test.
        assertEquals(person, read("people/" + uid));
        assertNull(read("people_query/" + uid));

        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Back on a fresh log-in screen starts WelcomeActivity, checked through the
        // started-activity queue.
        activity.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void logInMarksEmptyFieldsAndReportsAWrongPassword() throws Exception {
        account("ana@example.com", record("fullname", "Ana Ruíz", "username", "ana.ruiz"));
        // Both blank fields get the required-field error at once, not just the first.
        LogInActivity activity = logIn("", "");
        assertEquals(str(R.string.textFieldRequired), error(activity, R.id.edit_text_mail));
        assertEquals(str(R.string.textFieldRequired), error(activity, R.id.edit_text_password));

        // The account exists, so this attempt fails on the password; the checks then confirm that
        // nothing was signed in, started or stored.
        activity = logIn("ana@example.com", "wrong");
        assertTrue(ShadowToast.showedToast(str(R.string.textCheckYourEmail)));
        assertNull(nextStarted(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs().contains("user_id"));

        // An account with no people/ record is told and signed out again.
        signUp("leo@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        activity = logIn("leo@example.com", "secret1");
        assertEquals(str(R.string.errorHoustonWeHaveAProblem), alertText());
        assertNull(nextStarted(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void logInRewritesLegacyRecordsWithAndWithoutAFirstName() throws Exception {
        // A legacy record with first_name: its fields move to the current names, the role defaults
        // to normal, and fullname_lowercased drops the accents, so José Pérez becomes jose perez.
        String full = account("jose@example.com", record("first_name", "José", "full_name", "José Pérez",
                "username", "jose.perez", "birthday", "2/3/1990", "gender", "male", "email", "jose@example.com"));
        logIn("jose@example.com", "secret1");
        Map<?, ?> person = (Map<?, ?>) read("people/" + full);
        assertEquals("José Pérez", person.get("fullname"));
        assertEquals("jose perez", person.get("fullname_lowercased"));
        assertEquals("jose.perez", person.get("username"));
        assertEquals("2/3/1990", person.get("bday"));
        assertEquals("male", person.get("gender"));
        assertEquals("normal", person.get("rol"));
        assertEquals("jose@example.com", person.get("email"));
        // The old first_name key is removed from the rewritten record.
        assertFalse(person.containsKey("first_name"));
        // people_query receives only the three searchable fields, and emails/ maps the uid to the
        // address.
        assertEquals(record("fullname", "José Pérez", "fullname_lowercased", "jose perez", "rol", "normal"),
                read("people_query/" + full));
        assertEquals("jose@example.com", read("emails/" + full));
        assertEquals("José Pérez", prefs().getString("user_full_name", null));
        assertEquals("jose.perez", prefs().getString("username", null));

        // A legacy record with only a username: fullname falls back to it as written,
        // fullname_lowercased to its lowercase form, and the missing birthday and gender are
        // filled with fixed values.
        String bare = account("lu@example.com", record("username", "LuGarcia", "username_query", "lugarcia",
                "email", "lu@example.com"));
        logIn("lu@example.com", "secret1");
        person = (Map<?, ?>) read("people/" + bare);
        assertEquals("LuGarcia", person.get("fullname"));
        assertEquals("lugarcia", person.get("fullname_lowercased"));
        assertEquals("LuGarcia", person.get("username"));
        assertEquals("8/31/1994", person.get("bday"));
        assertEquals("other", person.get("gender"));
        // The rewritten account is the one now stored as the signed-in user.
        assertEquals(bare, prefs().getString("user_id", null));
        assertEquals("LuGarcia", prefs().getString("user_full_name", null));
    }

    @Test
    public void forgotPasswordAsksForTheEmailThenSendsTheResetAfterConfirming() {
        account("ana@example.com", record("username", "ana.ruiz"));
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // With the email field empty, the first click only shows a dialog asking for an address.
        activity.findViewById(R.id.text_view_forgot_pass).performClick();
        assertEquals(str(R.string.textPleaseProvideYourEmail), alertText());

        type(activity, R.id.edit_text_mail, "ana@example.com");
        activity.findViewById(R.id.text_view_forgot_pass).performClick();
        assertEquals(str(R.string.textDoYouWantToResetYourPass), alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the reset request started by the positive button; the dialog that follows ends with
        // the address the reset was sent to.
        settle();
        assertEquals(str(R.string.textEmailSent) + " ana@example.com", alertText());
    }

    /**
     * Depth-first search returning the first Toolbar in child order, or null when the tree has
     * none, in which case the title check below throws.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void plainScreensShowTheirToolbarTitles() {
        // Each row pairs an activity class with the string id its toolbar title must show.
        Object[][] screens = {
                {AbouUsActivity.class, R.string.textAboutUs},
                {OpenSourceActivity.class, R.string.textTitleOpenSource},
                {PolicyActivity.class, R.string.textPrivacyPolicy},
                {TermActivity.class, R.string.textTermsAndConditionsSetting},
                {ForgotPassActivity.class, R.string.textForgotPass}};
        for (Object[] screen : screens) {
            // The cast is unchecked because the rows are Object arrays, so each row's first
            // element must be an Activity class.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            Toolbar bar = toolbar(activity.getWindow().getDecorView());
            assertEquals(str((Integer) screen[1]), bar.getTitle().toString());
        }
    }
}
