/*
 * When Firebase reports a new registration token, reads it, pairs it with the customer id saved in
 * the default shared preferences, and passes both to RegUpdatedToken. The call to RegUpdatedToken
 * runs in an AsyncTask, off the main thread. Both values sit in instance fields that are set
 * before the task starts, and the task reads them from its worker thread.
 */
package com.mivizo.drchef;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    // ===========================================================
    // Fields
    // ===========================================================
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Starts as "0" and keeps that value when no customer id has been saved.
     */
    private String Customer_ID = "0";
    private String RefreshedToken = "0";

    // ===========================================================
    // Overridden Methods
    // ===========================================================
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        RefreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Note the refresh on logcat without exposing the token
        Log.d(TAG, "Refreshed token received");

        //call method to send the token to the server
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        SharedPreferences session_storage = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key gives "0", so a token is still sent before any customer is stored.
        Customer_ID = session_storage.getString("Customer_ID", "0");

        // post the token on a background thread
        new postNewToken().execute();

    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class postNewToken extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs on the AsyncTask worker thread and uses the id and token already stored in the
            // fields by the time execute was called.
            RegUpdatedToken updateToken = new RegUpdatedToken();
            updateToken.RegTokenValues(Customer_ID, RefreshedToken);

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

    }
}
