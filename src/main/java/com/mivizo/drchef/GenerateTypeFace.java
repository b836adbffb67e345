/*
 * Picks the normal or emphasis font for a language. The font's resource name is read from a string
 * resource, turned into a font resource id in this package, and loaded through ResourcesCompat.
 * Only an exact "en" selects the English fonts; any other value selects the Arabic ones.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;

class GenerateTypeFace {

    /* Generate Normal Font */
    Typeface NormalText(Context ctx,String Language){
        int fontId;

        Typeface typeFace_Normal;

        if(Language.contentEquals("en")){
            // getIdentifier looks the name up by type "font", so the string must name a font
            // resource of this package.
            fontId = ctx.getResources().getIdentifier(ctx.getResources().getString(R.string.enNormalFont),"font",ctx.getPackageName());
        }else{
            fontId = ctx.getResources().getIdentifier(ctx.getResources().getString(R.string.arNormalFont),"font",ctx.getPackageName());
        }
        typeFace_Normal = ResourcesCompat.getFont(ctx, fontId);

        return typeFace_Normal;
    }

    // Generate Important Font
    Typeface ImportantText(Context ctx,String Language){

        int fontId;

        Typeface typeFace_Important;

        if(Language.contentEquals("en")){
            fontId = ctx.getResources().getIdentifier(ctx.getResources().getString(R.string.enImportantFont),"font",ctx.getPackageName());
        }else{
            fontId = ctx.getResources().getIdentifier(ctx.getResources().getString(R.string.arImportantFont),"font",ctx.getPackageName());
        }
        typeFace_Important = ResourcesCompat.getFont(ctx, fontId);

        return typeFace_Important;
    }
}
