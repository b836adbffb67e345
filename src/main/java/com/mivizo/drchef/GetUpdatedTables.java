/*
 * Requests, for the stored client, one text value per menu data table (Sections, Items, Colors and
 * the like) and returns them. GetDates first seeds tbl_Updated when it is empty, then posts the
 * client ID and passes the XML reply to ParseDates. ParseDates copies the Code and Desc status and
 * each known table element into callResult. Values stay as the element text, unconverted.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetUpdatedTables {

    /**
     * Replaced on each GetDates call, so a reused instance never mixes the results of two calls.
     */
    private ContentValues callResult;

    ContentValues GetDates(Context context) {
        callResult = new ContentValues();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to a fixed default client ID when none has been saved.
        String Menu5in1_Client_ID = sharedPreferences.getString("Menu5in1_Client_ID", "DemoCompany");
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();
        // Seeding runs only when the table has zero rows, and it runs before the request, so
        // tbl_Updated is filled even if the request or parse fails.
        if(databaseAdapter.GetTableCount("tbl_Updated") == 0){
            databaseAdapter.iniUpdatedTablesData();
        }
        databaseAdapter.close();
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("Client_ID", Menu5in1_Client_ID);
        String theResponse = new PostCall().performPostCall("https://api.example/services/CheckUpdatedTablets.asmx/GetDates", postParams);
        ParseDates(theResponse);
        // Keys exist only for elements found in the reply; an empty result means nothing was
        // parsed.
        return callResult;
    }

    private void ParseDates(String theResponse) {
        String nodeValue = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            ByteArrayInputStream bais = new ByteArrayInputStream(theResponse.getBytes("UTF-8"));
            xpp.setInput(new BufferedReader(new InputStreamReader(bais,"utf8"),8192));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Resetting here keeps an element with no text from reporting the previous
                        // element's text.
                        nodeValue = "";
                        if (nodeName.equalsIgnoreCase("UpdatedTable")) {
                        }
                        break;
                    case XmlPullParser.TEXT:
                        nodeValue = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // UpdatedTable itself carries no value; only its child elements are
                        // copied.
                        if (nodeName.equalsIgnoreCase("UpdatedTable")) {
                        } else if (nodeName.equalsIgnoreCase("Code")) {
                            callResult.put("Code", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Desc")) {
                            callResult.put("Desc", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Sections")) {
                            // Tag names match case-insensitively, but each value is stored under
                            // this fixed key spelling.
                            callResult.put("Sections", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Categories")) {
                            callResult.put("Categories", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Items")) {
                            callResult.put("Items", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("ItemAddOns")) {
                            callResult.put("ItemAddOns", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Promotions")) {
                            callResult.put("Promotions", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("AboutUS")) {
                            callResult.put("AboutUS", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Questions")) {
                            callResult.put("Questions", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Branches")) {
                            callResult.put("Branches", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Colors")) {
                            callResult.put("Colors", nodeValue);
                        }
                        break;
                    default:
                        break;
                }
                // move to next element
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Errors are only logged; callResult keeps the keys read before the failure.
            Log.e("Get Dates", "Parsing Failed", e);
        }
    }
}
