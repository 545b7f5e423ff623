/*
 * Binds a list of ImageDirectoryModel entries to square grid cells through the app's
 * CustomRecycleViewAdapter base. Each bind writes the directory name and item count, then shows
 * either a placeholder PrintView icon or an ImageView: the icon only when all four preview paths
 * are empty. The first preview path goes to MediaUtility.setImageForFolderView for the cover.
 * Every cell size comes from half the screen width read once in the constructor, so a 1080-pixel
 * screen gives 540-pixel squares.
 */
package com.brabelix.tagvault.adapter.media.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.squareup.picasso.Picasso;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.model.media.ImageDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

/**
 * Purpose: SecretImageDirectoryAdapter List Adapter For Secret Image Directory List.
 */
public class SecretImageDirectoryAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<ImageDirectoryModel> imageDirectoryModelList;
    /**
     * Pixel width captured once at construction; being final, it is never refreshed, so a width
     * change such as rotation needs a new adapter to resize cells.
     */
    private final int screenWidth;

    /**
     * Instantiates a new Secret image directory adapter.
     *
     * @param activity the host activity
     * @param imageDirectoryModelList the image directory model list
     */
    public SecretImageDirectoryAdapter(final Activity activity, final ArrayList<ImageDirectoryModel> imageDirectoryModelList) {
        this.activity = activity;
        // The caller's list is stored by reference, not copied, so changes to it show up on the
        // next bind and must be followed by a notify call on this adapter.
        this.imageDirectoryModelList = imageDirectoryModelList;
        this.screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewAdapter.CustomRecycleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Passing the parent with attachToRoot false applies the RecyclerView's layout params to
        // the cell while leaving attachment to the RecyclerView.
        final View view = LayoutInflater.from(activity).inflate(R.layout.inflator_image_directory_list_new, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewAdapter.CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;

        final ImageDirectoryModel currentModel = imageDirectoryModelList.get(position);
        myHolder.tvImageDirectoryInflaterTitle.setText(imageDirectoryModelList.get(position).getDirectoryName());
        // Concatenating with an empty string turns the int count into text; an int passed directly
        // to setText would be read as a string resource id instead.
        myHolder.tvImageDirectoryInflaterSubtitle.setText("" + currentModel.getTotalItemCount());
        setMinimumViewDimension(myHolder.pvImageDirectoryInflaterBlankFolder);
        myHolder.pvImageDirectoryInflaterBlankFolder.setIconColorRes(R.color.border_color);

        // Each getter must return a non-null string, since isEmpty is called on all four; one
        // non-empty path is enough to take the ImageView branch.
        if (currentModel.getFirstImagePath().isEmpty() && currentModel.getSecondImagePath().isEmpty()
                && currentModel.getThirdImagePath().isEmpty() && currentModel.getFourthImagePath().isEmpty()) {
            // Both branches set both views because recycled holders keep the visibility left by
            // the previous row.
            myHolder.pvImageDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
            myHolder.ivImageDirectoryInflaterBlankFolder.setVisibility(View.GONE);
        } else {
            myHolder.pvImageDirectoryInflaterBlankFolder.setVisibility(View.GONE);
            myHolder.ivImageDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
        }

        // Only the first path feeds the cover loader, even when the check above passed because of
        // a later path.
        final String currentImagePath = currentModel.getFirstImagePath();
        myHolder.bottom_lin.setMinimumWidth(screenWidth / 2);
        setMinimumViewDimension(myHolder.ivImageDirectoryInflaterBlankFolder);
        // The requested load size of half the screen width on each side matches the minimum
        // dimensions set just above.
        MediaUtility.setImageForFolderView(activity, currentImagePath, myHolder.ivImageDirectoryInflaterBlankFolder, screenWidth / 2, screenWidth / 2);
    }

    /**
     * Gets image size res id.
     *
     * @param path the path
     * @return the image size res id
     */
    private int getImageSizeResId(final String path) {
        // Uses only the bounds MediaUtility reports: a 3000x4000 image gives the portrait height
        // resource, while landscape and exactly square images fall to the landscape one.
        final BitmapFactory.Options opts = MediaUtility.getBitmapOptionFromPath(path);
        return opts.outHeight > opts.outWidth ? R.dimen.portrait_image_height : R.dimen.landscape_image_height;
    }

    /**
     * Sets a minimum, not a fixed size, of half the screen width on both sides (540x540 on a
     * 1080-pixel screen), so larger content can still grow the view.
     */
    private void setMinimumViewDimension(final View view) {
        view.setMinimumWidth(screenWidth / 2);
        view.setMinimumHeight(screenWidth / 2);
    }

    @Override
    public int getItemCount() {
        return imageDirectoryModelList.size();
    }

    /**
     * Holder for Secret Image Directory Recycle Adapter
     */
    public class Holder extends CustomRecycleViewHolder {
        /**
         * The Holder keeps view references found once per inflated cell, so each bind reuses them
         * without searching the view tree again.
         */
        private LinearLayout llImageDirectoryInflaterPreview, bottom_lin;
        private ImageView ivImageDirectoryInflaterBlankFolder, ivImageDirectoryInflaterPreview1, ivImageDirectoryInflaterPreview2, ivImageDirectoryInflaterPreview3, ivImageDirectoryInflaterPreview4;
        private TextView tvImageDirectoryInflaterTitle, tvImageDirectoryInflaterSubtitle;
        private PrintView printViewImageDirectoryInflaterMore, pvImageDirectoryInflaterBlankFolder;
        private CustomTextViewRobotoLight tvClickHere;

        /**
         * Instantiates a new Holder.
         *
         * @param itemView the inflated item view
         */
        public Holder(final View itemView) {
            super(itemView);

            llImageDirectoryInflaterPreview = (LinearLayout) itemView.findViewById(R.id.llImageDirectoryInflaterPreview);
            ivImageDirectoryInflaterBlankFolder = (ImageView) itemView.findViewById(R.id.ivImageDirectoryInflaterBlankFolder);
            bottom_lin = (LinearLayout) itemView.findViewById(R.id.bottom_lin);
            tvImageDirectoryInflaterTitle = (TextView) itemView.findViewById(R.id.tvImageDirectoryInflaterTitle);
            tvImageDirectoryInflaterSubtitle = (TextView) itemView.findViewById(R.id.tvImageDirectoryInflaterSubtitle);
            printViewImageDirectoryInflaterMore = (PrintView) itemView.findViewById(R.id.printViewImageDirectoryInflaterMore);
            pvImageDirectoryInflaterBlankFolder = (PrintView) itemView.findViewById(R.id.pvImageDirectoryInflaterBlankFolder);
            tvClickHere = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvClickHere);
        }
    }

    /**
     * Load preview image.
     *
     * @param iv        the target image view
     * @param imagePath the image file path
     */
    private void loadPreviewImage(final ImageView iv, final String imagePath) {
        Picasso.with(activity).load("file://" + imagePath).resize(screenWidth / 2, screenWidth / 2).centerCrop().into(iv);
    }
}
