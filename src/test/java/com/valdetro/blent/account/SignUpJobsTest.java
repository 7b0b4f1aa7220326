/*
 * Drives the welcome screen and the three sign-up activities under Robolectric: it fills fields,
 * clicks buttons, then reads back field errors, alerts, started intents, database nodes and
 * default preferences. The package-private static helpers seed data, read the showing alert and
 * field errors, type into fields and resolve strings. png and signUpCIntent build a real image
 * file in a temporary folder and the extras SignUpC starts with. The tests follow the user's path:
 * SignUpA hands email and password to SignUpB, SignUpB adds names and a cropped avatar, and
 * SignUpC adds gender and birthday and creates the account.
 */
package com.valdetro.blent.account;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.logIn.LogInActivity;
import com.valdetro.blent.main.signUp.a.SignUpA;
import com.valdetro.blent.main.signUp.b.SignUpB;
import com.valdetro.blent.main.signUp.c.SignUpC;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome and the three sign-up steps. The static helpers are used by LogInJobsTest too. */
public class SignUpJobsTest extends AppTest {

    /**
     * Holds the PNG files that png writes. JUnit creates the folder before each test and deletes
     * it afterwards, so no file carries over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes a value at a database path and settles before returning. Tests use it to mark an
     * email or username as taken under a uid other than the one being signed up.
     */
    static void seed(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        settle();
    }

