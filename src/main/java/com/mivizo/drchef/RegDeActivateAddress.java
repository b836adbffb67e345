/*
 * Asks the address web service to deactivate one customer address and returns the server's Code
 * and Desc. DeActivateAddressValues sends the app id, the stored customer id, the Firebase
 * messaging token and the address id through PostCall. ParseResponse then reads the XML reply into
 * callResult, which is the value returned.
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
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegDeActivateAddress {
    /**
     * Replaced at the start of each DeActivateAddressValues call, so an object already returned is
     * not changed by later calls.
     */
    private ContentValues callResult;

    // Post to server
    ContentValues DeActivateAddressValues(Context context, String Code) {
        callResult = new ContentValues();
        String Customer_ID;

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "0" when no customer id has been stored.
        Customer_ID = sharedPref.getString("Customer_ID","0");

        // GET FCM TOKEN
        String token = FirebaseInstanceId.getInstance().getToken();

        // Send address to deactivate
        final HashMap<String, String> PostData = new HashMap<>();
        PostData.put("APP_ID", context.getString(R.string.APP_ID));
        PostData.put("Customer_ID", Customer_ID);
        PostData.put("Customer_Token", token);
        PostData.put("Address_ID", Code);

        PostCall postCall = new PostCall();
        String PostResult = postCall.performPostCall("https://api.ordering-backend.example/services/OrdersDeActivateAddress.asmx/ModAddress", PostData);
        ParseResponse(PostResult);
        return callResult;
    }

    /**
     * Keeps the most recent text node and copies it into callResult when a Code or Desc element
     * ends, matching tag names without regard to case. Closing root and response tags change
     * nothing. A reply of <Code>OK</Code><Desc>Removed</Desc> returns Code=OK and Desc=Removed. On
     * a parse error the exception is logged, and whatever was stored so far is returned.
     */
    private void ParseResponse(String PostResult) {
        try {
            // This is the current value of tag
            String text = "";
            XmlPullParser myparser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            // The reply is encoded to UTF-8 bytes and decoded back through an 8 KB buffered
            // reader, so the parser reads from a Reader.
            ByteArrayInputStream is = new ByteArrayInputStream(PostResult.getBytes("UTF-8"));
            InputStreamReader isr = new InputStreamReader(is, "utf8");
            BufferedReader br = new BufferedReader(isr, 8 * 1024);
            myparser.setInput(br);
            // Parse The Results

            int event = myparser.getEventType();
            // Scan all XML Tages
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // Copy the TAG values
                        text = myparser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("root")) {
                            // Do: Skip
                        } else if (name.equalsIgnoreCase("response")) {
                            // Nothing to do
                        } else if (name.equalsIgnoreCase("Code")) {
                            callResult.put("Code", text);
                        } else if (name.equalsIgnoreCase("Desc")) {
                            callResult.put("Desc", text);
                        }
                        break;
                    default:
                }
                event = myparser.next();
            }
        } catch (Exception e) {
            // Catch any exceptions
            Log.e("Reg Address", "Parsing Error " + e.getMessage());
        }
    }
}
