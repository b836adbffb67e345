/*
 * Checks RegFavorites both online and offline. Online, the favourite reaches the backend's
 * favourites list with a date and a time, and nothing is queued. Offline, the backend list does
 * not grow, and the request is kept in tbl_StoredPosts with its service URL and form data.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.mivizo.drchef.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegFavoritesTest {

    @Test
    public void favouriteIsStoredByBackendOrKeptOffline() {
        Backend backend = backend();
        // The quantity is made unique from the clock, so this call's entry can be picked out of
        // the backend's list.
        String qty = String.valueOf(100 + System.nanoTime() % 100000);
        new RegFavorites().RegFavoritesValues(RuntimeEnvironment.getApplication(), "11", qty);
        Map<String, String> kept = null;
        // The loop runs over a copy of the backend's list, not the live list; if several entries
        // match, the last one is kept.
        for (Map<String, String> f : new ArrayList<>(backend.favourites)) if (qty.equals(f.get("Item_Qty"))) kept = f;
        assertEquals("11", kept.get("Item_ID"));
        // Date and time are checked only for their digit layout (two-digit day and month,
        // four-digit year, two-digit time parts), not for exact values.
        assertTrue(kept.get("Col_Date").matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(kept.get("Col_Time").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, count("tbl_StoredPosts"));

        // setOnline(false) affects only the second call; the first call ran while online.
        TestSupport.setOnline(false);
        int favourites = backend.favourites.size();
        new RegFavorites().RegFavoritesValues(RuntimeEnvironment.getApplication(), "12", "3");
        assertEquals(favourites, backend.favourites.size());
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        db.openForRead();
        Cursor c = db.GetTableData("tbl_StoredPosts");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored post keeps the RegFavorite service URL and the encoded form body, which
        // includes Item_ID=12.
        assertEquals("https://orders.example/services/MenuRegFavorite.asmx/RegFavorite", c.getString(c.getColumnIndex("URL")));
        assertTrue(c.getString(c.getColumnIndex("Data")).contains("Item_ID=12"));
        c.close();
        db.close();
    }
}
