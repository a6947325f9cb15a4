/*
 * Lists the chat threads of the user in the IN_USERID argument, one row per entry in productsData.
 * initComponents creates the empty list and the layout manager. prepareViews attaches the adapter
 * and then hands the same list and adapter, the user id and the flag false to
 * GBMessagesListActivity.loadChats. Each row shows a product image with a progress spinner and
 * four text fields. Tapping a row opens GBChatConversationsActivity for that thread.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

/**
 * Chat thread list for the buying side: the chats of the user IN_USERID about other users' ads.
 */
public class GBBuyingChatsFragment extends SmartFragment {

    private ImageLoader imageLoader;
    /**
     * One map per chat thread, read directly by the adapter. It has to be the same instance that
     * is given to loadChats, or the rows will not show what that call puts in it.
     */
    private ArrayList<HashMap<String, String>> productsData;
    private RecyclerView rvChatThreads;
    private LinearLayoutManager linearLayoutManager;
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
    public void initComponents(View rootView) {
        imageLoader = ImageLoader.getInstance();
        // Created here so that it is non-null before prepareViews passes it on.
        productsData = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvChatThreads = (RecyclerView) rootView.findViewById(R.id.rvChatThreads);
        rvChatThreads.setHasFixedSize(true);
        rvChatThreads.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void prepareViews(View rootView) {
        // The adapter is created and attached before loadChats, because that call receives this
        // adapter object.
        recyclerViewChatThreadAdapter = new RecyclerViewChatThreadAdapter();
        rvChatThreads.setAdapter(recyclerViewChatThreadAdapter);
        GBMessagesListActivity.loadChats(getActivity(), getArguments().getString("IN_USERID"), false, productsData, recyclerViewChatThreadAdapter);
    }

    @Override
    public void setActionListeners(View rootView) {

    }

    public class RecyclerViewChatThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imgProduct;
            public SmartTextView txtUserName, txtChatTime, txtProductName, txtChatMessage;
            public ProgressBar progressBar;

            public ViewHolder(View v) {
                super(v);
                imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                txtUserName = (SmartTextView) v.findViewById(R.id.txtUserName);
                txtChatTime = (SmartTextView) v.findViewById(R.id.txtChatTime);
                txtProductName = (SmartTextView) v.findViewById(R.id.txtProductName);
                txtChatMessage = (SmartTextView) v.findViewById(R.id.txtChatMessage);

            }


        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return productsData == null ? 0 : productsData.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_chat_list_item, parent, false);
            return new RecyclerViewChatThreadAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RecyclerViewChatThreadAdapter.ViewHolder viewHolder = (RecyclerViewChatThreadAdapter.ViewHolder) holder;
            final HashMap<String, String> productInfo = productsData.get(position);
            // The display options come from the host activity, so this fragment must sit inside a
            // GBMasterActivity. The spinner is shown when loading starts and hidden on failure,
            // completion or cancellation, so it does not stay visible once a load ends.
            imageLoader.displayImage(productInfo.get("image"),
                    viewHolder.imgProduct, ((GBMasterActivity) getActivity()).imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }
                    });


            // Fills the row from the keys username, name, message and adposttime.
            viewHolder.txtUserName.setText(productInfo.get("username"));
            viewHolder.txtProductName.setText(productInfo.get("name"));
            viewHolder.txtChatMessage.setText(productInfo.get("message"));
            viewHolder.txtChatTime.setText(productInfo.get("adposttime"));

            // Opens the conversation with the other user about the row's ad.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chatIntent = new Intent(getActivity(),GBChatConversationsActivity.class);
                    // The conversation is opened with the other user from the row's "userto" key,
                    // not with this fragment's own IN_USERID.
                    chatIntent.putExtra("IN_USERID", productInfo.get("userto"));
                    chatIntent.putExtra("IN_USERNAME", productInfo.get("username"));
                    chatIntent.putExtra("IN_USER_ACTIVE", productInfo.get("userto_login"));
                    chatIntent.putExtra("IN_ADID", productInfo.get("clad_id"));
                    // The whole row map is passed along as a Serializable extra.
                    chatIntent.putExtra("IN_PRODUCT_DATA", productInfo);
                    startActivity(chatIntent);
                }
            });


        }

    }

}
