/*
 * Downloads the customer's saved addresses and replaces the rows in the local tbl_Addresses table
 * with them. GetAddressValues posts the app ID, the stored customer ID and the Firebase token
 * through PostCall, then ParseItems reads the XML reply. A Code of OK clears the table, each
 * Address element is collected into a ContentValues row and inserted by WriteAddresses, and Code
 * and Desc are copied into callResult, which the caller gets back. Both fields are reset on each
 * GetAddressValues call, so the private helpers work only after it.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetAddresses {

    private Context context;
    /**
     * Status returned to the caller: it holds Code and Desc only if the reply contained them, and
     * stays empty if parsing fails before they are read.
     */
    private ContentValues callResult;


    GetAddresses(){}





    /**
     * No connectivity check is done here; the caller should treat a result without a Code key as a
     * failed fetch.
     */
    ContentValues GetAddressValues(Context context) {

        this.context = context;
        callResult = new ContentValues();


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // "0" is sent when no customer ID has been saved.
        String Customer_ID = sharedPref.getString("Customer_ID", "0");



        // FirebaseInstanceId.getToken returns null until a token has been generated, and the value
        // goes into the post parameters as is.
        String token = FirebaseInstanceId.getInstance().getToken();


        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("APP_ID", context.getString(R.string.APP_ID));
        postDataParams.put("Customer_ID", Customer_ID);
        postDataParams.put("Customer_Token", token);


        String callResult_s;

        PostCall call = new PostCall();

        callResult_s = call.performPostCall("https://api.backend.example/services/OrdersGetAllAddresses.asmx/GetAll", postDataParams);


        ParseItems(callResult_s);


        return callResult;

    }


    /**
     * txt tracks the latest element text and is stored when the matching end tag is read. Rows are
     * inserted as each Address closes, so a failure halfway leaves the table cleared and only
     * partly refilled.
     */
    private void ParseItems(String xmlFromWebSite){

        XmlPullParserFactory pullParserFactory;

        // Starting with a row lets address fields outside any Address element be stored without a
        // null check; a fresh row replaces it at every Address start.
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

                        txt = "";
                        // A fresh row per Address means a field missing from one address is left
                        // out of its row instead of carrying over from the previous one.
                        if (name.equalsIgnoreCase("Address")) {
                            rowData = new ContentValues();
                        }


                        break;
                    case XmlPullParser.TEXT:

                        txt = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("Address")) {
                            WriteAddresses(rowData);

                        } else if (name.equalsIgnoreCase("Code")) {

                            callResult.put("Code", txt);
                            // The table is cleared whenever an OK Code is read, so Code must come
                            // before the Address elements or the rows just inserted are deleted.
                            if (txt.equals("OK")) {
                                DatabaseAdapter db = new DatabaseAdapter(context);
                                db.open();
                                db.ClearTable("tbl_Addresses");
                                db.close();
                            }
                        }
                        else if (name.equalsIgnoreCase("Desc")) {

                            callResult.put("Desc", txt);
                        }

                        else if (name.equalsIgnoreCase("Address_ID")) {

                            // Integer.parseInt throws on empty or non-numeric text, e.g.
                            // <Address_ID></Address_ID> gives "", which ends the whole parse in
                            // the catch below.
                            rowData.put("Address_ID", Integer.parseInt(txt));
                        }
                        else if (name.equalsIgnoreCase("Address_Kind")) {

                            rowData.put("Address_Kind", txt);
                        }
                        else if (name.equalsIgnoreCase("Address_Lat")) {

                            rowData.put("Address_Lat", txt);
                        }
                        else if (name.equalsIgnoreCase("Address_Long")) {

                            rowData.put("Address_Long", txt);
                        }
                        else if (name.equalsIgnoreCase("Address_Area_ID")) {

                            rowData.put("Address_Area_ID", Integer.parseInt(txt));
                        }
                        else if (name.equalsIgnoreCase("Area_Name_en")) {

                            rowData.put("Area_Name_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Area_Name_ar")) {

                            rowData.put("Area_Name_ar", txt);
                        }
                        else if (name.equalsIgnoreCase("Address_Text")) {

                            rowData.put("Address_Text", txt);
                        }

                        break;
                }

                eventType = parser.next();
            }



        }  catch (Exception e) {

            // Only logged; callResult keeps whatever Code and Desc were put into it before the
            // failure.
            Log.e( "Get Addresses" , "Parsing Failed", e);


        }
    }


    /**
     * Takes the next _id from GetNewRecordID, adds it to the row and inserts it, opening and
     * closing the database for each address.
     */
    private void WriteAddresses(ContentValues rowData) {

        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();

        rowData.put("_id", db.GetNewRecordID("tbl_Addresses", "_id"));

        db.dbCreateAddressRecord(rowData);

        db.close();
    }




}
