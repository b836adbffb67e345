/*
 * Text view that swaps its typeface for the font named by the arImportantFont string, run from
 * every constructor so inflated and code-built views match.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class arImportantTextView extends AppCompatTextView {

    public arImportantTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public arImportantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public arImportantTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Layout editor previews skip the lookup and keep the default typeface.
        if (!isInEditMode()) {
            // The font resource name is read from a string resource
            int resourceId = getResources().getIdentifier(getResources().getString(R.string.arImportantFont), "font", getContext().getPackageName());
            // getIdentifier returns 0 when no font resource has that name, so the string must
            // match a file in the font resources.
            Typeface tf = ResourcesCompat.getFont(getContext(), resourceId);
            setTypeface(tf);
        }
    }
}
