package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSyncsBackendDataIntoTablesAndPrefs() {
        launchAndSync();
        assertTrue(count("tbl_Cats") > 0);
        assertTrue(count("tbl_Items") > 0);
        assertTrue(count("tbl_AddOns") > 0);
        assertTrue(count("tbl_Promotions") > 0);
        assertTrue(count("tbl_Branches") > 0);
        assertTrue(count("tbl_DeliveryAreas") > 0);
        assertTrue(count("tbl_Settings") > 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("DrChefQatar", prefs.getString("Social_Facebook", ""));
    }
}
