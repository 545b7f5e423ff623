package com.brabelix.tagvault.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider) between the rows of a vertical list.
 * Optionally a divider also goes above the first row and below the last one. The divider is as
 * tall as the drawable's intrinsic height, or 1 px when it has none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int dividerHeight;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    /**
     * attrs may be null; the divider then comes from the context's theme.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        dividerHeight = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position > 0 || showFirstDivider) {
            outRect.top = dividerHeight;
        }
        if (showLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childTop = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            int childBottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // The divider fills the gap that getItemOffsets left above the row.
            if (position > 0 || showFirstDivider) {
                divider.setBounds(left, childTop - dividerHeight, right, childTop);
                divider.draw(canvas);
            }
            if (showLastDivider && position == state.getItemCount() - 1) {
                divider.setBounds(left, childBottom, right, childBottom + dividerHeight);
                divider.draw(canvas);
            }
        }
    }
}
