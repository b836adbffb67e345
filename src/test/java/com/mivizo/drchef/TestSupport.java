package com.mivizo.drchef;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Looper;

import com.mivizo.drchef.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) toast.getView().findViewById(R.id.tv_Toast)).getText().toString();
    }

    /** Sets the active network connected (the default) or disconnected, as the app's isNetworkAvailable reads it. */
    static void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                online ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    static int count(String table) {
        DatabaseAdapter db = new DatabaseAdapter(org.robolectric.RuntimeEnvironment.getApplication());
        db.openForRead();
        int n = db.GetTableCount(table);
        db.close();
        return n;
    }
}
