/*
 * Downloads the signed-in customer's order headers from a web service and rebuilds the local
 * tbl_OrdersMaster table from them. GetMastersValues posts the app id, the stored customer id and
 * the Firebase token, and ParseItems then streams the XML reply. While parsing, each closing
 * Master element writes one row through WriteMasters, and the closing Code element both records
 * the status and, when it is OK, empties the table. Because those steps run in document order,
 * Master rows that appear before Code would be removed. The Code and Desc texts collected in
 * callResult are the method's return value.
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

class GetOrdersMasters {

    private Context context;
    /**
     * Status of the most recent call, holding only the Code and Desc keys. It is reset on every
     * GetMastersValues call.
     */
    private ContentValues callResult;

    GetOrdersMasters() {
    }

    ContentValues GetMastersValues(Context Passed) {

        context = Passed;
        callResult = new ContentValues();

        SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
        // Uses "0" when no customer id has been saved.
        String User_ID =  settings.getString("Customer_ID", "0");
        String token = FirebaseInstanceId.getInstance().getToken();

        HashMap<String, String> postParams = new HashMap<>();

        postParams.put("APP_ID", context.getString(R.string.APP_ID));
        postParams.put("Customer_ID", User_ID);
        postParams.put("Customer_Token", token);

        String Result;
        PostCall web = new PostCall();
        Result = web.performPostCall("https://api.example/services/OrdersGetMasters.asmx/GetMasters", postParams);

        // Parsing failures are caught and logged inside ParseItems, so the caller sees them only
        // as a missing Code in the result.
        ParseItems(Result);
        return callResult;
    }

    private void ParseItems(String result){

        // Collects the columns of the Master element being read. A new instance at each opening
        // Master tag keeps fields of one order out of the next.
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

                // For text events this is null; the TEXT branch does not use it.
                TagName = parser.getName();

                switch (eventType){

                    case XmlPullParser.START_TAG:     // opening tag

                        // Empty elements keep this "" rather than inheriting the text of the
                        // element before them.
                        TagValue = "";

                        if (TagName.equalsIgnoreCase("Master")) {

                            insertValues = new ContentValues();

                        }

                        break;


                    case XmlPullParser.TEXT:
                        TagValue = parser.getText();

                        break;


                    case XmlPullParser.END_TAG:   // closing tag

                        // The row is written only when the whole Master element has been read, so
                        // fields that appear after its closing tag are not stored.
                        if (TagName.equalsIgnoreCase("Master")) {

                            WriteMasters(insertValues);

                        } else  if (TagName.equalsIgnoreCase("Code")) {

                            callResult.put("Code", TagValue);

                            // Only an exact OK clears the table. Any other code leaves the old
                            // rows and is just reported in callResult.
                            if (TagValue.equals("OK")) {

                                DatabaseAdapter db = new DatabaseAdapter(context);
                                db.open();
                                db.ClearTable("tbl_OrdersMaster");
                                db.close();

                            }

                        } else if (TagName.equalsIgnoreCase("Desc")) {

                            callResult.put("Desc", TagValue);

                        } else if (TagName.equalsIgnoreCase("Master_ID")) {

                            // Master_ID is stored as an integer. For example, the text "42"
                            // becomes 42, while empty text throws NumberFormatException and stops
                            // the parse at this point.
                            insertValues.put("Master_ID", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Order_DateTime")) {

                            // Dates, amounts and status fields are stored as the raw reply text,
                            // without parsing or checking.
                            insertValues.put("Order_DateTime", TagValue);

                        } else if (TagName.equalsIgnoreCase("Order_Items")) {

                            insertValues.put("Order_Items", TagValue);

                        } else if (TagName.equalsIgnoreCase("Order_Value")) {

                            insertValues.put("Order_Value", TagValue);

                        } else if (TagName.equalsIgnoreCase("Discount_Equivalent")) {

                            insertValues.put("Discount_Equivalent", TagValue);

                        } else if (TagName.equalsIgnoreCase("Order_Total")) {

                            insertValues.put("Order_Total", TagValue);

                        } else if (TagName.equalsIgnoreCase("Order_Kind")) {

                            insertValues.put("Order_Kind", TagValue);

                        } else if (TagName.equalsIgnoreCase("Order_Status")) {

                            insertValues.put("Order_Status", TagValue);

                        } else if (TagName.equalsIgnoreCase("Status_Desc_en")) {

                            insertValues.put("Status_Desc_en", TagValue);

                        } else if (TagName.equalsIgnoreCase("Status_Desc_ar")) {

                            insertValues.put("Status_Desc_ar", TagValue);

                        } else if (TagName.equalsIgnoreCase("use_Rewards")) {

                            insertValues.put("use_Rewards", TagValue);

                        } else if (TagName.equalsIgnoreCase("Chosen_Delivery_Address")) {

                            // Like Master_ID, this and Chosen_Pickup_Branch must be numeric text,
                            // or the rest of the reply is skipped.
                            insertValues.put("Chosen_Delivery_Address", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Delivery_Address")) {

                            insertValues.put("Delivery_Address", TagValue);

                        } else if (TagName.equalsIgnoreCase("Chosen_Pickup_Branch")) {

                            insertValues.put("Chosen_Pickup_Branch", Integer.parseInt(TagValue));

                        } else if (TagName.equalsIgnoreCase("Branch_Name_en")) {

                            insertValues.put("Branch_Name_en", TagValue);

                        } else  if (TagName.equalsIgnoreCase("Branch_Name_ar")) {

                            insertValues.put("Branch_Name_ar", TagValue);

                        } else if (TagName.equalsIgnoreCase("Planned_Delivery_DateTime")) {

                            insertValues.put("Planned_Delivery_DateTime", TagValue);

                        } else if (TagName.equalsIgnoreCase("Actual_Delivery_DateTime")) {

                            insertValues.put("Actual_Delivery_DateTime", TagValue);

                        } else if (TagName.equalsIgnoreCase("Rewarded_Points")) {

                            insertValues.put("Rewarded_Points", TagValue);

                        } else if (TagName.equalsIgnoreCase("Payment_Received")) {

                            insertValues.put("Payment_Received", TagValue);

                        } else if (TagName.equalsIgnoreCase("Master_Remarks")) {

                            insertValues.put("Master_Remarks", TagValue);

                        } else if (TagName.equalsIgnoreCase("Driver_ID")) {

                            insertValues.put("Driver_ID", TagValue);

                        }

                        break;

                    default:
                        break;

                }

                eventType = parser.next();
            }

        } catch(Exception e){
            // Rows written before the failure stay in the table; later Master elements are lost.
            Log.e("Get Masters", "Parsing Failed" , e);
        }


    } // private void ParseItems(String result)

    /**
     * Opens the database, takes the next _id for tbl_OrdersMaster from GetNewRecordID, adds it to
     * the caller's own ContentValues and creates the row before closing.
     */
    private void WriteMasters(ContentValues passExtras) {

        DatabaseAdapter db;

        db = new DatabaseAdapter(context);
        db.open();

        int NewRecordID = db.GetNewRecordID("tbl_OrdersMaster", "_id");
        ContentValues extras = passExtras;
        extras.put("_id", NewRecordID);

        db.dbCreateOrdersMasterRecord (extras);

        db.close();

    } // private void WriteMasters(ContentValues passExtras)

} // class GetOrdersMasters
