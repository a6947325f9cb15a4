package com.fensazo.src;

import android.app.Dialog;
import android.os.Looper;

import com.fensazo.library.GBDataProvider;
import com.fensazo.weservice.WebCallListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static com.fensazo.BackendTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the chat tests share: another user's message, and letting the screens draw.
 */
final class ChatSupport {

    private ChatSupport() {
    }

    /**
     * Sends a message from one user to another about an ad, as that user's app does.
     */
    static void send(String from, String adid, String to, String text) {
        final int[] status = {0};
        new GBDataProvider(RuntimeEnvironment.getApplication()).sendMessage(from, adid, to, text, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {
            }

            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object response) {
                status[0] = statusCode;
            }
        });
        waitFor(() -> status[0] != 0);
        assertEquals(200, status[0]);
    }

    /**
     * Lets the screens draw their next frames.
     */
    static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits, drawing, until the loading dialog is gone, then draws once more.
     */
    static void settle() {
        waitFor(() -> {
            layout();
            Dialog loading = ShadowDialog.getLatestDialog();
            return loading == null || !loading.isShowing();
        });
        layout();
    }
}
