/*
 * Fetches the app's settings from a remote service and rewrites the local settings table with
 * them. GetSettingsValues posts the APP_ID string resource through PostCall, and ParseSettings
 * walks the XML reply with a pull parser. A Code of OK clears the settings table through
 * DatabaseAdapter. Each recognized setting element is stored at once as a name and value record by
 * WriteSettings. Code, Desc and DeliveryAreas_LastUpdated go back to the caller in a
 * ContentValues. context and callResult are set anew on each GetSettingsValues call, which must
 * run before the private helpers.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetAppSettings {



    private Context context;
    /**
     * Holds Code, Desc and DeliveryAreas_LastUpdated for the caller; a parse failure sets Code to
     * "Error" and Desc to "Parsing Failed".
     */
    private ContentValues callResult;


    GetAppSettings(){}





    /**
     * A null or malformed reply makes ParseSettings throw inside its try block, so the caller then
     * gets Code "Error" rather than an exception.
     */
    ContentValues GetSettingsValues(Context context) {

        this.context = context;
        callResult = new ContentValues();



        HashMap<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("APP_ID", context.getString(R.string.APP_ID));


        String callResult_s;

        PostCall call = new PostCall();

        callResult_s = call.performPostCall("https://api.backend.example/services/MobileAppGetSettings.asmx/GetSettings", postDataParams);


        ParseSettings(callResult_s);

        return callResult;

    }


    /**
     * txt holds the text of the latest TEXT event and is cleared at every start tag, so an empty
     * element gives "". Each recognized end tag is stored under the name spelled in the code,
     * whatever case the reply uses; e.g. <vat>5</vat> becomes the record VAT = 5.
     */
    private void ParseSettings(String xmlFromWebSite){

        XmlPullParserFactory pullParserFactory;


        try {
            pullParserFactory = XmlPullParserFactory.newInstance();


            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream in_s = new ByteArrayInputStream(xmlFromWebSite.getBytes("UTF-8"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in_s, "utf8"), 8192);

            parser.setInput(reader);


            int eventType = parser.getEventType();

            String txt = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for TEXT and document events; name is only dereferenced in the
                // two tag cases.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        txt = "";

                        if (name.equalsIgnoreCase("Setting")) {



                        }



                        break;
                    case XmlPullParser.TEXT:

                        txt = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("Setting")) {




                        } else if (name.equalsIgnoreCase("Code")) {

                            callResult.put("Code", txt);

                            // Clearing happens when Code is read, so Code must come before the
                            // setting elements in the reply, or settings already written are
                            // removed.
                            if (txt.equals("OK")) {
                                DatabaseAdapter db = new DatabaseAdapter(this.context);
                                db.open();
                                db.dbClearSettingsTable();
                                db.close();
                            }
                        }
                        else if (name.equalsIgnoreCase("Desc")) {

                            callResult.put("Desc", txt);
                        }

                        else if (name.equalsIgnoreCase("GMT_Offset")) {

                            // Each setting is written as soon as its end tag is read, with its own
                            // open and close of the database.
                            WriteSettings("GMT_Offset", txt);
                        }
                        else if (name.equalsIgnoreCase("Currency_Digits")) {

                            WriteSettings("Currency_Digits", txt);
                        }
                        else if (name.equalsIgnoreCase("Order_Value_Minimum")) {

                            WriteSettings("Order_Value_Minimum", txt);
                        }
                        else if (name.equalsIgnoreCase("Store_Is_Open")) {

                            WriteSettings("Store_Is_Open", txt);
                        }
                        else if (name.equalsIgnoreCase("Order_Timing_Message_en")) {

                            WriteSettings("Order_Timing_Message_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Order_Timing_Message_ar")) {

                            WriteSettings("Order_Timing_Message_ar", txt);
                        }
                        else if (name.equalsIgnoreCase("Point_Equivalent_Message_en")) {

                            WriteSettings("Point_Equivalent_Message_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Point_Equivalent_Message_ar")) {

                            WriteSettings("Point_Equivalent_Message_ar", txt);
                        }
                        else if (name.equalsIgnoreCase("withDelivery_Charges")) {

                            // Names are compared in full, so withDelivery_Charges and
                            // Delivery_Charges never match each other's branch.
                            WriteSettings("withDelivery_Charges", txt);
                        }
                        else if (name.equalsIgnoreCase("Delivery_Charges")) {

                            WriteSettings("Delivery_Charges", txt);
                        }
                        else if (name.equalsIgnoreCase("WithVAT")) {

                            WriteSettings("WithVAT", txt);
                        }
                        else if (name.equalsIgnoreCase("VAT")) {

                            WriteSettings("VAT", txt);
                        }
                        else if (name.equalsIgnoreCase("withRewards")) {

                            WriteSettings("withRewards", txt);
                        }
                        else if (name.equalsIgnoreCase("withOnline_Payment")) {

                            WriteSettings("withOnline_Payment", txt);
                        }
                        else if (name.equalsIgnoreCase("Delivery_Minutes_Minimum")) {

                            WriteSettings("Delivery_Minutes_Minimum", txt);
                        }
                        else if (name.equalsIgnoreCase("Store_Close_Message_en")) {

                            WriteSettings("Store_Close_Message_en", txt);
                        }
                        else if (name.equalsIgnoreCase("Store_Close_Message_ar")) {

                            WriteSettings("Store_Close_Message_ar", txt);
                        }
                        else if (name.equalsIgnoreCase("withOrdering_Service")) {

                            WriteSettings("withOrdering_Service", txt);
                        }
                        else if (name.equalsIgnoreCase("withDelivery_Service")) {

                            WriteSettings("withDelivery_Service", txt);
                        }
                        else if (name.equalsIgnoreCase("withPickup_Service")) {

                            WriteSettings("withPickup_Service", txt);
                        }
                        else if (name.equalsIgnoreCase("canTrack_Driver")) {

                            WriteSettings("canTrack_Driver", txt);
                        }






                        else if (name.equalsIgnoreCase("DeliveryAreas_LastUpdated")) {

                            // This value is not written to the settings table; it only reaches the
                            // caller.
                            callResult.put("DeliveryAreas_LastUpdated", txt);
                        }

                        break;
                }

                eventType = parser.next();
            }



        }  catch (Exception e) {

            // Settings written before the failure stay in the table, which may therefore be
            // cleared and only partly refilled.
            Log.e( "Get Settings" , "Parsing Failed", e);

            // This overwrites any Code read earlier, so an OK followed by a parse error is
            // reported as Error.
            callResult.put("Code", "Error");
            callResult.put("Desc", "Parsing Failed");

        }
    }





    
    /**
     * Creates one setting record; the table is expected to have been cleared earlier in the same
     * reply.
     */
    private void WriteSettings(String Name, String Value) {

        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();
        db.dbCreateSettingRecord(Name, Value);
        db.close();
    }


    /**
     * Same open, write and close pattern as WriteSettings, but changes an existing record through
     * dbUpdateSettingRecord instead of adding one.
     */
    private void UpdateSettings(String Name, String Value) {

        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();
        db.dbUpdateSettingRecord(Name, Value);
        db.close();


    }

    




}
