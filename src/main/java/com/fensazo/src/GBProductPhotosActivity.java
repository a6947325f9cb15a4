/*
 * Reads the photo array from the intent once in initComponents, then prepareViews builds a pager
 * whose page count and images come from that array, links the underline indicator to it and moves
 * to the requested page. prepareViews uses the views found in initComponents, so it must run after
 * it. Each page inflates its own zoomable image view, and the pager removes that view when it
 * drops the page. A missing or malformed array leaves the empty array in place, so the pager shows
 * no pages. The Set-as-admin and Delete buttons of the shared layout are hidden because this
 * screen only shows photos.
 */
package com.fensazo.src;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.customviews.TouchImageView;
import com.fensazo.customviews.UnderlinePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Full-screen pager over an ad's photos, read only. IN_PRODUCT_IMAGES is the JSON text of an
 * array of {ad_thumb_image, ad_main_image}; it opens on "position".
 */
public class GBProductPhotosActivity extends GBMasterActivity {
    private ViewPager mViewPager;
    private UnderlinePageIndicator underlinePageIndicator;
    /**
     * Starts empty so that getCount() returns 0 when the extra cannot be parsed.
     */
    private JSONArray IN_PRODUCT_IMAGES = new JSONArray();
    private ImageLoader imageLoader;

    @Override
    public void initComponents() {
        super.initComponents();
        try {
            IN_PRODUCT_IMAGES = new JSONArray(getIntent().getStringExtra("IN_PRODUCT_IMAGES"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imageLoader = ImageLoader.getInstance();
        mViewPager = findViewById(R.id.view_pager);
        underlinePageIndicator = findViewById(R.id.underlinePageIndicator);
        underlinePageIndicator.setFades(false);
        findViewById(R.id.btnSetasAdmin).setVisibility(View.GONE);
        findViewById(R.id.btnDelete).setVisibility(View.GONE);
    }

    @Override
    public void prepareViews() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IN_PRODUCT_IMAGES.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough to match a view to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View itemView = LayoutInflater.from(GBProductPhotosActivity.this).inflate(R.layout.gb_photo_fullscreen_fragment, container, false);
                TouchImageView imageView = itemView.findViewById(R.id.imgProduct);
                // Only the full-size image is loaded, and the thumbnail in each entry goes unused;
                // for example, position 2 shows the ad_main_image value of the third object.
                imageLoader.displayImage(IN_PRODUCT_IMAGES.optJSONObject(position).optString("ad_main_image"), imageView, imageOptions);
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key is the view that instantiateItem added, so removing it undoes exactly
                // that add.
                container.removeView((View) object);
            }
        });
        underlinePageIndicator.setViewPager(mViewPager);
        // With no position extra this opens on the first page; the adapter is set first because a
        // pager with no adapter ignores the move.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getIntent().getStringExtra("IN_PRODUCT_TITLE"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up finishes the screen after any return transition instead of cutting it off.
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_photos_fullscreen;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }
}
