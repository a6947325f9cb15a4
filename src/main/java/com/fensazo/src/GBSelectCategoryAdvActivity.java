/*
 * Lists the cached categories from "fensazo_categories" with thumbnail images and hands the chosen
 * category back to the calling screen. Rows whose "children" value is a non-empty JSON array show
 * a next arrow. Tapping such a row opens GBSelectSubcategoryActivity with those children, while a
 * leaf returns its name and id directly. When the subcategory screen returns anything but
 * RESULT_CANCELED, onActivityResult copies its two extras into a new result and finishes, passing
 * that pick through to the caller. categoryData is loaded once in initComponents and only read
 * after that.
 */
package com.fensazo.src;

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

public class GBSelectCategoryAdvActivity extends GBMasterActivity {

    private GBCaching gbCaching;
    /**
     * Replaced by the cache result in initComponents; getItemCount copes with null.
     */
    private ArrayList<HashMap<String, String>> categoryData = new ArrayList<HashMap<String, String>>();
    private RecyclerView rvSelectCategory;
    private LinearLayoutManager categoryLinearLayoutManager;

    private RecyclerViewCategoryAdapter recyclerViewCategoryAdapter;
    private ImageLoader imageLoader;


    @Override
    public void initComponents() {
        super.initComponents();

        gbCaching = new GBCaching(GBSelectCategoryAdvActivity.this);

        // Single shared ImageLoader that fetches each row's thumbnail.
        imageLoader = ImageLoader.getInstance();

        categoryLinearLayoutManager = new LinearLayoutManager(this);
        rvSelectCategory = (RecyclerView) findViewById(R.id.rvSelectCategory);
        rvSelectCategory.setHasFixedSize(true);
        rvSelectCategory.setLayoutManager(categoryLinearLayoutManager);
        rvSelectCategory.addItemDecoration(new DividerItemDecoration(GBSelectCategoryAdvActivity.this, R.drawable.gb_list_devider));

        // Loads every category row with no filter.
        categoryData = gbCaching.getDataFromCache("fensazo_categories");
    }

    @Override
    public void prepareViews() {
        recyclerViewCategoryAdapter = new RecyclerViewCategoryAdapter();
        rvSelectCategory.setAdapter(recyclerViewCategoryAdapter);
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
    }

    /**
     * Re-parses the row's "children" string each time it is called: an empty array "[]" yields
     * false, an array with elements yields true, and null or malformed text is caught and yields
     * false.
     */
    private boolean hasSubcategory(int index) {
        try {
            JSONArray jsonArray = new JSONArray(categoryData.get(index).get("children"));
            if (jsonArray.length() > 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }

    /**
     * Marks the subcategory request so onActivityResult can recognise its reply.
     */
    private final int SELECT_CATEGORY = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled reply, such as backing out of the subcategory list, keeps this screen open
        // for another choice.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == SELECT_CATEGORY) {
                Intent intent = new Intent();
                // Extras are passed through under the same keys a leaf tap here would use, so the
                // caller handles both cases alike.
                intent.putExtra("selected_category", data.getStringExtra("selected_category"));
                intent.putExtra("selected_categoryID", data.getStringExtra("selected_categoryID"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, mDrawerToggle);

        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle(getString(R.string.select_category));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_select_category;
    }

    public class RecyclerViewCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_select_category_list_item, parent, false);
            return new ViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ViewHolder myHolder = (ViewHolder) holder;

            final HashMap<String, String> rowData = categoryData.get(position);

            // The progress bar is visible only while the image loads; every end state (failed,
            // complete, cancelled) hides it again.
            imageLoader.displayImage(rowData.get("cat_thumb_image"), myHolder.imgCategory, imageOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                            myHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            myHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            myHolder.progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            myHolder.progressBar.setVisibility(View.GONE);

                        }
                    });


            myHolder.txtCategoryName.setText(rowData.get("cat_name"));

            // The arrow shows only on rows that open a further list.
            if (hasSubcategory(position)) {
                myHolder.imgNext.setVisibility(View.VISIBLE);
            } else {
                myHolder.imgNext.setVisibility(View.GONE);
            }

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decided again when tapped, with a fresh JSON parse.
                    if (hasSubcategory(position)) {
                        Intent intent = new Intent(GBSelectCategoryAdvActivity.this, GBSelectSubcategoryActivity.class);
                        // Children go on as the unparsed JSON string together with the parent's
                        // name and id.
                        intent.putExtra("subCategories", rowData.get("children"));
                        intent.putExtra("name", rowData.get("cat_name"));
                        intent.putExtra("id", rowData.get("cat_id"));

                        // The result of this launch arrives in onActivityResult under
                        // SELECT_CATEGORY.
                        startActivityForResult(intent, SELECT_CATEGORY);

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("selected_category", rowData.get("cat_name"));
                        // The id gets a trailing "-", so cat_id "7" is returned as "7-".
                        intent.putExtra("selected_categoryID", rowData.get("cat_id") + "-");
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null category data counts as zero rows.
            if (categoryData == null) {
                return 0;
            } else {
                return categoryData.size();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public RoundedImageView imgCategory;
            public SmartTextView txtCategoryName;
            public ProgressBar progressBar;
            public ImageView imgNext;

            public ViewHolder(View view) {
                super(view);

                // Lookups happen once per holder, not on each bind.
                imgCategory = (RoundedImageView) itemView.findViewById(R.id.imgCategory);
                txtCategoryName = (SmartTextView) itemView.findViewById(R.id.txtCategoryName);
                imgNext = (ImageView) itemView.findViewById(R.id.imgNext);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
