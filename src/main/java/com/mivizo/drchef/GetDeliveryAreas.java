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

/**
 * Loads the delivery area list from the server into tbl_DeliveryAreas and returns the status
 * fields of the call.
 */
class GetDeliveryAreas {
    private Context context;
    private ContentValues callResult;

    /**
     * Only Code and Desc from the response are returned; the areas themselves go to the database.
     * The table is emptied once the reply's Code reads OK, so afterwards it holds only rows from
     * this call. If the request fails, it keeps its rows; if parsing fails, it stays partly filled.
     */
    ContentValues GetAreasValues(Context context) {
        this.context = context;
        this.callResult = new ContentValues();

        HashMap<String, String> params = new HashMap<>();
        params.put("APP_ID", this.context.getString(R.string.APP_ID));
        PostCall pCall = new PostCall();
        String xml = pCall.performPostCall("https://api.example/services/OrdersGetDeliveryAreas.asmx/GetAll", params);

        this.ParseItems(xml);

        return this.callResult;
    }

    /**
     * Each Area element becomes one row, written when its end tag is reached. A parse error ends
     * the loop through the catch; rows already written stay and the rest are skipped.
     */
    private void ParseItems(String xml) {
        XmlPullParser xpp;
        ContentValues area = new ContentValues();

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
                // getName returns null for TEXT events, but name is only read in the tag cases,
                // where it is set.
                name = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        temp = "";
                        // If Area start tag then create new ContentValues
                        if (name.equalsIgnoreCase("Area")) {
                            area = new ContentValues();
                        }
                        break;

                    // Every text event, including whitespace between tags, overwrites temp. A start
                    // tag empties it, so an empty element such as <Code/> reads as "".
                    case XmlPullParser.TEXT:
                        //set string text value
                        temp = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Area")) {
                            //if end tag for Area, write to DB
                            this.WriteDeliveryAreas(area);
                        } else if (name.equalsIgnoreCase("Code")) {
                            //Populate Code value in ContentValues
                            this.callResult.put("Code", temp);
                            if (temp.equals("OK")) {
                                DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
                                dbAdapter.open();
                                dbAdapter.ClearTable("tbl_DeliveryAreas");
                                dbAdapter.close();
                            }
                        } else if (name.equalsIgnoreCase("Desc")) {
                            //Populate Desc value in ContentValues
                            this.callResult.put("Desc", temp);
                        } else if (name.equalsIgnoreCase("Area_ID")) {
                            // parseInt throws on empty or non-numeric text, which ends the whole
                            // parse.
                            area.put("Area_ID", Integer.parseInt(temp));
                        } else if (name.equalsIgnoreCase("Area_Name_en")) {
                            area.put("Area_Name_en", temp);
                        } else if (name.equalsIgnoreCase("Area_Name_ar")) {
                            area.put("Area_Name_ar", temp);
                        } else if (name.equalsIgnoreCase("with_Charges")) {
                            area.put("with_Charges", temp);
                        } else if (name.equalsIgnoreCase("Delivery_Charges")) {
                            area.put("Delivery_Charges", temp);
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
            Log.e("Get Delivery Areas", "Parsing Failed", e);
        }
    }

    /**
     * Opens and closes the database once per area. The row passed in gets its _id from the adapter
     * just before the insert.
     */
    private void WriteDeliveryAreas(ContentValues area) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
        dbAdapter.open();
        area.put("_id", dbAdapter.GetNewRecordID("tbl_DeliveryAreas", "_id"));
        dbAdapter.dbCreateDeliveryAreaRecord(area);
        dbAdapter.close();
    }
}
