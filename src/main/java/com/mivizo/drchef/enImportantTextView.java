/*
 * Text view that applies the font named by the enImportantFont string. Each constructor calls init
 * once the superclass has finished, so the font is set however the view is created.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class enImportantTextView extends AppCompatTextView {

    public enImportantTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public enImportantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public enImportantTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Layout editor previews skip the font lookup and show the default typeface.
        if (!isInEditMode()) {
            // The font resource name is read from a string resource
            int resourceId = getResources().getIdentifier(getResources().getString(R.string.enImportantFont), "font", getContext().getPackageName());
            // A resource id of 0 here means no font resource carries the name held in the string.
            Typeface tf = ResourcesCompat.getFont(getContext(), resourceId);
            setTypeface(tf);
        }
    }
}
