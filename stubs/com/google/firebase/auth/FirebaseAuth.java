// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): email/password
// accounts held in memory for this process; results arrive later on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                if (users.containsKey(email)) {
                    // This is a plain Exception, whereas Firebase Authentication fails the task
                    // with its own subclasses, such as FirebaseAuthUserCollisionException in this
                    // case.
                    throw new Exception("The email address is already in use by another account.");
                }
                // Email format and password length are not checked here, unlike Firebase
                // Authentication, which rejects passwords shorter than six characters.
                FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                users.put(email, user);
                passwords.put(email, password);
                return signIn(user);
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                checkUser(email);
                if (!passwords.get(email).equals(password)) {
                    throw new Exception("The password is invalid or the user does not have a password.");
                }
                return signIn(users.get(email));
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return later(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                checkUser(email);
                // No email is sent; only the account's existence is checked.
                return null;
            }
        });
    }

    private void checkUser(String email) throws Exception {
        if (!users.containsKey(email)) {
            throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
    }

    private AuthResult signIn(final FirebaseUser user) {
        currentUser = user;
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    // Runs the work on the main looper after the caller returns and completes the task with its
    // result or its exception.
    private static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
