/*
 * Text view whose typeface is the font named by the arNormalFont string. It is applied in init,
 * which each constructor calls after the superclass has set up the view.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class arTextView extends AppCompatTextView {

    public arTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public arTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public arTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In the layout editor preview the default typeface is left in place.
        if (!isInEditMode()) {
            // The font resource name is read from a string resource
            int resourceId = getResources().getIdentifier(getResources().getString(R.string.arNormalFont), "font", getContext().getPackageName());
            // The font is looked up by name at run time, so renaming the font file means editing
            // the string, not this code.
            Typeface tf = ResourcesCompat.getFont(getContext(), resourceId);
            setTypeface(tf);
        }
    }
}
