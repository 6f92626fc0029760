/*
 * Launches the app under Robolectric with the local API server running, opens one chosen screen,
 * waits for the server's replies, then prints every visible text on that screen by walking its
 * view tree. The screen comes from the "screen" system property; the default, Home, takes the
 * plain launcher path. The server is started before any activity exists and is stopped in the
 * finally block, so it shuts down even when building the screen throws.
 */
package com.quarato.topup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarato.topup.ui.auth.registration.RegStepTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import unnamed.R;

/**
 * The app's start here (see README): runs it under Robolectric against the stand-in API server
 * and prints the texts the screen shows, in screen order. Not part of the test run.
 * -Dscreen=RegStepTwo (with -Dcountry_iso, -Dcountry_name) opens registration step two instead of
 * the launcher; -Dscreen=Inbox opens the launcher's Inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Home");
        ApiServer server = Api.start();
        try {
            Activity activity;
            if (screen.equals("RegStepTwo")) {
                // RegStepTwo is built with an explicit intent so it gets the country extras, which
                // fall back to "BD" and "Bangladesh" when their properties are unset.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegStepTwo.class)
                        .putExtra("country_iso", System.getProperty("country_iso", "BD"))
                        .putExtra("country_name", System.getProperty("country_name", "Bangladesh"));
                activity = Robolectric.buildActivity(RegStepTwo.class, intent).setup().get();
            } else {
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                // Any other screen name, including the default Home, prints the launcher as built;
                // Inbox is reached by clicking its navigation item.
                if (screen.equals("Inbox")) {
                    activity.findViewById(R.id.navInbox).performClick();
                }
            }
            // A one-element array lets the lambda keep a count, since a captured local must be
            // effectively final.
            int[] rounds = {0};
            // The condition first returns true on its 61st evaluation.
            Api.await(() -> ++rounds[0] > 60); // about 1.5 s for the server's replies
            System.out.println("== " + screen);
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first with children in index order, so texts print in layout order; isShown is
     * false when the view or any ancestor is hidden, so returning here skips a hidden subtree.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so an unfilled field prints its placeholder; a
            // view with neither prints nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
