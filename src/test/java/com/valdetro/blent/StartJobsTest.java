package com.valdetro.blent;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valdetro.blent.main.logIn.LogInActivity;
import com.valdetro.blent.main.signUp.a.SignUpA;
import com.valdetro.blent.main.welcome.WelcomeActivity;
import com.valdetro.blent.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void splashOpensWelcomeWhoseButtonsOpenSignUpAndLogIn() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.button_create_account).performClick();
        assertEquals(SignUpA.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.button_existing_account).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