    /**
     * Returns the message of the most recent dialog only while that dialog is still showing. A
     * dismissed dialog, or no dialog at all, yields null, which tests read as no alert. The cast
     * assumes the dialog has a TextView with android.R.id.message.
     */
    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Reads the inline error on an EditText; null means the field passed its check or was not
     * reached yet.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Resolves a string resource through the app's resources, so expected texts match what the
     * activity shows in the same locale.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a PNG and returns a file URI to it. The file
     * name is fixed and TemporaryFolder.newFile throws if the file already exists, so a test may
     * call this at most once.
     */
    private Uri png(int width, int height) throws Exception {
        File file = temp.newFile("pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Builds the intent SignUpC expects, using the literal extra keys email, pass, name and
     * lastName. The uri extra is added only when a picture is given, which lets a test cover an
     * account without a picture.
     */
    private Intent signUpCIntent(Uri picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpC.class)
                .putExtra("email", "ana@example.com").putExtra("pass", "secret1")
                .putExtra("name", "Ana").putExtra("lastName", "Ruíz");
        return picture == null ? intent : intent.putExtra("uri", picture.toString());
    }

    /**
     * Completes SignUpC's remaining inputs: female gender, then a birthday. DatePickerDialog
     * months are zero-based, so updateDate(2000, 0, 5) means 5 January 2000, which is later stored
     * as 1/5/2000.
     */
    private static SignUpC finishSignUp(SignUpC activity) throws Exception {
        activity.findViewById(R.id.image_button_female).performClick();
        activity.findViewById(R.id.button_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Finish is tapped last, after gender and date, because SignUpC alerts for those two
        // first, as the last test shows.
        activity.findViewById(R.id.button_finish).performClick();
        settleAll();
        return activity;
    }

    @Test
    public void welcomeStartedWithLogOutClearsThePreferences() {
        // A stored user id must survive a plain start of the welcome screen; only the LOG_OUT
        // extra set to true empties the default preferences.
        prefs().edit().putString("user_id", "u1").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("u1", prefs().getString("user_id", null));

        Intent logOut = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("LOG_OUT", true);
        Robolectric.buildActivity(WelcomeActivity.class, logOut).setup();
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void signUpAOpensSignUpBForAFreeEmailAndLeadsToLogInAndWelcome() throws Exception {
        seed("emails/u1", "bob@example.com");
        SignUpA a = Robolectric.buildActivity(SignUpA.class).setup().get();
        type(a, R.id.edit_text_mail_signup, "ana@example.com");
        type(a, R.id.edit_text_password_signup, "secret1");
        a.findViewById(R.id.button_next_a).performClick();
        a.findViewById(R.id.button_next_a).performClick(); // tapped twice before the lookup answers
        settleAll();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpB.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", next.getStringExtra(SignUpB.EXTRA_MAIL));
        assertEquals("secret1", next.getStringExtra(SignUpB.EXTRA_PASSWORD));
        // SignUpA finishes after starting SignUpB. The second getNextStartedActivity returning
        // null shows the double tap started SignUpB only once.
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A fresh SignUpA for each navigation check, since the first one is already finishing.
        a = Robolectric.buildActivity(SignUpA.class).setup().get();
        a.findViewById(R.id.button_go_to_log_in).performClick();
        assertEquals(LogInActivity.class.getName(), nextStarted(a));

        a = Robolectric.buildActivity(SignUpA.class).setup().get();
        // Back from SignUpA starts the welcome screen rather than only closing the activity.
        a.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(a));
    }

    /**
     * Each tap stops at the first failing check, in this order: empty email, malformed email,
     * empty password, email already registered. Later fields keep no error while an earlier one
     * fails.
     */
    @Test
    public void signUpAChecksEmailThenFormatThenPasswordThenTakenEmail() throws Exception {
        seed("emails/u1", "bob@example.com");
        SignUpA a = Robolectric.buildActivity(SignUpA.class).setup().get();
        a.findViewById(R.id.button_next_a).performClick();
        assertEquals(str(R.string.textEmailRequired), error(a, R.id.edit_text_mail_signup));

        // bob@example is rejected as not a valid email. The password field still has no error
        // because checking stops at the email.
        type(a, R.id.edit_text_mail_signup, "bob@example");
        a.findViewById(R.id.button_next_a).performClick();
        assertEquals(str(R.string.textProvideValidEmail), error(a, R.id.edit_text_mail_signup));
        assertNull(error(a, R.id.edit_text_password_signup));

        type(a, R.id.edit_text_mail_signup, "bob@example.com");
        a.findViewById(R.id.button_next_a).performClick();
        assertEquals(str(R.string.textPasswordRequired), error(a, R.id.edit_text_password_signup));

        type(a, R.id.edit_text_password_signup, "secret1");
        a.findViewById(R.id.button_next_a).performClick();
        settleAll();
        assertEquals(str(R.string.textEmailAlreadyInUse), alertText());
        assertNull(nextStarted(a));
    }

    @Test
    public void signUpBPicksAndCropsTheAvatarThenOpensSignUpCAndGoesBackToSignUpA() throws Exception {
        // SignUpB reads the same literal keys, email and pass, that signUpCIntent also uses.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SignUpB.class)
                .putExtra("email", "ana@example.com").putExtra("pass", "secret1");
        SignUpB b = Robolectric.buildActivity(SignUpB.class, start).setup().get();
        ShadowActivity shadow = shadowOf(b);

        // Name is checked before last name, and no activity starts while either one is empty.
        b.findViewById(R.id.button_next).performClick();
        assertEquals(str(R.string.textNameRequired), error(b, R.id.edit_text_name_signup));
        type(b, R.id.edit_text_name_signup, "Ana");
        b.findViewById(R.id.button_next).performClick();
        assertEquals(str(R.string.textLastNameRequired), error(b, R.id.edit_text_last_name_signup));
        assertNull(shadow.getNextStartedActivity());
        type(b, R.id.edit_text_last_name_signup, "Ruíz");

        // avatar: permission -> gallery -> crop
        b.findViewById(R.id.image_view_avatar).performClick();
        // Tapping the avatar first asks for read access to external storage.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // only the permission request, no gallery yet
        assertFalse(Intent.ACTION_CHOOSER.equals(shadow.getNextStartedActivityForResult().intent.getAction()));
        assertNull(shadow.getNextStartedActivityForResult());
        // Grants the permission in the shadow application, then delivers the result with the
        // request's own code and permissions. Only after that does the gallery chooser start,
        // wrapping an ACTION_PICK intent.
        shadowOf(b.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        b.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A 60x30 picture is not square, which makes the later square check on the cropped file
        // meaningful.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(png(60, 30)));

        // Picking a picture leads straight to UCrop's activity. Building that activity with create
        // only is enough here for it to set RESULT_OK, and its result intent is handed back to
        // SignUpB.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Uri cropped = UCrop.getOutput(shadowOf(cropper).getResultIntent());
        // After the crop the avatar view has a controller, meaning the cropped picture was loaded
        // into it.
        assertNotNull(((SimpleDraweeView) b.findViewById(R.id.image_view_avatar)).getController());

        b.findViewById(R.id.button_next).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SignUpC.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", next.getStringExtra(SignUpC.EXTRA_MAIL));
        assertEquals("secret1", next.getStringExtra(SignUpC.EXTRA_PASSWORD));
        assertEquals("Ana", next.getStringExtra(SignUpC.EXTRA_NAME));
        assertEquals("Ruíz", next.getStringExtra(SignUpC.EXTRA_LAST_NAME));
        // The cropped URI, not the picked one, is handed on to SignUpC.
        assertEquals(cropped.toString(), next.getStringExtra(SignUpC.EXTRA_URI));
        // Only the bounds are decoded. Equal width and height show that the 60x30 input was
        // cropped to a square.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        assertEquals(size.outWidth, size.outHeight);

        // A new SignUpB built from the same start intent. Back starts SignUpA with email and
        // password, and a SignUpA built from that intent shows both again in its fields.
        b = Robolectric.buildActivity(SignUpB.class, start).setup().get();
        b.onBackPressed();
        SignUpA a = Robolectric.buildActivity(SignUpA.class, shadowOf(b).getNextStartedActivity()).setup().get();
        assertEquals("ana@example.com", text(a, R.id.edit_text_mail_signup));
        assertEquals("secret1", text(a, R.id.edit_text_password_signup));
    }

    @Test
    public void signUpCCreatesTheAccountWithItsRecordsPreferencesAndPicture() throws Exception {
        SignUpC c = Robolectric.buildActivity(SignUpC.class, signUpCIntent(png(40, 40))).setup().get();
        // The terms text fires an ACTION_VIEW intent for an https link rather than opening an
        // in-app screen.
        c.findViewById(R.id.text_view_terms).performClick();
        Intent terms = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().startsWith("https://"));

        finishSignUp(c);
        assertEquals(MainActivity.class.getName(), nextStarted(c));
        // The account exists after finishing, so the signed-in user's uid keys every node checked
        // below.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> person = (Map<?, ?>) read("people/" + uid);
        assertEquals("Ana Ruíz", person.get("fullname"));
        // Worked example: Ana and Ruíz give the full name Ana Ruíz and the username ana.ruiz,
        // lower-cased with the accent dropped and a dot between the parts.
        assertEquals("ana.ruiz", person.get("username"));
        assertEquals("ana@example.com", person.get("email"));
        assertEquals("female", person.get("gender"));
        assertEquals("1/5/2000", person.get("bday"));
        assertEquals("normal", person.get("rol"));
        // The picture and thumbnail URLs point at files that exist on disk after the upload.
        assertTrue(new File(Uri.parse((String) person.get("url_pic")).getPath()).isFile());
        assertTrue(new File(Uri.parse((String) person.get("url_thumb")).getPath()).isFile());
        // people_query repeats part of the record: the full name, its lowered form ana ruiz with a
        // space, the role, and the same thumbnail URL.
        Map<?, ?> query = (Map<?, ?>) read("people_query/" + uid);
        assertEquals("Ana Ruíz", query.get("fullname"));
        assertEquals("ana ruiz", query.get("fullname_lowercased"));
        assertEquals("normal", query.get("rol"));
        assertEquals(person.get("url_thumb"), query.get("url_thumb"));
        // emails and user_names are keyed by uid; these are the same nodes that seed fills to mark
        // an email or username as taken.
        assertEquals("ana@example.com", read("emails/" + uid));
        assertEquals("ana.ruiz", read("user_names/" + uid));

        // The preferences hold the signed-in profile, with authProvider set to email on this
        // sign-up path.
        SharedPreferences prefs = prefs();
        assertEquals(uid, prefs.getString("user_id", null));
        assertEquals("ana.ruiz", prefs.getString("username", null));
        assertEquals("Ana Ruíz", prefs.getString("user_full_name", null));
        assertEquals("ana ruiz", prefs.getString("user_fullname_low", null));
        assertEquals("female", prefs.getString("user_gender", null));
        assertEquals("normal", prefs.getString("rol", null));
        assertEquals("email", prefs.getString("authProvider", null));
    }

    @Test
    public void signUpCChecksGenderThenDateAndAddsDigitsToATakenUsername() throws Exception {
        // ana.ruiz is seeded as taken, so the username derived from Ana Ruíz must change.
        seed("user_names/u1", "ana.ruiz");
        SignUpC c = Robolectric.buildActivity(SignUpC.class, signUpCIntent(null)).setup().get();
        // Finishing with nothing chosen alerts for gender first, then for birthday once male is
        // chosen. No user is signed in at this point.
        c.findViewById(R.id.button_finish).performClick();
        assertEquals(str(R.string.textSelectYourGender), alertText());
        c.findViewById(R.id.image_button_male).performClick();
        c.findViewById(R.id.button_finish).performClick();
        assertEquals(str(R.string.textSelectYouBirthday), alertText());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        c.findViewById(R.id.button_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maximum date falls 13 years before the current year, so later birthdays
        // cannot be picked.
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(picker.getDatePicker().getMaxDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, max.get(Calendar.YEAR));
        picker.dismiss();

        // finishSignUp picks female, replacing the earlier male choice.
        finishSignUp(c);
        assertEquals(MainActivity.class.getName(), nextStarted(c));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String username = (String) read("user_names/" + uid);
        // The taken name gets one to three digits appended, for example ana.ruiz7. The same value
        // is stored in the record and in the preferences.
        assertTrue(username, username.matches("ana\\.ruiz\\d{1,3}"));
        Map<?, ?> person = (Map<?, ?>) read("people/" + uid);
        assertEquals(username, person.get("username"));
        // Without a uri extra no picture is uploaded, and the record has no url_pic key.
        assertFalse(person.containsKey("url_pic"));
        assertEquals(username, prefs().getString("username", null));

        // A second account for the same email fails once, with one alert.
        c = finishSignUp(Robolectric.buildActivity(SignUpC.class, signUpCIntent(null)).setup().get());
        // Counts every dialog shown so far whose message is the generic error. Exactly one means
        // the failure was reported once, and the null next-started check shows the user stays on
        // SignUpC.
        int alerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && str(R.string.errorHoustonWeHaveAProblem).equals(message.getText().toString())) alerts++;
        }
        assertEquals(1, alerts);
        assertNull(nextStarted(c));
    }
}
