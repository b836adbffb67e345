/*
 * Downloads the add-on list for menu items and rebuilds tbl_AddOns from it. GetAddOnsValues posts
 * the client credentials from shared preferences and passes the XML reply to ParseItems.
 * ParseItems builds one ContentValues per AddOn element, and WriteItems inserts it with a new _id
 * at the AddOn end tag. The reply's short element names are stored under Item_ keys: Name_en
 * becomes Item_Name_en, Display_Order becomes Item_Order. A Code of OK clears the table when it is
 * read, so Code must come before any AddOn in the reply.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetItemsAddOns {
    /**
     * Set by GetAddOnsValues and used by ParseItems and WriteItems to open the database, so it
     * must be set before either runs.
     */
    private Context context;

    /**
     * The table is emptied once the reply's Code reads OK, so a failed request keeps its rows and
     * a failed parse leaves only rows written before the failure. Failures here are only logged; no
     * toast is shown.
     */
    public void GetAddOnsValues(Context context) {
        this.context = context;

        // Retrieve Client_ID and Client_Password values
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String CLIENT_ID = sharedPref.getString("Menu5in1_Client_ID", "DemoClient");
        // When a preference is unset, the second argument is used, so the request is always sent.
        String CLIENT_PASSWORD = sharedPref.getString("Menu5in1_Client_PA", "CLIENT_PASSWORD_PLACEHOLDER");

        HashMap<String, String> params = new HashMap<>();
        params.put("Client_ID", CLIENT_ID);
        params.put("Client_PA", CLIENT_PASSWORD);

        // No connectivity check is made first. Whatever performPostCall returns goes straight to
        // the parser, and a null reply throws at getBytes and is only logged.
        PostCall pCall = new PostCall();
        String xml = pCall.performPostCall("https://api.example/services/MenuGetAddOns.asmx/GetAddOns", params);

        this.ParseItems(xml);
    }

    private void ParseItems(String xml) {
        XmlPullParser xpp;
        // Starting non-null keeps fields outside any AddOn element from throwing. The first AddOn
        // start tag replaces this map, so those fields are dropped.
        ContentValues addOn = new ContentValues();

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
                        temp = "";
                        // If AddOn start tag then create new ContentValues
                        if (name.equalsIgnoreCase("AddOn")) {
                            addOn = new ContentValues();
                        }
                        break;

                    // Text events, whitespace included, overwrite temp; a start tag empties it, so
                    // an empty element reads as "".
                    case XmlPullParser.TEXT:
                        //set string text value
                        temp = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("AddOn")) {
                            //if end tag for AddOn, write to DB
                            this.WriteItems(addOn);
                        } else if (name.equalsIgnoreCase("Code") && temp.equals("OK")) {
                            // Clear table
                            DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
                            // Only an exact, case-sensitive OK clears the table. With any other
                            // Code, the add-ons that follow are still inserted alongside the old
                            // rows.
                            dbAdapter.open();
                            dbAdapter.ClearTable("tbl_AddOns");
                            dbAdapter.close();
                        } else if (name.equalsIgnoreCase("Item_ID")) {
                            // Item_ID, AddOn_ID and Display_Order are parsed to int, so "7" stores
                            // 7. An empty or non-numeric value throws instead, and that ends the
                            // parse with only the earlier add-ons written.
                            addOn.put("Item_ID", Integer.parseInt(temp));
                        } else if (name.equalsIgnoreCase("AddOn_ID")) {
                            addOn.put("AddOn_ID", Integer.parseInt(temp));
                        } else if (name.equalsIgnoreCase("Name_en")) {
                            // The name, price and currency fields are renamed to the Item_ keys
                            // that dbCreateItemsAddOnsRecord receives, and kept as raw strings.
                            addOn.put("Item_Name_en", temp);
                        } else if (name.equalsIgnoreCase("Name_ar")) {
                            addOn.put("Item_Name_ar", temp);
                        } else if (name.equalsIgnoreCase("Price_en")) {
                            addOn.put("Item_Price_en", temp);
                        } else if (name.equalsIgnoreCase("Price_ar")) {
                            addOn.put("Item_Price_ar", temp);
                        } else if (name.equalsIgnoreCase("Currency_en")) {
                            addOn.put("Item_Currency_en", temp);
                        } else if (name.equalsIgnoreCase("Currency_ar")) {
                            addOn.put("Item_Currency_ar", temp);
                        } else if (name.equalsIgnoreCase("Display_Order")) {
                            // The reply's Display_Order is stored under the Item_Order key, as an
                            // int.
                            addOn.put("Item_Order", Integer.parseInt(temp));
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
            Log.e("Get Add-Ons", "Parsing Failed", e);
        }
    }

    private void WriteItems(ContentValues addOn) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
        dbAdapter.open();
        // _id is fetched from GetNewRecordID for tbl_AddOns just before the insert. The server's
        // AddOn_ID and Item_ID stay in their own columns, so one item can have many add-on rows.
        addOn.put("_id", dbAdapter.GetNewRecordID("tbl_AddOns", "_id"));
        dbAdapter.dbCreateItemsAddOnsRecord(addOn);
        dbAdapter.close();
    }
}
