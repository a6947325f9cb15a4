/*
 * Shows the photos chosen for an ad in a full-screen pager and lets the user move the current
 * photo to the first slot or delete it. selectedImages is shared by the pager adapter and both
 * buttons. Each entry's "ad_main_image" is either a network URL, which is deleted on the server
 * through GBDataProvider before it leaves the list, or a local file path, which is removed only
 * from the list. Changes set the SmartUtils reload flag, and the back and up paths send the list
 * back as the "data" result only when that flag is set.
 */
package com.fensazo.src;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.TouchImageView;
import com.fensazo.customviews.UnderlinePageIndicator;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartUtils;
import com.fensazo.weservice.WebCallListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GBSubmitAdPhotosActivity extends GBMasterActivity {
    private SmartButton btnSetasAdmin;
    private SmartButton btnDelete;
    private ViewPager mViewPager;
    private PhotosPagerAdapter mAdapter;
    /**
     * Replaced in getIntentData by the "selectedImages" extra; the position in this list is the
     * pager page index.
     */
    private ArrayList<HashMap<String, String>> selectedImages = new ArrayList<HashMap<String, String>>();
    private UnderlinePageIndicator underlinePageIndicator;

    private ImageLoader imageLoader;
    private GBDataProvider gbDataProvider;

    @Override
    public void initComponents() {
        super.initComponents();
        getIntentData();
        gbDataProvider = new GBDataProvider(this);
        imageLoader = ImageLoader.getInstance();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        underlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.underlinePageIndicator);
        underlinePageIndicator.setFades(false);
        btnSetasAdmin = (SmartButton) findViewById(R.id.btnSetasAdmin);
        btnDelete = (SmartButton) findViewById(R.id.btnDelete);
    }

    @Override
    public void prepareViews() {
        mAdapter = new PhotosPagerAdapter(this);
        mViewPager.setAdapter(mAdapter);
        underlinePageIndicator.setViewPager(mViewPager);
        // Opens on the page the caller asked for, or the first page if no "position" extra is
        // given.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        btnSetasAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exchanges the current photo with the first. For example, with page 3 showing,
                // entries 0 and 3 trade places.
                Collections.swap(selectedImages, 0, mViewPager.getCurrentItem());
                // Setting the adapter again rebuilds the pages already made, so both swapped
                // photos show in their new places.
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(0, true);
                SmartUtils.setIsReloadRequired(true);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server photos are removed only after the server confirms the delete; local
                // photos are removed at once.
                if (URLUtil.isNetworkUrl(selectedImages.get(mViewPager.getCurrentItem()).get("ad_main_image"))) {
                    deleteImage(mViewPager.getCurrentItem(), getIntent().getStringExtra("IN_ADID"), SmartUtils.getFileName(selectedImages.get(mViewPager.getCurrentItem()).get("ad_main_image")));
                } else {
                    int selectedPosition = mViewPager.getCurrentItem();
                    selectedImages.remove(selectedPosition);
                    // PagerAdapter's default getItemPosition keeps pages already built, so
                    // notifying alone would leave stale pages; setting the adapter again below
                    // rebuilds them.
                    mAdapter.notifyDataSetChanged();
                    SmartUtils.setIsReloadRequired(true);
                    if (selectedImages != null && selectedImages.size() > 0) {
                        mViewPager.setAdapter(mAdapter);
                        // If the last page was deleted, this index equals the new size, and
                        // ViewPager clamps it to the new last page.
                        mViewPager.setCurrentItem(selectedPosition);
                    } else {
                        Intent intent = new Intent();
                        // With no photos left, the empty list is returned and the screen closes.
                        intent.putExtra("data", selectedImages);
                        setResult(RESULT_OK, intent);
                        supportFinishAfterTransition();
                    }
                }
            }
        });
    }


    private String getImageFile(String file) {
        return "file://" + (new File(file)).getAbsolutePath();
    }


    /*
    * Deletes the image on the server and removes it from the pager on success
    * */
    private void deleteImage(final int selectedPosition, String adId, String imgName) {
        // selectedPosition is the page index captured when Delete was tapped, and the success
        // branch removes that entry. For any status other than 200, the dialog closes and the list
        // is left as it was.
        showLoadingDialog();
        gbDataProvider.deleteImage(adId, imgName, new WebCallListener() {
            @Override
            public void onCallComplete(int status, String message, ArrayList<HashMap<String, String>> data, Object attachment) {
                hideLoadingDialog();
                if (status == 200) {
                    selectedImages.remove(selectedPosition);
                    mAdapter.notifyDataSetChanged();
                    SmartUtils.setIsReloadRequired(true);
                    if (selectedImages != null && selectedImages.size() > 0) {
                        mViewPager.setAdapter(mAdapter);
                        mViewPager.setCurrentItem(selectedPosition);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("data", selectedImages);
                        setResult(RESULT_OK, intent);
                        supportFinishAfterTransition();
                    }
                }
            }

            @Override
            public void onProgressUpdate(int progress) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // The result is set only when something changed, so an unchanged visit returns without a
        // data intent.
        if (SmartUtils.isReloadRequired()) {
            Intent intent = new Intent();
            intent.putExtra("data", selectedImages);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private void getIntentData() {
        // The extra must be present, since the log call dereferences the list.
        selectedImages = (ArrayList) getIntent().getSerializableExtra("selectedImages");
        Log.v("@@@@@@IMAGES", selectedImages.toString());
    }


    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolBar, ActionBarDrawerToggle drawerToggle) {
        super.manageAppBar(actionBar, toolBar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolBar.setTitle(getString(R.string.new_ad_photos));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmartUtils.isReloadRequired()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", selectedImages);
                    setResult(RESULT_OK, intent);
                }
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

    public class PhotosPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public PhotosPagerAdapter(Context context) {

            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return selectedImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches the page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.gb_photo_fullscreen_fragment, container, false);
            TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.imgProduct);
            // Network URLs load as they are; other values are treated as local paths and turned
            // into file URIs.
            if (URLUtil.isNetworkUrl(selectedImages.get(position).get("ad_main_image")))
                imageLoader.displayImage(selectedImages.get(position).get("ad_main_image"), imageView, imageOptions);
            else
                imageLoader.displayImage(getImageFile(selectedImages.get(position).get("ad_main_image")), imageView, imageOptions);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem, which is also the key object.
            container.removeView((View) object);
        }
    }
}
