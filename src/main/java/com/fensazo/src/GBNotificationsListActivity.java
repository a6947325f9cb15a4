/*
 * Loads the signed-in user's notifications from GBDataProvider and lists them in a RecyclerView.
 * On a successful response, the list from the response becomes the adapter's data. On errors, an
 * empty-state layout and a snackbar explain the failure. A row whose adid is not "0" can show an
 * ad image and opens the product detail screen for that ad when tapped.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fensazo.R;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.SnackbarListener;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GBNotificationsListActivity is responsible for loading notifications list.
 */
public class GBNotificationsListActivity extends GBMasterActivity {
    /**
     * Replaced by the response's list on each successful load and read directly by
     * NotificationsAdapter. It may become null if the response carries no list, which getItemCount
     * allows for.
     */
    private ArrayList<HashMap<String, String>> messageData = new ArrayList<>();
    private RecyclerView rvNotifications;
    private LinearLayout lnrNotificationEmpty;
    private LinearLayoutManager linearLayoutManager;
    private NotificationsAdapter notificationsAdapter;

    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;

    @Override
    public int getLayoutID() {
        return R.layout.gb_notifications_list;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        imageLoader = ImageLoader.getInstance();
        // Must exist before prepareViews calls getNotifications, so this method has to run first.
        gbDataProvider = new GBDataProvider(this);
        linearLayoutManager = new LinearLayoutManager(this);
        rvNotifications = (RecyclerView) findViewById(R.id.rvNotifications);
        rvNotifications.setHasFixedSize(true);
        rvNotifications.setLayoutManager(linearLayoutManager);
        lnrNotificationEmpty = (LinearLayout) findViewById(R.id.lnrNotificationEmpty);

        selectDrawerItem(7);
    }

    @Override
    public void prepareViews() {
        getNotifications();
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
    }

    private void getNotifications() {
        showLoadingDialog();
        // Unlike the referral screen, the user ID defaults to null when none is stored, and null
        // is what gets sent.
        gbDataProvider.getNotifications(SmartApplication.readSharedPreferences().getString("userID", null), new WebCallListener() {
            @Override
            public void onProgressUpdate(int percentageComplete) {

            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                // Only the empty layout's visibility is switched. The RecyclerView's own
                // visibility is never changed on this screen.
                if (responseCode == 200) {
                    lnrNotificationEmpty.setVisibility(View.GONE);
                    messageData = arrayList;
                    notificationsAdapter = new NotificationsAdapter();
                    rvNotifications.setAdapter(notificationsAdapter);
                } else if (responseCode == 403) {
                    lnrNotificationEmpty.setVisibility(View.VISIBLE);
                } else if (responseCode == 504) {
                    lnrNotificationEmpty.setVisibility(View.VISIBLE);
                    SmartUtils.showSnackBar(GBNotificationsListActivity.this, getString(R.string.server_timeout), Snackbar.LENGTH_INDEFINITE, getString(R.string.caption_retry), new SnackbarListener() {
                        @Override
                        public void onButtonClick() {
                            getNotifications();
                        }
                    });
                } else {
                    lnrNotificationEmpty.setVisibility(View.VISIBLE);
                    // Any other code looks up a string resource named after it, so 500 reads
                    // R.string.code500; a code without one shows the server's message.
                    int resourceId = getResources().getIdentifier("code" + responseCode, "string", getPackageName());
                    String errorMsg = resourceId == 0 ? message : getString(resourceId);
                    SmartUtils.showSnackBar(GBNotificationsListActivity.this, errorMsg, Snackbar.LENGTH_LONG);
                }
                // Reached for every response code, so each showLoadingDialog in getNotifications
                // is matched by one hide.
                hideLoadingDialog();
            }

        });
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar mToolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.manageAppBar(actionBar, mToolbar, mDrawerToggle);
        mToolbar.setTitle(getString(R.string.nav_notifications));
    }

    public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_notification_list_item, parent, false);
            return new NotificationsAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolderParent, int i) {
            final NotificationsAdapter.ViewHolder holder = (NotificationsAdapter.ViewHolder) viewHolderParent;
            // Final so the click listener below keeps the row that was bound, not whatever row the
            // holder shows later.
            final HashMap<String, String> row = messageData.get(i);

            // adid "0" marks a plain notification: no image and no tap action. Rows must carry
            // adid and remarks, since both are dereferenced without a null check.
            if (row.get("adid").equalsIgnoreCase("0")) {
                holder.rlNotificationImage.setVisibility(View.GONE);
                // Clears any listener left from an ad row that this recycled holder showed before.
                holder.itemView.setOnClickListener(null);
            } else {
                // The image shows only when clad_image is non-empty.
                if (!TextUtils.isEmpty(row.get("clad_image"))) {
                    holder.rlNotificationImage.setVisibility(View.VISIBLE);
                    // The progress bar is shown when loading starts and hidden on completion,
                    // failure or cancellation, so every outcome hides it again.
                    imageLoader.displayImage(row.get("clad_image"), holder.imgNotification, imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    holder.rlNotificationImage.setVisibility(View.GONE);
                }
                // Tapping an ad row opens the product detail screen with the row's adid as
                // IN_ADID.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GBNotificationsListActivity.this, GBSingleProductDetailActivity.class);
                        intent.putExtra("IN_ADID", row.get("adid"));
                        startActivity(intent);
                    }
                });
            }
            // Remarks are trimmed of surrounding whitespace, while created_on is shown exactly as
            // the server sent it.
            holder.txtNotificationMessage.setText(row.get("remarks").trim());
            holder.txtNotificationDate.setText(row.get("created_on"));
        }

        @Override
        public int getItemCount() {
            return messageData == null ? 0 : messageData.size();
        }

        /**
         * Binds to the ids in gb_notification_list_item. The image container is the part toggled
         * per row, with the image and progress bar inside it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rlNotificationImage;
            public ImageView imgNotification;
            public ProgressBar progressBar;
            public SmartTextView txtNotificationMessage, txtNotificationDate;

            public ViewHolder(View view) {
                super(view);
                rlNotificationImage = (RelativeLayout) view.findViewById(R.id.rlNotificationImage);
                imgNotification = (ImageView) view.findViewById(R.id.imgNotification);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                txtNotificationMessage = (SmartTextView) view.findViewById(R.id.txtNotificationMessage);
                txtNotificationDate = (SmartTextView) view.findViewById(R.id.txtNotificationDate);
            }
        }
    }
}
