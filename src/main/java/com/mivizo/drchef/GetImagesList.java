/*
 * Fetches the list of images to download since a given date and stores one database row per image.
 * GetImagesToDownload checks connectivity, reads the client credentials from default shared
 * preferences, and posts them with the request date. ParseItems then turns each OneImage element
 * into a ContentValues of Image_ID and Image_URL, which WriteItems inserts at its end tag. The
 * table is never cleared here, so each call's rows are added to those already stored. Failures are
 * reported by a toast posted to the main thread.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetImagesList {
    /**
     * Set on each GetImagesToDownload call and read afterwards by ParseItems, WriteItems,
     * isNetworkAvailable and the toasts, so the public method has to run before any of them.
     */
    private Context context;
    private String logTag = "Get Images List";

    public void GetImagesToDownload(Context context, String imgReqDate) {
        this.context = context;

        // Handle Exception if no network available
        if (!isNetworkAvailable()) {
            // No request is made and nothing is thrown or returned, so the caller sees this case
            // only through the toast.
            showToastInThread(this.context, "Network is not available, please try again later");
        } else {

            // Retrieve Client_ID and Client_Password values
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            // When a preference is unset, the second argument is used instead, so the request is
            // still sent.
            String CLIENT_ID = sharedPref.getString("Menu5in1_Client_ID", "DemoClient");
            String CLIENT_PASSWORD = sharedPref.getString("Menu5in1_Client_PA", "CLIENT_PASSWORD_PLACEHOLDER");

            HashMap<String, String> params = new HashMap<>();
            params.put("Client_ID", CLIENT_ID);
            params.put("Client_PA", CLIENT_PASSWORD);
            // The date is sent exactly as given, with no check of its format.
            params.put("Tablet_Req_Date", imgReqDate);

            PostCall pCall = new PostCall();
            String xml = pCall.performPostCall("https://api.example/services/MenuGetUpdatedImages.asmx/GetImagesList", params);

            this.ParseItems(xml);
        }
    }

    private void ParseItems(String xml) {
        XmlPullParser xpp;
        // Starting non-null keeps Image_ID or Image_URL outside any OneImage element from
        // throwing. Such values go into a map that the first OneImage start tag replaces, so they
        // are never written.
        ContentValues Item = new ContentValues();

        try {
            String temp = "";
            int eventType;
            String name;

            XmlPullParserFactory xppFactory = XmlPullParserFactory.newInstance();
            xpp = xppFactory.newPullParser();
            InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            xpp.setInput(new BufferedReader(new InputStreamReader(inputStream, "utf8"), 8192));

            eventType = xpp.getEventType();

            //iterate through xml
            while ((eventType != XmlPullParser.END_DOCUMENT)) {
                name = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // If OneImage start tag then create new ContentValues
                        if (name.equalsIgnoreCase("OneImage")) {
                            Item = new ContentValues();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        //set string text value
                        temp = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("OneImage")) {
                            //if end tag for OneImage, write to DB
                            this.WriteItems(Item);
                        } else if (name.equalsIgnoreCase("Image_ID")) {
                            //Populate Item value in ContentValues
                            Item.put("Image_ID", temp);
                        } else if (name.equalsIgnoreCase("Image_URL")) {
                            Item.put("Image_URL", temp);
                        }
                        break;

                    //default blank case statement
                    default:
                        //Nothing to do
                        break;

                }
                //get next event type
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Log.e(logTag, "Parsing Failed", e);
            // Rows written before the failure remain in the table.
            showToastInThread(context, "Get Images List Parsing Failed");
        }
    }

    private void WriteItems(ContentValues Item) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
        dbAdapter.open();
        dbAdapter.dbCreateImagesToDownloadRecord(Item);
        dbAdapter.close();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still connecting also counts as available, so the request after this check can still
        // fail.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void showToastInThread(final Context context, final String message) {
        // A toast has to be shown from a thread with a looper. Posting to the main looper lets
        // this class be called from a background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }
}
