/*
 * Checks where StartActivity leads on launch. With no saved token it must open LoginActivity,
 * whose id, password, login and agree views must exist, and then close itself. With a token saved
 * through ModelUserInfo it must open MainActivity and never LoginActivity.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.StartActivity;
import com.qw1000.popular.base.PopularApplication;
import com.qw1000.popular.model.ModelUserInfo;

import org.junit.Test;

public class StartTest extends Harness {

    /** The launcher, as the README starts it: with no stored token the splash leads to LoginActivity. */
    @Test
    public void startFromLauncher() {
        assertTrue(app() instanceof PopularApplication);
        StartActivity start = open(StartActivity.class);
        Intent next = waitStarted(LoginActivity.class);
        waitFor("splash to close", start::isFinishing);
        Activity screen = follow(next);
        System.out.println("reached: " + screen.getClass().getSimpleName());
        assertNotNull(screen.findViewById(R.id.id));
        assertNotNull(screen.findViewById(R.id.password));
        assertNotNull(screen.findViewById(R.id.login));
        assertNotNull(screen.findViewById(R.id.agree));
    }

    @Test
    public void storedTokenLeadsToMain() {
        ModelUserInfo user = new ModelUserInfo();
        // Saving a token, here the text "stored", is the only difference from startFromLauncher.
        user.token = "stored";
        user.save(app());
        open(StartActivity.class);
        waitStarted(MainActivity.class);
        // Checks that LoginActivity was never started on the way to MainActivity, not just that
        // MainActivity came last.
        assertEquals(false, wasStarted(LoginActivity.class));
    }
}
