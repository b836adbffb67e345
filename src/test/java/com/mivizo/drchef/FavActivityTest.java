/*
 * Exercises the basket screen and its order wizard against the backend stub. Helpers seed basket
 * rows straight into the local favourites table, open the screen and wait for its store check.
 * They then walk the wizard one Next at a time, reading the current step from the latest shown
 * dialog. Placed orders are looked up in the backend's orders and orderDetails lists by customer
 * id and Master_ID. Each test calls launchAndSync so items, settings and branches are stored, and
 * tests needing a server-side customer create it first.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.newCustomer;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static com.mivizo.drchef.TestSupport.withConnectionsDropped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Takes flat triples of item id, quantity and price, writing one favourites row per triple.
     * The quantity must be an Integer and the price a Double (18.0, not 18), or the casts throw
     * ClassCastException. A length that is not a multiple of three runs off the array.
     */
    private void basket(Object... itemsAndQty) {
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        for (int i = 0; i < itemsAndQty.length; i += 3) {
            db.dbCreateFavoriteRecord((String) itemsAndQty[i], (Integer) itemsAndQty[i + 1], (Double) itemsAndQty[i + 2],
                    "", new ArrayList<String>());
        }
        db.close();
    }

    /** Opens the basket as the menu screens' Go_ShowBasket does and waits for its store check. */
    private FavActivity openBasket() {
        // Only the language extra is passed; the screen takes its rows from the favourites table
        // that basket fills.
        Intent intent = new Intent(app, FavActivity.class).putExtra("Current_Language", "en");
        FavActivity screen = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        // Assumes setup showed a dialog for the store check; the wait ends once that dialog is
        // dismissed.
        waitFor("the store check", () -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(FavActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Row views exist only once the list has laid them out. The method waits until the child count
     * equals the header count plus rows, then skips the headers. Here rows is the expected number
     * of item rows after the last change, and index is zero-based among item rows.
     */
    private static View row(FavActivity screen, int rows, int index) {
        ListView list = screen.findViewById(R.id.lv_favs);
        waitFor("the basket rows", () -> list.getChildCount() == list.getHeaderViewsCount() + rows);
        return list.getChildAt(list.getHeaderViewsCount() + index);
    }

    /**
     * A new customer (TestSupport.newCustomer) with 100 reward points and, if asked, a delivery
     * address.
     */
    private String registeredCustomer(boolean withAddress) {
        String id = newCustomer();
        new RegNewReward().RegNewRewardValues("4", id, FirebaseInstanceId.getInstance().getToken(), "100", "Reward_Reason_0001");
        if (withAddress) {
            new RegNewAddress().RegNewAddressValues(app, "Home", "25.3", "51.5", "2", "Street 1, House 9");
        }
        return id;
    }

    /**
     * Performs one wizard step: clicks the radio button checked if it is non-zero, then Next. It
     * returns the latest dialog afterwards, which is the next step, or the posting progress dialog
     * after the payment step.
     */
    private static Dialog next(int checked) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (checked != 0) dialog.findViewById(checked).performClick();
        dialog.findViewById(R.id.btn_Order_Next).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first backend order whose Customer_ID matches, or null. Reading a field from a
     * null result throws a NullPointerException.
     */
    private static Map<String, String> placedOrder(String customerId) {
        for (Map<String, String> order : backend().orders) {
            if (order.get("Customer_ID").equals(customerId)) return order;
        }
        return null;
    }

    /**
     * Formats each detail of the order as item id, an x and the quantity, such as 201x1. The
     * details keep the backend's order, so list equality also checks line order.
     */
    private static List<String> linesOf(String masterId) {
        List<String> lines = new ArrayList<>();
        for (Map<String, String> d : backend().orderDetails) {
            if (d.get("Master_ID").equals(masterId)) lines.add(d.get("Item_ID") + "x" + d.get("Detail_Qty"));
        }
        return lines;
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for every row
    public void basketRowsPlusMinusDeleteClearAndTotals() {
        launchAndSync();
        // Three rows: 101 as 1 x 18.0, 201 as 2 x 50.0 and 401 as 1 x 25.0, giving 4 items and 18
        // + 100 + 25 = 143.00.
        basket("101", 1, 18.0, "201", 2, 50.0, "401", 1, 25.0);
        FavActivity screen = openBasket();
        assertEquals("We take orders every day from 11:00 AM to 11:00 PM", text(screen, R.id.tv_Timing_Message));
        assertEquals("4 item(s), total 143.00", text(screen, R.id.tv_TotalItems));
        assertEquals("Grilled Chicken", text(row(screen, 3, 1), R.id.item_nameTxt));
        // The row total is quantity times price, 2 x 50.0 = 100.0, printed as a plain double
        // rather than as money.
        assertEquals("100.0", text(row(screen, 3, 1), R.id.item_totalTxt));

        // Plus on 101 raises it to 2, giving 5 items and 143 + 18 = 161.00.
        row(screen, 3, 0).findViewById(R.id.btn_Fav_Inc).performClick();
        assertEquals("5 item(s), total 161.00", text(screen, R.id.tv_TotalItems));
        assertEquals("2", text(row(screen, 3, 0), R.id.item_qtyTxt));
        // Minus on 201 drops it to 1, giving 161 - 50 = 111.00.
        row(screen, 3, 1).findViewById(R.id.btn_Fav_Dec).performClick();
        assertEquals("4 item(s), total 111.00", text(screen, R.id.tv_TotalItems));
        row(screen, 3, 1).findViewById(R.id.btn_Fav_Dec).performClick(); // at 1, minus removes the row
        assertEquals("3 item(s), total 61.00", text(screen, R.id.tv_TotalItems));
        // Two rows remain, 101 and 401. Deleting the second removes 401 outright: 61 - 25 = 36.00,
        // leaving 101 x 2 as the only table row.
        row(screen, 2, 1).findViewById(R.id.btn_Fav_Delete).performClick();
        assertEquals("2 item(s), total 36.00", text(screen, R.id.tv_TotalItems));
        assertEquals(1, count("tbl_Favorite"));

        // The Clear control is found by its visible text rather than by an id. findViewsWithText
        // matches contained text case-insensitively, and the first match is taken.
        ArrayList<View> clear = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(clear, "Clear", View.FIND_VIEWS_WITH_TEXT);
        clear.get(0).performClick();
        assertEquals(0, count("tbl_Favorite"));
        assertEquals("0 item(s), total 0.00", text(screen, R.id.tv_TotalItems));
        ListView list = screen.findViewById(R.id.lv_favs);
        // After clearing, the adapter count equals the header count, so only headers remain.
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());

        // Decimal prices add up to a money value.
        basket("101", 3, 18.1);
        assertEquals("3 item(s), total 54.30", text(openBasket(), R.id.tv_TotalItems));
    }

    @Test
    public void anOrderNeedsAVerifiedCustomerTheMinimumAndAnOpenStore() {
        launchAndSync();
        // Order count before the attempts, used at the end to prove that none of them reached the
        // backend.
        int orders = backend().orders.size();
        basket("101", 1, 18.0);
        FavActivity screen = openBasket();
        // No customer is stored yet, so posting redirects to the customer screen and finishes the
        // basket.
        screen.findViewById(R.id.btn_PostOrder).performClick();
        assertEquals(screen.getString(R.string.toast_Please_Register_Your_Mobile_Number_First), toastText());
        assertEquals(CustomerInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The seed customer, as CustomerInfoActivity stores it once registered and verified.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Customer_ID", "1001")
                .putString("Customer_Mobile_No", "97455501234").putString("Customer_Mobile_No_Verified", "True").commit();
        // A new screen is opened because the first one is finishing.
        screen = openBasket();
        screen.findViewById(R.id.btn_PostOrder).performClick();
        // The basket holds 18.00, below the minimum of 30.
        assertEquals("The minimum order value is 30.", toastText());

        // Cancelling after choosing delivery takes the delivery charge out of the basket again.
        basket("201", 1, 45.0);
        screen.findViewById(R.id.btn_PostOrder).performClick();
        // next(0) passes the remarks step without typing anything.
        next(0);
        next(R.id.rb_Delivery);
        assertEquals("3 item(s), total 73.00", text(screen, R.id.tv_TotalItems));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Order_Cancel).performClick();
        assertEquals("2 item(s), total 63.00", text(screen, R.id.tv_TotalItems));

        // An order whose request fails is refused with the error, and the basket stays.
        FavActivity basket = screen;
        // The whole wizard runs inside the block, and the wait holds until the posting dialog
        // closes, so the request fails while connections are dropped.
        withConnectionsDropped(() -> {
            basket.findViewById(R.id.btn_PostOrder).performClick();
            next(0);
            next(R.id.rb_PickUp);
            next(0);
            Dialog posting = next(R.id.rb_Pay_On_Delivery);
            waitFor("the failed order", () -> !posting.isShowing());
        });
        assertEquals("Error, Request Time Out", toastText());
        // Both rows are still in the table: the failed post leaves the basket untouched.
        assertEquals(2, count("tbl_Favorite"));

        // The store closes: the basket opened offline shows the stored settings' closed message,
        // and with the network back an order is refused.
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        // Changes only the locally stored setting.
        db.dbUpdateSettingRecord("Store_Is_Open", "False");
        db.close();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the active network can be restored after the offline open.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the app sees no connection here.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = openBasket();
        assertEquals("Sorry, the kitchen is closed now. Please order between 11:00 AM and 11:00 PM",
                text(screen, R.id.tv_Timing_Message));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Shown-dialog count before the click; an equal count afterwards means no wizard step
        // opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.btn_PostOrder).performClick();
        assertEquals("Sorry, the store is closed now.", toastText());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(orders, backend().orders.size());
        assertEquals(2, count("tbl_Favorite"));
    }

    @Test
    public void deliveryToAnAddressWithoutRewardsPaidInCash() {
        String customer = registeredCustomer(true);
        launchAndSync();
        basket("201", 1, 45.0);
        FavActivity screen = openBasket();
        screen.findViewById(R.id.btn_PostOrder).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_Remarks_Dialog_Remarks)).setText("Ring twice & knock + wait");
        next(0);                                // remarks
        next(R.id.rb_Delivery);                 // delivery or pickup: the delivery charge joins the basket
        // 45 plus a delivery charge of 10, which counts as a second item.
        assertEquals("2 item(s), total 55.00", text(screen, R.id.tv_TotalItems));
        Spinner addresses = ShadowDialog.getLatestDialog().findViewById(R.id.sp_Address_Kind);
        // The only stored address, named Home, is preselected.
        assertEquals("Home", addresses.getSelectedItem());
        next(0);                                // address
        next(R.id.rb_Use_Rewards_No);           // rewards
        Dialog posting = next(R.id.rb_Pay_On_Delivery); // payment method
        // After the payment step the wizard shows a progress dialog while posting, and the order
        // is only read once that dialog closes.
        assertTrue(posting instanceof ProgressDialog);
        waitFor("the order", () -> !posting.isShowing());

        assertEquals("Thank you! Someone will call you to confirm your order.", toastText());
        // A successful order empties the favourites table.
        assertEquals(0, count("tbl_Favorite"));
        Map<String, String> order = placedOrder(customer);
        assertEquals("Delivery", order.get("Order_Kind"));
        String address = null;
        // Finds the address id the server gave this customer, to match the chosen delivery address
        // sent with the order; the last match wins.
        for (Map<String, String> a : backend().addresses) {
            if (a.get("Customer_ID").equals(customer)) address = a.get("Address_ID");
        }
        assertEquals(address, order.get("Chosen_Delivery_Address"));
        assertEquals("0", order.get("use_Rewards"));
        assertEquals("Cash", order.get("Payment_Method"));
        assertEquals("Ring twice & knock + wait", order.get("Master_Remarks"));
        // The second line is the one the delivery step added, posted like any item.
        assertEquals(Arrays.asList("201x1", "7061x1"), linesOf(order.get("Master_ID")));
        // A cash order starts no payment screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backOnTheAddressStepOrARefusedOrderTakesTheDeliveryChargeOut() {
        registeredCustomer(true);
        launchAndSync();
        basket("201", 1, 45.0);
        FavActivity screen = openBasket();
        screen.findViewById(R.id.btn_PostOrder).performClick();
        next(0);                                // remarks
        next(R.id.rb_Delivery);                 // the delivery charge joins the basket
        // Back on the address step leaves the wizard. Idling the main looper runs the work posted
        // by the dismissal before the total is read.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The charge of 10 is gone, leaving one item at 45.00.
        assertEquals("1 item(s), total 45.00", text(screen, R.id.tv_TotalItems));

        // The server no longer knows the customer and refuses the delivery order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Customer_ID", "999999").commit();
        screen.findViewById(R.id.btn_PostOrder).performClick();
        next(0);
        next(R.id.rb_Delivery);
        next(0);
        next(R.id.rb_Use_Rewards_No);
        Dialog posting = next(R.id.rb_Pay_On_Delivery);
        waitFor("the order", () -> !posting.isShowing());
        assertEquals("Error, No Matching Results!", toastText());
        // After the refusal the basket is back to 45.00 with the charge removed.
        assertEquals("1 item(s), total 45.00", text(screen, R.id.tv_TotalItems));
    }

    @Test
    public void pickupAtABranchWithRewardsPaidByCard() {
        String customer = registeredCustomer(false);
        launchAndSync();
        // 201 as 1 x 45.0 and 401 as 2 x 25.0; pickup adds no delivery line, as the posted lines
        // below show.
        basket("201", 1, 45.0, "401", 2, 25.0);
        FavActivity screen = openBasket();
        screen.findViewById(R.id.btn_PostOrder).performClick();
        next(0);                                // remarks
        next(R.id.rb_PickUp);                   // delivery or pickup
        Spinner branches = ShadowDialog.getLatestDialog().findViewById(R.id.sp_Pickup_Branches);
        // Selects the second branch, which the backend receives as Chosen_Pickup_Branch 2.
        branches.setSelection(1);               // The Pearl
        next(0);                                // branch
        next(R.id.rb_Use_Rewards_Yes);          // rewards
        Dialog posting = next(R.id.rb_Pay_By_Card); // payment method
        waitFor("the order", () -> !posting.isShowing());

        assertEquals(0, count("tbl_Favorite"));
        Map<String, String> order = placedOrder(customer);
        assertEquals("PickUp", order.get("Order_Kind"));
        assertEquals("2", order.get("Chosen_Pickup_Branch"));
        assertEquals("1", order.get("use_Rewards"));
        assertEquals("Card", order.get("Payment_Method"));
        assertEquals(Arrays.asList("201x1", "401x2"), linesOf(order.get("Master_ID")));

        // Card payment: the billing page opens for this order, which stays unpaid.
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(QPAYActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("Master_ID"), pay.getStringExtra("Master_ID"));
        QPAYActivity qpay = Robolectric.buildActivity(QPAYActivity.class, pay).setup().get();
        // The WebView's last loaded URL is the billing page built from the order id and the
        // customer id.
        String page = shadowOf((WebView) qpay.findViewById(R.id.wv_Q_Pay)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://cpanel.ordering-backend.example/ReDirectToQPay.aspx?"));
        assertTrue(page, page.contains("Order_ID=" + order.get("Master_ID")));
        assertTrue(page, page.contains("Customer_ID=" + customer));
        assertEquals("False", order.get("Payment_Received"));

        // Without an order id the page still loads.
        pay.removeExtra("Master_ID");
        QPAYActivity noId = Robolectric.buildActivity(QPAYActivity.class, pay).setup().get();
        page = shadowOf((WebView) noId.findViewById(R.id.wv_Q_Pay)).getLastLoadedUrl();
        // The Order_ID parameter is still in the URL even without an id.
        assertTrue(page, page.contains("Order_ID=") && page.contains("Customer_ID=" + customer));
    }
}
