/*
 * Exercises registration step two with the main looper paused. Each test opens the screen with
 * country extras and types into the number and email fields. It then steps the clock to pin when
 * local format checks and server availability checks run, what error text appears, when Next
 * becomes enabled, and what intent leads to RegStepThree.
 */
package com.quarato.topup.ui.auth.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aynal.UniversalButton;
import com.quarato.topup.Api;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.ApiServer;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class RegStepTwoTest {

    private ApiServer server;
    private RegStepTwo activity;
    private EditText etNumber, etEmail;
    private TextView errorTv, emailErrorTv;
    private UniversalButton nextBtn;

    @Before
    public void open() throws Exception {
        // The server is up before the activity is built, so any request the screen sends is
        // answered.
        server = Api.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegStepTwo.class)
                .putExtra("country_iso", "BD").putExtra("country_name", "Bangladesh");
        activity = Robolectric.buildActivity(RegStepTwo.class, intent).setup().get();
        etNumber = activity.findViewById(R.id.etNumber);
        etEmail = activity.findViewById(R.id.etEmail);
        errorTv = activity.findViewById(R.id.errorTv);
        emailErrorTv = activity.findViewById(R.id.emailErrorTv);
        nextBtn = activity.findViewById(R.id.nextBtn);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Advances the paused looper's clock by exactly ms, running only the delayed work due within
     * that span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countryLabelPickerAndBack() {
        assertEquals("Selected country: Bangladesh", ((TextView) activity.findViewById(R.id.tvSelectedCountry)).getText().toString());
        // The picker is expected to show the ISO code from the extras together with its dialing
        // code.
        assertEquals("BD +880", ((TextView) activity.findViewById(R.id.ccp)).getText().toString());
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numberCheckShowsFormatErrorOrServerMessageAfterTyping() throws Exception {
        etNumber.setText("12345");
        // At 999 ms after the last edit nothing shows and at 1000 ms it does, so the check waits
        // exactly one second; "12345" fails the format check without reaching the server.
        idleFor(999);
        assertEquals(View.GONE, errorTv.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, errorTv.getVisibility());
        assertEquals("সঠিক ফোন নাম্বার লিখুন", errorTv.getText().toString());

        // Emptying the field hides the error and cancels the pending check.
        etNumber.setText("12345");
        // Clearing the field inside that second must leave nothing pending: a full second later
        // the error is still hidden.
        etNumber.setText("");
        idleFor(1000);
        assertEquals(View.GONE, errorTv.getVisibility());

        etNumber.setText("01711111111");
        idleFor(1000);
        // A well-formed number goes to ApiServer, which reports this one as taken; the reply comes
        // over a real socket, so idling the looper alone is not enough.
        Api.await(() -> errorTv.getVisibility() == View.VISIBLE);
        assertEquals("এই নাম্বারটি ইতিমধ্যে নিবন্ধিত", errorTv.getText().toString());
        assertFalse(nextBtn.isEnabled());
    }

    @Test
    public void emailCheckShowsFormatErrorOrServerMessageAfterTyping() throws Exception {
        etEmail.setText("someone@");
        idleFor(1000);
        assertEquals("সঠিক ইমেইল এড্রেস লিখুন", emailErrorTv.getText().toString());
        assertEquals(View.VISIBLE, emailErrorTv.getVisibility());

        etEmail.setText("Taken@example.com");
        // A new edit hides the previous format error at once, before the one-second delay runs.
        assertEquals(View.GONE, emailErrorTv.getVisibility());
        idleFor(1000);
        Api.await(() -> emailErrorTv.getVisibility() == View.VISIBLE);
        assertEquals("এই ইমেইলটি ইতিমধ্যে নিবন্ধিত", emailErrorTv.getText().toString());
    }

    @Test
    public void nextOpensStepThreeOnceBothAreFree() throws Exception {
        // Both fields change at the same clock time, so one second covers both checks.
        etNumber.setText("01712345678");
        etEmail.setText("new@example.com");
        idleFor(1000);
        Api.await(nextBtn::isEnabled);
        assertEquals(View.GONE, errorTv.getVisibility());
        assertEquals(View.GONE, emailErrorTv.getVisibility());

        // Any edit disables Next at once, until the check comes back.
        etNumber.setText("01712345678");
        assertFalse(nextBtn.isEnabled());
        idleFor(1000);
        Api.await(nextBtn::isEnabled);

        nextBtn.performClick();
        // After Next is tapped nothing starts for 1999 ms, and step three starts at 2000 ms.
        idleFor(1999);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        idleFor(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegStepThree.class.getName(), next.getComponent().getClassName());
        // Here the full number is +880 followed by the number without its leading 0, so
        // "01712345678" becomes "+8801712345678".
        assertEquals("+8801712345678", next.getStringExtra("full_number"));
        assertEquals("01712345678", next.getStringExtra("number"));
        assertEquals("new@example.com", next.getStringExtra("email"));
        // The country extras the screen received are expected to be passed on unchanged.
        assertEquals("BD", next.getStringExtra("country_iso"));
        assertEquals("Bangladesh", next.getStringExtra("country_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorsShowNothingAndKeepNextDisabled() throws Exception {
        // With nothing listening there is no HTTP reply, and one log line per check, for number
        // and email, is expected under tag "@@@".
        server.stop();
        etNumber.setText("01712345678");
        etEmail.setText("new@example.com");
        idleFor(1000);
        Api.await(() -> ShadowLog.getLogsForTag("@@@").size() == 2);
        assertEquals("Error: Unknown error", ShadowLog.getLogsForTag("@@@").get(0).msg);

        // A plain JDK HttpServer takes the freed port and answers every path with 500 and a JSON
        // body; the expected log text carries that body's message field.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", Api.port()), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"message\": \"Server down\"}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Only the number is edited, so one more check gives a third log line.
        etNumber.setText("01712345678");
        idleFor(1000);
        Api.await(() -> ShadowLog.getLogsForTag("@@@").size() == 3);
        // stop(0) releases the port at once, so ApiServer can bind it again below.
        failing.stop(0);
        assertEquals("Error: Server down", ShadowLog.getLogsForTag("@@@").get(2).msg);
        // Server failures are only logged: neither error label appears and Next stays disabled.
        assertEquals(View.GONE, errorTv.getVisibility());
        assertEquals(View.GONE, emailErrorTv.getVisibility());
        assertFalse(nextBtn.isEnabled());

        // The screen keeps working once the server is back.
        server = Api.start();
        etNumber.setText("01712345678");
        etEmail.setText("new@example.com");
        idleFor(1000);
        Api.await(nextBtn::isEnabled);
        assertTrue(nextBtn.isEnabled());
    }
}
