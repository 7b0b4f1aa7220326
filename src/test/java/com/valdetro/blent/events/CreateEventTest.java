/*
 * Exercises the event form, reached either from the main screen's create tab or from a feed item's
 * share dialog. Each test walks the form through flyer, text fields, place, date and fee before
 * publishing through the action-bar menu. The helpers open the form and answer it with a cropped
 * flyer, a place-picker result, and a date then time. publish returns the alert left showing, so
 * null means no alert. The assertions then read the nodes publishing writes: the event record, its
 * city index, the per-user feed and event links, and the func requests for new or edited events.
 */
package com.valdetro.blent.events;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;
import com.valdetro.blent.main.create.CreateEventActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CreateEventTest extends AppTest {

    /**
     * Opens the main screen on tab index 2 for the given user and taps its create button. It
     * checks that the started intent targets CreateEventActivity, then builds that activity from
     * the intent.
     */
    private static CreateEventActivity openFromCreateTab(String uid) {
        MainActivity main = Events.main(uid, 2);
        main.findViewById(R.id.button_create_event).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), intent.getComponent().getClassName());
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        settle();
        return create;
    }

    /** Flyer: storage permission, gallery pick, crop. */
    private static void pickFlyer(CreateEventActivity create) throws Exception {
        ShadowActivity shadow = shadowOf(create);
        create.findViewById(R.id.button_select_image_create).performClick();
        settle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(102, shadow.getNextStartedActivityForResult().requestCode);
        // Grants read access and delivers the permission result with code 102. The chooser that
        // then starts wraps an ACTION_PICK intent, and the picked PNG goes on to UCrop, whose
        // result is handed back unchanged.
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        create.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        settle();
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Events.png()));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Answers the place picker with the extras the form reads: the name Foro Sol at latitude 19.4
     * and longitude -99.1.
     */
    private static void pickPlace(CreateEventActivity create) {
        create.findViewById(R.id.button_donde_create).performClick();
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_NAME, "Foro Sol")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 19.4).putExtra(PlacePicker.EXTRA_LONGITUDE, -99.1));
    }

    /** Date, then the time dialog that follows it: 4 April 2030, 19:05. */
    private static void pickDate(CreateEventActivity create) {
        // Months are zero-based, so (2030, 3, 4) is 4 April 2030. Confirming the date opens a time
        // dialog, which is answered with 19:05.
        create.findViewById(R.id.button_cuando_create).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 3, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps publish; returns the alert it shows, if any. */
    private static String publish(CreateEventActivity create) throws Exception {
        // Publishing is a menu action rather than a button, so it is clicked through the
        // activity's shadow.
        shadowOf(create).clickMenuItem(R.id.action_create);
        settleAll();
        return Events.alert();
    }

    @Test
    public void createTabPublishesEventWithFlyerPlaceDateAndFee() throws Exception {
        // The user id returned by signUp becomes the event's author_uid.
        String uid = signUp("ana@example.com", "secret1");
        CreateEventActivity create = openFromCreateTab(uid);
        pickFlyer(create);
        type(create, R.id.edit_text_title_event_create, "Fiesta");
        type(create, R.id.edit_text_content_event_create, "Gran fiesta");
        type(create, R.id.edit_text_contact_event_create, "555");
        // As the stored hashtag_string below shows, the raw Rock##Pop #Ska comes out lower-cased
        // as #rock #pop  #ska, with two spaces before #ska.
        type(create, R.id.edit_text_hashtags_event_create, "Rock##Pop #Ska");
        pickPlace(create);
        pickDate(create);
        // The button shows 12-hour time followed by day-month-year without padding: 07:05 PM
        // 4-4-2030.
        assertEquals("07:05 PM 4-4-2030", text(create, R.id.button_cuando_create));
        // The fee is typed into a dialog. 150.5 shows on the button as $ 150.5 and is stored as
        // the number 150.5 with freeEvent false.
        create.findViewById(R.id.button_precio_create).performClick();
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) fee.findViewById(R.id.editTextDialogUserInput)).setText("150.5");
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("$ 150.5", text(create, R.id.button_precio_create));

        // A null alert and a finishing activity mean the publish succeeded; the single key under
        // events is the new event.
        assertNull(publish(create));
        assertTrue(create.isFinishing());
        Map<?, ?> events = (Map<?, ?>) read("events");
        String key = (String) events.keySet().iterator().next();
        Map<?, ?> event = (Map<?, ?>) events.get(key);
        // date_in_secs is the local start time in whole seconds since the epoch, built with the
        // same zero-based April month.
        long secs = new GregorianCalendar(2030, 3, 4, 19, 5).getTimeInMillis() / 1000;
        // The ten fields are joined with | so that one comparison shows every value at once.
        String fields = "";
        for (String field : new String[]{"name", "description", "contact", "hashtag_string", "location", "latitud", "fee", "freeEvent", "author_uid", "date_in_secs"}) {
            fields += event.get(field) + "|";
        }
        assertEquals("Fiesta|Gran fiesta|555|#rock #pop  #ska|Foro Sol|19.4|150.5|false|" + uid + "|" + secs + "|", fields);
        // Both flyer URLs point at non-empty files: the cropped picture and its thumbnail.
        assertTrue(new File(Uri.parse((String) event.get("pic_url")).getPath()).length() > 0);
        assertTrue(new File(Uri.parse((String) event.get("pic_url_thumb")).getPath()).length() > 0);
        // The city index stores the negated start second. The profile feed and the user's own
        // event list each get a true flag, and func/new_event records the author, while no edit
        // notification is queued for a new event.
        assertEquals(-secs, read("events_by_city/cdmx/" + key + "/date_in_secs_neg"));
        assertEquals(true, read("profile_feed/" + uid + "/" + key));
        assertEquals(true, read("my_events/" + uid + "/" + key));
        assertEquals(uid, read("func/new_event/" + key + "/uid"));
        assertNull(read("func/notify_edit_event"));
    }

    @Test
    public void checksRunInOrderAndFreeSwitchReplacesFee() throws Exception {
        // Each publish stops at the first missing input, in the order flyer, title, description,
        // tags, place, date. Title and description fail with field errors and no alert, so publish
        // returns null for those two.
        CreateEventActivity create = openFromCreateTab(signUp("ana@example.com", "secret1"));
        assertEquals(create.getString(R.string.textAddFlyer), publish(create));
        pickFlyer(create);
        assertNull(publish(create));
        assertNotNull(((EditText) create.findViewById(R.id.edit_text_title_event_create)).getError());
        type(create, R.id.edit_text_title_event_create, "Fiesta");
        assertNull(publish(create));
        assertNull(((EditText) create.findViewById(R.id.edit_text_title_event_create)).getError());
        assertNotNull(((EditText) create.findViewById(R.id.edit_text_content_event_create)).getError());
        type(create, R.id.edit_text_content_event_create, "Gran fiesta");
        assertEquals(create.getString(R.string.textAddTags), publish(create));
        type(create, R.id.edit_text_hashtags_event_create, "#rock");
        assertEquals(create.getString(R.string.textAddAPlace), publish(create));
        pickPlace(create);
        assertEquals(create.getString(R.string.textSetDate), publish(create));
        pickDate(create);
        // Even with every input filled, no event exists yet, because the form has not been
        // published since the date was set.
        assertNull(read("events"));

        // The free switch disables the fee button and shows FREE; the event then stores freeEvent
        // true.
        create.findViewById(R.id.switch_gratis_create).performClick();
        assertFalse(create.findViewById(R.id.button_precio_create).isEnabled());
        assertEquals("FREE", text(create, R.id.button_precio_create));
        publish(create);
        Map<?, ?> event = (Map<?, ?>) ((Map<?, ?>) read("events")).values().iterator().next();
        assertEquals(true, event.get("freeEvent"));
        assertEquals("#rock", event.get("hashtag_string"));
    }

    @Test
    public void aFeeThatIsNoNumberIsIgnoredAndAFailedFlyerUploadFreesTheForm() throws Exception {
        CreateEventActivity create = openFromCreateTab(signUp("ana@example.com", "secret1"));
        pickFlyer(create);
        type(create, R.id.edit_text_title_event_create, "Fiesta");
        type(create, R.id.edit_text_content_event_create, "Gran fiesta");
        type(create, R.id.edit_text_hashtags_event_create, "#rock");
        pickPlace(create);
        pickDate(create);
        // Keeps the fee label from before the dialog, to show that a lone dot leaves it unchanged.
        String fee = text(create, R.id.button_precio_create);
        create.findViewById(R.id.button_precio_create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(fee, text(create, R.id.button_precio_create));

        for (File file : create.getCacheDir().listFiles()) {
            file.delete();   // the cropped flyer is gone, so its upload fails
        }
        // The failed upload shows the generic error, clears FLAG_NOT_TOUCHABLE so the window takes
        // touches again, and writes no event.
        assertEquals(create.getString(R.string.errorHoustonWeHaveAProblem), publish(create));
        assertEquals(0, create.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertNull(read("events"));
    }

    @Test
    public void editFromFeedShareDialogLoadsEventAndNotifiesLikers() throws Exception {
        String uid = signUp("ana@example.com", "secret1");
        // Three days of 86400 seconds after now, so the start lies in the future.
        long secs = System.currentTimeMillis() / 1000 + 86400 * 3;
        Map<String, Object> liked = new HashMap<>(), tokens = new HashMap<>();
        // Tokens for the author and for one other liker. The request asserted below carries only
        // uidB's token, leaving out the editor's own.
        tokens.put(uid, "tokA");
        tokens.put("uidB", "tokB");
        liked.put("tokens", tokens);
        liked.put("total_like_count", 1);
        liked.put("freeEvent", true);
        Events.seedEvent("ev1", uid, secs, liked);
        MainActivity main = Events.main(uid, 0);

        ((RecyclerView) main.findViewById(R.id.feed_event_list)).getChildAt(0).findViewById(R.id.button_share_event_item).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("ev1", intent.getStringExtra(CreateEventActivity.EDIT_EVENT_KEY));
        CreateEventActivity edit = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        settle();
        // The form is filled from the stored event, with the free flag shown as FREE.
        assertEquals("Fiesta", text(edit, R.id.edit_text_title_event_create));
        assertEquals("#rock", text(edit, R.id.edit_text_hashtags_event_create));
        assertEquals("Foro Sol", text(edit, R.id.button_donde_create));
        assertEquals("FREE", text(edit, R.id.button_precio_create));

        type(edit, R.id.edit_text_title_event_create, "Fiesta 2");
        // Only the title changed. The stored flyer URL, free flag and start second stay as they
        // were, and a notify_edit_event request carries the new name, while no new_event request
        // is written.
        assertNull(publish(edit));
        assertTrue(edit.isFinishing());
        Map<?, ?> stored = (Map<?, ?>) read("events/ev1");
        assertEquals("Fiesta 2", stored.get("name"));
        assertEquals("file:///flyer.jpg", stored.get("pic_url"));
        assertEquals(true, stored.get("freeEvent"));
        assertEquals(secs, stored.get("date_in_secs"));
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) read("func/notify_edit_event")).values().iterator().next();
        assertEquals("Fiesta 2", request.get("eventName"));
        assertEquals(Collections.singletonMap("uidB", "tokB"), request.get("tokens"));
        assertNull(read("func/new_event"));
    }
}
