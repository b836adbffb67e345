package com.mivizo.drchef;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import com.mivizo.drchef.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in, waiting for the app's background work, the sync. */
final class TestSupport {

    private TestSupport() {
    }

    static Backend backend() {
        return Backend.start();
    }

    /** Runs the main looper until the condition holds; AsyncTasks and the backend run meanwhile. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the latest dialog (the progress dialog of the screen's server task) is gone. */
    static void waitForProgress(String what) {
        waitFor(what, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Launches MainActivity as the launcher does and waits until its first sync has finished. */
    static ActivityController<MainActivity> launchAndSync() {
        backend();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the sync", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    /** The text of the latest toast: the app's own toasts use a custom layout, others the plain text. */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tv_Toast)).getText().toString();
    }

    /** Sets the active network connected (the default) or disconnected, as the app's isNetworkAvailable reads it. */
    static void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                online ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    /** Runs the step while every connection fails (the phone still shows a network), then connects again. */
    static void withConnectionsDropped(Runnable step) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // nothing listens there
        try {
            step.run();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    static int count(String table) {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        db.openForRead();
        int n = db.GetTableCount(table);
        db.close();
        return n;
    }

    /** Taps the view under root that shows this text (its android:onClick runs as on a phone). */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null || !view.isShown()) fail("no view shows " + text);
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Registers a new customer with a fresh mobile at the backend stand-in and stores it in the
     * prefs as CustomerInfoActivity does once the mobile is verified; returns its Customer_ID.
     */
    static String newCustomer() {
        backend();
        String mobile = "974" + (30000000 + new java.util.Random().nextInt(20000000));
        android.content.Context app = RuntimeEnvironment.getApplication();
        String id = new RegNewCustomer().RegNewCustomerValues(app.getString(R.string.APP_ID), mobile, "Test",
                FirebaseInstanceId.getInstance().getToken()).getAsString("Customer_ID");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Customer_ID", id)
                .putString("Customer_Nick_Name", "Test").putString("Customer_Mobile_No", mobile)
                .putString("Customer_Mobile_No_Verified", "True").commit();
        return id;
    }

    /** Taps the account screen's link with this text and opens the screen it starts, once its download is done. */
    static <T extends Activity> T openFromAccount(String link, Class<T> screen) {
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class,
                new Intent().putExtra("Current_Language", "en")).setup().get();
        clickText(info.getWindow().getDecorView(), link);
        T activity = Robolectric.buildActivity(screen, shadowOf(info).getNextStartedActivity()).setup().get();
        waitForProgress(link);
        return activity;
    }
}
