/*
 * Tests the customer's orders screen and the order details screen against the test backend. The
 * first test stores the seed customer's id and verified flag, then opens the orders list from the
 * account screen and checks the order rows. It also opens one order's lines and asks for a
 * driver's location. It then drops connections to check that failed loads keep the stored tables,
 * and finally opens more screens to check that the first screens' lists are left alone. The second
 * test holds the orders request until the activity has finished, to check that the progress dialog
 * is closed.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.clickText;
import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.openFromAccount;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitForProgress;
import static com.mivizo.drchef.TestSupport.withConnectionsDropped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersMasterActivityTest {

    @Test
    public void showsTheOrdersTheirLinesAndTheDriversLocation() {
        launchAndSync();
        // The seed data's customer, registered and verified on this phone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Customer_ID", "1001").putString("Customer_Mobile_No_Verified", "True").commit();
        OrdersMasterActivity activity = openFromAccount("My orders", OrdersMasterActivity.class);

        // The expected count comes from the backend's own orders for customer 1001, so the check
        // follows the seed data instead of a fixed number.
        int orders = 0;
        for (Map<String, String> order : backend().orders) {
            if (order.get("Customer_ID").equals("1001")) orders++;
        }
        assertEquals(String.valueOf(orders), text(activity.getWindow().getDecorView(), R.id.tv_TotalOrders));
        View delivered = row(activity, 5001);
        assertEquals("Order type: Delivery", text(delivered, R.id.tv_Order_Kind));
        assertEquals("Status: Delivered", text(delivered, R.id.tv_Order_Status));
        // Totals are shown as a double's text, so 138 appears as 138.0.
        assertEquals("138.0", text(delivered, R.id.tv_Order_Total));
        View pickedUp = row(activity, 5002);
        assertEquals("Order type: Pick up", text(pickedUp, R.id.tv_Order_Kind));
        assertEquals("61.0", text(pickedUp, R.id.tv_Order_Total));
        // For a pick-up order the row hides the delivery address and shows the pickup branch
        // instead.
        assertEquals(View.GONE, pickedUp.findViewById(R.id.tv_Delivery_Address).getVisibility());
        assertEquals(View.VISIBLE, pickedUp.findViewById(R.id.tv_Pickup_Branch).getVisibility());

        // The details button starts OrdersDetailsActivity with the order's Master_ID as a string
        // extra, and the test builds that activity itself from the recorded intent.
        delivered.findViewById(R.id.btn_ShowOrderDetails).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("5001", details.getStringExtra("Master_ID"));
        OrdersDetailsActivity detailsActivity = Robolectric.buildActivity(OrdersDetailsActivity.class, details).setup().get();
        waitForProgress("the order's lines");
        ListView lines = detailsActivity.findViewById(R.id.lv_Details);
        assertEquals(3, lines.getAdapter().getCount());
        // getView with no recycled view inflates the row fresh, so its text can be read without
        // the ListView being laid out.
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Grilled Chicken", text(line, R.id.item_nameTxt_en));
        assertEquals("2", text(line, R.id.item_qtyTxt));
        // The line total is shown as a double, 100.0 for a quantity of 2.
        assertEquals("100.0", text(line, R.id.item_totalTxt));

        // Order 5003 has a driver, so its driver button is visible. Tapping it loads the driver's
        // location and opens an ACTION_VIEW map URL with the coordinates and the driver's name as
        // the label.
        View withDriver = row(activity, 5003).findViewById(R.id.btn_ShowDriverDetails);
        assertEquals(View.VISIBLE, withDriver.getVisibility());
        withDriver.performClick();
        waitForProgress("the driver's location");
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:25.2900,51.5050 (Khalid Al-Mansoori)", map.getDataString());

        // Order 5001 is already delivered, so asking for its driver gives the
        // msg_Order_Status_Not_With_Delivery_Driver toast instead of a map.
        delivered.findViewById(R.id.btn_ShowDriverDetails).performClick();
        assertEquals(activity.getString(R.string.msg_Order_Status_Not_With_Delivery_Driver), toastText());

        // Requests that fail keep the stored orders and lines.
        withConnectionsDropped(() -> {
            clickText(activity.getWindow().getDecorView(), "Refresh");
            waitForProgress("the failed refresh");
            Robolectric.buildActivity(OrdersDetailsActivity.class, details).setup();
            waitForProgress("the failed lines");
        });
        // Both a list refresh and a new details screen for 5001 ran while connections were
        // dropped, yet the row counts still equal what the successful loads stored.
        assertEquals(orders, count("tbl_OrdersMaster"));
        assertEquals(3, count("tbl_OrdersDetails"));

        // A second orders screen (in Arabic) and a second order's lines leave the first screens' lists as they were.
        Robolectric.buildActivity(OrdersDetailsActivity.class, new Intent(details).putExtra("Master_ID", "5002")).setup();
        waitForProgress("the other order's lines");
        Robolectric.buildActivity(OrdersMasterActivity.class, new Intent().putExtra("Current_Language", "ar")).setup();
        waitForProgress("the orders in Arabic");
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("Status: Delivered", text(row(activity, 5001), R.id.tv_Order_Status));
    }

    @Test
    public void leavingWhileTheOrdersLoadClosesTheProgressDialog() {
        backend();
        List<Runnable> request = new ArrayList<>();
        // Robolectric's AsyncTask executor is replaced by one that only collects the tasks, so the
        // orders request runs only when the test calls it after finish().
        ShadowPausedAsyncTask.overrideExecutor(request::add); // held until the user has left
        Intent orders = new Intent(RuntimeEnvironment.getApplication(), OrdersMasterActivity.class)
                .putExtra("Current_Language", "en");
        OrdersMasterActivity activity = Robolectric.buildActivity(OrdersMasterActivity.class, orders).setup().get();
        // The progress dialog is already showing when setup() returns, because the request is
        // still held.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.finish();
        // The held request runs after finish(), so it completes for an activity that has already
        // gone; waitForProgress then waits for the dialog to close in that case.
        request.get(0).run();
        waitForProgress("the orders");
    }

    /** The list row of that order, as the list shows it. */
    private static View row(OrdersMasterActivity activity, int masterId) {
        ListView list = activity.findViewById(R.id.lv_Masters);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by Master_ID through the adapter's items, not by position, so the order
        // in which the backend returns them does not matter. Each call inflates a new row from the
        // adapter's current data.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((OrdersMasterSearch) adapter.getItem(i)).getMaster_ID() == masterId) return adapter.getView(i, null, list);
        }
        // An order missing from the list fails the test with its id.
        throw new AssertionError("no order " + masterId);
    }

    /**
     * A missing id makes findViewById return null, which throws NullPointerException here.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
