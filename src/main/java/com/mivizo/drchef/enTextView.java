/*
 * Text view set to the font named by the enNormalFont string, through one init step that each of
 * the three constructors runs after super.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class enTextView extends AppCompatTextView {

    public enTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public enTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public enTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Layout editor previews keep the default typeface and skip this lookup.
        if (!isInEditMode()) {
            // The font resource name is read from a string resource
            int resourceId = getResources().getIdentifier(getResources().getString(R.string.enNormalFont), "font", getContext().getPackageName());
            // The name is resolved at run time, so the string and the font file name must agree.
            Typeface tf = ResourcesCompat.getFont(getContext(), resourceId);
            setTypeface(tf);
        }
    }
}
