package com.valdetro.blent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evernote.android.job.JobApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests. Robolectric keeps static state from one test to the next, where a real app
 * process would start without it: the in-process database, the signed-in accounts, the instance id
 * and the job manager with its platform proxies are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void dropProcessState() throws Exception {
        setStatic("com.google.firebase.database.Repo", "root", null);
        ((List<?>) getStatic("com.google.firebase.database.Repo", "regs")).clear();
        setStatic("com.google.firebase.auth.FirebaseAuth", "instance", null);
        setStatic("com.google.firebase.iid.FirebaseInstanceId", "instance", null);
        setStatic("com.evernote.android.job.JobManager", "instance", null);
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
    }

    /** Runs the main looper until it and the background work it waits on stay quiet. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 10; i++) {
            main.idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * settle(), then waits until the AsyncTask queue has run what was queued, twice (a task may
     * queue another), and settles again.
     */
    public static void settleAll() throws Exception {
        settle();
        for (int i = 0; i < 2; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
        }
        settle();
    }

    /** Creates an account, which signs it in, and returns its uid. */
    public static String signUp(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<?> task = auth.createUserWithEmailAndPassword(email, password);
        settle();
        if (!task.isSuccessful()) {
            throw new AssertionError(task.getException());
        }
        return auth.getCurrentUser().getUid();
    }

    /** Reads the value stored at the path, as a listener would get it. */
    public static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return value[0];
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class name of the next activity the given one started, or null. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Field field(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
