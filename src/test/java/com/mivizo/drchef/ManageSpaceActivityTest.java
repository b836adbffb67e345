/*
 * Checks that the application's manifest names ManageSpaceActivity as its manage-space screen. It
 * then starts that screen by the class name read back from the package manager and expects it to
 * be finishing as soon as onCreate has run.
 */
package com.mivizo.drchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    @Test
    public void manifestsManageSpaceScreenFinishesAtOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        assertEquals(ManageSpaceActivity.class.getName(), info.manageSpaceActivityName);

        // The intent is built from the manifest's name rather than from the class literal, so the
        // launch follows whatever the manifest declares.
        Intent start = new Intent().setClassName(app, info.manageSpaceActivityName);
        ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class, start).create().get();
        assertTrue(screen.isFinishing());
    }
}
