/*
 * Feeds a ViewPager with one zoomable TouchImageView per image path, building each page on demand
 * in instantiateItem. Each page loads its file asynchronously through Universal Image Loader. The
 * shared loader is initialized with a default configuration on first use. When loading completes,
 * the bitmap is rescaled by Utility.scaleToActualAspectRatio before it is shown. isViewFromObject
 * matches pages by identity, because instantiateItem returns the page view itself as the key.
 */
package com.brabelix.tagvault.adapter.media.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.TouchImageView;
import com.brabelix.tagvault.utility.Utility;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> imagePathList;
    private final int screenWidth;
    /**
     * Screen height in pixels, read once at construction; getImageHeight returns it for images
     * taller than they are wide.
     */
    private final int screenHight;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imagePathList) {
        Log.d("ImagePagerAdapter", "ImagePagerAdapter");
        this.activity = activity;
        this.imagePathList = imagePathList;
        screenWidth = MainUtility.getScreenWidth(activity);
        screenHight = MainUtility.getScreenHeight(activity);
    }

    @Override
    public int getCount() {
        return imagePathList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Log.d("ImagePagerAdapter", "Position " + position);
        // Each page gets a new view with a fixed id; its position is set as the tag further down.
        final TouchImageView imageView = new TouchImageView(activity);
        imageView.setId(R.id.ivtViewPagerImage);
        String currentImagePath = imagePathList.get(position);
        // getDimensionPixelSize rounds a non-zero dimension to at least 1 px; the same padding is
        // applied on all four sides.
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.very_small);
        getImageHeight(currentImagePath);
        imageView.setPadding(padding, padding, padding, padding);

        ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        // Create global configuration and initialize ImageLoader with this
        // configuration
        if (!imageLoader.isInited()) {
            // The configuration is built from MainActivity.getInstance(); once init has run,
            // isInited() is true and later pages skip this step.
            imageLoader.init(ImageLoaderConfiguration.createDefault(MainActivity.getInstance()));
        }
        // Both a missing URI and a failed load show the nophotos drawable; results are cached in
        // memory and on disk, EXIF orientation is applied, and RGB_565 uses 2 bytes per pixel
        // instead of 4.
        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nophotos)
                .showImageOnFail(R.drawable.nophotos)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage("file://" + imagePathList.get(position), imageView, defaultDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Once loading finishes, the loaded bitmap is replaced with the rescaled one; the
                // other callbacks do nothing.
                imageView.setImageBitmap(Utility.scaleToActualAspectRatio(loadedImage, activity));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        imageView.setTag(position);
        // instantiateItem must add the page to the container itself before returning it.
        container.addView(imageView);
        if (position == getCount() - 1) {
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key.
        return view == object;
    }

    /**
     * Returns the screen height when the image is strictly taller than it is wide, otherwise the
     * screen width; a 3000×4000 image gives screenHight.
     */
    public int getImageHeight(String imagePath) {
        BitmapFactory.Options opts = MediaUtility.getBitmapOptionFromPath(imagePath);
        return (opts.outHeight > opts.outWidth) ? screenHight : screenWidth;
    }

    /**
     * Minimum width is half the screen; minimum height is the pixel offset of the given dimension
     * resource.
     */
    private void setMinimumViewDimension(View view, int imageHeightResId) {
        view.setMinimumWidth((screenWidth / 2));
        view.setMinimumHeight(activity.getResources().getDimensionPixelOffset(imageHeightResId));
    }
}
