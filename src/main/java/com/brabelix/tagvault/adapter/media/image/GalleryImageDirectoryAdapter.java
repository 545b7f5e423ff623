/*
 * Shows image folders as RecyclerView cells, each with a cover area half the screen wide, the
 * folder name and its item count. Each bind reads one ImageDirectoryModel and sizes the cover area
 * as a square. It then shows either an icon placeholder or the cover image, depending on whether
 * all four of the folder's preview paths are empty. Next it asks MediaUtility to load the first
 * preview path into that square. The cell's "more" icon sends the folder path to
 * GalleryImageDirectoryFragment, which shows the folder's options popup.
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
import com.brabelix.tagvault.fragment.media.image.GalleryImageDirectoryFragment;
import com.brabelix.tagvault.model.media.ImageDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

public class GalleryImageDirectoryAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<ImageDirectoryModel> imageDirectoryModelList;
    /**
     * Read once in the constructor; cover areas are squares with an edge of half this width.
     */
    private final int screenWidth;

    public GalleryImageDirectoryAdapter(Activity activity, ArrayList<ImageDirectoryModel> imageDirectoryModelList) {
        this.activity = activity;
        this.imageDirectoryModelList = imageDirectoryModelList;
        screenWidth = MainUtility.getScreenWidth(this.activity);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated view is not attached here; RecyclerView adds it to parent itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.inflator_image_directory_list_new, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        final Holder myHolder = (Holder) holder;
        ImageDirectoryModel currentModel = imageDirectoryModelList.get(position);
        myHolder.tvImageDirectoryInflaterTitle.setText(imageDirectoryModelList.get(position).getDirectoryName());
        // Prepending an empty string turns the int count into text; passing the int itself to
        // setText would be taken as a string resource id.
        myHolder.tvImageDirectoryInflaterSubtitle.setText("" + currentModel.getTotalItemCount());
        getImageSizeResId(currentModel.getFirstImagePath());
        // Only the bottom bar's width is fixed, to one column; its height is left to the layout.
        myHolder.bottom_lin.setMinimumWidth((screenWidth / 2));
        // For example, a 1080 px screen gives the cover image a 540×540 minimum.
        setMinimumViewDimension(myHolder.ivImageDirectoryInflaterBlankFolder);

        String currentImagePath = currentModel.getFirstImagePath();
        // The placeholder gets the same square minimum, so switching between the placeholder and
        // the image keeps the cell size.
        setMinimumViewDimension(myHolder.pvImageDirectoryInflaterBlankFolder);
        // The icon tint is set on every bind, so a recycled holder always shows the border colour.
        myHolder.pvImageDirectoryInflaterBlankFolder.setIconColorRes(R.color.border_color);

        // A folder counts as blank only when all four preview paths are empty. Then the icon
        // placeholder is shown and the image view is hidden; otherwise the other way round.
        if (currentModel.getFirstImagePath().isEmpty() && currentModel.getSecondImagePath().isEmpty() && currentModel.getThirdImagePath().isEmpty() && currentModel.getFourthImagePath().isEmpty()) {
            myHolder.pvImageDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
            myHolder.ivImageDirectoryInflaterBlankFolder.setVisibility(View.GONE);
        } else {
            myHolder.pvImageDirectoryInflaterBlankFolder.setVisibility(View.GONE);
            myHolder.ivImageDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
        }

        // Loads the first preview path into a square of half the screen width, matching the
        // minimum size set above; this call runs whether or not the image view was just hidden.
        MediaUtility.setImageForFolderView(activity, currentImagePath, myHolder.ivImageDirectoryInflaterBlankFolder, (screenWidth / 2), (screenWidth / 2));
        // The "more" icon opens the folder's options (hide the whole folder).
        myHolder.printViewImageDirectoryInflaterMore.setVisibility(View.VISIBLE);
        // The lambda captures currentModel, so a tap sends the path of the folder bound into this
        // cell; each rebind installs a new listener.
        myHolder.printViewImageDirectoryInflaterMore.setOnClickListener(v -> GalleryImageDirectoryFragment.getInstance().showGalleryFolderOptionPopup(v, currentModel.getDirectoryPath()));
    }

    @Override
    public int getItemCount() {
        return imageDirectoryModelList.size();
    }

    /**
     * Caches the cell's child views, looked up once when the cell is inflated.
     */
    public class Holder extends CustomRecycleViewHolder {

        private LinearLayout llImageDirectoryInflaterPreview;
        ImageView ivImageDirectoryInflaterBlankFolder;
        private LinearLayout bottom_lin;
        private TextView tvImageDirectoryInflaterTitle;
        private TextView tvImageDirectoryInflaterSubtitle;
        private PrintView printViewImageDirectoryInflaterMore;
        private PrintView pvImageDirectoryInflaterBlankFolder;
        private CustomTextViewRobotoLight tvClickHere;

        public Holder(View itemView) {
            super(itemView);
            ivImageDirectoryInflaterBlankFolder = (ImageView) itemView.findViewById(R.id.ivImageDirectoryInflaterBlankFolder);
            bottom_lin = (LinearLayout) itemView.findViewById(R.id.bottom_lin);
            tvImageDirectoryInflaterTitle = (TextView) itemView.findViewById(R.id.tvImageDirectoryInflaterTitle);
            tvImageDirectoryInflaterSubtitle = (TextView) itemView.findViewById(R.id.tvImageDirectoryInflaterSubtitle);
            printViewImageDirectoryInflaterMore = (PrintView) itemView.findViewById(R.id.printViewImageDirectoryInflaterMore);
            pvImageDirectoryInflaterBlankFolder = (PrintView) itemView.findViewById(R.id.pvImageDirectoryInflaterBlankFolder);
            tvClickHere = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvClickHere);
        }
    }


    private void loadPreviewImage(ImageView imageView, String currentImagePath) {
        Picasso.with(activity).load("file://" + currentImagePath)
                .resize((screenWidth / 2), (screenWidth / 2))
                .centerCrop().into(imageView);
    }

    /**
     * Portrait resource only when the height is strictly greater than the width; equal sides fall
     * to landscape.
     */
    private int getImageSizeResId(String imagePath) {
        BitmapFactory.Options opts = MediaUtility.getBitmapOptionFromPath(imagePath);
        return (opts.outHeight > opts.outWidth) ? R.dimen.portrait_image_height : R.dimen.landscape_image_height;
    }

    /**
     * Both minimums are half the screen width, so the view is at least square; a 720 px screen
     * gives 360×360.
     */
    private void setMinimumViewDimension(View view) {
        view.setMinimumWidth((screenWidth / 2));
        view.setMinimumHeight((screenWidth / 2));
    }
}
