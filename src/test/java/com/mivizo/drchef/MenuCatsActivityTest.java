/*
 * Drives the food menu on Robolectric from the home screen into the category grid, then into one
 * category's item list. There it checks names, prices, badge icons, image loading with a
 * placeholder fallback, the enlarge dialog and image sharing through the system chooser. Before
 * the menu opens, the test edits the local SQLite tables so that one category image and one item
 * image name files that are not in storage, and one item has a two-letter name.
 * PromotionsActivityTest also uses the bitmapOf helper to read back which file or resource a shown
 * image was decoded from.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuCatsActivityTest {

    /**
     * Assumes the view is an ImageView holding a BitmapDrawable: any other drawable throws
     * ClassCastException, and a view with no drawable yet throws NullPointerException.
     */
    static Bitmap bitmapOf(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    @Test
    public void foodMenuShowsMenuCategoriesAndACategoryItsItems() throws Exception {
        MainActivity home = launchAndSync().get();
        // One category whose image is missing from storage.
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        db.ClearTable("tbl_Favorite");
        db.close();
        // The rows are changed with raw SQL through DatabaseOpenHelper because the edits must be
        // in place before MenuCatsActivity reads the categories; cat_gone.jpg and item_gone.jpg
        // name files that are not in getFilesDir().
        android.database.sqlite.SQLiteDatabase sql = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        sql.execSQL("UPDATE tbl_Cats SET Cat_Image = ? WHERE Cat_ID = ?", new Object[]{"cat_gone.jpg", "3"});
        // An item whose image is missing from storage, and one with a two-letter name.
        sql.execSQL("UPDATE tbl_Items SET Item_Image = ? WHERE Item_ID = ?", new Object[]{"item_gone.jpg", "202"});
        sql.execSQL("UPDATE tbl_Items SET Item_Name_en = ? WHERE Item_ID = ?", new Object[]{"V8", "203"});
        sql.close();

        // In Robolectric the click only records the started intent, so the test builds
        // MenuCatsActivity from that intent itself; setup() runs create, start and resume.
        home.findViewById(R.id.btn_OurMenu_Portrait).performClick();
        MenuCatsActivity cats = Robolectric.buildActivity(MenuCatsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = cats.findViewById(R.id.items_gridview);
        // Images load after the cells appear, so the test polls until there are three cells and
        // the third, whose file is missing, has a drawable; asserting any earlier could see an
        // empty ImageView.
        waitFor("the categories and their images", () -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.img_CatImage)).getDrawable() != null);
        String[] names = {"Starters", "Main Dishes", "Drinks"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_CatName)).getText().toString());
        }
        File files = cats.getFilesDir();
        assertTrue(new File(files, "cat_starters.jpg").isFile());
        // getCreatedFromPath shows that the first category's bitmap was decoded from its file in
        // getFilesDir().
        assertEquals(new File(files, "cat_starters.jpg").getPath(),
                shadowOf(bitmapOf(grid.getChildAt(0).findViewById(R.id.img_CatImage))).getCreatedFromPath());
        // The third cell is category 3, whose image name has no file, so it falls back to
        // R.drawable.placeholder, which the shadow records as a resource id.
        assertEquals(R.drawable.placeholder,
                shadowOf(bitmapOf(grid.getChildAt(2).findViewById(R.id.img_CatImage))).getCreatedFromResId());
        // One spacing between cells, also after the language is flipped (and back).
        assertEquals(1, grid.getItemDecorationCount());
        // Two flips return to the starting language. The grid is looked up again after each flip
        // in case the flip replaced it, and the decoration count must still be one each time.
        for (int flip = 0; flip < 2; flip++) {
            cats.findViewById(R.id.btn_Language_Flipper).performClick();
            assertEquals(1, ((RecyclerView) cats.findViewById(R.id.items_gridview)).getItemDecorationCount());
        }

        grid.getChildAt(1).findViewById(R.id.img_CatImage).performClick();
        Intent items = shadowOf(cats).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), items.getComponent().getClassName());
        // Selected_Cat carries the category id as a string; the second cell is category 2.
        assertEquals("2", items.getStringExtra("Selected_Cat"));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, items).setup().get();
        RecyclerView list = menu.findViewById(R.id.items_gridview);
        // Category 2 has three items, but only two rows need to be laid out, so the third item is
        // reached through the adapter further down.
        waitFor("the items", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2);
        View chicken = list.getChildAt(0);
        assertEquals("Grilled Chicken", ((TextView) chicken.findViewById(R.id.item_nameTxt)).getText().toString());
        assertEquals("45.00", ((TextView) chicken.findViewById(R.id.item_priceTxt)).getText().toString());
        // The first item is flagged special and not spicy, and the second is spicy; the badges are
        // switched only through visibility.
        assertEquals(View.VISIBLE, chicken.findViewById(R.id.sign_Special).getVisibility());
        assertEquals(View.GONE, chicken.findViewById(R.id.sign_Chili).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.sign_Chili).getVisibility());

        // Enlarge
        waitFor("the item image", () -> ((ImageView) chicken.findViewById(R.id.item_iconImg)).getDrawable() != null);
        // ShadowDialog.getLatestDialog returns the dialog shown most recently, which here is the
        // enlarged item image.
        chicken.findViewById(R.id.item_iconImg).performClick();
        Dialog enlarged = ShadowDialog.getLatestDialog();
        assertTrue(enlarged.isShowing());
        assertNotNull(((ImageView) enlarged.findViewById(R.id.img_New_Meal)).getDrawable());

        // Share: with no app on the phone that takes images it says it failed
        chicken.findViewById(R.id.img_Share).performClick();
        // No activity yet accepts an image send intent, so sharing reports msg_Share_Failed as a
        // toast. ShadowToast.reset clears it so that the later toast check sees only the new
        // toast.
        assertEquals(menu.getString(R.string.msg_Share_Failed), toastText());
        ShadowToast.reset();

        // Share, with an app on the phone that takes images
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Receive");
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(target, filter);
        chicken.findViewById(R.id.img_Share).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the image travels as a content
        // URI under the app's provider authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivizo.drchef.provider", stream.getAuthority());

        // The two-letter name shares as well.
        ItemsAdapter adapter = (ItemsAdapter) list.getAdapter();
        // Only two rows are laid out, so a view holder for the third item (the two-letter name) is
        // created and bound by hand to reach its share button.
        ItemsAdapter.ItemsViewHolder shortName = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(shortName, 2);
        shortName.img_Share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());

        // The item without an image enlarges to an empty dialog, and its share says it failed.
        View burger = list.getChildAt(1);
        waitFor("the placeholder", () -> ((ImageView) burger.findViewById(R.id.item_iconImg)).getDrawable() != null);
        // As on a phone, decoding a missing file gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        burger.findViewById(R.id.item_iconImg).performClick();
        assertNull(bitmapOf(ShadowDialog.getLatestDialog().findViewById(R.id.img_New_Meal)));
        burger.findViewById(R.id.img_Share).performClick();
        assertEquals(menu.getString(R.string.msg_Share_Failed), toastText());
    }
}
