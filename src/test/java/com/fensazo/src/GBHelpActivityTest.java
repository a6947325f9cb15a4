/*
 * Follows the path from the home drawer's help entry to the help screen and on to the contact
 * form, checking that the form starts and does not finish itself. It uses plain Robolectric
 * without the backend base class and borrows only the static open helper, so no user is logged in.
 */
package com.fensazo.src;

import android.content.Intent;

import com.fensazo.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fensazo.BackendTestCase.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBHelpActivityTest {

    @Test
    public void helpFromTheDrawerOpensContactUs() {
        GBHomeOlxActivity home = Robolectric.buildActivity(GBHomeOlxActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navHelp, 0);
        // The Intent the drawer tap queued is opened as the help screen.
        GBHelpActivity help = (GBHelpActivity) open(shadowOf(home).getNextStartedActivity());

        help.findViewById(R.id.btnContactUs).performClick();

        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(GBContactUsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(open(next).isFinishing());
    }
}
