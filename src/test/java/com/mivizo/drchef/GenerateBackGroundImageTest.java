/*
 * Checks how inner screens pick their background from preferences. PromotionsActivity is built as
 * the sample inner screen, and its Main_Layout background is inspected for where the bitmap came
 * from and whether it tiles.
 */
package com.mivizo.drchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GenerateBackGroundImageTest {

    /**
     * Writes the image name and the repeat flag, then builds a fresh PromotionsActivity so it
     * reads them at setup. The cast assumes the background is a BitmapDrawable and throws
     * otherwise.
     */
    private static BitmapDrawable background(String repeat) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("InnerScreen_bg", "Inner_BG.jpg").putString("InnerScreen_bg_Repeat", repeat).commit();
        return (BitmapDrawable) Robolectric.buildActivity(PromotionsActivity.class).setup().get()
                .findViewById(R.id.Main_Layout).getBackground();
    }

    @Test
    public void innerScreensFollowTheProfilePrefs() throws Exception {
        // No file of that name exists yet, so the bundled inner_bg resource is used.
        assertEquals(R.drawable.inner_bg, shadowOf(background("True")).getCreatedFromResId());

        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Inner_BG.jpg");
        // Copies the test image from the stubs.storage directory into the app's files directory,
        // where the screen looks for the named file.
        Files.copy(new File(System.getProperty("stubs.storage"), "images/Inner_BG.jpg").toPath(), image.toPath());
        BitmapDrawable tiled = background("True");
        assertEquals(image.getPath(), shadowOf(tiled.getBitmap()).getCreatedFromPath());
        assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeX());
        assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeY());

        BitmapDrawable plain = background("False");
        assertEquals(image.getPath(), shadowOf(plain.getBitmap()).getCreatedFromPath());
        // With repeat set to False, the tile mode stays null rather than being set to a mode.
        assertNull(plain.getTileModeX());
    }
}
