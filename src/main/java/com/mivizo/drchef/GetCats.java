/*
 * Downloads the menu categories and rebuilds the local tbl_Cats table from them. GetCatsValues
 * posts the stored client ID and client PA through PostCall. ParseCats gathers each Cat element's
 * fields into locals that are reset at every Cat start tag. WriteCatRow converts those values and
 * inserts one row when the Cat closes, and an OK Code clears the table first. There is no
 * connectivity check or user message; failures are only logged.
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

class GetCats {

    private Context context;

    GetCats(){}





    /**
     * Sets the context the parse and write helpers depend on, so this must be the entry point.
     */
    void GetCatsValues(Context context) {

        this.context = context;


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Default values are sent when the preferences hold no client ID or PA.
        String Client_ID = sharedPref.getString("Menu5in1_Client_ID", "SampleClient");
        String Client_PA = sharedPref.getString("Menu5in1_Client_PA", "YOUR_CLIENT_PASSWORD");


        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("Client_ID", Client_ID);
        postDataParams.put("Client_PA", Client_PA);


        String callResult;

        PostCall call = new PostCall();

        callResult = call.performPostCall("https://api.backend.example/services/MenuGetCats.asmx/GetCats", postDataParams);


        ParseCats(callResult);
    }


    private void ParseCats(String xmlFromWebSite){

        XmlPullParserFactory pullParserFactory;

        // Defaults used for any field a Cat omits; e.g. a Cat with no Cat_Kind or Cat_Order is
        // stored as kind "Drink" with order 0.
        String Cat_Kind = "Drink", Cat_ID = "0", Cat_Name_en="iCat_Name_en", Cat_Name_ar="iCat_Name_ar", Cat_Image="iCat_Image", Show_Image="False", Cat_Order = "0";

        try {
            pullParserFactory = XmlPullParserFactory.newInstance();


            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream in_s = new ByteArrayInputStream(xmlFromWebSite.getBytes("UTF-8"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in_s, "utf8"), 8192);

            parser.setInput(reader);


            int eventType = parser.getEventType();

            String txt = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for TEXT and document events; it is only dereferenced in the tag
                // cases.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        txt = "";
                        if (name.equalsIgnoreCase("Cat")) {

                            // Restoring the defaults at each Cat keeps one category's values from
                            // leaking into the next.
                            Cat_Kind = "Drink"; Cat_ID = "0"; Cat_Name_en="iCat_Name_en"; Cat_Name_ar="iCat_Name_ar"; Cat_Image="iCat_Image"; Show_Image="False"; Cat_Order = "0";
                        }


                        break;
                    case XmlPullParser.TEXT:

                        txt = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("Cat")) {

                            WriteCatRow(Cat_Kind, Cat_ID, Cat_Name_en, Cat_Name_ar, Cat_Image, Show_Image, Cat_Order);

                        } else if (name.equalsIgnoreCase("Code") && txt.equals("OK")) {

                            DatabaseAdapter db = new DatabaseAdapter(this.context);
                            db.open();
                            db.ClearTable("tbl_Cats");
                            db.close();

                        } else if (name.equalsIgnoreCase("Cat_Kind")) {
                            Cat_Kind = txt;
                        }


                        else if (name.equalsIgnoreCase("Cat_ID")) {
                            Cat_ID = txt;
                        }


                        else if (name.equalsIgnoreCase("Cat_Name_en")) {
                            Cat_Name_en = txt;
                        }

                        else if (name.equalsIgnoreCase("Cat_Name_ar")) {
                            Cat_Name_ar = txt;
                        }


                        else if (name.equalsIgnoreCase("Cat_Image")) {
                            Cat_Image = txt;
                        }


                        else if (name.equalsIgnoreCase("Show_Image")) {
                            Show_Image = txt;
                        }

                        else if (name.equalsIgnoreCase("Cat_Order")) {
                            Cat_Order = txt;
                        }

                        break;
                }

                eventType = parser.next();
            }



        }  catch (Exception e) {

            // Only logged; rows inserted before the failure stay in the table.
            Log.e( "Get Cats" , "Parsing Failed", e);

        }
    }


    /**
     * Builds one tbl_Cats row from the parsed strings. Cat_ID and Cat_Order go through
     * Integer.parseInt, so empty or non-numeric text throws here and stops ParseCats in its catch.
     * The default "0" parses to 0.
     */
    private void WriteCatRow(String Cat_Kind, String Cat_ID, String Cat_Name_en, String Cat_Name_ar, String Cat_Image, String Show_Image, String Cat_Order)
    {

        ContentValues rowData = new ContentValues();


        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();

        // The _id comes from GetNewRecordID on the open connection, before the row is inserted.
        rowData.put("_id", db.GetNewRecordID("tbl_Cats", "_id"));

        rowData.put("Cat_Kind", Cat_Kind);
        rowData.put("Cat_ID", Integer.parseInt(Cat_ID));

        rowData.put("Cat_Name_en", Cat_Name_en);
        rowData.put("Cat_Name_ar", Cat_Name_ar);

        rowData.put("Cat_Image", Cat_Image);
        rowData.put("Show_Image", Show_Image);
        rowData.put("Cat_Order", Integer.parseInt(Cat_Order));

        db.dbCreateCatsRecord(rowData);

        db.close();

    }

}
