/*
 * Covers the address book from a registered customer's account screen. One address is registered
 * directly, then a new one is placed on the map, geocoded and confirmed with its details; it is
 * then shown and modified, and the first one deleted, with the list reloaded after each result.
 * Robolectric supplies a granted location permission, a last GPS fix and, through the shadow
 * below, a geocoder that answers every point with one address line. A second test checks the
 * language button of a map opened in Arabic, and the helpers reach the map through its fragment
 * and read list rows straight from the adapter.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.clickText;
import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.openFromAccount;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.newCustomer;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static com.mivizo.drchef.TestSupport.waitForProgress;
import static com.mivizo.drchef.TestSupport.withConnectionsDropped;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressesActivityTest.GeocoderWithAnAddress.class)
public class AddressesActivityTest {

    /**
     * Prefix shared by the geocoding service's extras; the location, receiver and result keys are
     * appended to it.
     */
    private static final String KEY = "com.google.android.gms.location.sample.locationaddress.";

    /** The phone's geocoder: one address line for any point. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
        /**
         * Replaces Geocoder.getFromLocation for the whole test class, ignoring the point and
         * maxResults.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Al Corniche Street, Doha");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void addsAnAddressOnTheMapShowsModifiesAndDeletesOne() {
        launchAndSync();
        String id = newCustomer();
        Application app = RuntimeEnvironment.getApplication();
        // Registers a first address straight through RegNewAddress for the new customer, so the
        // list opens with one row; "OK" in Code means it was accepted.
        assertEquals("OK", new RegNewAddress().RegNewAddressValues(app, "Work", "25.2850", "51.5000", "2", "Office 2")
                .getAsString("Code"));
        // A phone with location permission and a last fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The map starts at this fix; its latitude 25.30 is checked on the marker below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.30);
        fix.setLongitude(51.52);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        AddressesActivity activity = openFromAccount("My addresses", AddressesActivity.class);
        assertEquals("1", total(activity));
        assertEquals("Al Sadd", text(row(activity, 0), R.id.tv_Address_Area));

        // The map is started for a result, which the list later receives in order to reload.
        clickText(activity.getWindow().getDecorView(), "New address");
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Add", add.intent.getStringExtra("Operation_Kind"));
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, add.intent).setup().get();
        GoogleMap googleMap = mapOf(map);
        // Marker index 1 sits on the last fix before any tap.
        assertEquals(25.30, googleMap.getMarkers().get(1).getPosition().latitude, 1e-9);

        // A tap moves that marker and starts geocoding for the new point.
        googleMap.click(new LatLng(25.33, 51.53));
        assertEquals(25.33, googleMap.getMarkers().get(1).getPosition().latitude, 1e-9);
        Intent geocode = shadowOf(map).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), geocode.getComponent().getClassName());
        assertEquals(51.53, ((Location) geocode.getParcelableExtra(KEY + "LOCATION_DATA_EXTRA")).getLongitude(), 1e-9);
        // The service is run by hand: its receiver extra is swapped for one that records the
        // result code and the address text.
        String[] found = new String[1];
        geocode.putExtra(KEY + "RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                found[0] = resultCode + " " + resultData.getString(KEY + "RESULT_DATA_KEY");
            }
        });
        Robolectric.buildIntentService(FetchAddressIntentService.class, geocode).create().get().onHandleIntent(geocode);
        // Result code 0, then the one line the geocoder shadow returns.
        assertEquals("0 Al Corniche Street, Doha", found[0]);

        clickText(map.getWindow().getDecorView(), "Confirm");
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.edt_Address_Text)).setText("Villa 5");
        // Confirming without a kind is refused with a toast, and the dialog stays open for the
        // next attempt.
        details.findViewById(R.id.btn_Confirm_Address).performClick();
        assertEquals(map.getString(R.string.toast_Please_Provide_Address_Kind), toastText());
        ((EditText) details.findViewById(R.id.edt_Address_Kind)).setText("Home");
        ((Spinner) details.findViewById(R.id.sp_Address_Area)).setSelection(1); // Al Sadd, The Pearl, West Bay
        details.findViewById(R.id.btn_Confirm_Address).performClick();
        waitFor("the new address", map::isFinishing);
        // The map finishes with RESULT_OK only after the address reached the backend, which is why
        // the test waits for isFinishing first.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Map<String, String> stored = null;
        // Searches the backend's addresses for this customer's Home entry; if several match, the
        // last one wins.
        for (Map<String, String> address : backend().addresses) {
            if (address.get("Customer_ID").equals(id) && address.get("Address_Kind").equals("Home")) stored = address;
        }
        // Spinner position 1 is The Pearl, stored as area id "3"; the tapped latitude is stored as
        // the text "25.33".
        assertEquals("3", stored.get("Address_Area_ID"));
        assertEquals("25.33", stored.get("Address_Lat"));

        // Hands the saved add intent's result back to the list, which fetches the addresses again.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        waitForProgress("the addresses again");
        assertEquals("2", total(activity));
        View home = row(activity, 1);
        assertEquals("Home", text(home, R.id.tv_Address_Kind));
        assertEquals("The Pearl", text(home, R.id.tv_Address_Area));

        // Show opens a maps URL built from the stored latitude and longitude, with the kind in
        // parentheses.
        home.findViewById(R.id.btn_Address_Show).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:25.33,51.53 (Home)",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Modify passes the address id and a Location at the stored point, so the map opens there.
        home.findViewById(R.id.btn_Address_Modify).performClick();
        Intent modify = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Modify", modify.getStringExtra("Operation_Kind"));
        assertEquals(stored.get("Address_ID"), modify.getStringExtra("Address_ID"));
        assertEquals(25.33, ((Location) modify.getParcelableExtra("myLastLocation")).getLatitude(), 1e-9);

        // Modify posts the changed address, which takes the old one's place.
        AddressMapActivity remap = Robolectric.buildActivity(AddressMapActivity.class, modify).setup().get();
        // No area is picked this time; only the point and the text change.
        mapOf(remap).click(new LatLng(25.36, 51.55));
        clickText(remap.getWindow().getDecorView(), "Confirm");
        details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.edt_Address_Text)).setText("Villa 7");
        ((EditText) details.findViewById(R.id.edt_Address_Kind)).setText("Home");
        details.findViewById(R.id.btn_Confirm_Address).performClick();
        waitFor("the changed address", remap::isFinishing);
        shadowOf(activity).receiveResult(modify, Activity.RESULT_OK, new Intent());
        waitForProgress("the addresses again");
        // Still two rows, so the change replaced the address instead of adding one.
        assertEquals("2", total(activity));
        row(activity, 1).findViewById(R.id.btn_Address_Show).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:25.36,51.55 (Home)",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Row 0 is the Work address registered first; once the delete is confirmed, only Home is
        // left.
        row(activity, 0).findViewById(R.id.btn_Address_Delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm_Delete_Address).performClick();
        waitForProgress("the deletion");
        assertEquals("1", total(activity));
        assertEquals("Home", text(row(activity, 0), R.id.tv_Address_Kind));

        // Opening the screen when its request fails keeps the stored addresses.
        withConnectionsDropped(() -> openFromAccount("My addresses", AddressesActivity.class));
        assertEquals(1, count("tbl_Addresses"));
    }

    @Test
    public void theMapOpenedInArabicOffersEnglish() {
        // A default Location, at 0,0, is enough to open the map for adding.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Intent arabic = new Intent(RuntimeEnvironment.getApplication(), AddressMapActivity.class)
                .putExtra("Current_Language", "ar").putExtra("myLastLocation", fix).putExtra("Operation_Kind", "Add");
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, arabic).setup().get();
        ImageView flipper = map.findViewById(R.id.btn_Language_Flipper);
        // In Arabic, the language button shows the English icon, the language it switches to.
        assertEquals(R.drawable.ic_english_full, shadowOf(flipper.getDrawable()).getCreatedFromResId());
    }

    private static GoogleMap mapOf(AddressMapActivity map) {
        // getMapAsync delivers on the main looper, so idling it runs the callback; the one-element
        // array carries the map out of the lambda.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return googleMap[0];
    }

    private static View row(AddressesActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_Addresses);
        // Builds the row from the adapter, so checks do not depend on which rows the ListView has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String total(AddressesActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.tv_Total_Addresses);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
