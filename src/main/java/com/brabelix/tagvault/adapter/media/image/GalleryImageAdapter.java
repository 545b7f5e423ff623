/*
 * Binds a list of image file paths to grid cells of a RecyclerView. Each cell is half the screen
 * wide, and its height is a portrait or landscape dimension chosen from the image file's own
 * bounds. Selection state comes from one of two places: GalleryImageFragment's selected list when
 * the host is ImageMainActivity, otherwise ImportImageActivity's list. Each bind sizes the cell's
 * three stacked views, hands the path to MediaUtility for loading, then sets the checkbox and
 * overlay from that list. A checkbox tap reaches the fragment only under ImageMainActivity.
 */
package com.brabelix.tagvault.adapter.media.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.ImportImageActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.image.GalleryImageFragment;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

public class GalleryImageAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<String> imagePathList;
    /**
     * Read once in the constructor and never recomputed; every cell is laid out as half of this
     * width.
     */
    private final int screenWidth;
    /**
     * Overwritten on each bind with the path at the position being bound.
     */
    String currentImagePath;
    /**
     * Holds a dimension resource id, not a pixel value; it is converted to pixels with
     * getDimensionPixelOffset where it is used.
     */
    int imageHeightResId;

    public GalleryImageAdapter(Activity activity, ArrayList<String> imagePathList) {
        this.activity = activity;
        this.imagePathList = imagePathList;
        screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself; passing parent
        // still lets the layout root's params resolve.
        View view = LayoutInflater.from(activity).inflate(R.layout.inflater_image_list, parent, false);
        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewHolder holder, int position) {
        final Holder myHolder = (Holder) holder;
        currentImagePath = imagePathList.get(position);

        // The image, overlay and placeholder all get the same minimum size, so the overlay and
        // placeholder cover exactly the image's area; for example, a 1080 px screen gives a
        // minimum width of 540 px.
        imageHeightResId = getImageHeightResId(currentImagePath);
        setMinimumViewDimension(myHolder.ivImageListInflater, imageHeightResId);
        setMinimumViewDimension(myHolder.llImageListInflaterSelected, imageHeightResId);
        setMinimumViewDimension(myHolder.pvImageInflaterPlaceHolder, imageHeightResId);

        // Requests the image at the same width and height the cell was sized to above; the overlay
        // view is passed along with the call.
        MediaUtility.setImageIntoImageView(activity, currentImagePath, myHolder.ivImageListInflater, screenWidth / 2, activity.getResources().getDimensionPixelOffset(imageHeightResId), myHolder.llImageListInflaterSelected);

        // Recycled holders keep their previous checkbox and overlay state, so every branch sets
        // both explicitly.
        if (activity instanceof ImageMainActivity) {
            if (GalleryImageFragment.getInstance().selectedImagePathList.contains(currentImagePath)) {
                myHolder.chbImageSelect.setChecked(true);
                myHolder.llImageListInflaterSelected.setVisibility(View.VISIBLE);
            } else {
                myHolder.chbImageSelect.setChecked(false);
                myHolder.llImageListInflaterSelected.setVisibility(View.GONE);
            }
        } else {
            // Any host other than ImageMainActivity is treated as the import screen, and its
            // selected list is checked the same way.
            if (ImportImageActivity.getInstance().selectedImagePathList.contains(currentImagePath)) {
                myHolder.chbImageSelect.setChecked(true);
                myHolder.llImageListInflaterSelected.setVisibility(View.VISIBLE);
            } else {
                myHolder.chbImageSelect.setChecked(false);
                myHolder.llImageListInflaterSelected.setVisibility(View.GONE);
            }
        }

        // Each bind installs a new listener that replaces the old one.
        myHolder.chbImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host activity a tap does nothing here; getAdapterPosition is
                // read at tap time, so the fragment receives the item's current position.
                if (activity instanceof ImageMainActivity) {
                    GalleryImageFragment.getInstance().onImageTouch(holder.getAdapterPosition(), myHolder.chbImageSelect, myHolder.llImageListInflaterSelected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePathList.size();
    }

    /**
     * Looks up the four child views once per inflated cell so that later binds reuse them.
     */
    public class Holder extends CustomRecycleViewHolder {
        private ImageView ivImageListInflater;
        private LinearLayout llImageListInflaterSelected;
        private CheckBox chbImageSelect;
        private PrintView pvImageInflaterPlaceHolder;

        public Holder(View itemView) {
            super(itemView);
            ivImageListInflater = (ImageView) itemView.findViewById(R.id.ivImageListInflater);
            llImageListInflaterSelected = (LinearLayout) itemView.findViewById(R.id.llImageListInflaterSelected);
            chbImageSelect = (CheckBox) itemView.findViewById(R.id.chbImageSelect);
            pvImageInflaterPlaceHolder = (PrintView) itemView.findViewById(R.id.pvImageInflaterPlaceHolder);
        }
    }

    /**
     * Reads the image's bounds through MediaUtility and returns the portrait height resource only
     * when the height is strictly greater than the width; a square 800×800 image gets the
     * landscape resource.
     */
    public int getImageHeightResId(String imagePath) {
        BitmapFactory.Options opts = MediaUtility.getBitmapOptionFromPath(imagePath);
        return (opts.outHeight > opts.outWidth) ? R.dimen.portrait_image_height : R.dimen.landscape_image_height;
    }

    /**
     * Sets the minimum width to half the screen and the minimum height to the resource's pixel
     * offset, which getDimensionPixelOffset rounds down.
     */
    private void setMinimumViewDimension(View view, int imageHeightResId) {
        view.setMinimumWidth((screenWidth / 2));
        view.setMinimumHeight(activity.getResources().getDimensionPixelOffset(imageHeightResId));
    }
}
