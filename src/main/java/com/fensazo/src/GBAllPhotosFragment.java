/*
 * Shows a three-column grid of the device's images, newest added first, behind two fixed tiles:
 * position 0 opens the camera and position 1 opens a system picker. Selection is held twice:
 * selectedImages, seeded from the "selectedImages" argument, holds one map per chosen image keyed
 * by path, and selectedItems marks chosen grid positions. preparePhotosList rebuilds the grid from
 * MediaStore and re-derives selectedItems from selectedImages, so it must run after the arguments
 * are read. Tapping a photo toggles both structures, and camera or picker results in
 * onActivityResult add to selectedImages. Each change rebuilds or redraws the grid and sends the
 * count and list to GBSubmitPhotosGallaryActivity, which must host this fragment.
 */
package com.fensazo.src;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fensazo.R;
import com.fensazo.smart.SmartFragment;
import com.fensazo.smart.SmartUtils;
import com.fensazo.utils.RealPathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GBAllPhotosFragment extends SmartFragment{


    private RecyclerView lstAllPhotos;
    private GridLayoutManager gridLayoutManager ;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Grid data source: index 0 holds null for the capture tile, index 1 holds the text "Gallery",
     * and every later index holds a file path from the DATA column; getItemViewType depends on
     * this layout.
     */
    private ArrayList<String> photosPath;
    private ArrayList<Integer> photosID;
    private ImageLoader imageLoader;
    /**
     * Adapter positions currently shown as selected. These are positions, not paths, so
     * preparePhotosList clears the array and marks it again after every rebuild.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * One map per chosen image with the keys ad_main_image, ad_image_name, isMain and isUploaded.
     * The host activity receives this same list through UpdateSelectedItems. This fragment adds to
     * it only while it holds fewer than 8 entries.
     */
    private ArrayList<HashMap<String, String>> selectedImages = new ArrayList<>();
    /**
     * Request codes 2 and 1 differ so that onActivityResult can tell a camera result from a picker
     * result.
     */
    private final int CAPTURE_IMAGE = 2;
    private int photosCount = 0;
    /**
     * The MediaStore row inserted before the camera starts. onActivityResult reads its file path
     * after a capture and deletes the row after a cancel.
     */
    private Uri mPhotoUri ;
    int PICK_IMAGE_MULTIPLE =1;

    @Override
    public int setLayoutId() {
        return R.layout.gb_all_photos;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void initComponents(View rootView) {
        // This must run before preparePhotosList, because that method matches device paths against
        // the argument's list.
        getArgumentsInfo();
        imageLoader = ImageLoader.getInstance();
        lstAllPhotos = (RecyclerView)rootView.findViewById(R.id.lstAllPhotos);
        lstAllPhotos.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        lstAllPhotos.setLayoutManager(gridLayoutManager);
        // Every tile gets 8 px on all four sides, so neighbouring tiles end up 16 px apart.
        lstAllPhotos.addItemDecoration(new SpacesItemDecoration(8));
    }

    @Override
    public void prepareViews(View rootView) {
        // photosPath has to exist before the adapter is attached, since getItemCount and
        // getItemViewType read it.
        preparePhotosList();
        recyclerViewAdapter = new RecyclerViewAdapter();
        lstAllPhotos.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void setActionListeners(View rootView) {

    }

    /**
     * The "selectedImages" argument must be present; the log line dereferences the cast result
     * right away.
     */
    private void getArgumentsInfo() {
        selectedImages = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("selectedImages");
        Log.v("@@@@@SELECTED IMAGES",selectedImages.toString());

    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * Serves three view kinds from photosPath: the capture tile, the gallery tile and photo tiles.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_ITEM = 1;
        private final int VIEW_CAPTURE = 0;
        private final int VIEW_GALLERY = 2;

        public class ViewHolder extends RecyclerView.ViewHolder{

            public ImageView imgGallary;
            public LinearLayout imgSelected;

            public ViewHolder(View v) {
                super(v);
                imgGallary = (ImageView)v.findViewById(R.id.imgGallary);
                imgSelected = (LinearLayout) v.findViewById(R.id.imgSelected);
            }
        }

        public class GalleryViewHolder extends RecyclerView.ViewHolder{

            public ImageView galleryImageView;

            public GalleryViewHolder(View v) {
                super(v);
                galleryImageView = (ImageView)v.findViewById(R.id.imgCapture);
            }
        }

        public class CaptureViewHolder extends RecyclerView.ViewHolder{

            public ImageView captureImageView;

            public CaptureViewHolder(View v) {
                super(v);
                captureImageView = (ImageView)v.findViewById(R.id.imgCapture);
            }
        }

        public RecyclerViewAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;

            // Any type other than VIEW_ITEM or VIEW_GALLERY, which in practice is VIEW_CAPTURE,
            // gets the capture layout.
            if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_photos_gallery_item, parent, false);
                vh = new ViewHolder(v);
            } else if(viewType == VIEW_GALLERY){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_photo_gallery_item, parent, false);
                vh = new GalleryViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_photo_capture_item, parent, false);
                vh = new CaptureViewHolder(v);
            }

            return vh;
        }

        @Override
        public int getItemViewType(int position) {

            // Position 1 is the gallery tile whatever string is stored there. Any other position
            // is a capture tile if its path is null, which happens only at position 0, and a photo
            // tile otherwise; for example, position 2 with a real path gives VIEW_ITEM.
            if(position==1){
                return VIEW_GALLERY;
            }
            else {
                return photosPath.get(position)!=null ? VIEW_ITEM : VIEW_CAPTURE;
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof ViewHolder) {
                final ViewHolder photosViewHolder = (ViewHolder) holder;
                // Holders are recycled, so the overlay is hidden first; otherwise a reused view
                // could keep the check mark of another position.
                photosViewHolder.imgSelected.setVisibility(View.GONE);
                Glide.with(GBAllPhotosFragment.this)
                        .load(getImageFilePath(photosPath.get(position)))
                        .centerCrop()
                        .placeholder(R.drawable.no_image_available)
                        .into(photosViewHolder.imgGallary);

                if (isSelected(position)){
                    photosViewHolder.imgSelected.setVisibility(View.VISIBLE);
                }

                // The listener captures this bind's position, which toggleSelection then uses as
                // both the photosPath index and the selectedItems key.
                photosViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(position);
                    }
                });
            }
            else if(holder instanceof GalleryViewHolder){
                GalleryViewHolder galleryViewHolder = (GalleryViewHolder)holder;
                    // The folder icon comes from a URL kept in a string resource, with the local
                    // placeholder shown until it loads.
                    Glide.with(GBAllPhotosFragment.this)
                            .load(getString(R.string.folder_icon_url))
                            .fitCenter()
                            .placeholder(R.drawable.no_image_available)
                            .into(galleryViewHolder.galleryImageView);


                galleryViewHolder.galleryImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens only while fewer than 8 images are selected; at 8 a
                        // toast is shown instead.
                        if(selectedImages.size()<8) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            // With EXTRA_ALLOW_MULTIPLE, the picker may return several images as
                            // ClipData, which onActivityResult reads before it falls back to
                            // getData.
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // Started through the host activity with request code
                            // PICK_IMAGE_MULTIPLE.
                            getActivity().startActivityForResult(Intent.createChooser(intent,
                                    "Select Picture"), PICK_IMAGE_MULTIPLE);
                        }
                        else {
                            SmartUtils.showLongToast(getActivity(),"You can upload only 8 photos.Tap again to remove selection");
                        }
                    }
                });
            }
            else{
                CaptureViewHolder captureViewHolder = (CaptureViewHolder)holder;
                captureViewHolder.captureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // When a camera app is there, an empty MediaStore row is inserted first so
                        // the camera writes into it; onActivityResult later queries mPhotoUri to
                        // read the saved file's path.
                        if(cameraIntent.resolveActivity(getActivity().getPackageManager()) != null){
                            mPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                            getActivity().startActivityForResult(cameraIntent, CAPTURE_IMAGE);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until preparePhotosList has built photosPath.
            return (null != photosPath ? photosPath.size() : 0);
        }

        /**
         * Selects or deselects the tile at pos. If it is marked, the mark is removed and the first
         * selectedImages entry whose path matches, ignoring case, is dropped. If it is not marked,
         * both are added, but only below 8. For example, with 8 selected, tapping a new tile only
         * shows the toast, while tapping a selected one drops the count to 7.
         */
        public void toggleSelection(int pos) {

            HashMap<String, String> tmpHashMp = new HashMap<>();
            tmpHashMp.put("ad_main_image",photosPath.get(pos));
            tmpHashMp.put("ad_image_name","");
            tmpHashMp.put("isMain","0");
            tmpHashMp.put("isUploaded","0");

            // The prebuilt tmpHashMp is used only by the add branch below.
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
                for(int i=0;i<selectedImages.size();i++)
                {
                    if(selectedImages.get(i).get("ad_main_image").equalsIgnoreCase(photosPath.get(pos))) {
                        selectedImages.remove(i);
                        break;
                    }
                }
            }
            else {
                if(selectedImages.size()<8) {
                    selectedItems.put(pos, true);
                    selectedImages.add(tmpHashMp);
                }
               else{
                    SmartUtils.showLongToast(getActivity(),"You can upload only 8 photos.Tap again to remove selection");
                }
            }
            // Only this tile is redrawn, then the host activity gets the new count and the whole
            // list.
            notifyItemChanged(pos);
            ((GBSubmitPhotosGallaryActivity)getActivity()).UpdatePhotoCount(selectedImages.size());
            ((GBSubmitPhotosGallaryActivity)getActivity()).UpdateSelectedItems(selectedImages);
        }

        public boolean isSelected(int pos) {
            return selectedItems.get(pos, false);
        }

    }
    /**
     * Rebuilds both lists from scratch, newest added first, behind the two placeholder entries.
     * selectedItems is cleared and marked again from selectedImages, since positions shift.
     */
    private void preparePhotosList(){

        photosPath = new ArrayList<>();
        photosID = new ArrayList<>();
        selectedItems.clear();

        // The null at index 0 is what makes getItemViewType return VIEW_CAPTURE for the first
        // tile.
        photosPath.add(null);
        photosID.add(null);

        photosPath.add("Gallery");
        photosID.add(null);


        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_ADDED,};
        // Sorting by DATE_ADDED descending puts the newest images right after the two fixed tiles.
        Cursor myCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,null,null,MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");


        // Get Column index
        int columnId = myCursor.getColumnIndex(MediaStore.Images.Media._ID);

        // The cursor is read by position from 0 to photosCount - 1, one grid entry per row.
        photosCount = myCursor.getCount();

        for (int i = 0; i < photosCount; i++) {
            myCursor.moveToPosition(i);
            int id = myCursor.getInt(columnId);
            photosID.add(id);
            int index = myCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            photosPath.add(myCursor.getString(index));
            // offset 2 skips the capture and gallery entries at the head of the list
            if(selectedImages != null && selectedImages.size()>0&&isContains(myCursor.getString(index)))
            {
                // For example, cursor row 0 becomes adapter position 2.
                selectedItems.put(i+2,true);
            }
        }

        myCursor.close();
    }

    public String getImageFilePath(String filePathInput) {
        return "file://" + new File(filePathInput).getAbsolutePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {

        // Every result code except RESULT_CANCELED is handled as a success.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            // Camera result: the path is read from the row that was inserted before launch. The
            // cursor must return that row, because moveToFirst is not checked.
            if (requestCode == CAPTURE_IMAGE) {
                String[] filePathColumn = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(mPhotoUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    cursor.close();
                    File f = new File(photoPath);
                    // Asks the media scanner to index the new file so that later MediaStore
                    // queries include it.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                    HashMap<String, String> tmpHashMp = new HashMap<>();
                    tmpHashMp.put("ad_main_image", photoPath);
                    tmpHashMp.put("ad_image_name", "");
                    tmpHashMp.put("isMain", "0");
                    tmpHashMp.put("isUploaded", "0");
                    // Added before the rebuild so isContains finds the new path and marks its
                    // tile; like a single pick, only while fewer than 8 are selected.
                    if(selectedImages.size()<8) {
                        selectedImages.add(tmpHashMp);
                    }
                    preparePhotosList();
                    ((GBSubmitPhotosGallaryActivity)getActivity()).UpdatePhotoCount(selectedImages.size());
                    ((GBSubmitPhotosGallaryActivity)getActivity()).UpdateSelectedItems(selectedImages);
                    // A full refresh is needed because the new photo shifts every tile after the
                    // first two by one position.
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            else if (requestCode == PICK_IMAGE_MULTIPLE) {
                String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA };
                ArrayList<Uri> mArrayUri = new ArrayList<>();

                // Several picks arrive as ClipData and a single pick arrives as getData; only one
                // of the two branches runs.
                if (imageReturnedIntent.getClipData() != null) {
                    ClipData mClipData = imageReturnedIntent.getClipData();
                    // Collects the URIs actually read, used only for the count in the log line.
                    ArrayList<Uri> mArrayUri2 = new ArrayList<>();
                    // Reads clip items only while fewer than 8 images are selected.
                    for (int i = 0; i < mClipData.getItemCount() && selectedImages.size()<8; i++) {

                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        mArrayUri2.add(uri);
                        // Clip URIs are turned into file paths so that isContains can match them
                        // against the grid's DATA paths.
                        String selectedImagePath = RealPathUtil.getRealPath(getActivity(), uri);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ad_main_image", selectedImagePath);
                        map.put("ad_image_name", "");
                        map.put("isMain", "0");
                        map.put("isUploaded", "0");
                        selectedImages.add(map);
                    }
                    preparePhotosList();
                    ((GBSubmitPhotosGallaryActivity)getActivity()).UpdatePhotoCount(selectedImages.size());
                    ((GBSubmitPhotosGallaryActivity)getActivity()).UpdateSelectedItems(selectedImages);
                    recyclerViewAdapter.notifyDataSetChanged();
                    Log.v("LOG_TAG", "Selected Images" + mArrayUri2.size());
                }
                else {
                    if (imageReturnedIntent.getData() != null) {
                        Uri uri = imageReturnedIntent.getData();
                        // When the limit blocks the add, the grid is still rebuilt and the host
                        // still gets the unchanged count.
                        if(selectedImages.size()<8) {
                            String selectedImagePath = RealPathUtil.getRealPath(getActivity(), uri);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ad_main_image", selectedImagePath);
                            map.put("ad_image_name", "");
                            map.put("isMain", "0");
                            map.put("isUploaded", "0");
                            selectedImages.add(map);
                           }

                            preparePhotosList();
                            ((GBSubmitPhotosGallaryActivity) getActivity()).UpdatePhotoCount(selectedImages.size());
                            ((GBSubmitPhotosGallaryActivity) getActivity()).UpdateSelectedItems(selectedImages);
                            recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                     ((GBSubmitPhotosGallaryActivity)getActivity()).SelectPhotoTab();
            }
        }
        else if (requestCode == CAPTURE_IMAGE) {
            // A cancelled capture leaves no empty row behind in the media store.
            getActivity().getContentResolver().delete(mPhotoUri, null, null);
        }
    }

    /**
     * Compares paths ignoring case. Entries that are network URLs have no tile here and are
     * skipped.
     */
    private boolean isContains(String selectedPath){
        for (int j = 0; j < selectedImages.size();j++){
            if(URLUtil.isNetworkUrl(selectedImages.get(j).get("ad_main_image"))) {
                continue;
            }
            else if(selectedImages.get(j).get("ad_main_image").equalsIgnoreCase(selectedPath)){
                System.out.println("photos:"+selectedPath);
                System.out.println("selected:"+selectedImages.get(j).get("ad_main_image"));
                return true;
            }
        }
        return false;
    }
}
