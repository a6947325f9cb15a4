/*
 * Loads and shows the messages between the stored user and another user about one ad, and sends
 * new ones. initComponents reads the intent extras into IN_USERID, IN_ADID and IN_PRODUCT_DATA
 * before the first request. It then either fetches the thread or first sends the IN_MESSAGE extra.
 * Each successful fetch replaces conversationData with the server's list reversed and sets a new
 * adapter that reads that field directly. The adapter picks a row layout by comparing msg_from
 * with the stored userID. MessageReceiver is registered in onResume and unregistered in onPause,
 * so broadcasts refresh the thread only between those two calls.
 */
package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Chat thread between the current user and IN_USERID about ad IN_ADID, with the ad's card shown
 * above it. The thread is fetched again after each successful send and whenever a "getMessages"
 * broadcast arrives while the screen is shown.
 */
public class GBChatConversationsActivity extends GBMasterActivity {

    private CardView productDetails;
    private RecyclerView rvConversations;
    private LinearLayoutManager linearLayoutManager;
    private ImageView imgProduct;
    private SmartTextView txtProductName;
    private SmartTextView txtProductPrice;
    private ImageLoader imageLoader;
    private SmartEditText edtMessage;
    private RelativeLayout btnSend;
    private GBDataProvider gbDataProvider;
    /**
     * Rebuilt on each successful fetch and never updated in place, so each refresh rebinds every
     * row.
     */
    private RecyclerViewConversationAdapter recyclerViewConversationAdapter;
    /**
     * Replaced, not appended to, by getConversations. It holds the server's rows in reverse order
     * for the adapter to read.
     */
    private ArrayList<HashMap<String, String>> conversationData = new ArrayList<>();
    private String IN_USERID;
    private String IN_ADID;
    /**
     * Holds ad and seller fields read by key: clad_title, clad_image, clad_price, hide_my_number,
     * u_mobile, u_fname, u_lname. getIntentData overwrites it with the serializable intent extra,
     * which may be null.
     */
    private HashMap<String, String> IN_PRODUCT_DATA = new HashMap<>();
    private MessageReceiver receiver;

    @Override
    public void initComponents() {
        super.initComponents();
        // Must run before the request below, which sends IN_ADID and IN_USERID.
        getIntentData();
        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(GBChatConversationsActivity.this);
        productDetails = (CardView) findViewById(R.id.productDetails);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        txtProductName = (SmartTextView) findViewById(R.id.txtProductName);
        txtProductPrice = (SmartTextView) findViewById(R.id.txtProductPrice);
        edtMessage = (SmartEditText) findViewById(R.id.edtMessage);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);
        linearLayoutManager = new LinearLayoutManager(GBChatConversationsActivity.this);
        // Reverse layout puts index 0 at the bottom. With the reversed list, [a,b,c] from the
        // server becomes [c,b,a], which still reads a,b,c from top to bottom. The list is anchored
        // at the bottom, so its last item sits next to the input.
        linearLayoutManager.setReverseLayout(true);
        rvConversations = (RecyclerView) findViewById(R.id.rvConversations);
        rvConversations.setHasFixedSize(true);
        rvConversations.setLayoutManager(linearLayoutManager);
        // The no-argument Handler is tied to the looper of the thread running initComponents, so
        // refreshes posted by the receiver run there.
        receiver = new MessageReceiver(new Handler());

