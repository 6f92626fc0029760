/*
 * Shared by the Robolectric tests: binds ApiServer to the port in server_url so the app's real
 * requests reach it, and pumps the paused main looper so replies get delivered.
 */
package com.quarato.topup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import unnamed.R;

/** Starts the stand-in API server at the port of the app's server_url setting, and waits for replies. */
public final class Api {

    public static int port() {
        // server_url must name an explicit port, since URI.getPort returns -1 when it has none.
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    public static ApiServer start() throws Exception {
        return new ApiServer(port());
    }

    /** Runs the main looper, where Volley delivers replies, until done holds or about 5 s pass. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of 25 ms and returns without failing on timeout, leaving the
        // caller's assertions to report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
