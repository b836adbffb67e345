/*
 * Builds the settings screen from the preferences XML and removes the Hidden_Preferences category
 * so its entries are not displayed. It also fills in the version summary and the count of image
 * files stored in the app's files directory.
 */
package com.mivizo.drchef;

import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import java.io.File;

public class PrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("Hidden_Preferences");
        getPreferenceScreen().removePreference(preferenceCategory);

        String app_Version = "2.1.0";
        findPreference("App_Version").setSummary("Application Version is: " + app_Version);

        updateFilesCount();
    }

    /**
     * Counts files whose names end in .jpg or .png, ignoring case, and writes the count into the
     * Images_Count summary. For example, "A.JPG" is counted and "a.jpeg" is not. It is public, so
     * it can be called again to refresh the count.
     */
    public void updateFilesCount() {
        File folder = new File(this.getActivity().getFilesDir().toString() + "/");
        File[] listOfExistingFiles = folder.listFiles();

        int filesCount = 0;

        for (int i = 0; i < listOfExistingFiles.length; i++) {
            if (listOfExistingFiles[i].getName().toLowerCase().endsWith(".jpg")
                    || listOfExistingFiles[i].getName().toLowerCase().endsWith(".png")) {
                filesCount = filesCount + 1;
            }
        }

        findPreference("Images_Count").setSummary("Images Count In The Library is: " + String.valueOf(filesCount));
    }
}
