/*
 * Checks the launch routing: the splash leads to WelcomeActivity when nobody is signed in and to
 * MainActivity after signUp, and the two welcome buttons start sign-up and log-in.
 */
package com.valdetro.blent;

import android.app.Activity;
import android.os.Looper;

import com.valdetro.blent.main.logIn.LogInActivity;
import com.valdetro.blent.main.signUp.a.SignUpA;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.valdetro.blent.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartJobsTest extends AppTest {

    @Test
    public void splashOpensWelcomeWhoseButtonsOpenSignUpAndLogIn() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main looper three seconds, so the splash's delayed navigation has
        // run before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash));

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_create_account).performClick();
        assertEquals(SignUpA.class.getName(), nextStarted(welcome));
        // nextStarted removes the intent it returns, so this assertion sees only the second
        // click's start.
        welcome.findViewById(R.id.button_existing_account).performClick();
        assertEquals(LogInActivity.class.getName(), nextStarted(welcome));
    }

    @Test
    public void splashOpensMainWhenSignedIn() {
        // signUp leaves the account signed in; AppTest drops the auth instance afterwards, so the
        // other test starts signed out.
        signUp("ana@example.com", "secret1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(com.valdetro.blent.main.base.MainActivity.class.getName(), nextStarted(splash));
    }
}
