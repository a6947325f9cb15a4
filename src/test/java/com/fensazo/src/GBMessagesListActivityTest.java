/*
 * Checks the chats list reached from the home drawer: two chats are listed under All and split
 * into the buying tab (1) and the selling tab (2), and a row opens the conversation with its user
 * and ad. rows switches the ViewPager tab, then finds that tab's fragment by the tag format a
 * FragmentPagerAdapter uses ("android:switcher:", the pager id, then the position) and reads its
 * view as a RecyclerView. openChats reaches the list the way a user would, through the drawer.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.BackendTestCase;
import com.fensazo.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.fensazo.src.ChatSupport.layout;
import static com.fensazo.src.ChatSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GBMessagesListActivityTest extends BackendTestCase {

    @Before
    public void logIn() {
        logIn("1");
    }

    /**
     * Shows a tab of the chats screen and returns the row views of its list, once it shows count rows.
     */
    @SuppressWarnings("unchecked")
    static List<View> rows(Activity chats, int tab, int count) {
        ViewPager pager = chats.findViewById(R.id.viewPager);
        // false turns off smooth scrolling, so the page changes at once.
        pager.setCurrentItem(tab, false);
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        List<View>[] rows = new List[1];
        waitFor(() -> {
            layout();
            RecyclerView list = (RecyclerView) ((FragmentActivity) chats).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
            // The list is rebuilt on every retry, and the wait ends only when the tab shows
            // exactly count rows.
            rows[0] = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows[0].add(list.getChildAt(i));
            }
            return rows[0].size() == count;
        });
        return rows[0];
    }

    /**
     * Opens the chats from the drawer of the home screen.
     */
    static Activity openChats() {
        // The home screen is built inside the test, after the @Before logIn, so the chats entry
        // opens the list rather than the login screen.
        GBHomeOlxActivity home = Robolectric.buildActivity(GBHomeOlxActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navChats, 0);
        return open(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void chatsAreListedInAllAndSplitIntoBuyingAndSelling() {
        // The three messages form two chats, as the two-row All tab shows: the first two share one
        // chat and the third starts another.
        send("1", "2", "2", "Is the bike still available?");
        send("2", "2", "1", "Yes, come and see it");
        send("3", "1", "1", "Last price for the Swift?");

        Activity chats = openChats();

        // In All, the chat sent last comes first, and each row ends with the ad title and that
        // chat's last message.
        List<View> all = rows(chats, 0, 2);
        assertTrue(textsOf(all.get(0)).startsWith("Rahul Desai\n"));
        assertTrue(textsOf(all.get(0)).endsWith("Maruti Swift VXi 2017\nLast price for the Swift?\n"));
        assertTrue(textsOf(all.get(1)).startsWith("Meera Shah\n"));
        assertTrue(textsOf(all.get(1)).endsWith("Honda Shine 125 for sale\nYes, come and see it\n"));
        // Tab 1 shows only the other chat, and tab 2 only the one about ad "1".
        assertTrue(textsOf(rows(chats, 1, 1).get(0)).endsWith("Honda Shine 125 for sale\nYes, come and see it\n"));
        View selling = rows(chats, 2, 1).get(0);
        assertTrue(textsOf(selling).endsWith("Maruti Swift VXi 2017\nLast price for the Swift?\n"));

        selling.performClick();
        Intent next = shadowOf(chats).getNextStartedActivity();
        assertEquals(GBChatConversationsActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the other user and the ad as IN_USERID "3" and IN_ADID "1".
        assertEquals("3", next.getStringExtra("IN_USERID"));
        assertEquals("1", next.getStringExtra("IN_ADID"));
        Activity conversation = open(next);
        // The conversation's text must come to hold the sender's name, then the message, on
        // consecutive lines.
        waitFor(() -> {
            layout();
            return textsOf(conversation.getWindow().getDecorView()).contains("Rahul Desai\nLast price for the Swift?\n");
        });
        Toolbar toolbar = conversation.findViewById(R.id.toolbar);
        assertEquals("Rahul Desai", toolbar.getTitle());
        // For this user the subtitle is the localized online text.
        assertEquals(conversation.getString(R.string.online), toolbar.getSubtitle());
    }
}
