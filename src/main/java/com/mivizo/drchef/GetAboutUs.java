/*
 * Fetches the about-us titles and paragraphs for the configured client from a remote service and
 * stores them in the default shared preferences. GetAboutUsValues checks connectivity, posts the
 * stored client ID through PostCall and hands the XML reply to ParseAboutUs. ParseAboutUs walks
 * the reply with a pull parser, gathers four values and passes them to WriteAboutUs when an
 * AboutUs element closes. The context field is set only by GetAboutUsValues and is read by the
 * other methods, so it must be called first. Problems show as a long toast posted to the main
 * looper.
 */
package com.mivizo.drchef;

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

public class GetAboutUs  {


    private Context context;
    /**
     * Tag for the Log entry written when parsing fails.
     */
    private String logTag = "Get About US";

    public GetAboutUs(){}





    /**
     * When the network check fails, only a toast is shown and the stored about-us values stay as
     * they were.
     */
    public void GetAboutUsValues(Context context) {

        this.context = context;

        if (!isNetworkAvailable()) {

            showToastInThread(this.context, "Network is not available, please try again later");
        }else {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            // "SampleClient" is sent when no client ID has been saved under this key.
            String Client_ID = sharedPref.getString("Menu5in1_Client_ID", "SampleClient");


            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("Client_ID", Client_ID);


            String callResult;

            PostCall call = new PostCall();

            // The reply is parsed as is; if it is null, getBytes throws inside ParseAboutUs's try
            // block and the parse-failure toast is shown instead.
            callResult = call.performPostCall("https://api.backend.example/services/MenuGetAboutUs.asmx/GetAboutUs", postDataParams);


            ParseAboutUs(callResult);
        }
    }


    /**
     * txt always holds the text of the latest TEXT event and is copied into one of the four locals
     * when the matching end tag arrives; tag names are compared ignoring case.
     */
    private void ParseAboutUs(String xmlFromWebSite){

        XmlPullParserFactory pullParserFactory;

        // Each local starts as its own tag name, so a field missing from the reply is stored as
        // that name; e.g. a reply without PerGraph_ar stores "PerGraph_ar" under
        // AboutUs_PerGraph_ar.
        String Title_en = "Title_en", Title_ar = "Title_ar", Steps_en = "PerGraph_en", Steps_ar = "PerGraph_ar";

        try {
            pullParserFactory = XmlPullParserFactory.newInstance();


            XmlPullParser parser = pullParserFactory.newPullParser();

            // The string is turned into UTF-8 bytes and read back through a reader with an
            // 8192-character buffer.
            InputStream in_s = new ByteArrayInputStream(xmlFromWebSite.getBytes("UTF-8"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in_s, "utf8"), 8192);

            parser.setInput(reader);


            int eventType = parser.getEventType();

            String txt = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName returns null for TEXT and document events, so name is only dereferenced
                // in the tag cases below.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        // Clearing here keeps whitespace or text from an earlier element out of an
                        // empty one; e.g. <Title_en></Title_en> has no TEXT event and yields "".
                        txt = "";
                        if (name.equalsIgnoreCase("AboutUs")) {


                        }


                        break;
                    case XmlPullParser.TEXT:

                        txt = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("AboutUs")) {

                            // Values are written at this point only, so the four fields must come
                            // before AboutUs closes; if several AboutUs elements appear, each
                            // overwrites the same keys and the last wins.
                            WriteAboutUs(Title_en, Title_ar, Steps_en, Steps_ar);

                        } else if (name.equalsIgnoreCase("Title_en")) {
                            Title_en = txt;
                        }


                        else if (name.equalsIgnoreCase("Title_ar")) {
                            Title_ar = txt;
                        }


                        else if (name.equalsIgnoreCase("PerGraph_en")) {
                            Steps_en = txt;
                        }

                        else if (name.equalsIgnoreCase("PerGraph_ar")) {
                            Steps_ar = txt;
                        }
                        break;
                }

                eventType = parser.next();
            }



        }  catch (Exception e) {

            // Any exception ends the loop; because writing happens only when AboutUs closes, a
            // failure before that leaves the preferences unchanged.
            Log.e( logTag , "Parsing Failed", e);

            showToastInThread(context, "Get Items Parsing Failed");

        }
    }



    /**
     * Titles are stored unchanged; in the paragraphs, each backslash followed by n becomes a real
     * line break, e.g. the text Line1\nLine2 with a literal backslash is stored as two lines.
     */
    private void WriteAboutUs(String Title_en, String Title_ar, String Steps_en, String Steps_ar){


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("AboutUs_Title_en", Title_en);
        editor.putString("AboutUs_Title_ar", Title_ar);

        editor.putString("AboutUs_PerGraph_en", Steps_en.replace("\\n", "\n"));
        editor.putString("AboutUs_PerGraph_ar", Steps_ar.replace("\\n", "\n"));

        // commit writes the values synchronously before returning.
        editor.commit();

    }





    /**
     * True only when there is an active network that is connected or connecting; relies on the
     * context field already being set.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void showToastInThread(final Context context, final String message)
    {
        // Posting to the main looper creates and shows the Toast on the UI thread, whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
