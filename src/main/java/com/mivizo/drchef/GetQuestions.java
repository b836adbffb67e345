/*
 * Fetches three English and three Arabic question texts plus a footer line for the stored client
 * ID from a web service, and saves them to the default shared preferences. GetQuestionsValues
 * checks connectivity, posts the client ID and hands the XML reply to ParseQuestions.
 * ParseQuestions collects element text as the pull parser walks the document and calls
 * WriteQuestions once the closing Questions tag is reached. Failures show up as a long toast
 * posted to the main thread, so the entry point can be called from a worker thread.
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
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetQuestions {

    /**
     * Set by GetQuestionsValues and used by every later step for preferences, system services and
     * toasts, so that method has to run before the private helpers.
     */
    private Context context;

    /**
     * Entry point that either fetches and stores the questions or shows a toast. It returns
     * nothing, so callers read the outcome back from shared preferences.
     */
    void GetQuestionsValues(Context context) {
        this.context = context;
        if (isNetworkAvailable()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to a fixed default ID when no client ID has been saved yet.
            String Express_Client_ID = sharedPreferences.getString("Express_Client_ID", "DemoClient");
            HashMap<String, String> postParamsCode = new HashMap<>();
            postParamsCode.put("Client_ID", Express_Client_ID);
            // The reply is handed to ParseQuestions unchecked; a null reply makes getBytes throw
            // there, and the catch block turns that into a toast.
            String theResponse = new PostCall().performPostCall("https://api.example/services/Express_GetQuestions.asmx/GetQs", postParamsCode);
            ParseQuestions(theResponse);
        } else {
            showToastInThread(context, "Network is not available, please try again later");
        }
    }

    private void ParseQuestions(String theResponse) {
        // Each local starts with a default that is stored unchanged if the reply lacks the
        // matching element, so a partial reply still writes all seven keys.
        String Q1_en = "iQ1_en";
        String Q2_en = "iQ2_en";
        String Q3_en = "iQ3_en";
        String Q1_ar = "iQ1_ar";
        String Q2_ar = "iQ2_ar";
        String Q3_ar = "iQ3_ar";
        String PoweredBy_Line = "Powered By Example Solutions - www.solutions.example - info@solutions.example";
        // Holds the most recent text event, and each closing tag takes whatever text was seen
        // last.
        String nodeValue = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            ByteArrayInputStream bais = new ByteArrayInputStream(theResponse.getBytes("UTF-8"));
            xpp.setInput(new BufferedReader(new InputStreamReader(bais,"utf8"),8192));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, which is why names are only compared in the tag
                // cases.
                String nodeName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (nodeName.equalsIgnoreCase("Questions")) {
                        }
                        break;
                    case XmlPullParser.TEXT:
                        nodeValue = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Questions is saved only when its closing tag is reached, so child
                        // elements must come before it to be stored. A second Questions block
                        // would write again with the values collected so far.
                        if (nodeName.equalsIgnoreCase("Questions")) {
                            // write all the questions to SharedPreferences
                            WriteQuestions(Q1_en,Q2_en,Q3_en,Q1_ar,Q2_ar,Q3_ar,PoweredBy_Line);
                        } else if (nodeName.equalsIgnoreCase("Q1_en")) {
                            Q1_en = nodeValue;
                        } else if (nodeName.equalsIgnoreCase("Q2_en")) {
                            Q2_en = nodeValue;
                        } else if (nodeName.equalsIgnoreCase("Q3_en")) {
                            Q3_en = nodeValue;
                        } else if (nodeName.equalsIgnoreCase("Q1_ar")) {
                            Q1_ar = nodeValue;
                        } else if (nodeName.equalsIgnoreCase("Q2_ar")) {
                            Q2_ar = nodeValue;
                        } else if (nodeName.equalsIgnoreCase("Q3_ar")) {
                            Q3_ar = nodeValue;
                        } else if (nodeName.equalsIgnoreCase("PoweredBy_Line")) {
                            PoweredBy_Line = nodeValue;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next(); //move to next element
            }
        } catch (Exception e) {
            // Any parse error or null reply ends here. Values read before the error are not stored
            // unless Questions had already closed.
            Log.e("Get Questions", "Parsing Failed", e);
            showToastInThread(context, "Get Questions Parsing Failed");
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all; a network that is still connecting
        // also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Puts all seven keys through one editor so they are saved together in a single commit.
     */
    private void WriteQuestions(String Q1_en, String Q2_en, String Q3_en, String Q1_ar, String Q2_ar, String Q3_ar, String PoweredBy_Line) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Q1_en", Q1_en);
        editor.putString("Q2_en", Q2_en);
        editor.putString("Q3_en", Q3_en);
        editor.putString("Q1_ar", Q1_ar);
        editor.putString("Q2_ar", Q2_ar);
        editor.putString("Q3_ar", Q3_ar);
        editor.putString("PoweredBy_Line", PoweredBy_Line);
        // commit writes synchronously, blocking until the values are persisted, unlike apply.
        editor.commit();
    }

    /**
     * Posting to the main looper lets the toast be shown even when the caller runs on a background
     * thread without a looper.
     */
    private void showToastInThread(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
