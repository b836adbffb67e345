/*
 * Registers a favorite item and its quantity with a remote web service, or saves the request in
 * the local database when no network is reported. RegFavoritesValues collects client credentials
 * and branch from the default shared preferences and stamps the request with a new UUID and the
 * current date and time. It then either posts the fields through PostCall and parses the XML
 * reply, or URL-encodes them and writes them with the URL into tbl_StoredPosts. The parser fills
 * the Code and Desc fields, which DoSomthing reads when the response element closes. Any result
 * other than OK, and any parsing failure, is shown as a toast on the main thread.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegFavorites {
    /**
     * Set at the start of every RegFavoritesValues call and read by the network check, the
     * database write and the toasts, so those helpers depend on that call having run first.
     */
    private Context context;
    private String MessagePrefix = "Register Favorites: " ;
    /**
     * Filled by ParseResponse and read by DoSomthing. They start empty and are not cleared between
     * calls on the same instance.
     */
    private String Code = "", Desc = "" ;
    private String logTag = "Reg Favorites" ;

    public void RegFavoritesValues(Context cx, String iID, String iQ) {

        // Set the main context
        context = cx ;

        // Holds the form fields. Each call also gets a new random Set_ID, so two registrations of
        // the same item and quantity are still distinct requests.
        HashMap<String, String> hashMapData = new HashMap<String, String>() ; // Initialize
        // The pattern puts the semicolon at index 10, so substring(0,10) gives dd/MM/yyyy and
        // substring(11) gives HH:mm:ss. Locale.US keeps the digits ASCII whatever the device
        // locale.
        String CurrentTimeStamp = new SimpleDateFormat("dd/MM/yyyy;HH:mm:ss", Locale.US).format(new Date()); // Get the current TimeStamp
        String ColDate = CurrentTimeStamp.substring(0,10) ;
        String ColTime = CurrentTimeStamp.substring(11) ;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context) ;
        String ClientID = sharedPref.getString("Menu5in1_Client_ID","CLIENT_ID_PLACEHOLDER") ;
        String ClientPA = sharedPref.getString("Menu5in1_Client_PA","CLIENT_PASSWORD_PLACEHOLDER") ;
        String ClientBranch = sharedPref.getString("Client_Branch","Promo Branch") ;

        // Get the request data
        hashMapData.put("Set_ID", UUID.randomUUID().toString()) ;
        hashMapData.put("Client_ID", ClientID) ;
        hashMapData.put("Client_PA", ClientPA) ;
        hashMapData.put("Client_Branch", ClientBranch) ;
        hashMapData.put("Col_Date", ColDate) ;
        hashMapData.put("Col_Time", ColTime) ;
        hashMapData.put("Item_ID", iID) ;
        hashMapData.put("Item_Qty", iQ) ;

        // Build the request
        PostCall postCall = new PostCall() ;

        // Call the service
        String result = "";
        String data = "";
        String PostURL = "https://orders.example/services/MenuRegFavorite.asmx/RegFavorite";

        // Offline, the fields are only encoded and stored, and nothing is parsed or shown. Online,
        // the post is made on the calling thread and its reply is parsed, with nothing stored.
        if (!isNetworkAvailable()) {
            // No connectivity store and exit
            data = PostDataToString(hashMapData) ;
            WritePostToDB(PostURL, data);
        } else {
            result = postCall.performPostCall(PostURL, hashMapData);
            ParseResponse(result);
        }
    }

    /**
     * Takes the next _id for tbl_StoredPosts from the adapter, inserts one row with the URL and
     * the encoded body, then closes the adapter.
     */
    private void WritePostToDB(String URL, String Data) {
        DatabaseAdapter dba = new DatabaseAdapter(context) ;
        dba.open() ;
        ContentValues cv = new ContentValues() ;
        int newRecordID = dba.GetNewRecordID("tbl_StoredPosts", "_id");
        cv.put("_id", newRecordID) ;
        cv.put("URL", URL) ;
        cv.put("Data", Data) ;
        dba.dbCreateStoredPostsRecord(cv) ;
        dba.close();
    }

    /**
     * Each TEXT event overwrites xmlText, and closing Code or Desc tags copy the latest text into
     * the fields. For example, <response><Code>OK</Code><Desc>Done</Desc></response> sets both
     * before </response> calls DoSomthing, so Code and Desc must close inside response to be seen.
     * Any exception, including one from a null reply, is logged and shown as a toast.
     */
    private void ParseResponse(String theXML) {
        // Set the XML parser:
        String xmlTag = "";
        String xmlText = "";

        // Set the parser
        try {
            // Create a new XML Pull Parser Object reading the response as UTF-8
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            ByteArrayInputStream is = new ByteArrayInputStream(theXML.getBytes("UTF-8"));
            parser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, but it is only compared in the tag cases.
                xmlTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlTag.equalsIgnoreCase("root")) {
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlTag.equalsIgnoreCase("response")) {
                            DoSomthing();
                        } else if (xmlTag.equalsIgnoreCase("Code")) {
                            Code = xmlText ;
                        } else if (xmlTag.equalsIgnoreCase("Desc")) {
                            Desc = xmlText ;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        xmlText = parser.getText();
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(logTag, "Parsing Error " + e.getMessage());
            showToastInThread(context, "Register Favorites Parsing Failed") ;
        }
    }

    /**
     * The comparison is case-sensitive, so "ok" is reported too. A failure toast reads like
     * "Register Favorites: ERR, Not found".
     */
    private void DoSomthing() {
        // Report any response other than OK
        if (!Code.equals("OK")) {
            showToastInThread(context, MessagePrefix + Code + ", " + Desc) ;
        }
    }

    /**
     * Posting to the main looper lets this be called from the thread that made the network call,
     * because a Toast needs a looper thread.
     */
    private void showToastInThread(final Context cx, final String theMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(cx, theMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /************************************************************************************
     * Check Internet Connectivity error
     ***********************************************************************************/

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no default network. A network that is still connecting
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /************************************************************************************
     * Prepare post data to store
     ***********************************************************************************/

    private String PostDataToString(HashMap<String, String> hashMapData) {
        // Joins the fields as key=value pairs separated by &, each part UTF-8 URL-encoded, so a
        // space becomes +. The order follows HashMap iteration, so Item_ID=7&Item_Qty=2 may come
        // out reversed. An empty map gives "". A null value makes encode throw, and the single
        // space is returned instead.
        String theString = " " ;
        try {
            boolean first = true;
            StringBuilder result = new StringBuilder();
            for (Map.Entry<String, String> entry : hashMapData.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            theString = result.toString();
        } catch (Exception e) {
            Log.e(logTag, "Preparing Stored Data Error " + e.getMessage());
        }
        return theString ;
    }

}
