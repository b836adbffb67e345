/*
 * Robolectric tests that press SetPreferenceActivity's buttons and check what each background task
 * leaves behind: preference summaries, files in the app's files directory, default
 * SharedPreferences and database row counts. Each test starts the server through
 * TestSupport.backend() and opens the screen with open(). It then calls press(), which clicks one
 * button and polls until that task's closing toast appears, so every assertion after a press sees
 * a finished task.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toast;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivizo.drchef.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetPreferenceActivityTest {

    /**
     * setup() takes the activity through create, start and resume to visible, so the fragment pf
     * already has its view when press and summary read it.
     */
    private static SetPreferenceActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SetPreferenceActivity.class);
        return Robolectric.buildActivity(SetPreferenceActivity.class, start).setup().get();
    }

    /** Presses a preference's widget button and waits for the task's closing toast. */
    private static void press(SetPreferenceActivity settings, int button, String toast) {
        ListView list = settings.pf.getView().findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1); // scrolled down: all four buttons are on screen
        // Idling lets the ListView lay out its rows after the scroll; until then the button may
        // not be attached, findViewById may return null and performClick would throw.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast from before the click is kept so the wait accepts only a newer one. The test
        // presses Download Updated Images more than once, and an earlier toast with the same text
        // would otherwise end the wait at once.
        Toast before = ShadowToast.getLatestToast();
        settings.pf.getView().findViewById(button).performClick();
        waitFor(toast, () -> ShadowToast.getLatestToast() != before && toast.equals(toastText()));
    }

    private static String summary(SetPreferenceActivity settings, String key) {
        return settings.pf.findPreference(key).getSummary().toString();
    }

    @Test
    public void showsVersionDownloadsImagesAndAssets() {
        backend();
        SetPreferenceActivity settings = open();
        assertEquals("Application Version is: 2.1.0", summary(settings, "App_Version"));
        assertEquals("Images Count In The Library is: 0", summary(settings, "Images_Count"));

        // The full download ends with the same "Updated Images" toast text as the updated-only
        // button, so both presses wait for that string.
        press(settings, R.id.btn_DownloadImages, "Finish Downloading Updated Images");
        File files = settings.getFilesDir();
        for (String name : new String[] {"Main_BG.jpg", "Inner_BG.jpg", "AboutUs_BG.jpg", "AboutUs_DrChef.jpg", "Logo.png",
                "promo_family_meal.jpg", "promo_dessert_week.jpg"}) {
            assertTrue(name, new File(files, name).length() > 0);
        }
        assertEquals("Images Count In The Library is: 7", summary(settings, "Images_Count"));

        // "Updated images" fetches only what changed since Images_LastUpdated, then moves that date on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // Emptying the files directory makes the next count show only what the updated download
        // fetched: 7 before the wipe, 4 after.
        for (File f : files.listFiles()) f.delete();
        prefs.edit().putString("Images_LastUpdated", "2026-09-01 00:00:00").commit();
        press(settings, R.id.btn_DownloadUpdatedImages, "Finish Downloading Updated Images");
        assertEquals("Images Count In The Library is: 4", summary(settings, "Images_Count"));
        assertTrue(new File(files, "Logo.png").exists() && new File(files, "AboutUs_DrChef.jpg").exists());
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, because the new value depends on when the
        // test runs.
        assertTrue(prefs.getString("Images_LastUpdated", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotEquals("2026-09-01 00:00:00", prefs.getString("Images_LastUpdated", ""));

        // With the image host unreachable (the list still answers), no empty file is left and the date stays.
        prefs.edit().putString("Images_LastUpdated", "2026-09-01 00:00:00").commit();
        // The default selector applies to the whole JVM, so it is saved here and restored in
        // finally; if it were left in place, later connections would still go to the dead proxy.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URIs with the http scheme are sent to an HTTP proxy on local port 1; https
                // URIs connect directly, so https requests still succeed while plain-http
                // downloads fail.
                return Collections.singletonList(uri.getScheme().equals("http")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            press(settings, R.id.btn_DownloadUpdatedImages, "Finish Downloading Updated Images");
        } finally {
            ProxySelector.setDefault(direct);
        }
        assertFalse(new File(files, "Logo.png").exists());
        assertEquals("2026-09-01 00:00:00", prefs.getString("Images_LastUpdated", ""));

        press(settings, R.id.btn_DownloadAsstes, "Finish Downloading Assets");
        assertTrue(count("tbl_Cats") > 0);
        assertTrue(count("tbl_Items") > 0);
        assertEquals("About Dr. Chef", prefs.getString("AboutUs_Title_en", ""));
        assertEquals("How was our service?", prefs.getString("Q2_en", ""));
    }

    @Test
    public void uploadSendsTheContactKeptOfflineAndKeepsWhatWasNotSent() {
        Backend backend = backend();
        // The number is new on each run because the server keeps guests across tests in one JVM. A
        // nanoTime ending in 1234567 gives "71234567", and one ending in 42 gives "742", so the
        // length varies.
        String phone = "7" + (System.nanoTime() % 10000000);
        // Going offline first makes ContactsActivityTest.send store the post locally instead of
        // sending it.
        TestSupport.setOnline(false);
        ContactsActivityTest.send("Kept Offline", phone, "kept@example.com");
        waitFor("the stored post", () -> count("tbl_StoredPosts") == 1);

        // Still offline: the upload sends nothing and keeps the post.
        SetPreferenceActivity settings = open();
        // While offline the upload still ends with its toast but sends nothing.
        press(settings, R.id.btn_UploadStoredPosts, "Finish Uploading Stored Posts");
        assertEquals(1, count("tbl_StoredPosts"));

        // A second post kept for a server that is down (nothing answers on its port).
        String down = "https://api.ordering-backend.example:8443/services/Express_RegisterGuest.asmx/RegGuest";
        DatabaseAdapter db = new DatabaseAdapter(settings).open();
        ContentValues post = new ContentValues();
        // The _id comes from GetNewRecordID so this row does not clash with the offline post
        // already in the table.
        post.put("_id", db.GetNewRecordID("tbl_StoredPosts", "_id"));
        // Nothing answers on this URL's port, so posting it fails while the first post goes
        // through.
        post.put("URL", down);
        post.put("Data", "Col_Name=Later");
        db.dbCreateStoredPostsRecord(post);
        db.close();

        TestSupport.setOnline(true);
        press(settings, R.id.btn_UploadStoredPosts, "Finish Uploading Stored Posts");
        assertNotNull(ContactsActivityTest.guest(backend, phone));
        assertEquals("Kept Offline", ContactsActivityTest.guest(backend, phone).get("Col_Name"));
        // The sent post is gone; the one that could not be sent is kept for the next upload.
        db = new DatabaseAdapter(settings).openForRead();
        Cursor kept = db.GetTableData("tbl_StoredPosts");
        assertEquals(1, kept.getCount());
        kept.moveToFirst();
        assertEquals(down, kept.getString(kept.getColumnIndex("URL")));
        kept.close();
        db.close();
    }
}
