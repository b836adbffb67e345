/*
 * Fetches one driver's details from the server and returns them as flat ContentValues.
 * GetDriversValues posts the driver id and hands the XML reply to ParseDriverInfo. ParseDriverInfo
 * walks the reply with a pull parser and copies the text of each known element into the callResult
 * field, which GetDriversValues then returns. Nothing is written to the database, and a key
 * appears only if its element was present in the reply.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetDriverInfo {
    /**
     * Rebuilt at the start of each GetDriversValues call, so values from an earlier call never
     * carry over. ParseDriverInfo fills it in place.
     */
    private ContentValues callResult;

    ContentValues GetDriversValues(String driverID) {
        this.callResult = new ContentValues();

        HashMap<String, String> params = new HashMap<>();
        params.put("Driver_ID", driverID);
        PostCall pCall = new PostCall();
        String xml = pCall.performPostCall("https://api.example/services/DriversGetDriverLocation.asmx/GetDriverInfo", params);

        this.ParseDriverInfo(xml);

        // If parsing stopped part way, this holds only the keys stored before the exception. A
        // null reply throws at getBytes, which is caught, so the result is then empty.
        return this.callResult;
    }

    private void ParseDriverInfo(String xml) {
        XmlPullParser xpp;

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
                        if (name.equalsIgnoreCase("Driver")) {
                        }
                        break;

                    case XmlPullParser.TEXT:
                        //set string text value
                        temp = xpp.getText();
                        // temp is not emptied at start tags. An element with no text of its own,
                        // such as <Desc/>, therefore stores the last text seen before it, which
                        // may be whitespace between tags.
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Driver")) {
                        } else if (name.equalsIgnoreCase("Code")) {
                            //Populate Code value in ContentValues
                            this.callResult.put("Code", temp);
                        } else if (name.equalsIgnoreCase("Desc")) {
                            //Populate Desc value in ContentValues
                            this.callResult.put("Desc", temp);
                        } else if (name.equalsIgnoreCase("Driver_Name")) {
                            // The name, phone number and coordinates are kept as the raw strings
                            // from the reply. Nothing here is parsed to a number, so no field
                            // value can make the parse throw.
                            this.callResult.put("Driver_Name", temp);
                        } else if (name.equalsIgnoreCase("Mobile_No")) {
                            this.callResult.put("Mobile_No", temp);
                        } else if (name.equalsIgnoreCase("Last_Lat")) {
                            this.callResult.put("Last_Lat", temp);
                        } else if (name.equalsIgnoreCase("Last_Long")) {
                            this.callResult.put("Last_Long", temp);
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
            Log.e("Get Driver", "Parsing Failed", e);
        }
    }
}
