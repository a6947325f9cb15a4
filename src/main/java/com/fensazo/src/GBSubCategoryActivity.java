/*
 * Lists the children of a category passed in by intent, led by an "All in …" row for the category
 * itself. getIntentData parses the category's children JSON into subcategoryData, which the
 * adapter reads. Tapping a row with its own children opens another instance of this screen one
 * level deeper. Tapping the header row or a leaf row opens the product search. The breadcrumb name
 * and the dash-joined id path grow from the current intent's extras at each step.
 */
package com.fensazo.src;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensazo.R;
import com.fensazo.caching.GBCaching;
import com.fensazo.customviews.RoundedImageView;
import com.fensazo.customviews.SmartTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class GBSubCategoryActivity extends GBMasterActivity {
    /**
     * Rows read by the adapter: index 0 is the header row for the current category and the rest
     * are its parsed children. Each row is a string map keyed by fields such as cat_name, cat_id,
     * cat_thumb_image, cat_ad_count and children (JSON text).
     */
    public ArrayList<HashMap<String, String>> subcategoryData = new ArrayList<HashMap<String, String>>();
    private RecyclerView rvSubCategory;
    private LinearLayoutManager subcategoryLinearLayoutManager;
    private RecyclerViewSubCategoryAdapter recyclerViewSubCategoryAdapter;
    private ImageLoader imageLoader;
    private GBCaching gbCaching;
    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastPosition = -1;
    /**
     * Breadcrumb taken from the "name" extra, shown as the toolbar subtitle and sent as the
     * analytics label.
     */
    private String IN_CATEGORY;

    @Override
    public void initComponents() {
        super.initComponents();
        gbCaching = new GBCaching(this);
        imageLoader = ImageLoader.getInstance();
        // Must come after gbCaching is created, because getIntentData uses it to parse the
        // children.
        getIntentData();
        subcategoryLinearLayoutManager = new LinearLayoutManager(this);
        rvSubCategory = (RecyclerView) findViewById(R.id.rvSubCategory);
        rvSubCategory.setHasFixedSize(true);
        rvSubCategory.setLayoutManager(subcategoryLinearLayoutManager);
        rvSubCategory.addItemDecoration(new DividerItemDecoration(this, R.drawable.gb_list_devider));

        selectDrawerItem(0);
    }

    @Override
    public void prepareViews() {
        sendAnalyticsInfo(IN_CATEGORY);
        recyclerViewSubCategoryAdapter = new RecyclerViewSubCategoryAdapter();
        rvSubCategory.setAdapter(recyclerViewSubCategoryAdapter);

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
    }

    private void getIntentData() {
        IN_CATEGORY = getIntent().getStringExtra("name");

        try {
            // The "category" extra is the row tapped on the previous screen. If the extra is
            // missing or its children text is not valid JSON, the exception is caught before
            // subcategoryData is assigned, so the list stays empty and has no header row.
            HashMap<String, String> newData = (HashMap<String, String>) getIntent().getSerializableExtra("category");
            newData.put("cat_name", "All in " + newData.get("cat_name"));

            JSONArray data = new JSONArray(newData.get("children"));
            subcategoryData = gbCaching.parseData(data);
            // Blanking children makes the header row fail hasSubcategory, so it shows no next
            // arrow.
            newData.put("children", "");
            // Inserting at index 0 puts the header first, and the bind and click code treat
            // position 0 as the header.
            subcategoryData.add(0, newData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            animation.setDuration(500);
            viewToAnimate.startAnimation(animation);
            // Because lastPosition only rises, rows scrolled back into view are not animated
            // again.
            lastPosition = position;
        }
    }

    /**
     * True only when the row has a children entry that parses as a non-empty JSON array. A missing
     * key, blank text, invalid JSON or "[]" all give false, through the catch where needed.
     */
    private boolean hasSubcategory(int position) {
        try {
            if (subcategoryData.get(position).containsKey("children") &&
                    new JSONArray(subcategoryData.get(position).get("children")).length() > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolBar, ActionBarDrawerToggle drawerToggle) {
        super.manageAppBar(actionBar, toolBar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolBar.setTitle(getString(R.string.select_category));
        toolBar.setSubtitle(IN_CATEGORY);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_subcategory_list;
    }

    public class RecyclerViewSubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RecyclerViewSubCategoryAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_sub_category_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Position is final and captured by the click listener below, so each click acts on
            // the row bound here.
            final HashMap<String, String> row = subcategoryData.get(position);
            Log.v("@@@@DATA", row.toString());
            // The progress bar shows when loading starts and hides on completion, failure or
            // cancel, so it does not stay visible once a load ends.
            imageLoader.displayImage(row.get("cat_thumb_image"), viewHolder.imgSubCategory, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            });

            // Bold marks the header row; the else branch resets the typeface because recycled
            // holders may carry bold from an earlier bind.
            if (position == 0) {
                viewHolder.txtSubCategoryName.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.txtSubCategoryName.setTypeface(null, Typeface.NORMAL);
            }
            viewHolder.txtSubCategoryName.setText(row.get("cat_name"));
            viewHolder.txtSubCategoryAds.setText(row.get("cat_ad_count") + " ads");

            // The next arrow appears only on rows that lead to a deeper level of this screen.
            if (hasSubcategory(position))
                viewHolder.imgNext.setVisibility(View.VISIBLE);
            else
                viewHolder.imgNext.setVisibility(View.GONE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with extras name "Cars" and id "5" and a row with cat_name "SUV" and
                    // cat_id "12": a row with children reopens this screen with name "Cars > SUV"
                    // and id "5-12"; a leaf row opens the product list with id "5-12-"; the header
                    // row opens it with id "5-".
                    if (position > 0) {
                        if (hasSubcategory(position)) {
                            Intent intent = new Intent(GBSubCategoryActivity.this, GBSubCategoryActivity.class);
                            // The row still holds its children JSON, which the next instance
                            // parses in getIntentData.
                            intent.putExtra("category", row);
                            intent.putExtra("name", getIntent().getStringExtra("name") + " > " + row.get("cat_name"));
                            intent.putExtra("id", getIntent().getStringExtra("id") + "-" + row.get("cat_id"));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(GBSubCategoryActivity.this, GBSearchProductsList.class);
                            intent.putExtra("categoryrout", getIntent().getStringExtra("name") + " > " + row.get("cat_name"));
                            intent.putExtra("id", getIntent().getStringExtra("id") + "-" + row.get("cat_id") + "-");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(GBSubCategoryActivity.this, GBSearchProductsList.class);
                        intent.putExtra("categoryrout", row.get("cat_name"));
                        intent.putExtra("id", getIntent().getStringExtra("id") + "-");
                        startActivity(intent);
                    }

                }
            });
            // Only the ad-count text slides in, not the whole row.
            setAnimation(viewHolder.txtSubCategoryAds, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return subcategoryData == null ? 0 : subcategoryData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView imgSubCategory;
            public ProgressBar progressBar;
            public SmartTextView txtSubCategoryName;
            public SmartTextView txtSubCategoryAds;
            public ImageView imgNext;

            public ViewHolder(View view) {
                super(view);
                imgSubCategory = (RoundedImageView) view.findViewById(R.id.imgSubCategory);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                txtSubCategoryName = (SmartTextView) view.findViewById(R.id.txtSubCategoryName);
                txtSubCategoryAds = (SmartTextView) view.findViewById(R.id.txtSubCategoryAds);
                imgNext = (ImageView) view.findViewById(R.id.imgNext);
            }
        }
    }

}
