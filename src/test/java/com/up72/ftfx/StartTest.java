/*
 * Covers the app's start. On a first run the welcome screen waits for a tap before starting
 * splash, and splash opens login on its first tab after two seconds and finishes. Once FIRST_LOGIN
 * is set, welcome moves straight to splash and finishes.
 */
package com.up72.ftfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.up72.ftfx.activity.LoginActivity;
import com.up72.ftfx.activity.SplashActivity;
import com.up72.ftfx.activity.WelcomeActvity;
import com.up72.library.utils.PrefsUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app's start, from the launcher activity to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstRunWaitsForATapThenSplashOpensLoginAfterTwoSeconds() {
        WelcomeActvity welcome = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
        // Nothing starts until the welcome image is tapped.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        welcome.findViewById(R.id.iv_welcome).performClick();
        Intent toSplash = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Idling 1900 ms shows splash has not started login yet; another 100 ms, 2000 ms in all,
        // reaches its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Login opens on fragment 0, the login form, with fragment 1, the register form, hidden.
        assertTrue(fragment(login, 0).isVisible());
        assertFalse(fragment(login, 1).isVisible());
    }

    @Test
    public void afterALoginWelcomeGoesStraightToSplash() {
        // FIRST_LOGIN is the flag a successful login writes, so setting it here reproduces the
        // state after a login.
        PrefsUtil.write(app, "FIRST_LOGIN", true);
        WelcomeActvity welcome = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
        // The start happens during setup with no tap, and welcome finishes itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
