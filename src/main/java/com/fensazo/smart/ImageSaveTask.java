package com.fensazo.smart;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Copies an image loaded through Glide into the "fensazo" folder on external storage
 * and registers it with the media store.
 */
public class ImageSaveTask extends AsyncTask<String, Void, Void> {


    private Context context;

    public ImageSaveTask(Context context) {
        super();
        this.context = context;

    }

    @Override
    protected Void doInBackground(String... params) {

        // Exceptions will be thrown if arguments are not defined correctly.
        if (null == params || params.length < 1)
            throw new IllegalArgumentException("You should offer 2 params, the first for the image source url," +
                    " and the other for the destination file save path");
        String imageUrl = params[0];
        String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
        // Create the target directory
        File externalStorageDir_img = new File(externalStorageDir, "fensazo");
        if (!externalStorageDir_img.exists()) {
            externalStorageDir_img.mkdirs();
        }
        // Only the part after the last '/' names the file, so "a/b/c.jpg" saves as "c.jpg"; with
        // no '/', lastIndexOf gives -1 and the whole string is used.
        String localFilePath =  externalStorageDir_img.getAbsolutePath() + File.separator + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        InputStream bufferedInputStream = null;
        OutputStream bufferedOutputStream = null;

        try {
            // Load image file from url in disk cache
            final File cachefile = Glide.with(context).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

            final File download_file = new File(localFilePath);

            // Skip if the image was already saved.
            if (download_file.exists()) {
                return null;
            }

            // Stop if the file can't be created on storage.
            if (!download_file.createNewFile()) {
                return null;
            }

            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(cachefile));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(download_file));
                byte[] buf = new byte[1024];
                int len;
                while ((len = bufferedInputStream.read(buf)) > 0) {
                    bufferedOutputStream.write(buf, 0, len);
                }
                bufferedOutputStream.flush();
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "fensazo");
                values.put(MediaStore.Images.Media.DESCRIPTION, "my add images");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // The bucket is the "fensazo" folder: its id is the hash of the folder's lowercased
                // path, so every saved image shares one id.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, externalStorageDir_img.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, externalStorageDir_img.getName().toLowerCase(Locale.US));
                values.put("_data", download_file.getAbsolutePath());
                if(context != null) context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } catch (IOException e) {
                // A copy that stops midway leaves no partial file, so a later save tries again.
                download_file.delete();
                throw e;
            } finally {
                // Each close has its own try so a failing input close still lets the output stream
                // close.
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (InterruptedException | ExecutionException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }


}
