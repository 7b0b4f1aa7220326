package com.valdetro.blent.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared helpers of the events tests. */
final class Events {

    /** The signed-in user's record and preferences as log-in leaves them (a returning user with a city). */
    static void signedIn(String uid) {
        Map<String, Object> user = new HashMap<>();
        user.put("fullname", "Ana Ruiz");
        user.put("username", "ana");
        user.put("gender", "female");
        FirebaseDatabase.getInstance().getReference("people").child(uid).setValue(user);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", uid).putString("user_city", "cdmx").putString("username", "ana")
                .putString("user_full_name", "Ana Ruiz").putString("user_gender", "female")
                .putBoolean("FIRST_USE", false).commit();
    }

    /** Starts MainActivity as the app does for a signed-in user and selects a tab. */
    static MainActivity main(String uid, int tab) {
        signedIn(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settleLaidOut(main);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        settleLaidOut(main);
        return main;
    }

    /** Starts a screen from the intent StartActivityUtil builds, as the app's lists do. */
    static <T extends Activity> T open(Class<T> type, Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settleLaidOut(activity);
        return activity;
    }

    /** Settles and lays the screen out on a tall window, so list rows are bound. */
    static void settleLaidOut(Activity activity) {
        AppTest.settle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        AppTest.settle();
    }

    static int icon(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    /** The message of the alert on screen (dismissed), or null when none shows. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The list row whose text view `id` shows `text`. */
    static View row(android.view.ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** An event written as the create screen writes it: under events/ and the city index. */
    static void seedEvent(String key, String author, long secs, Map<String, Object> more) {
        Map<String, Object> event = new HashMap<>();
        event.put("author_uid", author);
        event.put("name", "Fiesta");
        event.put("description", "Gran fiesta");
        event.put("hashtag_string", "#rock");
        event.put("location", "Foro Sol");
        event.put("latitud", 19.4);
        event.put("longitud", -99.1);
        event.put("fee", 0);
        event.put("pic_url", "file:///flyer.jpg");
        event.put("date", new SimpleDateFormat("hh:mm a d-M-yyyy", Locale.US).format(new Date(secs * 1000)));
        event.put("date_in_secs", secs);
        event.put("date_in_secs_neg", -secs);
        event.putAll(more);
        Map<String, Object> update = new HashMap<>();
        update.put("events/" + key, event);
        update.put("events_by_city/cdmx/" + key + "/date_in_secs", secs);
        update.put("events_by_city/cdmx/" + key + "/date_in_secs_neg", -secs);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        AppTest.settle();
    }

    /** A small PNG in a temp folder, as a picked gallery image. */
    static Uri png() throws Exception {
        File file = Files.createTempDirectory("pick").resolve("pick.png").toFile();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

}
