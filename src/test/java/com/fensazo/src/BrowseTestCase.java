package com.fensazo.src;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.BackendTestCase;
import com.fensazo.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the browsing tests share: a user logged in, the start-up cache, lists laid out on a screen,
 * ads as sellers posted them.
 */
abstract class BrowseTestCase extends BackendTestCase {

    /**
     * Runs the main looper a frame at a time until done holds. An open screen's pending layout
     * holds back the replies of background calls until its frame comes.
     */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            nextFrame();
        }
    }

    /**
     * Lets the screen draw its next frame and run what that frame releases.
     */
    static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Lays the list out on a 480x800 screen scrolled to position and returns that row.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The number of rows the list's adapter has told the list of, kept up as it reports rows inserted
     * and removed; it matches the adapter's count while each change is reported as it happened.
     */
    static int[] toldRowCount(RecyclerView list) {
        int[] told = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        return told;
    }

    /**
     * In a picker the caller opened for a result, taps the given row at each level in turn and
     * hands each level's result back to the level that opened it.
     */
    static void pick(Activity caller, int listId, int... rows) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = open(started.intent);
        row(picker.findViewById(listId), rows[0]).performClick();
        if (rows.length > 1) {
            pick(picker, R.id.rvSelectSubCategory, Arrays.copyOfRange(rows, 1, rows.length));
        }
        shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The view under root that shows text.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stores count more active ads of a seller, titled title plus a number, as if they had been posted.
     */
    void postAds(int count, String sellerId, String categoryRoute, String city, String title) throws Exception {
        for (int i = 1; i <= count; i++) {
            JSONObject ad = new JSONObject(server.getStore().findAd("1").toString());
            server.getStore().ads.add(ad.put("clad_id", String.valueOf(server.getStore().nextId("ad")))
                    .put("clad_uid", sellerId).put("clad_category", categoryRoute).put("clad_city", city)
                    .put("clad_title", title + " " + i).put("clad_created_date", String.format("2027-01-%02d 10:00:00", i)));
        }
    }
}
