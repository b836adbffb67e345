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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void refreshedTokenReachesBackendForStoredCustomer() {
        Backend backend = backend();
        // A fresh customer, registered as CustomerInfoActivity does, with an older token.
        String id = new RegNewCustomer().RegNewCustomerValues("4", "3" + (System.nanoTime() % 10000000), "Token", "old-token")
                .getAsString("Customer_ID");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Customer_ID", id).commit();

        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().get();
        service.onStartCommand(refresh, 0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        Map<String, String> customer = backend.customers.stream().filter(c -> c.get("Customer_ID").equals(id)).findFirst().get();
        waitFor("the new token", () -> token.equals(customer.get("Customer_Token")));
    }
}
