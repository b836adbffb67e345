package com.mivizo.drchef;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Builds a screen's background from the image file that the profile names (GetProfileSettings stores
 * its name and its *_Repeat flag in the preferences), tiled when the flag is "True". Without the file,
 * the inner_bg drawable is used.
 */
class GenerateBackGroundImage {

    // Main Screen Background
    Drawable Main_BG_Tiled(Context ctx) {
        return BG_Tiled(ctx, "MainScreen_bg");
    }

    // Inner Screens Background
    Drawable Inner_BG_Tiled(Context ctx) {
        return BG_Tiled(ctx, "InnerScreen_bg");
    }

    // About Us Background
    Drawable AboutUs_BG_Tiled(Context ctx) {
        return BG_Tiled(ctx, "AboutUs_Image");
    }

    private Drawable BG_Tiled(Context ctx, String prefName) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        File imgFile = new File(ctx.getFilesDir(), sharedPref.getString(prefName, ""));

        Bitmap bitmap = imgFile.isFile() ? BitmapFactory.decodeFile(imgFile.getAbsolutePath()) : null;
        if (bitmap == null) {
            return ContextCompat.getDrawable(ctx, R.drawable.inner_bg);
        }

        BitmapDrawable background = new BitmapDrawable(ctx.getResources(), bitmap);
        if (sharedPref.getString(prefName + "_Repeat", "False").equals("True")) {
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return background;
    }
}
