package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The chats of the user IN_USERID in the tabs All, Buying and Selling. The lists in the pager are
 * built again when a "getMessages" broadcast arrives while the screen is shown, and on return when
 * another screen asked for a reload.
 */
public class GBMessagesListActivity extends GBMasterActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChatsPagerAdapter chatsPagerAdapter;
    private String IN_USERID;
    private MessageReceiver receiver;

    @Override
    public void initComponents() {
        super.initComponents();
        IN_USERID = getIntent().getStringExtra("IN_USERID");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        receiver = new MessageReceiver(new Handler());
        selectDrawerItem(5);
    }

    @Override
    public void prepareViews() {
        chatsPagerAdapter = new ChatsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(chatsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("getMessages"));
        if (SmartUtils.isReloadRequired()) {
            SmartUtils.setIsReloadRequired(false);
            chatsPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        toolbar.setTitle(getString(R.string.nav_chats));
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_messages_list;
    }

    /**
     * Fills rows with the chats of userID about the user's own ads (the selling tab) or about other
     * users' ads (the buying tab), and shows them through adapter.
     */
    static void loadChats(Context context, final String userID, final boolean ownAds,
                          final ArrayList<HashMap<String, String>> rows, final RecyclerView.Adapter<?> adapter) {
        new GBDataProvider(context).getMessages(userID, new WebCallListener() {
            @Override
            public void onProgressUpdate(int percent) {

            }

            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                if (statusCode == 200) {
                    rows.clear();
                    // The keys name, image, username, adposttime and message are the ones the
                    // tabs' adapters read.
                    for (HashMap<String, String> chat : arrayList) {
                        if (ownAds == userID.equals(chat.get("clad_uid"))) {
                            rows.add(chat);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Tab 0 lists all chats of IN_USERID, tab 1 the buying ones (about others' ads), tab 2 the
     * selling ones (about the user's own ads).
     */
    private class ChatsPagerAdapter extends FragmentPagerAdapter {

        public ChatsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = position == 0 ? new GBAllChatsFragment()
                    : position == 1 ? new GBBuyingChatsFragment() : new GBSellingChatsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("IN_USERID", IN_USERID);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.chat_tab_all);
                case 1:
                    return getString(R.string.chat_tab_buying);
                default:
                    return getString(R.string.chat_tab_selling);
            }
        }

        /**
         * Every page counts as changed, so notifyDataSetChanged detaches the pages in the pager
         * and attaches them again, which builds their lists anew.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Rebuilds the lists on each broadcast, through the Handler created in initComponents.
     */
    private class MessageReceiver extends BroadcastReceiver {

        private final Handler handler;

        public MessageReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chatsPagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
