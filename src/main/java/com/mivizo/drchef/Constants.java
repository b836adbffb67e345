/*
 * Shared constants: result codes 0 and 1, a server base URL, and three intent keys, each made by
 * appending its own suffix to one package-name prefix.
 */
package com.mivizo.drchef;

final class Constants {
	
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    static final int SUCCESS_RESULT = 0;
    static final int FAILURE_RESULT = 1;

    static final String SERVER = "https://app-backend.example/services/";
    
    static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
}
