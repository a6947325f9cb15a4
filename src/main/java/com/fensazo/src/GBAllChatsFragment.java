/*
 * Fragment that lists chat threads for the user id passed in its arguments. initComponents reads
 * that id, sets up the RecyclerView and starts getMessages. prepareViews then creates and attaches
 * the adapter. When the server answers, the callback replaces productsData and notifies the
 * adapter. The callback needs the adapter from prepareViews to exist by then. Each row loads its
 * image asynchronously, and tapping a row opens GBChatConversationsActivity with that thread's
 * data.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartFragment;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GBAllChatsFragment extends SmartFragment {

    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;

    private ArrayList<HashMap<String, String>> productsData;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rvChatThreads;
    private RecyclerViewChatThreadAdapter recyclerViewChatThreadAdapter;

    /**
     * User id from the fragment arguments, passed to getMessages to choose whose threads are
     * fetched.
     */
    private String IN_USERID;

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

        // Must run before getMessages below, which sends IN_USERID to the server.
        getArgumentData();

        imageLoader = ImageLoader.getInstance();
        gbDataProvider = new GBDataProvider(getActivity());

        // The list is filled by getMessages with rows holding the keys the adapter reads: name,
        // image, username, adposttime, message.
        productsData = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getActivity());

        rvChatThreads = (RecyclerView) view.findViewById(R.id.rvChatThreads);
        // The list's own size does not depend on its content, so adapter changes need no extra
        // layout pass of the RecyclerView.
        rvChatThreads.setHasFixedSize(true);
        rvChatThreads.setLayoutManager(linearLayoutManager);

        getMessages();
    }

    @Override
    public void prepareViews(View view) {
        // The adapter reads the productsData field at each bind, so the list reassigned in
        // getMessages is seen once the adapter is notified.
        recyclerViewChatThreadAdapter = new RecyclerViewChatThreadAdapter();
        rvChatThreads.setAdapter(recyclerViewChatThreadAdapter);
    }

    @Override
    public void setActionListeners(View view) {

    }

    private void getArgumentData(){
        // Requires arguments holding "IN_USERID"; a missing key leaves the id null.
        IN_USERID = getArguments().getString("IN_USERID");
        Log.v("@@@@@DATATA",IN_USERID);
    }

    private void getMessages(){
        gbDataProvider.getMessages(IN_USERID, new WebCallListener() {
            @Override
            public void onProgressUpdate(int percent) {

            }

            @Override
            public void onCallComplete(int statusCode, String message, ArrayList<HashMap<String, String>> arrayList, Object response) {
                // A 200 reply replaces the whole list rather than appending, and
                // notifyDataSetChanged rebinds every row. Any other status leaves the current
                // list, empty at first, and shows nothing to the user.
                if (statusCode == 200) {
                    productsData = arrayList;
                    recyclerViewChatThreadAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public class RecyclerViewChatThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gb_chat_list_item, viewGroup, false);
            return new ViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder sourceHolder, final int position) {
            final ViewHolder holder = (ViewHolder) sourceHolder;
            final HashMap<String, String> map = productsData.get(position);

            // The cast needs the host activity to be a GBMasterActivity, since the image options
            // are read from it.
            imageLoader.displayImage(map.get("image"), holder.imgProduct, ((GBMasterActivity) getActivity()).imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The progress bar shows while the image loads, and all three end paths
                    // (failed, complete, cancelled) hide it, so no outcome leaves it spinning.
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

            holder.txtUserName.setText(map.get("username"));
            holder.txtProductName.setText(map.get("name"));
            holder.txtChatMessage.setText(map.get("message"));
            holder.txtChatTime.setText(map.get("adposttime"));

            // Besides the displayed keys, the click reads "userto", "userto_login" and "clad_id"
            // from the row. It passes the other user's id, name, login state and ad id, plus the
            // whole row map as an extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GBChatConversationsActivity.class);
                    intent.putExtra("IN_USERID", map.get("userto"));
                    intent.putExtra("IN_USERNAME", map.get("username"));
                    intent.putExtra("IN_USER_ACTIVE", map.get("userto_login"));
                    intent.putExtra("IN_ADID", map.get("clad_id"));
                    intent.putExtra("IN_PRODUCT_DATA", map);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, which a reply can assign to productsData, counts as zero rows instead
            // of failing.
            return productsData == null ? 0 : productsData.size();
        }

        /**
         * Finds the row's views once at creation, so binding a recycled row only sets their
         * content.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imgProduct;
            public ProgressBar progressBar;
            public SmartTextView txtUserName, txtProductName, txtChatMessage, txtChatTime;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                imgProduct = (ImageView) itemLayoutView.findViewById(R.id.imgProduct);
                progressBar = (ProgressBar) itemLayoutView.findViewById(R.id.progressBar);
                txtUserName = (SmartTextView) itemLayoutView.findViewById(R.id.txtUserName);
                txtChatTime = (SmartTextView) itemLayoutView.findViewById(R.id.txtChatTime);
                txtProductName = (SmartTextView) itemLayoutView.findViewById(R.id.txtProductName);
                txtChatMessage = (SmartTextView) itemLayoutView.findViewById(R.id.txtChatMessage);
            }
        }
    }
}
