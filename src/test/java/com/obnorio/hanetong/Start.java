package com.obnorio.hanetong;

import android.app.Activity;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.activity.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app in its host. Starts the backend stand-in and points the app's
 * HTTP at it (the proxy setting), launches AppStartActivity, lets its delayed task run, follows
 * the screens it opens and, for each, prints its texts and saves its picture under target/screens/.
 * On the guide it taps the button that enters the app, and on the main screen the Mine tab, as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Screens.show(splash, "1-start");
        Screens.idle(1000);
        Activity next = Screens.follow(splash);
        Screens.show(next, "2-" + next.getClass().getSimpleName());
        if (next.getClass().getSimpleName().equals("GuideActivity")) {
            next.findViewById(R.id.guide_enter).performClick();
            next = Screens.follow(next);
        }
        final TextView people = (TextView) next.findViewById(R.id.person_count);
        Screens.waitFor(() -> people.length() > 0);
        Screens.show(next, "3-" + next.getClass().getSimpleName());
        next.findViewById(R.id.main_tab_mine).performClick();
        Screens.idle(100);
        Screens.show(next, "4-" + next.getClass().getSimpleName() + "-Mine");
        backend.stop();
    }
}
