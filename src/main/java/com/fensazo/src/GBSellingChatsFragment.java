/*
 * Shows a scrolling list of chat threads, one row per map in productsData, and opens a
 * conversation screen when a row is tapped. initComponents sets up the RecyclerView. prepareViews
 * then attaches the adapter and passes the same list and adapter to
 * GBMessagesListActivity.loadChats, along with the "IN_USERID" argument and true. Nothing in this
 * file adds to the list, so rows appear only through that call. The adapter reads productsData
 * straight from the outer fragment, so the list is state shared by the fragment, the adapter and
 * loadChats.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.smart.SmartFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GBSellingChatsFragment extends SmartFragment {
    /**
     * Each map holds string fields keyed "image", "username", "name", "message", "adposttime",
     * "userto", "userto_login" and "clad_id". The adapter reads them by these keys.
     */
    private ArrayList<HashMap<String, String>> productsData = new ArrayList<>();
    private ImageLoader imageLoader;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rvChatThreads;
    private RecyclerViewChatThreadAdapter recyclerViewChatThreadAdapter;

    @Override
    public int setLayoutId() {
        return R.layout.gb_chats_list;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void initComponents(View view) {
        imageLoader = ImageLoader.getInstance();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvChatThreads = view.findViewById(R.id.rvChatThreads);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not force a relayout of the list view itself.
        rvChatThreads.setHasFixedSize(true);
        rvChatThreads.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setActionListeners(View view) {

    }

    @Override
    public void prepareViews(View view) {
        // Relies on initComponents having already assigned rvChatThreads. Run in the other order,
        // setAdapter would be called on a null view.
        recyclerViewChatThreadAdapter = new RecyclerViewChatThreadAdapter();
        rvChatThreads.setAdapter(recyclerViewChatThreadAdapter);
        // getArguments() must be non-null or this line throws. A missing "IN_USERID" key just
        // passes null on to loadChats.
        GBMessagesListActivity.loadChats(getActivity(), getArguments().getString("IN_USERID"), true, productsData, recyclerViewChatThreadAdapter);
    }

    public class RecyclerViewChatThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_chat_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only ever creates this adapter's own
            // ViewHolder.
            final ViewHolder holder = (ViewHolder) viewHolder;
            // The image callbacks and the click listener capture this map. Each bind sets a fresh
            // click listener, so a recycled row opens the map it was last bound to.
            final HashMap<String, String> datum = productsData.get(position);
            // The host activity must be a GBMasterActivity, since its imageOptions are read
            // through a cast. The progress bar is shown when loading starts and hidden alike on
            // failure, completion or cancellation.
            imageLoader.displayImage(datum.get("image"), holder.imgProduct, ((GBMasterActivity) getActivity()).imageOptions, new ImageLoadingListener() {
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
            holder.txtUserName.setText(datum.get("username"));
            holder.txtProductName.setText(datum.get("name"));
            holder.txtChatMessage.setText(datum.get("message"));
            holder.txtChatTime.setText(datum.get("adposttime"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the other user's id, name and login field and the ad id, plus the
                    // whole row map as a Serializable HashMap, to the conversation screen.
                    Intent intent = new Intent(getActivity(), GBChatConversationsActivity.class);
                    intent.putExtra("IN_USERID", datum.get("userto"));
                    intent.putExtra("IN_USERNAME", datum.get("username"));
                    intent.putExtra("IN_USER_ACTIVE", datum.get("userto_login"));
                    intent.putExtra("IN_ADID", datum.get("clad_id"));
                    intent.putExtra("IN_PRODUCT_DATA", datum);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list instead of throwing.
            return productsData == null ? 0 : productsData.size();
        }

        /**
         * Keeps the row's image, progress bar and four text views so that binding avoids repeated
         * findViewById lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;
            public ImageView imgProduct;
            public SmartTextView txtUserName, txtProductName, txtChatMessage, txtChatTime;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                progressBar = itemView.findViewById(R.id.progressBar);
                txtUserName = itemView.findViewById(R.id.txtUserName);
                txtChatTime = itemView.findViewById(R.id.txtChatTime);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtChatMessage = itemView.findViewById(R.id.txtChatMessage);
            }
        }
    }
}
