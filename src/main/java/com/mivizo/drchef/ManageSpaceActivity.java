package com.mivizo.drchef;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows nothing: onCreate ends with finish(), so this screen closes as soon as it is created.
 */
public class ManageSpaceActivity extends Activity {

    // ===========================================================
    // Overridden Methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_space_activity);

        // Close straight away without letting the user see this screen
        finish();

    }
}
