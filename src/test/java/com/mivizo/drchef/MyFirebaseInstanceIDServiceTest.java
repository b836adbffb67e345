/*
 * Checks that a token refresh delivered to MyFirebaseInstanceIDService reaches the backend for the
 * customer whose id is kept in the default shared preferences.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.waitFor;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivizo.drchef.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void refreshedTokenReachesBackendForStoredCustomer() {
        Backend backend = backend();
        // A fresh customer, registered as CustomerInfoActivity does, with an older token.
        String mobile = "3" + (System.nanoTime() % 10000000);
        String id = new RegNewCustomer().RegNewCustomerValues("4", mobile, "Token", "old-token")
                .getAsString("Customer_ID");
        // The id is stored under Customer_ID before the refresh arrives, because that stored id
        // picks the customer the new token belongs to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Customer_ID", id).commit();

        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().get();
        // buildService(...).create() does not deliver the intent, so onStartCommand is called by
        // hand with the refresh intent.
        service.onStartCommand(refresh, 0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The test polls the backend until the customer's Customer_Token equals the current
        // instance token, instead of checking once right after onStartCommand.
        waitFor("the new token", () -> token.equals(backend.customerByMobile(mobile).get("Customer_Token")));
    }
}
