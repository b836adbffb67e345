/*
 * Draws a horizontal divider drawable under every visible row of a RecyclerView. getItemOffsets
 * reserves the divider's height as bottom space, and onDraw paints the divider into that space.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDecoration_Divider extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute used to look up the platform's default list divider.
     */
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};

    private Drawable mDivider;

    public ItemDecoration_Divider(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // Releases the TypedArray once the drawable has been read from it.
        a.recycle();
    }

    public ItemDecoration_Divider(Context context, int resId) {
        // Uses a given drawable resource instead of the theme's divider.
        mDivider = ContextCompat.getDrawable(context, resId);
    }

    // Leaves a gap of the divider's height below each row, where onDraw paints it.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin: a child ending at 200 px with an 8 px margin
            // and a 2 px divider gets bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
