/*
 * Sends a set of three answers, with a phone number, a remark and an urgency flag, to the
 * register-answers web service and returns the server's reply. RegAnswersValues stamps the request
 * with a fresh UUID and the current date and time, and adds client, branch and terminal settings
 * from the default shared preferences. It posts through PostCall, and ParseResponse fills
 * callResult from the XML reply. callResult is replaced on each call, so the returned
 * ContentValues holds only the Code and Desc found in the latest reply, and is empty when neither
 * tag is read.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegAnswers {
    /**
     * Shared between RegAnswersValues, which creates it fresh, and ParseResponse, which fills it.
     */
    private ContentValues callResult;

    // Post to server
    ContentValues RegAnswersValues(Context context, String Q1, String Q2, String Q3, String PhoneNo, String Remark,
                                   Boolean isUrgent) {
        callResult = new ContentValues();
        String _Urgency = "0";
        String NewUUID;
        String Col_Date;
        String Col_Time;
        String Client_ID;
        String Client_PA;
        String Col_Company;
        String Col_Branch;
        String Col_Terminal;

        // Urgency is sent as the text "1" or "0" rather than as a boolean.
        if (isUrgent) {
            _Urgency = "1";
        }

        // dd/MM/yyyy always formats to 10 characters and index 10 holds the semicolon, so
        // substring(0, 10) is the date and substring(11) is HH:mm:ss. Locale.US keeps the digits
        // ASCII for these fixed positions.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy;HH:mm:ss", Locale.US);
        Date currentLocalTime = new Date();
        String DateResult = simpleDateFormat.format(currentLocalTime);

        Col_Date = DateResult.substring(0, 10);
        Col_Time = DateResult.substring(11, DateResult.length());

        // Each missing preference falls back to a fixed default, so the post always carries every
        // key even before the client settings have been saved.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Client_ID = sharedPref.getString("Express_Client_ID", "DemoClient");
        Client_PA = sharedPref.getString("Express_Client_PA", "CLIENT_PASSWORD_PLACEHOLDER");
        Col_Company = sharedPref.getString("Client_Name", "Promo Company");
        Col_Branch = sharedPref.getString("Client_Branch", "Promo Branch");
        Col_Terminal = sharedPref.getString("Customer_Nick_Name", "NA");

        // UniqueID
        NewUUID = UUID.randomUUID().toString();

        // Send Answers
        final HashMap<String, String> PostData = new HashMap<>();
        PostData.put("Set_ID", NewUUID);
        PostData.put("Client_ID", Client_ID);
        PostData.put("Client_PA", Client_PA);
        PostData.put("Col_Company", Col_Company);
        PostData.put("Col_Branch", Col_Branch);
        PostData.put("Col_Terminal", Col_Terminal);
        PostData.put("Col_Date", Col_Date);
        PostData.put("Col_Time", Col_Time);
        PostData.put("Q1", Q1);
        PostData.put("Q2", Q2);
        PostData.put("Q3", Q3);
        PostData.put("isUrgent", _Urgency);
        PostData.put("Col_Phone_No", PhoneNo);
        PostData.put("Col_Remark", Remark);

        PostCall postCall = new PostCall();
        String PostResult = postCall.performPostCall("https://api.ordering-backend.example/services/Express_RegisterAnswers.asmx/RegAnswers", PostData);
        // The raw reply from performPostCall goes straight to the parser. If it is null, getBytes
        // throws inside ParseResponse, where the exception is caught and logged.
        ParseResponse(PostResult);
        return callResult;
    }

    /**
     * Walks the XML with a pull parser, keeping the latest text node and storing it under the same
     * key when a Code or Desc element closes. Tag names match without regard to case. A closing
     * root changes nothing, and a closing response only calls DoSomething. For
     * <Code>OK</Code><Desc>Done</Desc> the result holds Code=OK and Desc=Done. Any parse failure
     * is logged and leaves whatever was stored before it.
     */
    private void ParseResponse(String PostResult) {
        try {
            // This is the current value of tag
            String text = "";
            XmlPullParser myparser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            // The reply string is encoded to UTF-8 bytes and read back through an 8 KB buffered
            // reader, giving the parser a character stream.
            ByteArrayInputStream is = new ByteArrayInputStream(PostResult.getBytes("UTF-8"));
            InputStreamReader isr = new InputStreamReader(is, "utf8");
            BufferedReader br = new BufferedReader(isr, 8 * 1024);
            myparser.setInput(br);
            // Parse The Results

            int event = myparser.getEventType();
            // Scan all XML Tages
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; it is only dereferenced in the END_TAG branch,
                // where it is set.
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
                            // Start Doing Actions
                            DoSomething();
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
            Log.e("RegAnswers", "Parsing Error " + e.getMessage());
        }
    }

    private void DoSomething() {
    }
}
