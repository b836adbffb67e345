/*
 * Refreshes the local tbl_Promotions table from a promotions web service. GetPromos checks
 * connectivity, then posts the Menu5in1 client id and password that GetProfileSettings saved in
 * the default shared preferences. ParseItems streams the XML reply: a Code of OK empties the
 * table, and each closing Promo element inserts the collected Promo_ID, Promo_Image and
 * Promo_Order as a row through WriteItems. Unlike the order fetchers, no status is returned;
 * failures show up only as a log entry and a toast.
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

@SuppressWarnings({"EmptyMethod"})
public class GetPromotions {

    // Tag used for the parse-failure log entry.
    private String logTag = "Get Promotions";
    private Context context;

    public void GetPromos(Context Passed) {

        context = Passed;

        if (!isNetworkAvailable()) {
            showToastInThread(context, "Network is not available, please try again later");
        } else {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Fallback credentials are used until GetProfileSettings has stored real ones.
            String Menu5in1_Client_ID = sharedPrefs.getString("Menu5in1_Client_ID", "SampleRestaurant");
            String Menu5in1_Client_PA = sharedPrefs.getString("Menu5in1_Client_PA", "WebPassword");

            HashMap<String, String> postParams = new HashMap<>();

            postParams.put("Client_ID", Menu5in1_Client_ID);
            postParams.put("Client_PA", Menu5in1_Client_PA);

            String Result;
            PostCall web = new PostCall();
            Result = web.performPostCall("https://api.example/services/MenuGetPromotions.asmx/GetPromotions", postParams);

            ParseItems(Result);

        }
    }


    private void ParseItems(String result) {

        // Holds the current Promo's columns; a fresh instance is made at each opening Promo tag.
        ContentValues insertValues = new ContentValues();

        String TagName;
        String TagValue = "";


        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            InputStream iss = new ByteArrayInputStream(result.getBytes("UTF-8"));

            parser.setInput(new BufferedReader(new InputStreamReader(iss, "utf8"), 8192));


            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                TagName = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:     // opening tag

                        // Empty elements therefore read as "" rather than the previous element's
                        // text.
                        TagValue = "";
                        if (TagName.equalsIgnoreCase("Promo")) {

                            insertValues = new ContentValues();

                        }
                        break;

                    case XmlPullParser.TEXT:
                        TagValue = parser.getText();

                        break;

                    case XmlPullParser.END_TAG:   // closing tag

                        if (TagName.equalsIgnoreCase("Promo")) {

                            WriteItems(insertValues);

                        } else if (TagName.equalsIgnoreCase("Code") && TagValue.equals("OK")) {

                            DatabaseAdapter db;

                            db = new DatabaseAdapter(context);
                            db.open();
                            db.ClearTable("tbl_Promotions");
                            db.close();

                        } else if (TagName.equalsIgnoreCase("Promo_ID")) {

                            // Promo_ID and Promo_Order must be integers. For example, "7" stores
                            // 7, while empty text throws, is caught below, and stops any further
                            // Promo from being written.
                            insertValues.put("Promo_ID", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Promo_Image")) {

                            insertValues.put("Promo_Image", TagValue);

                        }  else if (TagName.equalsIgnoreCase("Promo_Order")) {

                            insertValues.put("Promo_Order", Integer.parseInt(TagValue));

                        }

                        break;

                    default:
                        break;

                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            // Promotions inserted before the failure remain in the table.
            Log.e(logTag, "Parsing Failed", e);
            showToastInThread(context, "Get Promotions Parsing Failed");
        }

    }

    // Adds _id from GetNewRecordID to the caller's own ContentValues object, since extras is only
    // another reference to it, then inserts the row.
    private void WriteItems(ContentValues passExtras) {


        DatabaseAdapter db;

        db = new DatabaseAdapter(context);
        db.open();

        int NewRecordID = db.GetNewRecordID("tbl_Promotions", "_id");

        ContentValues extras = passExtras;
        extras.put("_id", NewRecordID);

        db.dbCreatePromotionsRecord(extras);

        db.close();

    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    } // private boolean isNetworkAvailable()


    private void showToastInThread(final Context context, final String text) {

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {

                Toast.makeText(context, text, Toast.LENGTH_LONG).show();

            }
        });
    } // private void showToastInThread(final Context context , final String text)


} // public class GetPromotions