        // A non-empty IN_MESSAGE extra is sent first, and the thread then loads from that send's
        // success path. If the send fails, no fetch follows.
        if (TextUtils.isEmpty(getIntent().getStringExtra("IN_MESSAGE"))) {
            getConversations();
        } else {
            sendMessage(getIntent().getStringExtra("IN_MESSAGE"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for the "getMessages" action. Paired with unregisterReceiver in onPause.
        registerReceiver(receiver, new IntentFilter("getMessages"));
    }

    @Override
    public void prepareViews() {

        // Tracks the screen as "<screen name>|<other user id>|<ad title>".
        sendAnalyticsInfo(getString(R.string.screen_conversations) + "|" + IN_USERID + "|" + IN_PRODUCT_DATA.get("clad_title"));

        try {
            // clad_image holds a JSON array text. Its first element's ad_thumb_image is shown, and
            // an empty array shows the bundled no-image drawable. Bad JSON or a missing key is
            // only logged, and the image view is left unset.
            JSONArray jsonArray = new JSONArray(IN_PRODUCT_DATA.get("clad_image"));
            if (jsonArray.length() > 0) {
                imageLoader.displayImage(jsonArray.getJSONObject(0).getString("ad_thumb_image"), imgProduct, imageOptions);
            } else {
                imageLoader.displayImage("drawable://" + R.drawable.no_image_available, imgProduct, imageOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtProductName.setText(IN_PRODUCT_DATA.get("clad_title"));
        // Price text is the currency string directly followed by clad_price, with no space
        // between.
        txtProductPrice.setText(getString(R.string.app_currency) + IN_PRODUCT_DATA.get("clad_price"));
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        productDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad map is passed in a one-element list through the application object's
                // productsData field, not through the intent.
                ArrayList<HashMap<String, String>> product = new ArrayList<>();
                product.add(IN_PRODUCT_DATA);
                Intent intent = new Intent(GBChatConversationsActivity.this, GBProductDetailActivity.class);
                ((SmartApplication) getApplication()).productsData = product;
                startActivity(intent);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text of spaces only is not sent; the message goes trimmed.
                if (!TextUtils.isEmpty(edtMessage.getText().toString().trim())) {
                    sendMessage(edtMessage.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Reads the other user's id, the ad id and the ad map. The map cast is unchecked and gives
     * null when the extra is absent.
     */
    private void getIntentData() {
        IN_USERID = getIntent().getStringExtra("IN_USERID");
        IN_ADID = getIntent().getStringExtra("IN_ADID");
        IN_PRODUCT_DATA = (HashMap<String, String>) getIntent().getSerializableExtra("IN_PRODUCT_DATA");
    }

    private void getConversations() {
        showLoadingDialog();
        // Sends the stored userID, with "" if none is stored, then the ad id and the other user's
        // id.
        gbDataProvider.getConversations(SmartApplication.readSharedPreferences().getString("userID", ""),
                IN_ADID, IN_USERID, new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progress) {

                    }

                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data,
                                               Object webServiceParsed) {
                        // On a non-200 reply the list and adapter keep their previous contents.
                        // Either way the menu is rebuilt and the dialog closed.
                        if (statusCode == 200) {
                            conversationData = data;
                            // Reverses in place the list the callback passed in, with no copy
                            // made.
                            Collections.reverse(conversationData);
                            recyclerViewConversationAdapter = new RecyclerViewConversationAdapter();
                            rvConversations.setAdapter(recyclerViewConversationAdapter);
                        }
                        invalidateOptionsMenu();
                        hideLoadingDialog();
                    }
                });
    }

    private void sendMessage(String message) {
        showLoadingDialog();
        // Takes the same ids as getConversations plus the text. Inside the callback, message is
        // the server's reply text, not the text that was sent.
        gbDataProvider.sendMessage(SmartApplication.readSharedPreferences().getString("userID", ""),
                IN_ADID, IN_USERID, message, new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progress) {

                    }

                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object webServiceParsed) {
                        hideLoadingDialog();
                        if (statusCode == 200) {
                            // After a successful send: the shared reload flag is set, the input is
                            // cleared, and the whole thread is fetched again. On failure the text
                            // stays in the box.
                            SmartUtils.setIsReloadRequired(true);
                            edtMessage.setText(null);
                            getConversations();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The call action appears only when ad data exists and hide_my_number is not "1". It is
        // re-evaluated after each fetch through invalidateOptionsMenu.
        if (IN_PRODUCT_DATA != null) {
            if (!"1".equals(IN_PRODUCT_DATA.get("hide_my_number"))) {
                getMenuInflater().inflate(R.menu.menu_chat_detail, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {
            // ACTION_DIAL opens the dialer with u_mobile filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + IN_PRODUCT_DATA.get("u_mobile")));
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void removeAllConversations() {
        showLoadingDialog();

        gbDataProvider.removeFavourites(SmartApplication.readSharedPreferences().getString("userID", ""), new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progress) {

                    }

                    @Override
                    public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> data, Object webServiceParsed) {
                        hideLoadingDialog();
                    }
                }
        );
    }

    @Override
    public void manageAppBar(ActionBar supportActionBar, Toolbar toolbar, ActionBarDrawerToggle toggle) {
        super.manageAppBar(supportActionBar, toolbar, toggle);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The toolbar title comes from IN_USERNAME if it is non-empty; otherwise from the ad
        // owner's u_fname and u_lname joined by a space.
        if (TextUtils.isEmpty(getIntent().getStringExtra("IN_USERNAME"))) {
            toolbar.setTitle(IN_PRODUCT_DATA.get("u_fname") + " " + IN_PRODUCT_DATA.get("u_lname"));
        } else {
            toolbar.setTitle(getIntent().getStringExtra("IN_USERNAME"));
        }
        // Shows the online subtitle only when IN_USER_ACTIVE equals "1", ignoring case. A missing
        // or other value shows away.
        if (getIntent().getStringExtra("IN_USER_ACTIVE") != null && getIntent().getStringExtra("IN_USER_ACTIVE").equalsIgnoreCase("1")) {
            toolbar.setSubtitle(getString(R.string.online));
        } else {
            toolbar.setSubtitle(getString(R.string.away));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public boolean shouldKeyboardHideOnOutsideTouch() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops refreshes while the screen is not in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_chat_conversations;
    }

    /**
     * Rows come straight from the outer conversationData, and the view type decides both the
     * layout and the holder class.
     */
    public class RecyclerViewConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_ME_CHAT = 1;
        private final int VIEW_OTHER_CHAT = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == VIEW_ME_CHAT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_chat_me_list_item, parent, false);
                viewHolder = new ViewMeHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_chat_other_list_item, parent, false);
                viewHolder = new ViewOtherHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder class matches the view type chosen in getItemViewType, so the checks here
            // and in onCreateViewHolder always agree.
            if (holder instanceof ViewMeHolder) {
                final ViewMeHolder viewMeHolder = (ViewMeHolder) holder;
                HashMap<String, String> item = conversationData.get(position);

                viewMeHolder.txtMeMessage.setText(item.get("message"));
                viewMeHolder.txtUsername.setText(item.get("name"));
                try {
                    String date = item.get("date");
                    // If parsing throws ParseException, the date view is cleared, so a recycled
                    // holder does not keep another message's date.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateObject = inputFormat.parse(date);
                    // Converts server text such as "… 13:05:00" into the "MMM dd,yyyy hh:mm a"
                    // form, so the time shows as "01:05 PM".
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
                    viewMeHolder.txtMeMessageDate.setText(outputFormat.format(dateObject));
                } catch (ParseException e) {
                    e.printStackTrace();
                    viewMeHolder.txtMeMessageDate.setText(null);
                }
            } else {
                final ViewOtherHolder viewOtherHolder = (ViewOtherHolder) holder;
                HashMap<String, String> item = conversationData.get(position);

                viewOtherHolder.txtUsername.setText(item.get("name"));
                viewOtherHolder.txtOtherMessage.setText(item.get("message"));
                try {
                    String date = item.get("date");
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateObject = inputFormat.parse(date);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
                    viewOtherHolder.txtOtherMessageDate.setText(outputFormat.format(dateObject));
                } catch (ParseException e) {
                    e.printStackTrace();
                    viewOtherHolder.txtOtherMessageDate.setText(null);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Compares msg_from with the stored userID, ignoring case. A match gives VIEW_ME_CHAT
            // (1), and anything else gives VIEW_OTHER_CHAT (0).
            String msgFrom = conversationData.get(position).get("msg_from");

            if (msgFrom.equalsIgnoreCase(SmartApplication.readSharedPreferences().getString("userID", ""))) {
                return VIEW_ME_CHAT;
            } else {
                return VIEW_OTHER_CHAT;
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the callback's data was null, so an empty reply shows no rows.
            if (conversationData == null)
                return 0;
            else
                return conversationData.size();
        }

        public class ViewMeHolder extends RecyclerView.ViewHolder {
            public SmartTextView txtUsername;
            public SmartTextView txtMeMessage;
            public SmartTextView txtMeMessageDate;

            public ViewMeHolder(View view) {
                super(view);
                txtUsername = (SmartTextView) view.findViewById(R.id.txtUsername);
                txtMeMessage = (SmartTextView) view.findViewById(R.id.txtMeMessage);
                txtMeMessageDate = (SmartTextView) view.findViewById(R.id.txtMeMessageDate);
            }
        }

        public class ViewOtherHolder extends RecyclerView.ViewHolder {
            public SmartTextView txtUsername;
            public SmartTextView txtOtherMessage;
            public SmartTextView txtOtherMessageDate;

            public ViewOtherHolder(View view) {
                super(view);
                txtUsername = (SmartTextView) view.findViewById(R.id.txtUsername);
                txtOtherMessage = (SmartTextView) view.findViewById(R.id.txtOtherMessage);
                txtOtherMessageDate = (SmartTextView) view.findViewById(R.id.txtOtherMessageDate);
            }
        }
    }

    /**
     * Turns each "getMessages" broadcast into a full thread fetch posted to the handler.
     */
    private class MessageReceiver extends BroadcastReceiver {

        private final Handler handler; // Handler used to execute code on the UI thread

        public MessageReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getConversations();
                }
            });
        }
    }

}
