/*
 * Checks the promotions screen: each promotion row shows its image stored in getFilesDir().
 * Tapping one opens a dialog with that image turned for portrait, and a tap on the image closes
 * it. The images must be in storage first, so the test visits the food menu twice, and its banner
 * stores one promotion image on each visit.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.MenuCatsActivityTest.bitmapOf;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {

    @Test
    public void promotionsShowTheirImagesAndEnlargeOnATap() {
        MainActivity home = launchAndSync().get();
        // The food menu's banner fetches one promotion image into getFilesDir() per visit.
        for (int visit = 0; visit < 2; visit++) {
            home.findViewById(R.id.btn_OurMenu_Portrait).performClick();
            View banner = Robolectric.buildActivity(MenuCatsActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get().findViewById(R.id.img_Promotion);
            // Each visit waits for the banner to become visible before the next visit starts.
            waitFor("the promotion banner", () -> banner.getVisibility() == View.VISIBLE);
        }

        home.findViewById(R.id.btn_Promotions_Portrait).performClick();
        Intent promotions = shadowOf(home).getNextStartedActivity();
        PromotionsActivity screen = Robolectric.buildActivity(PromotionsActivity.class, promotions).setup().get();
        RecyclerView list = screen.findViewById(R.id.items_gridview);
        // Two promotions are expected, in the order of the image names listed below.
        waitFor("the promotions", () -> list.getChildCount() == 2);
        String[] images = {"promo_family_meal.jpg", "promo_dessert_week.jpg"};
        for (int i = 0; i < 2; i++) {
            assertEquals(new File(screen.getFilesDir(), images[i]).getPath(),
                    shadowOf(bitmapOf(list.getChildAt(i).findViewById(R.id.item_iconImg))).getCreatedFromPath());
        }

        // A tap shows that promotion enlarged (turned to fit the portrait dialog); a tap closes it.
        list.getChildAt(1).findViewById(R.id.item_iconImg).performClick();
        Dialog enlarged = ShadowDialog.getLatestDialog();
        View image = enlarged.findViewById(R.id.img_New_Meal);
        // The dialog's bitmap was made from another bitmap (the turned copy), and that one was
        // decoded from the second promotion's file; the two shadow steps follow that chain back to
        // the path.
        assertEquals(new File(screen.getFilesDir(), images[1]).getPath(),
                shadowOf(shadowOf(bitmapOf(image)).getCreatedFromBitmap()).getCreatedFromPath());
        image.performClick();
        // A tap on the enlarged image dismisses the dialog.
        assertFalse(enlarged.isShowing());
    }
}
