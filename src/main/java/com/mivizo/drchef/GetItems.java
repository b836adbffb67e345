/*
 * Downloads the menu item list and rebuilds tbl_Items from it. GetItemsValues checks connectivity,
 * posts the client credentials from shared preferences, and hands the XML reply to ParseItems. The
 * parser fills one ContentValues per Item element from its child elements, converting the id and
 * order fields to int. WriteItems inserts each map with a fresh _id when its Item end tag is
 * reached. A Code of OK empties the table at the moment it is read, so the reply must carry Code
 * before its items, or any item written earlier is erased.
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

// Get items

class GetItems {
    /**
     * Set by GetItemsValues and read by every other method, so each of them works only after that
     * call has stored it.
     */
    private Context context;

    /**
     * Replaces the contents of tbl_Items with the server's item list. Without a network, only a
     * toast is shown and the table is left untouched. With one, the table is emptied once the
     * reply's Code reads OK, so a failed request keeps it and a failed parse leaves it partly
     * filled.
     */
    void GetItemsValues(Context context) {
        this.context = context;
        // Handle Exception if no network available
        if (!isNetworkAvailable()) {
            // The toast is only posted to the main thread, so this call returns at once without
            // making a request.
            showToastInThread(this.context, "Network is not available, please try again later");
        } else {

            // Retrieve Client_ID and Client_Password values
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            // When a preference is unset, the second argument is used, so a request is always sent
            // once the network check passes.
            String CLIENT_ID = sharedPref.getString("Menu5in1_Client_ID", "DemoClient");
            String CLIENT_PASSWORD = sharedPref.getString("Menu5in1_Client_PA", "CLIENT_PASSWORD_PLACEHOLDER");

            HashMap<String, String> params = new HashMap<>();
            params.put("Client_ID", CLIENT_ID);
            params.put("Client_PA", CLIENT_PASSWORD);

            PostCall pCall = new PostCall();
            String xml = pCall.performPostCall("https://api.example/services/MenuGetItems.asmx/GetItems", params);

            // All table changes happen inside ParseItems. This method returns nothing, so the
            // outcome shows only in tbl_Items and in any toast.
            this.ParseItems(xml);
        }
    }

    private void ParseItems(String xml) {
        XmlPullParser xpp;
        // Starting non-null keeps fields outside any Item element from throwing. They go into a
        // map that the first Item start tag replaces, so they are never written.
        ContentValues Item = new ContentValues();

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
                        // If Item start tag then create new ContentValues
                        if (name.equalsIgnoreCase("Item")) {
                            Item = new ContentValues();
                        }
                        break;

                    // Every text event, including whitespace between tags, overwrites temp. A start
                    // tag empties it, so an empty element reads as "".
                    case XmlPullParser.TEXT:
                        //set string text value
                        temp = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // The map is written even if some child elements were missing, so a row
                        // can lack columns. What the table does with the missing columns is left
                        // to dbCreateItemsRecord.
                        if (name.equalsIgnoreCase("Item")) {
                            //if end tag for Item, write to DB
                            this.WriteItems(Item);
                        } else if (name.equalsIgnoreCase("Code") && temp.equals("OK")) {
                            // Clear table
                            DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
                            // Only an exact, case-sensitive OK clears the table. With any other
                            // Code the old rows stay, and any items that follow are still inserted
                            // alongside them. The Code value itself is not stored anywhere.
                            dbAdapter.open();
                            dbAdapter.ClearTable("tbl_Items");
                            dbAdapter.close();
                        } else if (name.equalsIgnoreCase("Cat_Kind")) {
                            //Populate Item value in ContentValues
                            Item.put("Cat_Kind", temp);
                        } else if (name.equalsIgnoreCase("Cat_ID")) {
                            // Cat_ID, Item_ID and Item_Order are parsed to int. For example, "12"
                            // becomes 12, but "" from an empty element or "12 " throws
                            // NumberFormatException. That exception ends the whole parse at that
                            // point and leaves earlier rows in place.
                            Item.put("Cat_ID", Integer.parseInt(temp));
                        } else if (name.equalsIgnoreCase("Item_ID")) {
                            Item.put("Item_ID", Integer.parseInt(temp));
                        } else if (name.equalsIgnoreCase("Item_Name_en")) {
                            // All remaining fields, the Show_ flags included, are stored as the
                            // raw strings from the reply, so any text is accepted for them.
                            Item.put("Item_Name_en", temp);
                        } else if (name.equalsIgnoreCase("Item_Name_ar")) {
                            Item.put("Item_Name_ar", temp);
                        } else if (name.equalsIgnoreCase("Item_About_en")) {
                            Item.put("Item_About_en", temp);
                        } else if (name.equalsIgnoreCase("Item_About_ar")) {
                            Item.put("Item_About_ar", temp);
                        } else if (name.equalsIgnoreCase("Item_Price_en")) {
                            Item.put("Item_Price_en", temp);
                        } else if (name.equalsIgnoreCase("Item_Price_ar")) {
                            Item.put("Item_Price_ar", temp);
                        } else if (name.equalsIgnoreCase("Item_Currency_en")) {
                            Item.put("Item_Currency_en", temp);
                        } else if (name.equalsIgnoreCase("Item_Currency_ar")) {
                            Item.put("Item_Currency_ar", temp);
                        } else if (name.equalsIgnoreCase("Item_Image")) {
                            Item.put("Item_Image", temp);
                        } else if (name.equalsIgnoreCase("Show_Image")) {
                            Item.put("Show_Image", temp);
                        } else if (name.equalsIgnoreCase("Show_Basket")) {
                            Item.put("Show_Basket", temp);
                        } else if (name.equalsIgnoreCase("Show_New_Meal")) {
                            Item.put("Show_New_Meal", temp);
                        } else if (name.equalsIgnoreCase("Show_Special")) {
                            Item.put("Show_Special", temp);
                        } else if (name.equalsIgnoreCase("Show_Chili")) {
                            Item.put("Show_Chili", temp);
                        } else if (name.equalsIgnoreCase("Show_Light")) {
                            Item.put("Show_Light", temp);
                        } else if (name.equalsIgnoreCase("Show_Wine")) {
                            Item.put("Show_Wine", temp);
                        } else if (name.equalsIgnoreCase("Show_Vege")) {
                            Item.put("Show_Vege", temp);
                        } else if (name.equalsIgnoreCase("Show_Nut")) {
                            Item.put("Show_Nut", temp);
                        } else if (name.equalsIgnoreCase("Show_ShellFish")) {
                            Item.put("Show_ShellFish", temp);
                        } else if (name.equalsIgnoreCase("Show_Diary")) {
                            Item.put("Show_Diary", temp);
                        } else if (name.equalsIgnoreCase("Show_HousePouring")) {
                            Item.put("Show_HousePouring", temp);
                        } else if (name.equalsIgnoreCase("With_AddOns")) {
                            Item.put("With_AddOns", temp);
                        } else if (name.equalsIgnoreCase("AddOns_Multiple")) {
                            Item.put("AddOns_Multiple", temp);
                        } else if (name.equalsIgnoreCase("AddOns_Mandatory")) {
                            Item.put("AddOns_Mandatory", temp);
                        } else if (name.equalsIgnoreCase("Item_Order")) {
                            Item.put("Item_Order", Integer.parseInt(temp));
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
            // Rows already written stay. If the failure came after Code OK, the table holds only
            // the items inserted before the failure.
            Log.e("Get Items", "Parsing Failed", e);
            showToastInThread(context, "Get Items Parsing Failed");
        }
    }

    private void WriteItems(ContentValues Item) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
        dbAdapter.open();
        // Each row opens and closes its own adapter. _id is fetched from GetNewRecordID right
        // before the insert, so the server's Item_ID stays a separate column.
        Item.put("_id", dbAdapter.GetNewRecordID("tbl_Items", "_id"));
        dbAdapter.dbCreateItemsRecord(Item);
        dbAdapter.close();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still connecting passes this check as well.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void showToastInThread(final Context context, final String message) {
        // A toast has to be shown from a thread with a looper. Posting to the main looper lets
        // GetItemsValues run off the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }
}
