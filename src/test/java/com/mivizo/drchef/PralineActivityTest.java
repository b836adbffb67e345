/*
 * Tests the pralines and pastry screen: a strip of categories above a grid of the chosen
 * category's items. One test opens the pastry kind with no categories and taps the strip's >
 * button to check that an empty strip can be scrolled. The other opens the screen from home,
 * switches category, opens an item's dialog and sets a quantity with the minus and plus buttons.
 * It then checks the basket table and the basket icon, and finally checks sharing for an item
 * whose image is missing.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.clickText;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PralineActivityTest {

    /**
     * Reads a row that is already a child of the RecyclerView, so callers wait for the list to lay
     * out first.
     */
    private static String name(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void anEmptyStripScrollsWithoutAFault() {
        // Nothing synced yet, so the pastry kind has no categories.
        Intent pastry = new Intent(RuntimeEnvironment.getApplication(), PralineActivity.class)
                .putExtra("Current_Language", "en").putExtra("Current_Kind", "Pastry");
        PralineActivity screen = Robolectric.buildActivity(PralineActivity.class, pastry).setup().get();
        // The tap goes to the view showing >; with zero categories the strip must scroll without
        // throwing.
        clickText(screen.getWindow().getDecorView(), ">");
        // Idling the main looper runs any scroll work the click posted before the child count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.cats_gridview)).getChildCount());
    }

    @Test
    public void pastryStripItemsItemDialogAndQuantityIntoTheBasket() {
        MainActivity home = launchAndSync().get();
        // The second praline's image is missing from storage.
        android.database.sqlite.SQLiteDatabase sql = new DatabaseOpenHelper(home).getWritableDatabase();
        // Item 502 is the second praline; pointing it at a file that is not stored makes its share
        // fail at the end.
        sql.execSQL("UPDATE tbl_Items SET Item_Image = ? WHERE Item_ID = ?", new Object[]{"item_gone.jpg", "502"});
        sql.close();
        home.findViewById(R.id.btn_Pralines_Portrait).performClick();
        PralineActivity screen = Robolectric.buildActivity(PralineActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView strip = screen.findViewById(R.id.cats_gridview);
        RecyclerView grid = screen.findViewById(R.id.items_gridview);
        // The first category, Cakes, is shown on open, so the grid starts with its items.
        waitFor("the strip and the first category's items", () -> strip.getChildCount() == 2 && grid.getChildCount() == 2);
        assertEquals("Cakes", name(strip, 0, R.id.tv_CatName));
        assertEquals("Pralines", name(strip, 1, R.id.tv_CatName));
        assertEquals("Chocolate Cake", name(grid, 0, R.id.item_nameTxt));

        // Both categories have two items, so the wait checks that the first item's name has
        // changed as well as the row count.
        strip.getChildAt(1).performClick();
        waitFor("the pralines", () -> grid.getChildCount() == 2 && "Pistachio Praline".equals(name(grid, 0, R.id.item_nameTxt)));

        grid.getChildAt(0).findViewById(R.id.item_iconImg).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        assertEquals("Pistachio Praline", ((TextView) item.findViewById(R.id.item_nameTxt)).getText().toString());
        assertEquals("6.00", ((TextView) item.findViewById(R.id.item_priceTxt)).getText().toString());

        item.findViewById(R.id.img_Order).performClick();
        Dialog qty = ShadowDialog.getLatestDialog();
        EditText field = qty.findViewById(R.id.edt_Qty);
        // Starting from an empty field, minus and then plus leave 1, so an empty field does not
        // break either button. Typing 2 and pressing plus then gives the 3 that OK writes to
        // tbl_Favorite.
        field.setText("");
        qty.findViewById(R.id.btn_Minus).performClick();
        qty.findViewById(R.id.btn_Add).performClick();
        assertEquals("1", field.getText().toString());
        field.setText("2");
        qty.findViewById(R.id.btn_Add).performClick();
        qty.findViewById(R.id.btn_OK).performClick();
        // The basket holds only one row: item 501, quantity 3 and English price 6.0.
        DatabaseAdapter db = new DatabaseAdapter(screen).openForRead();
        Cursor c = db.GetTableData("tbl_Favorite");
        assertTrue(c.moveToFirst());
        assertEquals(501, c.getInt(c.getColumnIndex("Item_ID")));
        assertEquals(3, c.getInt(c.getColumnIndex("Item_Qty")));
        assertEquals(6.0, c.getDouble(c.getColumnIndex("Item_Price_en")), 0.001);
        assertEquals(1, c.getCount());
        c.close();
        db.close();
        ImageView basket = screen.findViewById(R.id.btn_Basket);
        // The basket button's image switches to ic_shopping_cart_loaded once the basket has a row.
        assertEquals(R.drawable.ic_shopping_cart_loaded, shadowOf(basket.getDrawable()).getCreatedFromResId());

        // The praline without an image: its share says it failed.
        grid.getChildAt(1).findViewById(R.id.item_iconImg).performClick();
        // This share button is in the item dialog, not in the grid row.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_Share).performClick();
        assertEquals(screen.getString(R.string.msg_Share_Failed), toastText());
    }
}
