/*
 * Fetches the line items of one order from a web service and mirrors them into the local
 * tbl_OrdersDetails table. GetDetailsValues posts the app id, the saved customer id, the Firebase
 * instance token and the requested masterId, then hands the XML reply to ParseItems, which walks
 * it with a pull parser. Each closing Detail element sends the fields gathered since its opening
 * tag to WriteDetails, which inserts one row. A Code of OK clears the table when its closing tag
 * is read, so Code must come before the Detail elements for their rows to survive. Code and Desc
 * end up in callResult, which is returned to the caller.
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

class GetOrdersDetails {

    private Context context;
    /**
     * Holds only the reply's Code and Desc; it is replaced at the start of every GetDetailsValues
     * call, so an instance keeps just its latest result.
     */
    private ContentValues callResult;

    GetOrdersDetails() {
    }

    ContentValues GetDetailsValues(Context Passed, String masterId) {

        context = Passed;
        callResult = new ContentValues();

        SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
        String User_ID =  settings.getString("Customer_ID", "0");
        String token = FirebaseInstanceId.getInstance().getToken();

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("APP_ID", context.getString(R.string.APP_ID));
        postParams.put("Customer_ID", User_ID);
        postParams.put("Customer_Token", token);
        postParams.put("Master_ID", masterId);

        String Result;
        PostCall web = new PostCall();
        Result = web.performPostCall("https://api.example/services/OrdersGetDetailsOfMaster.asmx/GetDetails", postParams);

        // ParseItems logs parse errors instead of rethrowing them, so the returned values may be
        // empty or hold only the keys read before the failure.
        ParseItems(Result);
        return callResult;
    }

    private void ParseItems(String result){

        // Row being built for the current Detail element; it is replaced at each opening Detail
        // tag so one line item's fields never carry into the next.
        ContentValues insertValues = new ContentValues();

        String TagName = "";
        String TagValue = "";


        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            InputStream iss = new ByteArrayInputStream(result.getBytes("UTF-8"));

            parser.setInput(new BufferedReader(new InputStreamReader(iss, "utf8"), 8192));


            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){

                // This is null for text events, which is why only the tag branches read it.
                TagName = parser.getName();

                switch (eventType){

                    case XmlPullParser.START_TAG:     // opening tag

                        // Resetting here makes an empty element such as <Desc/> read as "" rather
                        // than the previous element's text.
                        TagValue = "";

                        if (TagName.equalsIgnoreCase("Detail")) {

                            insertValues = new ContentValues();

                        }

                        break;


                    case XmlPullParser.TEXT:
                        TagValue = parser.getText();

                        break;


                    case XmlPullParser.END_TAG:   // closing tag

                        if (TagName.equalsIgnoreCase("Detail")) {

                            WriteDetails(insertValues);

                        } else  if (TagName.equalsIgnoreCase("Code")) {

                            callResult.put("Code", TagValue);

                            // This match is exact and case-sensitive, so whitespace around OK in
                            // the reply leaves the table uncleared.
                            if (TagValue.equals("OK")) {

                                DatabaseAdapter db = new DatabaseAdapter(context);
                                db.open();
                                db.ClearTable("tbl_OrdersDetails");
                                db.close();

                            }

                        } else if (TagName.equalsIgnoreCase("Desc")) {

                            callResult.put("Desc", TagValue);

                        }else if (TagName.equalsIgnoreCase("Detail_ID")) {

                            // Numeric fields go through Integer.parseInt. For example,
                            // <Detail_Qty>3</Detail_Qty> stores 3, but an empty or non-numeric
                            // value throws, the catch ends the loop, and no later Detail is
                            // written.
                            insertValues.put("Detail_ID", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Master_ID")) {

                            insertValues.put("Master_ID", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Item_ID")) {

                            insertValues.put("Item_ID", Integer.parseInt(TagValue));

                        } else  if (TagName.equalsIgnoreCase("Item_Name_en")) {

                            insertValues.put("Item_Name_en", TagValue);

                        } else if (TagName.equalsIgnoreCase("Item_Name_ar")) {

                            insertValues.put("Item_Name_ar", TagValue);

                        } else if (TagName.equalsIgnoreCase("Item_Price_en")) {

                            insertValues.put("Item_Price_en", TagValue);

                        } else if (TagName.equalsIgnoreCase("Detail_Qty")) {

                            insertValues.put("Detail_Qty", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Detail_Value")) {

                            insertValues.put("Detail_Value", TagValue);

                        }

                        break;

                    default:
                        break;

                }

                eventType = parser.next();
            }

        } catch(Exception e){
            Log.e("Get Details", "Parsing Failed" , e);
        }


    } // private void ParseItems(String result)

    /**
     * Inserts one line item under the _id that GetNewRecordID gives for tbl_OrdersDetails. extras
     * is the same object as passExtras, so the put adds _id to the caller's values too.
     */
    private void WriteDetails(ContentValues passExtras) {

        DatabaseAdapter db;

        db = new DatabaseAdapter(context);
        db.open();

        int NewRecordID = db.GetNewRecordID("tbl_OrdersDetails", "_id");
        ContentValues extras = passExtras;
        extras.put("_id", NewRecordID);

        db.dbCreateOrdersDetailRecord (extras);

        db.close();

    } // private void WriteDetails(ContentValues passExtras)

} // class GetOrdersDetails
