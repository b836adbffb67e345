/*
 * Drives the add-to-favorites screen the way the menu reaches it: a synced launch, a MenuActivity
 * for one category, then a tap on an item's order icon. The tests check that OK is refused while a
 * required add-on or a quantity is missing, that add-on choices change the shown price, and what
 * row lands in tbl_Favorite. Prices are checked both as text in item_priceTxt and as the stored
 * Item_Price_en.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddToFavActivityTest {

    /** Opens the items of a category as CatsAdapter does and taps the order icon of one item. */
    private static AddToFavActivity orderIcon(String catId, int row) {
        // Category ids and row indexes follow the synced menu, so each caller's comment names the
        // item it expects at that position.
        Intent items = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("Current_Language", "en").putExtra("Selected_Cat", catId);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, items).setup().get();
        RecyclerView list = menu.findViewById(R.id.items_gridview);
        // Items load asynchronously; waiting for more than row children makes getChildAt(row)
        // non-null.
        waitFor("the items", () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(R.id.img_Order).performClick();
        // The next started activity is the one the order icon launched, so the screen receives
        // that item's extras.
        return Robolectric.buildActivity(AddToFavActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    private static String price(AddToFavActivity screen) {
        return ((TextView) screen.findViewById(R.id.item_priceTxt)).getText().toString();
    }

    @Test
    public void mandatoryAddOnAndQuantityCheckedThenTheRowIsStored() {
        launchAndSync();
        AddToFavActivity screen = orderIcon("2", 0); // Grilled Chicken: one mandatory add-on
        assertEquals("Grilled Chicken", ((TextView) screen.findViewById(R.id.item_nameTxt)).getText().toString());
        // Base price before any add-on is picked.
        assertEquals("45.0", price(screen));
        assertNotNull(screen.findViewById(R.id.Main_Layout).getBackground()); // the inner background

        screen.findViewById(R.id.btn_OK).performClick();
        // Refused with no add-on: the toast states the rule and nothing is stored.
        assertEquals(screen.getString(R.string.msg_Choose_One_Add_On), toastText());
        assertEquals(0, count("tbl_Favorite"));

        ViewGroup radios = screen.findViewById(R.id.rg_Single_AddOn);
        assertEquals(3, radios.getChildCount());
        // 45.0 plus the 5.00 add-on gives the 50.0 checked next.
        radios.getChildAt(1).performClick(); // French Fries, 5.00
        assertEquals("50.0", price(screen));

        EditText qty = screen.findViewById(R.id.edt_Qty);
        // A cleared quantity is refused the same way, with its own message.
        qty.setText("");
        screen.findViewById(R.id.btn_OK).performClick();
        assertEquals(screen.getString(R.string.msg_Please_Define_QTY), toastText());
        assertEquals(0, count("tbl_Favorite"));
        // Plus and minus on the cleared field: minus keeps it empty, plus starts at 1.
        screen.findViewById(R.id.btn_Minus).performClick();
        assertEquals("", qty.getText().toString());
        screen.findViewById(R.id.btn_Add).performClick();
        assertEquals("1", qty.getText().toString());

        // From 1, one plus press makes the stored quantity 2, while the stored Item_Price_en stays
        // 50.0, the shown price, not 50.0 times 2.
        qty.setText("1");
        screen.findViewById(R.id.btn_Add).performClick();
        ((EditText) screen.findViewById(R.id.edt_AddOn_Remarks)).setText("well done");
        screen.findViewById(R.id.btn_OK).performClick();
        assertTrue(screen.isFinishing());
        // Reads the table back through the app's own adapter; exactly one row must exist, checked
        // by the final moveToNext.
        DatabaseAdapter db = new DatabaseAdapter(screen).openForRead();
        Cursor c = db.GetTableData("tbl_Favorite");
        assertTrue(c.moveToFirst());
        assertEquals(201, c.getInt(c.getColumnIndex("Item_ID")));
        assertEquals(2, c.getInt(c.getColumnIndex("Item_Qty")));
        assertEquals(50.0, c.getDouble(c.getColumnIndex("Item_Price_en")), 0.001);
        assertEquals("Add-Ons: French Fries", c.getString(c.getColumnIndex("Fav_AddOns_en")));
        assertEquals("well done", c.getString(c.getColumnIndex("Fav_Remarks")));
        assertFalse(c.moveToNext());
        c.close();
        db.close();
    }

    @Test
    public void theAddOnLabelSaysWhatOkChecks() {
        launchAndSync();
        AddToFavActivity coffee = orderIcon("3", 1); // Arabic Coffee: several add-ons, at least one
        assertEquals("Choose add-ons (required)", ((TextView) coffee.findViewById(R.id.tv_Choose_AddOn)).getText().toString());
        coffee.findViewById(R.id.btn_OK).performClick();
        assertEquals(coffee.getString(R.string.msg_Choose_One_Add_On), toastText());
        AddToFavActivity soup = orderIcon("1", 1); // Lentil Soup: one add-on, none needed
        assertEquals("Choose add-ons (optional)", ((TextView) soup.findViewById(R.id.tv_Choose_AddOn)).getText().toString());
        soup.findViewById(R.id.btn_OK).performClick();
        assertTrue(soup.isFinishing());
    }

    @Test
    public void multipleAddOnsAddAndRemoveTheirPrices() {
        launchAndSync();
        AddToFavActivity screen = orderIcon("2", 1); // Beef Burger 38: optional add-ons 3, 4 and 2
        ViewGroup boxes = screen.findViewById(R.id.ly_Multiple_AddOns);
        assertEquals(3, boxes.getChildCount());
        // 38 + 3 + 4 = 45 with the first two boxes checked; unchecking the first removes its 3 for
        // 42.
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(1).performClick();
        assertEquals("45.0", price(screen));
        boxes.getChildAt(0).performClick();
        assertEquals("42.0", price(screen));
        screen.findViewById(R.id.btn_OK).performClick();
        DatabaseAdapter db = new DatabaseAdapter(screen).openForRead();
        Cursor c = db.GetTableData("tbl_Favorite");
        assertTrue(c.moveToFirst());
        // The stored row keeps 42.0 and names only the add-on still checked.
        assertEquals(42.0, c.getDouble(c.getColumnIndex("Item_Price_en")), 0.001);
        assertEquals("Add-Ons: Mushrooms", c.getString(c.getColumnIndex("Fav_AddOns_en")));
        c.close();
        db.close();
    }
}
