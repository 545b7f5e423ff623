/*
 * Lays out image paths for the import screen as square cells in a grid with a given number of
 * columns. The usable width is the screen width minus four left margins. Each cell's edge is that
 * width divided by the column count. Each bind forces the frame, image and selection overlay to
 * that square through their layout params and loads the image at that size through MediaUtility.
 * It also reflects whether the path is in ImportImageActivity's selected list. Checkbox taps go to
 * ImportImageActivity.onImageTouch.
 */
package com.brabelix.tagvault.adapter.media.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.ImportImageActivity;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

public class InitialSetupImportImageAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<String> imagePathList;
    /**
     * Not the raw screen width: the constructor stores the screen width minus 4 × leftMargin.
     */
    private int screenWidth;
    private int numberOfColumns;
    private ViewGroup.LayoutParams layoutParams;

    String currentImagePath;

    public InitialSetupImportImageAdapter(Activity activity, ArrayList<String> imagePathList, int numberOfColumns, int leftMargin) {
        this.activity = activity;
        this.imagePathList = imagePathList;
        this.numberOfColumns = numberOfColumns;
        // For example, a 1080 px screen with leftMargin 12 stores 1032; with 3 columns each cell
        // is 344 px.
        screenWidth = (MainUtility.getScreenWidth(activity) - leftMargin * 4);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.inflater_initial_setup_image_list, parent, false);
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

        // Integer division drops the remainder, so the row can leave a few pixels spare: 1032 / 5
        // = 206, and five cells total 1030.
        setMinimumViewDimension(myHolder.flImportImage, screenWidth / numberOfColumns);
        setMinimumViewDimension(myHolder.ivImageListInflater, screenWidth / numberOfColumns);
        setMinimumViewDimension(myHolder.llImageListInflaterSelected, screenWidth / numberOfColumns);

        // The image is requested at the exact square size the cell was fixed to above.
        MediaUtility.setImageIntoImageView(activity, currentImagePath, myHolder.ivImageListInflater, screenWidth / numberOfColumns, screenWidth / numberOfColumns, myHolder.llImageListInflaterSelected);

        // Both the checkbox and the overlay are set in each branch, because recycled holders keep
        // their old state.
        if (ImportImageActivity.getInstance().selectedImagePathList.contains(currentImagePath)) {
            myHolder.chbImageSelect.setChecked(true);
            myHolder.llImageListInflaterSelected.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbImageSelect.setChecked(false);
            myHolder.llImageListInflaterSelected.setVisibility(View.GONE);
        }

        myHolder.chbImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the activity receives the item's
                // current position.
                ImportImageActivity.getInstance().onImageTouch(holder.getAdapterPosition(), myHolder.chbImageSelect, myHolder.llImageListInflaterSelected);

            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePathList.size();
    }

    /**
     * The overlay is kept as a plain View because only its size and visibility are changed.
     */
    public class Holder extends CustomRecycleViewHolder {
        private FrameLayout flImportImage;
        private ImageView ivImageListInflater;
        private View llImageListInflaterSelected;
        private CheckBox chbImageSelect;

        public Holder(View itemView) {
            super(itemView);
            flImportImage = (FrameLayout) itemView.findViewById(R.id.flImportImage);
            ivImageListInflater = (ImageView) itemView.findViewById(R.id.ivImageListInflater);
            llImageListInflaterSelected = itemView.findViewById(R.id.llImageListInflaterSelected);
            chbImageSelect = (CheckBox) itemView.findViewById(R.id.chbImageSelect);
        }
    }

    /**
     * Returns the portrait height resource only when the image's height strictly exceeds its
     * width.
     */
    public int getImageHeightResId(String imagePath) {
        BitmapFactory.Options opts = MediaUtility.getBitmapOptionFromPath(imagePath);
        return (opts.outHeight > opts.outWidth) ? R.dimen.portrait_image_height : R.dimen.landscape_image_height;
    }

    /**
     * Sets exact layout width and height rather than minimums, so the cell stays square. This
     * relies on the view already having LayoutParams, which inflated children receive from their
     * parent.
     */
    private void setMinimumViewDimension(View view, int imageSize) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = imageSize;
        layoutParams.width = imageSize;
        view.setLayoutParams(layoutParams);
    }
}
