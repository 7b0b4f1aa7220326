package com.valdetro.blent.events;

import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.R;
import com.valdetro.blent.main.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Shared helpers of the events tests. */
final class Events {

    /** Stores the signed-in user's record and preferences as log-in does (a returning user with a city). */
    static void signedIn(String uid) {
        Map<String, Object> user = new HashMap<>();
        user.put("fullname", "Ana Ruiz");
        user.put("username", "ana");
        user.put("gender", "female");
        user.put("rol", "normal");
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

    static void settleLaidOut(android.app.Activity activity) {
        AppTest.settle();
        android.view.View decor = activity.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        AppTest.settle();
    }

    /** An event record as the create screen writes it. */
    static Map<String, Object> event(String author, String name, long secs) {
        Map<String, Object> event = new HashMap<>();
        event.put("author_uid", author);
        event.put("author_name", "ana");
        event.put("name", name);
        event.put("name_lowercase", name.toLowerCase());
        event.put("description", "Gran fiesta");
        event.put("contact", "555");
        event.put("hashtag_string", "#rock");
        event.put("location", "Foro Sol");
        event.put("place_name_lowercase", "foro sol");
        event.put("latitud", 19.4);
        event.put("longitud", -99.1);
        event.put("fee", 0);
        event.put("freeEvent", false);
        event.put("pic_url", "file:///flyer.jpg");
        event.put("date", new SimpleDateFormat("hh:mm a d-M-yyyy", Locale.US).format(new Date(secs * 1000)));
        event.put("date_in_secs", secs);
        event.put("date_in_secs_neg", -secs);
        return event;
    }

    /** Writes the event under events/ and the city index, as the create screen does. */
    static void seedEvent(String key, Map<String, Object> event) {
        Map<String, Object> update = new HashMap<>();
        update.put("events/" + key, event);
        update.put("events_by_city/cdmx/" + key + "/date_in_secs", event.get("date_in_secs"));
        update.put("events_by_city/cdmx/" + key + "/date_in_secs_neg", event.get("date_in_secs_neg"));
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        AppTest.settle();
    }

    /** A small PNG in a temp folder, as a picked gallery image. */
    static Uri png() throws Exception {
        File file = Files.createTempDirectory("pick").resolve("pick.png").toFile();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366ff);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The value at a database path, read through the database API. */
    static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppTest.settle();
        return value[0];
    }
}
