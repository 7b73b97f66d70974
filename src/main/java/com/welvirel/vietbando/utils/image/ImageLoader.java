/*
 * Loads a bitmap on the shared AsyncTask thread pool and hands it back to the main thread through
 * a Handler. displayImage records the view's latest path in a weak map, copies the requested size,
 * and queues load. load resolves a file, either the path itself or a cache file named from the
 * path's hash. It downloads that file first if it is absent, then decodes it sampled down. The
 * runnable posted to the main thread sets the bitmap only while the map still holds the same path
 * for that view.
 */
package com.welvirel.vietbando.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.welvirel.vietbando.service.ServiceControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from files or URLs off the UI thread, decoded down to the size set by setReqSize
 * before the call. Downloads are cached under ROOT/images. A view reused for another path before
 * its load ends does not get the old image.
 */
public class ImageLoader {

    private final File cacheDir;
    /**
     * Weak keys let a dropped ImageView be collected while its load is pending. The map is written
     * in displayImage and read in the posted runnable, and the synchronized wrapper guards those
     * calls.
     */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int reqWidth = 100, reqHeight = 100;

    public ImageLoader(Context context, String root) {
        cacheDir = new File(root, "images");
    }

    public void setReqSize(int width, int height) {
        reqWidth = width;
        reqHeight = height;
    }

    public void displayImage(final String path, final ImageView view, final boolean isLocalFile) {
        views.put(view, path);
        // Copied now so that a later setReqSize for another view does not change this load's
        // target size.
        final int width = reqWidth, height = reqHeight;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path, isLocalFile, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(views.get(view))) view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String path, boolean isLocalFile, int width, int height) {
        try {
            // Remote images are keyed by the hex of path.hashCode(); for example, a hash of 255
            // gives the file name ff.
            File file = isLocalFile ? new File(path) : new File(cacheDir, Integer.toHexString(path.hashCode()));
            if (!file.exists()) {
                cacheDir.mkdirs();
                InputStream in = ServiceControl.request("GET", path, new HashMap<String, String>(), null, null, 0);
                // The data is written to a .part file and renamed once complete, so the exists()
                // check above does not take a partly written file for a finished one.
                File part = new File(cacheDir, file.getName() + ".part");
                FileOutputStream out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                out.close();
                in.close();
                part.renameTo(file);
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the image's bounds into outWidth and outHeight, without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            // The scale doubles while one more halving still leaves both sides at least the
            // requested size. For example, 1000x800 with a 100x100 request gives 8, which decodes
            // to about 125x100.
            int scale = 1;
            while (o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height) scale *= 2;
            // New options turn inJustDecodeBounds off, so this second pass returns pixels.
            o = new BitmapFactory.Options();
            o.inSampleSize = scale;
            return BitmapFactory.decodeFile(file.getPath(), o);
        } catch (Exception e) {
            // Any failure in the download or the decode yields null, and the posted runnable skips
            // a null bitmap.
            Log.w("ImageLoader", "Cannot load " + path, e);
            return null;
        }
    }
}
