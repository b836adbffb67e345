/*
 * Downloads the client's branch list and replaces the rows in the local tbl_Branches table with
 * it. GetBranchesValues checks connectivity, posts the client ID and client PA from the default
 * shared preferences through PostCall, and passes the XML reply to ParseItems. ParseItems clears
 * the table when Code is OK and inserts one row per Branch element via WriteBranches. Nothing is
 * returned: problems show as a long toast posted to the main looper plus a log entry. The context
 * field is set in GetBranchesValues and read by every helper.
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

public class GetBranches {


    private Context context;
    /**
     * Tag for the Log entry written when parsing fails.
     */
    private String logTag = "Get Branches";

    public GetBranches(){}



    /**
     * When offline, only a toast is shown and tbl_Branches is left untouched.
     */
    public void GetBranchesValues(Context context) {

        this.context = context;

        if (!isNetworkAvailable()) {

            showToastInThread(this.context, "Network is not available, please try again later");
        } else {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            // These defaults are sent when the preferences hold no client ID or PA.
            String Client_ID = sharedPref.getString("Menu5in1_Client_ID", "SampleClient");
            String Client_PA = sharedPref.getString("Menu5in1_Client_PA", "YOUR_CLIENT_PASSWORD");


            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("Client_ID", Client_ID);
            postDataParams.put("Client_PA", Client_PA);


            String callResult_s;

            PostCall call = new PostCall();

            callResult_s = call.performPostCall("https://api.backend.example/services/MenuGetBranches.asmx/GetBranches", postDataParams);


            // A null reply makes getBytes throw inside ParseItems, which then logs the failure and
            // shows the parse-failure toast.
            ParseItems(callResult_s);

        }
    }




    /**
     * txt keeps the latest element text and is put into the current row when the matching end tag
     * arrives. Rows are inserted as each Branch closes, so an exception midway leaves the table
     * cleared and partly refilled.
     */
    private void ParseItems(String xmlFromWebSite){

        XmlPullParserFactory pullParserFactory;

        // An initial row lets branch fields appearing before any Branch element be stored without
        // a null check.
        ContentValues rowData = new ContentValues();

        try {
            pullParserFactory = XmlPullParserFactory.newInstance();


            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream in_s = new ByteArrayInputStream(xmlFromWebSite.getBytes("UTF-8"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in_s, "utf8"), 8192);

            parser.setInput(reader);


            int eventType = parser.getEventType();

            String txt = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        // Resetting here means an element with no text yields "" instead of the
                        // text of a previous element.
                        txt = "";
                        if (name.equalsIgnoreCase("Branch")) {
                            // A new row per Branch keeps values of one branch from carrying into
                            // the next; a missing field is simply absent from that row.
                            rowData = new ContentValues();
                        }


                        break;
                    case XmlPullParser.TEXT:

                        txt = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("Branch")) {
                            WriteBranches(rowData);

                        } else if (name.equalsIgnoreCase("Code") && txt.equals("OK")) {

                            DatabaseAdapter db = new DatabaseAdapter(this.context);
                            db.open();

                            db.ClearTable("tbl_Branches");

                            db.close();

                        } else if (name.equalsIgnoreCase("Branch_ID")) {

                            // parseInt throws on empty or non-numeric text, which stops the whole
                            // parse in the catch below.
                            rowData.put("Branch_ID", Integer.parseInt(txt));
                        }
                        else if (name.equalsIgnoreCase("Branch_Name_en")) {

                            rowData.put("Branch_Name_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Branch_Name_ar")) {

                            rowData.put("Branch_Name_ar", txt);
                        }

                        else if (name.equalsIgnoreCase("Branch_Address_en")) {

                            rowData.put("Branch_Address_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Branch_Address_ar")) {

                            rowData.put("Branch_Address_ar", txt);
                        }
                        else if (name.equalsIgnoreCase("Branch_Phone_en")) {

                            rowData.put("Branch_Phone_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Branch_Phone_ar")) {

                            rowData.put("Branch_Phone_ar", txt);
                        }
                        else if (name.equalsIgnoreCase("Branch_Lat")) {

                            rowData.put("Branch_Lat", txt);
                        }

                        else if (name.equalsIgnoreCase("Branch_Long")) {

                            rowData.put("Branch_Long", txt);
                        }
                        else if (name.equalsIgnoreCase("Branch_Image")) {

                            rowData.put("Branch_Image", txt);
                        }
                        else if (name.equalsIgnoreCase("Show_Image")) {

                            // Stored as the raw text from the reply, not converted to a boolean.
                            rowData.put("Show_Image", txt);
                        }

                        break;
                }

                eventType = parser.next();
            }



        }  catch (Exception e) {

            Log.e( logTag , "Parsing Failed", e);

            // The toast is posted to the main looper, so it can be raised from the thread doing
            // the request.
            showToastInThread(context, "Get Branches Parsing Failed");


        }
    }


    /**
     * Takes the next _id from GetNewRecordID, adds it to the row and inserts it, opening and
     * closing the database once per branch.
     */
    private void WriteBranches(ContentValues rowData) {

        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();

        rowData.put("_id", db.GetNewRecordID("tbl_Branches", "_id"));

        db.dbCreateBranchesRecord(rowData);

        db.close();
    }





    /**
     * True only when an active network is connected or connecting; needs the context field set.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void showToastInThread(final Context context, final String message)
    {
        // Posting to the main looper creates and shows the Toast on the UI thread whatever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
