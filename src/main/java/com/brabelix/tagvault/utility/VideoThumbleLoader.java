package com.brabelix.tagvault.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads video thumbnails into ImageViews for the video grids and folder lists. A thumbnail is
 * decoded off the main thread, cut to a sizePx square and kept in a memory cache shared by all
 * loaders, so scrolling back to a row shows it at once. The result reaches the main thread as a
 * Handler message and is set only if the view still shows the same video: a recycled row may have
 * been bound to another one in the meantime.
 */
public class VideoThumbleLoader {

    private static final String TAG = "VideoThumbleLoader";
    private static final int THUMBNAIL_LOADED = 1;

    /**
     * Sized in kilobytes to an eighth of the app's heap.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * Daemon threads, so pending decodes never keep the process alive.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler;

    public VideoThumbleLoader(Activity activity) {
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == THUMBNAIL_LOADED) {
                    showThumbnail((ThumbnailRequest) msg.obj);
                }
            }
        };
    }

    /**
     * Shows the thumbnail of videoPath in imageView, from the cache or once decoded; the view is
     * left empty while loading and when the video has no readable frame. progressDialog may be
     * null; when given it is dismissed once the thumbnail is shown or has failed.
     */
    public void DisplayImage(String videoPath, Activity activity, ImageView imageView, ProgressDialog progressDialog, int sizePx) {
        final ThumbnailRequest request = new ThumbnailRequest(videoPath, activity, imageView, progressDialog, sizePx);
        // The tag marks which video the view is bound to now.
        imageView.setTag(videoPath);
        request.bitmap = memoryCache.get(request.getCacheKey());
        if (request.bitmap != null) {
            showThumbnail(request);
            return;
        }
        imageView.setImageDrawable(null);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                request.bitmap = createThumbnail(request.videoPath, request.sizePx);
                if (request.bitmap != null) {
                    memoryCache.put(request.getCacheKey(), request.bitmap);
                }
                handler.obtainMessage(THUMBNAIL_LOADED, request).sendToTarget();
            }
        });
    }

    /**
     * Runs on a worker thread. Returns null when no frame can be read from the video.
     */
    private static Bitmap createThumbnail(String videoPath, int sizePx) {
        try {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null) {
                return null;
            }
            return ThumbnailUtils.extractThumbnail(frame, sizePx, sizePx, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            Log.w(TAG, "No thumbnail for " + videoPath, e);
            return null;
        }
    }

    /**
     * Main thread only.
     */
    private static void showThumbnail(ThumbnailRequest request) {
        if (request.videoPath.equals(request.imageView.getTag()) && request.bitmap != null) {
            request.imageView.setImageBitmap(request.bitmap);
        }
        if (request.progressDialog != null && request.progressDialog.isShowing() && !request.activity.isDestroyed()) {
            request.progressDialog.dismiss();
        }
    }

    private static class ThumbnailRequest {
        final String videoPath;
        final Activity activity;
        final ImageView imageView;
        final ProgressDialog progressDialog;
        final int sizePx;
        /**
         * Written by the worker before the message is sent, read on the main thread after.
         */
        volatile Bitmap bitmap;

        ThumbnailRequest(String videoPath, Activity activity, ImageView imageView, ProgressDialog progressDialog, int sizePx) {
            this.videoPath = videoPath;
            this.activity = activity;
            this.imageView = imageView;
            this.progressDialog = progressDialog;
            this.sizePx = sizePx;
        }

        String getCacheKey() {
            return videoPath + "#" + sizePx;
        }
    }
}
