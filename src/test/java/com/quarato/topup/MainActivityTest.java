/*
 * Checks the launcher end to end against ApiServer: the first screen is Home filled from the
 * server, and the Inbox button swaps the container's fragment.
 */
package com.quarato.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.quarato.topup.ui.home.fragments.HomeFragment;
import com.quarato.topup.ui.home.fragments.InboxFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Api.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherShowsHomeFilledFromServerAndSwitchesToInbox() throws Exception {
        // setup() runs create, start and resume, so onCreate has already committed Home.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tvName);
        // The name arrives through a real HTTP round trip, so the test waits for the text view to
        // be non-empty before asserting.
        Api.await(() -> name.getText().length() > 0);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals("Md Rahim Uddin", name.getText().toString());

        activity.findViewById(R.id.navInbox).performClick();
        // The replace transaction is committed asynchronously on the main looper, so the looper
        // must be idled before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);
    }
}
