/*
 * Robolectric tests of the settings screen and the editor it opens: links and the support chat,
 * bio and username editing, changing the profile picture through permission, picker and cropper,
 * and logging out. click() returns whatever intent a button started, whether for a result or not,
 * and edit() builds EditUserActivity from that intent and presses save. Results come back by hand
 * through receiveResult, so the settings views are checked only after the result is delivered.
 * Each test seeds the account with MainScreenTest.seedAna and writes any other database paths
 * before the settings screen is built.
 */
package com.valdetro.blent.mainsettings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.aboutUs.AbouUsActivity;
import com.valdetro.blent.aboutUs.OpenSourceActivity;
import com.valdetro.blent.main.message.ChatActivity;
import com.valdetro.blent.main.settigns.EditUserActivity;
import com.valdetro.blent.main.settigns.SettignsActivity;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.valdetro.blent.models.Event;
import com.valdetro.blent.services.localNotifications.NotificationFactory;
import com.valdetro.blent.services.localNotifications.NotificationJob;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Id of the account whose people/ record gives the support chat its recipient name; the
     * support button passes it as recipientId.
     */
    private static final String SUPPORT_ID = "4qphHUuFrnfYHYkih6Ys6qzSvTd2";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks a settings button and returns the intent it started (for a result or not). */
    private static Intent click(SettignsActivity settings, int id) {
        settings.findViewById(id).performClick();
        settle();
        ShadowActivity shadow = shadowOf(settings);
        // The for-result queue is only peeked, so a plain startActivity is not lost; just one of
        // the two queues is popped for each click.
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        return forResult != null ? shadow.getNextStartedActivityForResult().intent : shadow.getNextStartedActivity();
    }

    /** Opens the editor the settings button started, types the text and taps save. */
    private static EditUserActivity edit(Intent started, String typed) {
        EditUserActivity editor = Robolectric.buildActivity(EditUserActivity.class, started).setup().get();
        EditText field = editor.findViewById(R.id.edit_text_user_details);
        // A null text leaves the field as the editor filled it, which is how saving an unchanged
        // value is tested.
        if (typed != null) {
            field.setText(typed);
        }
        // Save is a menu item, so it is clicked through the shadow rather than on a view.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        settle();
        return editor;
    }

    @Test
    public void settingsShowUserOpenLinksAndEditTheBio() {
        String uid = MainScreenTest.seedAna();
        // The username is stored in the preferences because the screen is expected to show it from
        // there with an @ in front.
        prefs().edit().putString("username", "ana").commit();
        // The support account's name is written before the screen is built so that the support
        // intent can carry it as recipientName.
        FirebaseDatabase.getInstance().getReference("people").child(SUPPORT_ID).child("fullname").setValue("Soporte");
        settle();
        SettignsActivity settings = Robolectric.buildActivity(SettignsActivity.class).setup().get();
        assertEquals("@ana", text(settings, R.id.text_view_username));
        // Before any edit the bio view shows the prompt string.
        assertEquals(settings.getString(R.string.textChangeBio), text(settings, R.id.text_view_bio));

        // Terms and privacy start view intents whose data is the page URI, while libraries and
        // about start app activities by component.
        assertEquals(Uri.parse("https://www.socialapp.example/terms/"), click(settings, R.id.button_terms).getData());
        assertEquals(Uri.parse("https://www.socialapp.example/privacy/"), click(settings, R.id.button_politica_pri).getData());
        assertEquals(OpenSourceActivity.class.getName(), click(settings, R.id.button_librerias).getComponent().getClassName());
        assertEquals(AbouUsActivity.class.getName(), click(settings, R.id.button_about).getComponent().getClassName());
        // Support opens ChatActivity with the support id and the name read from that account's
        // record.
        Intent chat = click(settings, R.id.button_support);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(SUPPORT_ID, chat.getStringExtra("recipientId"));
        assertEquals("Soporte", chat.getStringExtra("recipientName"));

        Intent editBio = click(settings, R.id.button_edit_bio_settigns);
        EditUserActivity editor = edit(editBio, "Me gusta bailar");
        assertEquals("Me gusta bailar", read("people/" + uid + "/bio"));
        assertTrue(editor.isFinishing());
        // The editor's result is delivered by hand, and the bio view is checked only afterwards,
        // so the view refreshes from the result handler.
        shadowOf(settings).receiveResult(editBio, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Me gusta bailar", text(settings, R.id.text_view_bio));

        // The editor opens with the stored bio; saving it unchanged saves nothing.
        editor = edit(click(settings, R.id.button_edit_bio_settigns), null);
        assertEquals("Me gusta bailar", text(editor, R.id.edit_text_user_details));
        assertEquals(settings.getString(R.string.textNothingToSave), ShadowToast.getTextOfLatestToast());
        // After a save with nothing to save, the editor stays open, unlike the successful save
        // above.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void usernameEditorFiltersInputRefusesTakenNamesAndSavesAFreeOne() {
        String uid = MainScreenTest.seedAna();
        prefs().edit().putString("username", "ana").commit();
        // A name taken by another account is stored under user_names/ by that account's id in
        // lowercase; the taken check below compares with it.
        FirebaseDatabase.getInstance().getReference("user_names").child("luis-uid").setValue("luis");
        settle();
        SettignsActivity settings = Robolectric.buildActivity(SettignsActivity.class).setup().get();
        Intent editName = click(settings, R.id.button_edit_user_name_settigns);
        EditUserActivity editor = Robolectric.buildActivity(EditUserActivity.class, editName).setup().get();
        EditText field = editor.findViewById(R.id.edit_text_user_details);
        assertEquals("ana", field.getText().toString());
        // The field filters input as it is set: the space in "Luis M" is dropped, and "luis-m"
        // leaves the field empty.
        field.setText("Luis M");
        assertEquals("LuisM", field.getText().toString());
        field.setText("luis-m");
        assertEquals("", field.getText().toString());

        // Unchanged, then taken (the check uses the normalised name).
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.textNothingToSave), ShadowToast.getTextOfLatestToast());
        // "Luis" normalises to "luis", which matches the stored entry, so a dialog shows, people/
        // keeps "ana", and the editor stays open.
        field.setText("Luis");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(editor.getString(R.string.textUsernameTaken), CityPickerTest.message(ShadowDialog.getLatestDialog()));
        assertEquals("ana", read("people/" + uid + "/username"));
        assertFalse(editor.isFinishing());

        // A free name is stored as typed in people/ and the preferences, lowercased under
        // user_names/, and announced with CAMBIAR_UNAME.
        field.setText("Ana.Ruiz");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        settle();
        assertEquals("Ana.Ruiz", read("people/" + uid + "/username"));
        assertEquals("ana.ruiz", read("user_names/" + uid));
        assertEquals("Ana.Ruiz", prefs().getString("username", null));
        assertEquals("CAMBIAR_UNAME", last(shadowOf(app()).getBroadcastIntents()).getAction());
        // func/username holds requests under generated keys, so the first value is taken and
        // checked for the new name and the uid.
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) read("func/username")).values().iterator().next();
        assertEquals("Ana.Ruiz", request.get("username"));
        assertEquals(uid, request.get("uid"));
        assertTrue(editor.isFinishing());
        // Delivering the editor's result is what updates the username view to "@Ana.Ruiz".
        shadowOf(settings).receiveResult(editName, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("@Ana.Ruiz", text(settings, R.id.text_view_username));
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }

    @Test
    public void pictureChangeAsksPermissionThenPicksCropsUploadsAndUpdates() throws Exception {
        String uid = MainScreenTest.seedAna();
        SettignsActivity settings = Robolectric.buildActivity(SettignsActivity.class).setup().get();
        settings.findViewById(R.id.image_view_profile_settings).performClick();
        settle();
        // Without read permission the click asks for it with code 0x66 instead of opening the
        // picker; the same code is passed back to onRequestPermissionsResult below.
        assertEquals(0x66, shadowOf(settings).getLastRequestedPermission().requestCode);
        // Pops any for-result start left from the first click, so the next pop returns the start
        // that follows the grant.
        shadowOf(settings).getNextStartedActivityForResult();

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app()).grantPermissions(perms);
        settings.onRequestPermissionsResult(0x66, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The chooser wraps the pick intent in EXTRA_INTENT, so the action is checked on the
        // wrapped intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A real 40x30 PNG is written so that the cropper gets a decodable image from the returned
        // file URI.
        File picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The cropper runs as its own activity on the crop intent, and its result code and intent
        // are handed back to settings.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settleAll();

        // After the upload the person has url_thumb and url_pic, url_thumb is copied to
        // people_query/, and a func/photo request holds the same thumb URL and the uid.
        Object thumb = read("people/" + uid + "/url_thumb");
        assertNotNull(thumb);
        assertNotNull(read("people/" + uid + "/url_pic"));
        assertEquals(thumb, read("people_query/" + uid + "/url_thumb"));
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) read("func/photo")).values().iterator().next();
        assertEquals(thumb, request.get("url"));
        assertEquals(uid, request.get("uid"));
        assertEquals(settings.getString(R.string.textProfilePicUpdate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutDeletesTokensSignsOutClosesAllAndCancelsReminders() {
        String uid = MainScreenTest.seedAna();
        FirebaseDatabase.getInstance().getReference().child("tokens").child(uid).setValue("tok");
        FirebaseDatabase.getInstance().getReference().child("people").child(uid).child("token").setValue("tok");
        // These preferences are set so that the welcome screen can later be shown to clear them.
        prefs().edit().putBoolean("is_first_use", false).putString("user_city", "mty").commit();
        settle();
        SettignsActivity settings = Robolectric.buildActivity(SettignsActivity.class).setup().get();
        Event event = new Event();
        event.setName("Fiesta");
        // The event is one day ahead (86400 seconds), and exactly one reminder job with the
        // notification tag is expected before log-out.
        event.setDate_in_secs(System.currentTimeMillis() / 1000 + 86400);
        new NotificationFactory().createNotification(settings, event, "ev1", "ana");
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).size());

        // Cancelling the confirmation keeps everything.
        settings.findViewById(R.id.button_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        settings.findViewById(R.id.button_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(read("tokens/" + uid));
        assertNull(read("people/" + uid + "/token"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("CLOSE_ALL", last(shadowOf(app()).getBroadcastIntents()).getAction());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).isEmpty());
        assertTrue(settings.isFinishing());
        Intent welcome = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("LOG_OUT", false));

        // The welcome screen started that way clears the stored preferences.
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        // Once the welcome screen has run with LOG_OUT, both the city and the user id are gone
        // from the preferences.
        assertNull(prefs().getString("user_city", null));
        assertNull(prefs().getString("user_id", null));
    }
}
