package com.fensazo.src;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;
import com.fensazo.customviews.SmartButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Photo picker of the ad form. It hosts GBAllPhotosFragment with the photos chosen so far and
 * returns the chosen list as the "data" extra with RESULT_OK when the user taps Done.
 */
public class GBSubmitPhotosGallaryActivity extends GBMasterActivity {

    private GBAllPhotosFragment gbAllPhotosFragment;
    private SmartButton btnDone;
    private Toolbar toolbar;
    private ArrayList<HashMap<String, String>> selectedImages = new ArrayList<>();

    @Override
    public void initComponents() {
        super.initComponents();
        // A copy, so the caller's list stays as it was when the picker is left without Done.
        if (getIntent().getSerializableExtra("selectedImages") != null) {
            selectedImages.addAll((ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selectedImages"));
        }
        btnDone = findViewById(R.id.btnDone);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void prepareViews() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("selectedImages", selectedImages);
        gbAllPhotosFragment = new GBAllPhotosFragment();
        gbAllPhotosFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.frmPhotos, gbAllPhotosFragment).commit();
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", selectedImages);
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Shows how many photos are chosen, out of the 8 an ad can have.
     */
    public void UpdatePhotoCount(int count) {
        toolbar.setSubtitle(getString(R.string.sell_photos_selected_count, count));
    }

    public void UpdateSelectedItems(ArrayList<HashMap<String, String>> selectedItems) {
        selectedImages = selectedItems;
    }

    /**
     * The photo grid is this screen's only page, so it is already in front.
     */
    public void SelectPhotoTab() {
    }

    /**
     * The fragment starts the camera and the gallery through this activity, so their results are
     * handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gbAllPhotosFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.sell_label_select_photos));
        UpdatePhotoCount(selectedImages.size());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_submit_photos_gallary;
    }

    @Override
    public int getDrawerLayoutID() {
        return 0;
    }
}
