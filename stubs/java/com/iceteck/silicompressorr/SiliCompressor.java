// Stand-in for silicompressor (not served): scales a picture down with android.graphics and writes it as a JPEG.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SiliCompressor {
    private static final String TAG = "SiliCompressor";
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private SiliCompressor() {
    }

    /**
     * The context is not kept, and each call gives a new instance. The library's with differs: it
     * keeps one shared instance, built from the first context it is given.
     */
    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    // Writes the picture, its longest side at most 1280 px, as a JPEG into destinationDir and returns that
    // file's path; null when the file cannot be decoded or written.
    public String compress(String imagePath, File destinationDir) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            Log.w(TAG, "Cannot decode " + imagePath);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }

        destinationDir.mkdirs();
        File out = new File(destinationDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + out, e);
            return null;
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
