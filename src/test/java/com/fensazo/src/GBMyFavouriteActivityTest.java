/*
 * Checks the favourites screen against the backend stub. Tests seed pairs of user and ad id on the
 * store, open the screen for user 3 and read its list, empty view and toolbar menu. Unfavouriting
 * from the detail pager removes the pair on the server, and pausing then resuming the screen makes
 * it reload. The remove-all action, once confirmed, empties the store and then hides itself.
 */
package com.fensazo.src;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBMyFavouriteActivityTest extends BrowseTestCase {

    /**
     * Opens the favourites as the drawer does.
     */
    private ActivityController<GBMyFavouriteActivity> openFavourites() {
        // The IN_USERID extra is always 3, while logIn sets who the app treats as logged in; the
        // second test keeps this extra but logs in as 99 and gets the 401 text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBMyFavouriteActivity.class).putExtra("IN_USERID", "3");
        // setup takes the activity through creation to a resumed, visible state, so loading starts
        // at once.
        return Robolectric.buildActivity(GBMyFavouriteActivity.class, intent).setup();
    }

    @Test
    public void favouritesOpenInThePagerReloadAfterUnfavouritingAndClearAll() throws Exception {
        logIn("3");
        server.getStore().favourites.add(new JSONObject().put("user", "3").put("adid", "1"));
        server.getStore().favourites.add(new JSONObject().put("user", "3").put("adid", "4"));
        ActivityController<GBMyFavouriteActivity> controller = openFavourites();
        GBMyFavouriteActivity favourites = controller.get();
        RecyclerView list = favourites.findViewById(R.id.rvFavouriteProducts);
        waitUntil(() -> list.getAdapter() != null);
        // Ad 4, the favourite added second, is the first row.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(textsOf(row(list, 0)).contains("iPhone 12 64GB blue"));

        row(list, 0).performClick();
        GBProductDetailActivity pager = (GBProductDetailActivity) open(shadowOf(favourites).getNextStartedActivity());
        // The favourite menu item on the detail pager removes the pair, as the toast and the store
        // size of 1 confirm.
        shadowOf(pager).clickMenuItem(R.id.action_favourite);
        waitUntil(() -> pager.getString(R.string.removed_from_favourites).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.getStore().favourites.size());
        // Pausing and resuming the favourites makes them load again, leaving only ad 1.
        controller.pause().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(textsOf(row(list, 0)).contains("Maruti Swift VXi 2017"));

        Toolbar toolbar = favourites.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_remove).isVisible());
        // Remove-all acts only after the alert's positive button is pressed.
        shadowOf(favourites).clickMenuItem(R.id.action_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> favourites.findViewById(R.id.lnrFavouritesEmpty).getVisibility() == View.VISIBLE);
        assertTrue(server.getStore().favourites.isEmpty());
        // The menu updates on the next frame, so one frame runs before the remove action is
        // checked hidden.
        nextFrame();
        assertFalse(toolbar.getMenu().findItem(R.id.action_remove).isVisible());
    }

    @Test
    public void noFavouritesShowTheEmptyViewAndAnUnknownUserIsAskedToLogInAgain() {
        logIn("3");
        GBMyFavouriteActivity favourites = openFavourites().get();
        waitUntil(() -> favourites.findViewById(R.id.lnrFavouritesEmpty).getVisibility() == View.VISIBLE);

        // User 99 is not in the store, so the screen shows the code401 text.
        logIn("99");
        GBMyFavouriteActivity unknown = openFavourites().get();
        waitUntil(() -> textsOf(unknown.getWindow().getDecorView()).contains(unknown.getString(R.string.code401)));
    }
}
