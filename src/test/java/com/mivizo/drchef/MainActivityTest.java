/*
 * Covers the home screen. It checks the startup sync that fills local tables and preferences from
 * the backend stub, and the refresh button that reruns it. It also checks fetches that fail while
 * stored tables stay intact, the first-run language choice that recreates the screen, and where
 * each home button and the rotating social line lead. launchAndSync returns the controller once
 * the first sync is done. Tests that choose a language then wait for the recreated screen's own
 * sync, which shows a ProgressDialog.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Default preferences, where the sync stores settings, social entries and per-language texts.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void launchSyncsBackendDataIntoTablesAndPrefs() {
        ActivityController<MainActivity> controller = launchAndSync();
        // Only checks that each table is non-empty, since the exact rows depend on the backend
        // stub's data.
        assertTrue(count("tbl_Cats") > 0);
        assertTrue(count("tbl_Items") > 0);
        assertTrue(count("tbl_AddOns") > 0);
        assertTrue(count("tbl_Promotions") > 0);
        assertTrue(count("tbl_Branches") > 0);
        assertTrue(count("tbl_DeliveryAreas") > 0);
        assertTrue(count("tbl_Settings") > 0);
        assertEquals("DrChefQatar", prefs.getString("Social_Facebook", ""));
        assertEquals("Inner_BG.jpg", prefs.getString("InnerScreen_bg", ""));
        assertEquals("About Dr. Chef", prefs.getString("AboutUs_Title_en", ""));
        // The paragraph must keep its line break through the sync.
        assertTrue(prefs.getString("AboutUs_PerGraph_en", "").contains("2015.\nWe cook"));
        assertEquals("How did you like the food?", prefs.getString("Q1_en", ""));

        // Go_Refresh runs the whole sync again: what the sync writes comes back.
        prefs.edit().putString("Social_Facebook", "stale").putString("Q1_en", "stale").commit();
        controller.get().findViewById(R.id.btn_Refresh_Portrait).performClick();
        Dialog refresh = ShadowDialog.getLatestDialog();
        // The refresh shows a ProgressDialog until the sync finishes, so the wait keys on it
        // closing.
        assertTrue(refresh instanceof ProgressDialog && refresh.isShowing());
        waitFor("the second sync", () -> !refresh.isShowing());
        assertEquals("DrChefQatar", prefs.getString("Social_Facebook", ""));
        assertEquals("How did you like the food?", prefs.getString("Q1_en", ""));
    }

    @Test
    public void fetchesThatCannotReachTheServerKeepTheStoredTables() throws Exception {
        launchAndSync();
        Context app = RuntimeEnvironment.getApplication();
        String[] tables = {"tbl_Cats", "tbl_Items", "tbl_AddOns", "tbl_Promotions", "tbl_Branches",
                "tbl_DeliveryAreas", "tbl_Settings"};
        // Row counts after the good sync, compared table by table at the end.
        int[] synced = new int[tables.length];
        for (int i = 0; i < tables.length; i++) synced[i] = count(tables[i]);

        // The network is up but no call gets through (its TLS fails, as behind a captive portal).
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        // An empty trust manager array trusts no certificate, so each handshake fails after the
        // connection opens.
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        try {
            new GetCats().GetCatsValues(app);
            new GetItems().GetItemsValues(app);
            new GetItemsAddOns().GetAddOnsValues(app);
            new GetPromotions().GetPromos(app);
            new GetBranches().GetBranchesValues(app);
            // These two fetches return a result, and a Code of Error is how they report the
            // failure.
            assertEquals("Error", new GetDeliveryAreas().GetAreasValues(app).getAsString("Code"));
            assertEquals("Error", new GetAppSettings().GetSettingsValues(app).getAsString("Code"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // The table name is the failure message, so a mismatch names its table.
        for (int i = 0; i < tables.length; i++) assertEquals(tables[i], synced[i], count(tables[i]));
    }

    /** Picks a language in the first-run dialog and waits for the recreated screen's own sync. */
    private MainActivity chooseLanguage(ActivityController<MainActivity> controller, int button) {
        MainActivity first = controller.get();
        Dialog language = ShadowDialog.getLatestDialog();
        language.findViewById(button).performClick();
        // Clicking a language recreates the activity through the main looper. Idling runs that
        // work so controller.get returns the new instance.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        assertTrue(recreated != first);
        // Ends when the latest dialog is not a showing ProgressDialog, that is, when the recreated
        // screen's sync is done.
        waitFor("the sync of the recreated screen", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return recreated;
    }

    @Test
    public void choosingArabicStoresItAndTheScreensFollow() {
        ActivityController<MainActivity> controller = launchAndSync();
        MainActivity first = controller.get();
        MainActivity home = chooseLanguage(controller, R.id.btn_Choose_Arabic);
        // The screen it replaced no longer turns its social line.
        TextView oldLine = first.findViewById(R.id.tv_SocialAddress);
        String shown = oldLine.getText().toString();
        // Twenty seconds is two of the social line's ten-second turns, and the replaced screen's
        // text must not move in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(shown, oldLine.getText().toString());
        assertEquals("ar", prefs.getString("App_Language", ""));
        assertFalse(prefs.getBoolean("isFirstRun", true));
        // The recreated screen's configuration locale is Arabic and its layout runs right to left.
        assertEquals("ar", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.findViewById(R.id.Main_Layout).getLayoutDirection());
        // The screen's own words come from values-ar: a home button and the sync's progress message.
        assertEquals("قائمة الطعام", ((TextView) home.findViewById(R.id.btn_OurMenu_Portrait)).getText().toString());
        assertEquals("الشيف يجهّز مكافآتك…",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No language dialog again after the recreated screen's sync.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Choose_Arabic) != null
                && ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.btn_OurMenu_Portrait).performClick();
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals("ar", menu.getStringExtra("Current_Language"));
        MenuCatsActivity cats = Robolectric.buildActivity(MenuCatsActivity.class, menu).setup().get();
        RecyclerView grid = cats.findViewById(R.id.items_gridview);
        // Waits until all three categories are laid out before reading the first one's name.
        waitFor("the categories", () -> grid.getChildCount() == 3);
        assertEquals("المقبلات", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_CatName)).getText().toString());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheSocialLineItsLinks() {
        MainActivity home = chooseLanguage(launchAndSync(), R.id.btn_Choose_English);
        // Each row holds a button id, the activity it must start and the expected Current_Kind
        // extra, which is null where none is sent.
        Object[][] buttons = {
                {R.id.btn_OurMenu_Portrait, MenuCatsActivity.class, "Menu"},
                {R.id.btn_Pralines_Portrait, PralineActivity.class, "Pastry"},
                {R.id.btn_Promotions_Portrait, PromotionsActivity.class, null},
                {R.id.btn_MoreAboutUs_Portrait, AboutUsActivity.class, null},
                {R.id.btn_Location_Portrait, BranchesActivity.class, null},
                {R.id.btn_Rewards_Portrait, CustomerInfoActivity.class, null},
                {R.id.btn_RateUs_Portrait, ExpressActivity.class, null}};
        for (Object[] b : buttons) {
            // getNextStartedActivity consumes the recorded intent, so each button's intent is
            // checked on its own.
            home.findViewById((Integer) b[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            assertEquals("en", started.getStringExtra("Current_Language"));
            assertEquals(b[2], started.getStringExtra("Current_Kind"));
        }

        // The social line shows each profile entry in turn (every 10 s); a tap opens the one shown.
        String[][] entries = {
                {"DrChefQatar", "fb://page/100000000000001"},
                {"DrChefQatar", "https://twitter.com/DrChefQatar"},
                {"drchef.qatar", "http://instagram.com/_u/drchef.qatar"},
                {"4400 1234", "tel:4400 1234"},
                {"4400 5678", "tel:4400 5678"},
                {"Cham Solutions Programs", "http://www.appmaker.example"}};
        // Each entry pairs the text shown with the data URI a tap starts. Idling ten seconds moves
        // the line on to the next entry.
        for (String[] entry : entries) {
            TextView line = home.findViewById(R.id.tv_SocialAddress);
            assertEquals(entry[0], line.getText().toString());
            line.performClick();
            assertEquals(entry[1], shadowOf(home).getNextStartedActivity().getData().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        // No started intent is left unconsumed.
        assertNull(shadowOf((Activity) home).getNextStartedActivity());
    }
}
