/*
 * Loads the device's profile settings from a web service and saves them into the default shared
 * preferences. GetSettingsValues first checks connectivity and shows a toast instead of calling
 * the service when no network is up. It posts the stored Profile_ID and Profile_PA values and
 * passes the XML reply to ParseProfile. ParseProfile starts every setting at a built-in default,
 * overwrites each one whose element appears, and writes all of them in one batch through
 * WriteSettings when the closing Profile tag is read. Other code reads these preferences, for
 * example GetPromotions takes its client id and password from the Menu5in1 keys written here.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("ALL")
public class GetProfileSettings {

    /**
     * Set by GetSettingsValues, and used later by the network check, the parser's error toast and
     * WriteSettings, so that method must run first.
     */
    private Context context;
    private String logTag = "Get Questions";

    public void GetSettingsValues(Context Passed) {

        context = Passed;

        // With no active connection, nothing is requested and the stored settings are left
        // unchanged.
        if (!isNetworkAvailable()) {
            showToastInThread(context, "Network is not available, please try again later");
        } else {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            // The literal fallbacks are used only when these keys have never been saved.
            String Profile_ID = sharedPrefs.getString("Profile_ID", "SampleClient");
            String Profile_PA = sharedPrefs.getString("Profile_PA", "WebPassword");

            HashMap<String, String> postParams = new HashMap<>();

            postParams.put("Profile_ID", Profile_ID);
            postParams.put("Profile_PA", Profile_PA);

            String Result;
            PostCall web = new PostCall();
            Result = web.performPostCall("https://api.example/services/MenuGetTabletProfile.asmx/GetProfile", postParams);

            // The reply is parsed even if it carries no Profile element; in that case nothing is
            // written.
            ParseProfile(Result);

        }
    }

    private void ParseProfile(String result) {

        // Defaults that survive for any setting whose element is missing from the reply. Since
        // they are locals, they are not reset between Profile elements, so a second Profile would
        // inherit values from the first.
        String Client_Name = "SampleClient";
        String Client_Branch = "Outlet";
        String Menu5in1_Client_ID = "SampleClient";
        String Menu5in1_Client_PA = "WebPassword";
        String Express_Client_ID = "SampleClient";
        String Express_Client_PA = "WebPassword";

        String Social_Facebook = "/facebook_Address";
        String Social_Facebook_ID = "/000000000000000";
        String Social_Twitter = "/Twitter_Address";
        String Social_Instagram = "/Instagram_Address";
        String Social_Inquiries = "4444 4444";
        String Social_Delivery = "5555 5555";

        String MainScreen_bg = "5555 5555";
        String InnerScreen_bg = "5555 5555";
        String AboutUs_Image = "5555 5555";

        String Orientation = "Portrait";
        String MainScreen_bg_Repeat = "False";
        String InnerScreen_bg_Repeat = "False";
        String AboutUs_Image_Repeat = "False";

        String LogoFile = "Logo.png";

        String TagName;
        String TagValue = "";


        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            InputStream iss = new ByteArrayInputStream(result.getBytes("UTF-8"));

            parser.setInput(new BufferedReader(new InputStreamReader(iss, "utf8"), 8192));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                TagName = parser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:     // opening tag

                        // Cleared so that an empty element such as <LogoFile/> assigns "" rather
                        // than leftover text.
                        TagValue = "";
                        if (TagName.equalsIgnoreCase("Profile")) {
                        }
                        break;

                    case XmlPullParser.TEXT:
                        TagValue = parser.getText();

                        break;

                    case XmlPullParser.END_TAG:   // closing tag

                        // Every setting is saved here at once. If the reply ends or fails before
                        // this tag, no preference is changed.
                        if (TagName.equalsIgnoreCase("Profile")) {

                            WriteSettings(Client_Name, Client_Branch, Menu5in1_Client_ID, Menu5in1_Client_PA,
                                    Express_Client_ID, Express_Client_PA,
                                    Social_Facebook, Social_Facebook_ID, Social_Twitter, Social_Instagram, Social_Inquiries, Social_Delivery,
                                    MainScreen_bg, InnerScreen_bg, AboutUs_Image,
                                    Orientation, MainScreen_bg_Repeat, InnerScreen_bg_Repeat, AboutUs_Image_Repeat,
                                    LogoFile);

                        } else if (TagName.equalsIgnoreCase("Client_Name")) {

                            // Each branch below copies the element's text, as received and without
                            // trimming, into its local. Element names are matched without regard
                            // to case, for example <client_name> also sets Client_Name.
                            Client_Name = TagValue;

                        } else if (TagName.equalsIgnoreCase("Client_Branch")) {

                            Client_Branch = TagValue;

                        } else if (TagName.equalsIgnoreCase("Menu5in1_Client_ID")) {

                            Menu5in1_Client_ID = TagValue;

                        } else if (TagName.equalsIgnoreCase("Menu5in1_Client_PA")) {

                            Menu5in1_Client_PA = TagValue;

                        } else if (TagName.equalsIgnoreCase("Express_Client_ID")) {

                            Express_Client_ID = TagValue;

                        } else if (TagName.equalsIgnoreCase("Express_Client_PA")) {

                            Express_Client_PA = TagValue;

                        } else if (TagName.equalsIgnoreCase("Social_Facebook")) {

                            Social_Facebook = TagValue;

                        } else if (TagName.equalsIgnoreCase("Social_Facebook_ID")) {

                            Social_Facebook_ID = TagValue;

                        } else if (TagName.equalsIgnoreCase("Social_Twitter")) {

                            Social_Twitter = TagValue;

                        } else if (TagName.equalsIgnoreCase("Social_Instagram")) {

                            Social_Instagram = TagValue;

                        } else if (TagName.equalsIgnoreCase("Social_Inquiries")) {

                            Social_Inquiries = TagValue;

                        } else if (TagName.equalsIgnoreCase("Social_Delivery")) {

                            Social_Delivery = TagValue;

                        } else if (TagName.equalsIgnoreCase("MainScreen_bg")) {

                            MainScreen_bg = TagValue;

                        } else if (TagName.equalsIgnoreCase("InnerScreen_bg")) {

                            InnerScreen_bg = TagValue;

                        } else if (TagName.equalsIgnoreCase("AboutUs_Image")) {

                            AboutUs_Image = TagValue;

                        } else if (TagName.equalsIgnoreCase("Orientation")) {

                            Orientation = TagValue;

                        } else if (TagName.equalsIgnoreCase("MainScreen_bg_Repeat")) {

                            MainScreen_bg_Repeat = TagValue;

                        } else if (TagName.equalsIgnoreCase("InnerScreen_bg_Repeat")) {

                            InnerScreen_bg_Repeat = TagValue;

                        } else if (TagName.equalsIgnoreCase("AboutUs_Image_Repeat")) {

                            AboutUs_Image_Repeat = TagValue;

                        } else if (TagName.equalsIgnoreCase("LogoFile")) {

                            LogoFile = TagValue;

                        }
                        break;

                    default:
                        break;

                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any failure, including a null reply, which makes getBytes throw, ends up here; the
            // user sees a toast and the preferences stay as they were.
            showToastInThread(context, "Get Questions Parsing Failed");
        }

    } // private void ParseProfile(String result)

    /**
     * Stores the twenty values under keys equal to their parameter names. Every key is rewritten,
     * so missing elements reset their keys to the defaults from ParseProfile.
     */
    private void WriteSettings(String Client_Name, String Client_Branch,
                               String Menu5in1_Client_ID, String Menu5in1_Client_PA,
                               String Express_Client_ID, String Express_Client_PA,
                               String Social_Facebook, String Social_Facebook_ID, String Social_Twitter,
                               String Social_Instagram, String Social_Inquiries, String Social_Delivery,
                               String MainScreen_bg, String InnerScreen_bg, String AboutUs_Image,
                               String Orientation, String MainScreen_bg_Repeat, String InnerScreen_bg_Repeat,
                               String AboutUs_Image_Repeat, String LogoFile) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("Client_Name", Client_Name);
        editor.putString("Client_Branch", Client_Branch);

        editor.putString("Menu5in1_Client_ID", Menu5in1_Client_ID);
        editor.putString("Menu5in1_Client_PA", Menu5in1_Client_PA);
        editor.putString("Express_Client_ID", Express_Client_ID);
        editor.putString("Express_Client_PA", Express_Client_PA);

        editor.putString("Social_Facebook", Social_Facebook);
        editor.putString("Social_Facebook_ID", Social_Facebook_ID);
        editor.putString("Social_Twitter", Social_Twitter);
        editor.putString("Social_Instagram", Social_Instagram);
        editor.putString("Social_Inquiries", Social_Inquiries);
        editor.putString("Social_Delivery", Social_Delivery);

        editor.putString("MainScreen_bg", MainScreen_bg);
        editor.putString("InnerScreen_bg", InnerScreen_bg);
        editor.putString("AboutUs_Image", AboutUs_Image);

        editor.putString("Orientation", Orientation);
        editor.putString("MainScreen_bg_Repeat", MainScreen_bg_Repeat);
        editor.putString("InnerScreen_bg_Repeat", InnerScreen_bg_Repeat);
        editor.putString("AboutUs_Image_Repeat", AboutUs_Image_Repeat);

        editor.putString("LogoFile", LogoFile);
        // commit writes synchronously on the calling thread; its success flag is ignored.
        editor.commit();

    } // private void WriteSettings(...)

    /**
     * Returns false when there is no active network at all, and true while one is connected or
     * still connecting.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    } // private boolean isNetworkAvailable()


    /**
     * Posts the toast to the main looper, so it can be called from any thread, including one doing
     * the network call. The toast appears after the current main-thread work finishes.
     */
    private void showToastInThread(final Context context, final String text) {

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {

                Toast.makeText(context, text, Toast.LENGTH_LONG).show();

            }
        });
    } // private void showToastInThread(final Context context , final String text)


} // public class GetProfileSettings
