/*
 * Tests InboxFragment reached through MainActivity's Inbox button: rows filled from ApiServer's
 * notifications, how onSuccess treats incomplete entries and replies, and the toast on a failed
 * fetch.
 */
package com.quarato.topup.ui.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarato.topup.Api;
import com.quarato.topup.MainActivity;
import com.quarato.topup.ui.home.model.NotificationModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Api.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * getChildAt uses the laid-out child position, which equals the adapter position only while
     * every row fits on screen unscrolled.
     */
    private String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsTheAccountsNotifications() throws Exception {
        activity.findViewById(R.id.navInbox).performClick();
        // Idles the looper to commit the tab switch before looking up the list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.notificationRecycle);
        // Rows appear only after the HTTP reply is bound, so the test waits for all three.
        Api.await(() -> list.getChildCount() == 3);
        assertEquals(3, list.getChildCount());
        assertEquals("Money received", row(list, 0, R.id.tvTitle));
        assertEquals("USD 200.00 was added to your wallet.", row(list, 0, R.id.tvBody));
        assertEquals("2026-12-15 18:40", row(list, 0, R.id.tvTime));
        assertEquals("Eid bonus", row(list, 1, R.id.tvTitle));
        assertEquals("Recharge done", row(list, 2, R.id.tvTitle));

        InboxFragment inbox = (InboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Called directly: entries lacking fields are expected to get a null imageUrl, whether the
        // key is absent or JSON null, and type "PROMOTION" by default.
        inbox.onSuccess(new JSONObject("{\"success\": true, \"data\": [{\"title\": \"A\"}, {\"title\": \"B\", \"image_url\": null}]}"));
        // A success reply without data must leave the two models in place.
        inbox.onSuccess(new JSONObject("{\"success\": true}"));
        // The model list is private, so it is read by field name through reflection.
        List<NotificationModel> models = ReflectionHelpers.getField(inbox, "list");
        assertEquals(2, models.size());
        assertNull(ReflectionHelpers.getField(models.get(0), "imageUrl"));
        assertEquals("PROMOTION", ReflectionHelpers.getField(models.get(0), "type"));
        assertNull(ReflectionHelpers.getField(models.get(1), "imageUrl"));
    }

    @Test
    public void failedFetchShowsToast() throws Exception {
        // With no server the fetch gets no HTTP reply, and the toast below is expected.
        server.stop();
        activity.findViewById(R.id.navInbox).performClick();
        Api.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("নোটিফিকেশন লোড করা যা\u09dfনি", ShadowToast.getTextOfLatestToast());
    }
}
