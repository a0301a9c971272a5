/*
 * Robolectric tests of the app's start-up routing. Each test starts a fresh Backend before it runs
 * and stops it afterwards. launch() builds the splash, lets it finish, and returns the screen it
 * started. The first launch leads to the guide and then to the main screen, and a later launch
 * goes straight to main. Writing a different "isUpdata" value into the "isFirstUse" preferences
 * brings the guide back.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.main.MainActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend starts before any activity is built, so the screens' network calls have
        // something to reach.
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        // Running in @After frees the backend even when an assertion in the test has failed.
        backend.stop();
    }

    /** Starts the app as the launcher does; the system destroys the splash once it has finished. */
    private Activity launch() {
        ActivityController<AppStartActivity> splash = Robolectric.buildActivity(AppStartActivity.class).setup();
        // Idles so the splash's pending work can run before the test checks that it is finishing.
        Screens.idle(1000);
        assertTrue(splash.get().isFinishing());
        Activity next = Screens.follow(splash.get());
        // Ending the splash's lifecycle by hand does what the system does, so a second launch in
        // the same test starts from a new splash.
        splash.pause().stop().destroy();
        return next;
    }

    @Test
    public void firstUseShowsTheGuideThenTheMainScreen_laterStartsGoStraightToMain() {
        Activity guide = launch();
        assertEquals(GuideActivity.class, guide.getClass());
        guide.findViewById(R.id.guide_enter).performClick();
        assertEquals(MainActivity.class, Screens.follow(guide).getClass());

        // This second launch reads the preferences the first run wrote, so it skips the guide.
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void aNewVersionShowsTheGuideAgain() {
        launch();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", Activity.MODE_PRIVATE);
        // commit() writes synchronously, so the launch right after it reads the replaced version
        // marker.
        prefs.edit().putString("isUpdata", "0.9").commit();
        assertEquals(GuideActivity.class, launch().getClass());
    }
}
