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
import java.util.Map;

/** Shared helpers of the events tests. */
final class Events {

    /** Stores the signed-in user's record and preferences as log-in does, starts MainActivity and selects a tab. */
    static MainActivity main(String uid, int tab) {
        Map<String, Object> user = new java.util.HashMap<>();
        user.put("fullname", "Ana Ruiz");
        user.put("username", "ana");
        user.put("gender", "female");
        user.put("rol", "normal");
        FirebaseDatabase.getInstance().getReference("people").child(uid).setValue(user);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", uid).putString("user_city", "cdmx").putString("username", "ana")
                .putString("user_full_name", "Ana Ruiz").putBoolean("FIRST_USE", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.settle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        AppTest.settle();
        return main;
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

    static Map<?, ?> dump() {
        return (Map<?, ?>) read("");
    }
}
