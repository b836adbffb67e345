/*
 * Spaces items evenly: every item gets half the space on each side and the list gets the same half
 * as padding. For 16, neighbours sit 8+8 apart and edges also show 16.
 */
package com.mivizo.drchef;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDecoration_Spacing extends RecyclerView.ItemDecoration {

    private int halfSpace;

    public ItemDecoration_Spacing(int space) {
        // Integer division drops an odd pixel, so 15 gives 7.
        this.halfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Padding is applied once, since the check fails on later calls.
        if (parent.getPaddingLeft() != halfSpace) {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
            parent.setClipToPadding(false);
        }

        outRect.top = halfSpace;
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }
}
