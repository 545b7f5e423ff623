/*
 * Shows the images in a path list as grid cells half the screen wide, with each cell's height
 * depending on the image's orientation. All selection state lives on SecretImageFragment: its
 * multi-select flag decides whether checkboxes are visible, and its selected-path list decides the
 * checked state and the overlay. Each bind sizes the cell views, loads the image through
 * MediaUtility with no overlay view, and sends checkbox taps to the fragment's onImageTouch.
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
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.image.SecretImageFragment;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

public class SecretImageAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<String> imagePathList;
    /**
     * Read once in the constructor; each cell's minimum width is half this value.
     */
    private final int screenWidth;


    public SecretImageAdapter(Activity activity, ArrayList<String> imagePathList) {
        this.activity = activity;
        this.imagePathList = imagePathList;
        screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.inflater_image_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        String currentImagePath = imagePathList.get(position);


        // This is a resource id, not pixels; both the sizing calls and the load request convert it
        // with getDimensionPixelOffset.
        int imageHeightResId = getImageSizeResId(currentImagePath);
        setMinimumViewDimension(myHolder.ivImageListInflater, imageHeightResId);
        setMinimumViewDimension(myHolder.llImageListInflaterSelected, imageHeightResId);
        setMinimumViewDimension(myHolder.pvImageInflaterPlaceHolder, imageHeightResId);

        // Requests the image at the cell's size; no overlay view is passed, and the overlay's
        // visibility is set only from the selected list below.
        MediaUtility.setImageIntoImageView(activity, currentImagePath, myHolder.ivImageListInflater, screenWidth / 2, activity.getResources().getDimensionPixelOffset(imageHeightResId), null);

        // Checkboxes show only while the fragment is in multi-select mode; the checked state below
        // is set either way.
        if (SecretImageFragment.getInstance().isMultiSelectEnable()) {
            myHolder.chbImageSelect.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbImageSelect.setVisibility(View.GONE);
        }

        // Both the checkbox and the overlay are set in each branch, because recycled holders keep
        // their previous state.
        if (SecretImageFragment.getInstance().selectedImagePathList.contains(currentImagePath)) {
            myHolder.chbImageSelect.setChecked(true);
            myHolder.llImageListInflaterSelected.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbImageSelect.setChecked(false);
            myHolder.llImageListInflaterSelected.setVisibility(View.GONE);
        }

        myHolder.chbImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured by the final parameter at bind time.
                SecretImageFragment.getInstance().onImageTouch(position,myHolder.chbImageSelect,  myHolder.llImageListInflaterSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePathList.size();
    }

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
     * Portrait resource only when height > width; a 1024×768 image gets landscape.
     */
    private int getImageSizeResId(String imagePath) {
        BitmapFactory.Options opts = MediaUtility.getBitmapOptionFromPath(imagePath);
        return (opts.outHeight > opts.outWidth) ? R.dimen.portrait_image_height : R.dimen.landscape_image_height;
    }

    /**
     * Minimum width is half the screen; minimum height is the resource's pixel offset, rounded
     * down.
     */
    private void setMinimumViewDimension(View view, int imageHeightResId) {
        view.setMinimumWidth((screenWidth / 2));
        view.setMinimumHeight(activity.getResources().getDimensionPixelOffset(imageHeightResId));
    }
}
