/*
 * Shows one level of a category tree and lets the user drill down to a leaf category. The level
 * arrives as a JSON array string in the subCategories extra. Tapping a row with a non-empty
 * children array opens another instance of this screen for result, passing the children JSON and
 * extending the name and id extras. Tapping a leaf returns the built path and id string with
 * RESULT_OK. onActivityResult forwards any OK result from a deeper level unchanged and finishes,
 * so a pick at any depth closes every level back to the first caller.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GBSelectSubcategoryActivity extends GBMasterActivity {

    /**
     * Rows of this level, parsed from the subCategories extra; each map is read for cat_id,
     * cat_name, cat_thumb_image and children, the last still a JSON array string.
     */
    public ArrayList<HashMap<String, String>> subcategoryData = new ArrayList<>();
    private RecyclerView rvSelectSubCategory;
    private LinearLayoutManager subcategoryLinearLayoutManager;
    private GBCaching gbCaching;
    private RecyclerViewSubCategoryAdapter recyclerViewSubCategoryAdapter;
    /**
     * Request code for the deeper level; it is the only code onActivityResult acts on.
     */
    private final int SELECT_CATEGORY = 2;
    private ImageLoader imageLoader;

    @Override
    public void initComponents() {
        super.initComponents();
        gbCaching = new GBCaching(this);
        imageLoader = ImageLoader.getInstance();
        // Runs before the RecyclerView is set up, so the rows are already parsed by the time an
        // adapter is attached.
        getIntentData();
        subcategoryLinearLayoutManager = new LinearLayoutManager(this);
        rvSelectSubCategory = (RecyclerView) findViewById(R.id.rvSelectSubCategory);
        rvSelectSubCategory.setHasFixedSize(true);
        rvSelectSubCategory.setLayoutManager(subcategoryLinearLayoutManager);
        rvSelectSubCategory.addItemDecoration(new DividerItemDecoration(this, R.drawable.gb_list_devider));
    }

    @Override
    public void prepareViews() {
        recyclerViewSubCategoryAdapter = new RecyclerViewSubCategoryAdapter();
        rvSelectSubCategory.setAdapter(recyclerViewSubCategoryAdapter);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_select_subcategory;
    }

    @Override
    public int getDrawerLayoutID() {
        // Returns 0 for the drawer layout id, while the city screen keeps the inherited value.
        return 0;
    }

    private void getIntentData() {
        try {
            // If the extra cannot be parsed as a JSON array, the exception is only printed and
            // subcategoryData keeps its empty initial list, so the screen shows no rows.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("subCategories"));
            subcategoryData = gbCaching.parseData(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class RecyclerViewSubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gb_select_subcategory_list_item, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int viewPosition) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final HashMap<String, String> EachRow = subcategoryData.get(viewPosition);

            // The progress bar appears when loading starts and is hidden on failure, completion or
            // cancellation, so every way the request can end clears it.
            imageLoader.displayImage(EachRow.get("cat_thumb_image"), holder.imgSubCategory, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });


            holder.txtSubCategoryName.setText(EachRow.get("cat_name"));

            // The arrow is shown only for rows whose children array is non-empty, which matches
            // what a tap on that row will do.
            if (hasSubcategory(viewPosition)) {
                holder.imgNext.setVisibility(View.VISIBLE);
            } else {
                holder.imgNext.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasSubcategory(viewPosition)) {
                        // Drilling down builds both chains: on a level with name A and id 5,
                        // tapping B with cat_id 12 opens the next level with name A > B, id 5-12,
                        // and B's children JSON as its rows.
                        Intent categoryIntent = new Intent(GBSelectSubcategoryActivity.this, GBSelectSubcategoryActivity.class);
                        categoryIntent.putExtra("subCategories", EachRow.get("children"));
                        categoryIntent.putExtra("name", getIntent().getStringExtra("name") + " > " + EachRow.get("cat_name"));
                        categoryIntent.putExtra("id", getIntent().getStringExtra("id") + "-" + EachRow.get("cat_id"));
                        startActivityForResult(categoryIntent, SELECT_CATEGORY);
                    } else {
                        // A leaf ends the chain: continuing the example, picking C with cat_id 40
                        // returns selected_category A > B > C and selected_categoryID 5-12-40-,
                        // and only this step adds the trailing dash.
                        Intent intent = new Intent();
                        intent.putExtra("selected_category", getIntent().getStringExtra("name") + " > " + EachRow.get("cat_name"));
                        intent.putExtra("selected_categoryID", getIntent().getStringExtra("id") + "-" + EachRow.get("cat_id") + "-");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 rather than failing if parsing left subcategoryData null.
            return subcategoryData == null ? 0 : subcategoryData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView imgSubCategory;
            public SmartTextView txtSubCategoryName;
            public ImageView imgNext;
            public ProgressBar progressBar;

            public ViewHolder(View convertView) {
                super(convertView);
                imgSubCategory = (RoundedImageView) convertView.findViewById(R.id.imgSubCategory);
                txtSubCategoryName = (SmartTextView) convertView.findViewById(R.id.txtSubCategoryName);
                imgNext = (ImageView) convertView.findViewById(R.id.imgNext);
                progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Parses the row's children string again on each call, which happens on every bind and every
     * tap; a missing key, invalid JSON or an empty array all give false.
     */
    private boolean hasSubcategory(int position) {
        try {
            JSONArray jsonArray = new JSONArray(subcategoryData.get(position).get("children"));
            if (jsonArray.length() > 0)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a deeper level keeps this level open so another row
        // can be picked.
        if (resultCode == RESULT_CANCELED)
            return;
        // An OK result from the level below already holds the full path and id, so both extras are
        // copied unchanged and this level finishes too, passing the result up one more level.
        switch (requestCode) {
            case SELECT_CATEGORY:
                Intent intent = new Intent();
                intent.putExtra("selected_category", data.getStringExtra("selected_category"));
                intent.putExtra("selected_categoryID", data.getStringExtra("selected_categoryID"));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle drawerToggle) {
        super.manageAppBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.select_category));
        // The subtitle shows the path so far from the name extra, such as A > B on the level
        // opened from row B.
        toolbar.setSubtitle(getIntent().getStringExtra("name"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }
}
