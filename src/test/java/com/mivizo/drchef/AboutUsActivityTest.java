/*
 * Runs the about-us screen under Robolectric from a synced home screen. It places the about-us
 * picture in the app's files directory and opens the screen through the home button's intent. It
 * checks the title, paragraph and image in English, then flips the language to Arabic and back.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.launchAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Reads a TextView's text by id; the cast fails if the id names another kind of view.
     */
    private static String text(AboutUsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutUsFromHomeShowsSyncedTextAndImageAndFlipsLanguage() throws Exception {
        // launchAndSync returns the home activity, whose files directory is where the picture is
        // copied below.
        MainActivity home = launchAndSync().get();
        // The about-us picture is the downloaded image AboutUs_<Menu5in1_Client_ID>.jpg (J16).
        Files.copy(new File(System.getProperty("stubs.storage", "stubs/storage"), "images/AboutUs_DrChef.jpg").toPath(),
                new File(home.getFilesDir(), "AboutUs_DrChef.jpg").toPath());
        home.findViewById(R.id.btn_MoreAboutUs_Portrait).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent gives the screen the same extras the home button set.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started).setup().get();
        assertEquals("About Dr. Chef", text(about, R.id.tv_AboutUs_Title));
        assertEquals("Dr. Chef opened its first kitchen in West Bay in 2015.\n"
                + "We cook every dish fresh, from local ingredients, for dine-in, pick-up and delivery.",
                text(about, R.id.tv_AboutUs_PerGraph));
        assertNotNull(((ImageView) about.findViewById(R.id.img_AboutUs)).getDrawable());

        about.findViewById(R.id.btn_Language_Flipper).performClick();
        assertEquals("عن د. شيف", text(about, R.id.tv_AboutUs_Title));
        // The image is still set after the flip, so switching language does not drop it.
        assertNotNull(((ImageView) about.findViewById(R.id.img_AboutUs)).getDrawable());
        // A second flip must bring the English title back, so the button toggles rather than only
        // setting Arabic.
        about.findViewById(R.id.btn_Language_Flipper).performClick();
        assertEquals("About Dr. Chef", text(about, R.id.tv_AboutUs_Title));
    }
}
