/*
 * Opens the branches screen from the home button after a sync and checks the list: two rows, plus
 * the first branch's name, phone and image, with the image also saved in the files directory. The
 * branch's location button must open a maps view at its coordinates, and the language button must
 * redraw the names in Arabic.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.launchAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BranchesActivityTest {

    @Test
    public void branchesFromHomeListWithImagesAndOpenTheMap() {
        MainActivity home = launchAndSync().get();
        home.findViewById(R.id.btn_Location_Portrait).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BranchesActivity.class.getName(), started.getComponent().getClassName());

        BranchesActivity branches = Robolectric.buildActivity(BranchesActivity.class, started).setup().get();
        // The list fills on the main looper, so the looper is idled before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = branches.findViewById(R.id.lv_Branches);
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("West Bay", ((TextView) row.findViewById(R.id.tv_Branch_Name)).getText().toString());
        assertEquals("4400 1234", ((TextView) row.findViewById(R.id.tv_Branch_Phone)).getText().toString());
        assertTrue(new File(branches.getFilesDir(), "branch_west_bay.jpg").isFile());
        assertNotNull(((ImageView) row.findViewById(R.id.img_Branch)).getDrawable());

        row.findViewById(R.id.btn_Location).performClick();
        Intent map = shadowOf(branches).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The query is loc:latitude,longitude followed by the branch name in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:25.3213,51.5310 (West Bay)", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());

        branches.findViewById(R.id.btn_Language_Flipper).performClick();
        // Idling again lets the flipped screen redraw the list in Arabic before its first row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        list = branches.findViewById(R.id.lv_Branches);
        assertEquals("الخليج الغربي", ((TextView) list.getChildAt(0).findViewById(R.id.tv_Branch_Name)).getText().toString());

        // A second branches screen in English leaves this one's list in Arabic.
        Robolectric.buildActivity(BranchesActivity.class, started).setup();
        View again = list.getAdapter().getView(0, null, list);
        assertEquals("الخليج الغربي", ((TextView) again.findViewById(R.id.tv_Branch_Name)).getText().toString());
    }
}
