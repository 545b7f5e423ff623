package com.brabelix.tagvault.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space around every item, whatever the layout manager (linear, grid or staggered
 * grid). Each side gets half of spacePx, so neighbouring items end up spacePx apart and the outer
 * items sit half of it from the list's edge.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpace;

    public SpaceItemDecoration(int spacePx) {
        this.halfSpace = spacePx / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
