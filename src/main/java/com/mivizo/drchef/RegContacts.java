/*
 * Registers a guest contact (name, mobile, email, language and branch) with the register-guest web
 * service. When the device has no connection, it writes the encoded request into tbl_StoredPosts
 * instead. RegContactsValues keeps the context for the other methods and builds the post data from
 * its arguments and shared preferences. It then either posts through PostCall and parses the XML
 * reply, or stores the request. A reply whose Code is not OK, or a parse failure, is reported by a
 * toast posted to the main thread, so these messages work whatever thread made the call.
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
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegContacts {
    /**
     * Set at the start of RegContactsValues and used by the network check, the database write and
     * the toasts, so those work only after that call.
     */
    private Context context;
    /**
     * Code and Desc keep the last parsed values and are not reset between calls on the same
     * instance. With no Code tag in a reply, Code stays at its current value, which is "" on a new
     * instance.
     */
    private String Code = "";
    private String Desc = "";
    private String logTag = "Reg Contacts";
    private String MessagePrefix = "Register Contacts: ";

    // Post to server
    public void RegContactsValues(Context context, String Col_Name,
                                  String Col_Mobile, String Col_Email, String Col_lang) {
        String Client_ID;
        String Client_PA;
        String Col_Branch;

        this.context = context;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        Client_ID = sharedPref.getString("Express_Client_ID", "DemoClient");
        Client_PA = sharedPref.getString("Express_Client_PA", "CLIENT_PASSWORD_PLACEHOLDER");
        Col_Branch = sharedPref.getString("Client_Branch", "Promo Branch");

        // Call server post
        final HashMap<String, String> PostData = new HashMap<>();
        PostData.put("Client_ID", Client_ID);
        PostData.put("Client_PA", Client_PA);
        PostData.put("Col_Name", Col_Name);
        PostData.put("Col_Mobile", Col_Mobile);
        PostData.put("Col_Email", Col_Email);
        PostData.put("Col_Lang", Col_lang);
        PostData.put("Col_Branch", Col_Branch);
        // With no active or connecting network, no request is attempted. The same URL and the
        // encoded body are saved instead, and nothing is parsed or toasted.
        if (!isNetworkAvailable()) {
            // No data connection
            String URL = "https://api.ordering-backend.example/services/Express_RegisterGuest.asmx/RegGuest";
            String Data = PostDataToString(PostData);
            // Write post data to DB
            WritePostToDB(URL, Data);
        } else {
            PostCall postCall = new PostCall();
            String PostResult = postCall.performPostCall("https://api.ordering-backend.example/services/Express_RegisterGuest.asmx/RegGuest", PostData);
            ParseResponse(PostResult);
        }
    }

    /**
     * Opens the database, asks GetNewRecordID for the next _id in tbl_StoredPosts, and inserts one
     * row holding the URL and the URL-encoded body.
     */
    private void WritePostToDB(String URL, String Data) {
        DatabaseAdapter Sms2In1 = new DatabaseAdapter(context);
        Sms2In1.open();

        int newRecordID = Sms2In1.GetNewRecordID("tbl_StoredPosts", "_id");
        ContentValues DataValues = new ContentValues();
        DataValues.put("_id", newRecordID);
        DataValues.put("URL", URL);
        DataValues.put("Data", Data);
        Sms2In1.dbCreateStoredPostsRecord(DataValues);
        Sms2In1.close();
    }

    /**
     * Same pull-parser walk as the other registration calls, but it writes Code and Desc into
     * fields. On a parse failure it also shows a toast in addition to logging.
     */
    private void ParseResponse(String PostResult) {
        try {
            // This is the current value of tag
            String text = "";
            XmlPullParser myparser = XmlPullParserFactory.newInstance()
                    .newPullParser();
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
                            // Start Doing Actions
                            DoSomthing();
                        } else if (name.equalsIgnoreCase("Code")) {
                            Code = text;
                        } else if (name.equalsIgnoreCase("Desc")) {
                            Desc = text;
                        }
                        break;
                    default:
                }
                event = myparser.next();
            }
        } catch (Exception e) {
            // Catch any exceptions
            Log.e(logTag, "Parsing Error" + e);
            showToastInThread(context, "Register Contacts Parsing Failed");
        }
    }

    /**
     * Runs when the response element closes, after its Code and Desc children, so it sees this
     * reply's values. Any code other than exactly "OK" is shown as, for example, "Register
     * Contacts: E1, Invalid email".
     */
    private void DoSomthing() {
        if (!Code.equals("OK")) {
            // Error
            showToastInThread(context, MessagePrefix + Code + ", " + Desc);
        }
    }

    // Generic Toast with Looper
    private void showToastInThread(final Context MyContext, final String MyToast) {
        // A Handler on the main looper makes Toast.makeText run on the UI thread, whichever thread
        // parsed the reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyContext, MyToast, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting treats a connection still being set up as available, so the live
        // post is tried in that case too.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Joins the entries as URL-encoded key=value pairs separated by "&", in HashMap iteration
     * order. If encoding throws, it logs the error and returns a single space, which is then what
     * gets stored as Data.
     */
    private String PostDataToString(HashMap<String, String> params) {
        try {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        } catch (Exception Ex) {
            Log.e(logTag, "Preparing Stored Data Error " + Ex.getMessage());
        }
        return " ";
    }
}
