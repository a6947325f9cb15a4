package com.fensazo;

import android.net.Uri;
import android.os.Looper;

import com.fensazo.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in, with a fresh store, on the port the app's setting names.
 */
public abstract class BackendTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain_name_new_v4)).getPort());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Runs the main looper until done holds, as the app's background calls finish.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
