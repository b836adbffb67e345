/*
 * Runs the app's home screen. On creation it stores a fixed profile id, loads language, social and
 * first-run settings from the default preferences, and, when a network is up, starts a background
 * sync, an anonymous sign-in and a topic subscription. The sync task shows a blocking progress
 * dialog while helper classes refresh server data, checking each table's date against the local
 * database, and then starts a timer that rotates contact entries through the social bar. onStart
 * and onResume re-read preferences and re-inflate the layout under the current locale before
 * images, fonts and animations go on the new views. On the first run, the end of the sync asks for
 * a language, saves it and recreates the activity so the choice takes effect.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends Activity {

    /**
     * Settings mirrored from the default preferences by LoadSettings; the initial "ar" is always
     * overwritten there, with "en" as the preference default. Current_Language is copied from
     * App_Language only in onCreate, so a new language reaches the UI through recreate(), which
     * runs onCreate again.
     */
    private String App_Language = "ar", FaceBookAddress, FaceBookAddress_ID, TwitterAddress, InstagramAddress, InquiriesPhone, DeliveryPhone, Current_Language = "en";

    private Dialog chooseLanguageDialog;
    private GenerateTypeFace generateTypeFace;
    /**
     * Drives socialRunnable on the main thread; removeCallbacks before each postDelayed keeps at
     * most one rotation cycle queued.
     */
    private Handler socialHandler = new Handler();
    /**
     * Number of the social-bar entry UpdateSocialBar shows next, kept in the range 1 to 6;
     * InvokeFollowUs reads it to work out which entry is on screen.
     */
    private int socialMessage = 1;
    /**
     * Read from the "isFirstRun" preference (default true); while true the social bar stays hidden
     * on resume and the language dialog opens after the first sync.
     */
    private Boolean isFirstRun = true;
    private FirebaseAuth mAuth;
    /**
     * Progress dialog shared by the GetLatestFiles callbacks: created in onPreExecute, updated in
     * onProgressUpdate and dismissed in onPostExecute.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region Initialize Controls
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This first inflation is replaced on every onStart and onResume by ChangeDirection, which
        // calls setContentView again under the chosen locale.
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        generateTypeFace = new GenerateTypeFace();
        //endregion

        //region Load Stored Settings
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Set Profile_ID
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Rewritten on every launch with commit(), which writes synchronously, so the value is
        // stored before the sync task starts below.
        editor.putString("Profile_ID", "DrChefOnMobileNew");
        editor.commit();

        LoadSettings();
        // Current_Language must be set before ManageFonts and ChangeDirection, which both read it
        // to pick the typeface and locale.
        Current_Language = App_Language;
        //endregion

        //region Initialise Database
        DatabaseAdapter myNewDB = new DatabaseAdapter(getApplicationContext());

        // The database is opened and closed straight away; nothing is read or written between the
        // two calls.
        myNewDB.open();

        myNewDB.close();
        //endregion

        ManageFonts();
        // Without a network only a toast is shown; the sync, sign-in and topic subscription are
        // all skipped until Go_Refresh or the next launch.
        if (isNetworkAvailable()) {

            // Get Latest Items From Server
            GetLatestFiles getLatestFiles = new GetLatestFiles();
            // AsyncTask.execute runs doInBackground off the main thread; the pre, progress and
            // post callbacks run on the main thread and use the activity's views.
            getLatestFiles.execute();

            //Start FireBase services
            mAuth = FirebaseAuth.getInstance();
            // Signs in only when no user is cached, so later launches reuse the existing anonymous
            // account.
            if (mAuth.getCurrentUser() == null) {
                signInAnonymously();
            }

            //region Subscribing to Topic
            FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.FirebaseTopic));
            Log.d("Topic", "Subscribed to topic: " + getResources().getString(R.string.FirebaseTopic));

            // Only logged here; the token is not stored or sent anywhere by this class.
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("Token", "Refreshed token: " + token);
            //endregion
        } else {
            ShowToast("No Internet!");
        }
    }

    @Override
    protected void onStart() {
        // onStart and onResume both run when the activity comes to the front, so the layout is
        // rebuilt and restyled twice on each start; each method re-finds its views because
        // ChangeDirection replaces the hierarchy.
        super.onStart();

        //region Extract Settings One More Time
        LoadSettings();
        //endregion

        //region Update RTL Layout
        ChangeDirection();
        //endregion

        LoadImages();

        //region Manage Fonts Of Buttons:
        ManageFonts();
        //endregion
    }

    private void signInAnonymously() {
        // Both listeners are registered with the activity, so the Tasks API removes them when the
        // activity stops; success needs no action because FirebaseAuth keeps the signed-in user
        // itself.
        mAuth.signInAnonymously().addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
            }
        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.e("Sign in", "signInAnonymously:FAILURE", exception);
                    }
                });
    }

    //region Notification Receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the two extras set by whoever sends the "myNotificationFunction" local
            // broadcast and shows them as a two-line custom toast.
            String titleData = intent.getStringExtra("notificationTitle");
            String bodyData = intent.getStringExtra("notificationBody");
            Log.d("Body Form Main", bodyData);
            ShowToast(titleData + "\n" + bodyData);
        }
    };
    //endregion

    @Override
    protected void onResume() {
        // The receiver is registered here and removed in onPause, so notification toasts appear
        // only while this screen is in the foreground.
        super.onResume();

        //region Register to receive messages
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("myNotificationFunction"));
        //endregion

        //region  Update RTL Layout
        LoadSettings();
        // ChangeDirection must run before LoadImages, ManageFonts and GoShow: it calls
        // setContentView, and any view found or styled before it would belong to the discarded
        // layout.
        ChangeDirection();
        //endregion

        //region           Refresh Background
        LoadImages();
        //endregion

        //region Go Show
        ManageFonts();
        GoShow();
        //endregion

        //region Update Social Bar
        if (!isFirstRun) {
            // On the first run this block is skipped; the bar is then shown by onPostExecute, and
            // the language choice recreates the activity with isFirstRun false.
            RelativeLayout r1 = (RelativeLayout) findViewById(R.id.SocialBar);
            r1.setVisibility(View.VISIBLE);

            socialHandler.removeCallbacks(socialRunnable);
            // A delay of 0 shows the next entry right away; the runnable then schedules itself
            // every 10 seconds.
            socialHandler.postDelayed(socialRunnable, 0);

            TextView tv_SocialAddress = (TextView) findViewById(R.id.tv_SocialAddress);
            // The listener has to be set again after each ChangeDirection, since the new layout
            // brings a fresh TextView with no listener.
            tv_SocialAddress.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InvokeFollowUs();
                }
            });
        }
        //endregion
    }

    //region onPause()
    @Override
    public void onPause() {
        super.onPause();
        // Registered again in onResume
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    //endregion

    private void GoShow() {
        //region Portrait
        LinearLayout btn_BarPortrait = (LinearLayout) findViewById(R.id.ButtonsBar_Portrait);
        // Shows the portrait button bar sliding in and the logo rising, once for each resume.
        btn_BarPortrait.setVisibility(View.VISIBLE);

        Animation animSwipeDown = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        btn_BarPortrait.startAnimation(animSwipeDown);

        ImageView img_ClientLogo = (ImageView) findViewById(R.id.img_ClientLogo);

        Animation animPushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        img_ClientLogo.startAnimation(animPushUpIn);
        //endregion
    }

    //region Buttons Events
    public void Go_AboutUs(View view) {
        Intent AboutUsIntent = new Intent(this, AboutUsActivity.class);
        AboutUsIntent.putExtra("Current_Language", Current_Language);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing AboutUsActivity in this task and closes any
        // activities stacked above it, instead of pushing a second copy.
        AboutUsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(AboutUsIntent);
    }

    public void Go_FoodMenu(View view) {
        Intent FoodMenuIntent = new Intent(this, MenuCatsActivity.class);
        FoodMenuIntent.putExtra("Current_Language", Current_Language);
        // "Menu" tells the shared category screen which kind of content to list; Go_PralinesMenu
        // passes "Pastry" to a different activity.
        FoodMenuIntent.putExtra("Current_Kind", "Menu");
        FoodMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(FoodMenuIntent);
    }

    public void Go_PralinesMenu(View view) {
        Intent FoodMenuIntent = new Intent(this, PralineActivity.class);
        FoodMenuIntent.putExtra("Current_Language", Current_Language);
        FoodMenuIntent.putExtra("Current_Kind", "Pastry");
        FoodMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(FoodMenuIntent);
    }

    public void Go_Promotions(View view) {
        Intent PromotionsIntent = new Intent(this, PromotionsActivity.class);
        PromotionsIntent.putExtra("Current_Language", Current_Language);
        PromotionsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(PromotionsIntent);
    }

    /**
     * Unlike the other buttons, the survey and rewards screens are started without
     * FLAG_ACTIVITY_CLEAR_TOP, so repeated taps stack new copies.
     */
    public void Go_Survey(View view) {
        Intent SurveyIntent = new Intent(this, ExpressActivity.class);
        SurveyIntent.putExtra("Current_Language", Current_Language);
        startActivity(SurveyIntent);
    }

    public void Go_Rewards(View view) {
        Intent RewardsIntent = new Intent(this, CustomerInfoActivity.class);
        RewardsIntent.putExtra("Current_Language", Current_Language);
        startActivity(RewardsIntent);
    }

    public void Go_Refresh(View view) {
        // Runs the same sync as onCreate, including the language dialog in onPostExecute while
        // isFirstRun is still true.
        if (isNetworkAvailable()) {

            // Get Latest Items From Server
            GetLatestFiles getLatestFiles = new GetLatestFiles();
            getLatestFiles.execute();
        } else {
            ShowToast("No Internet!");
        }
    }

    public void Go_Maps(View view) {
        Intent MapsIntent = new Intent(this, BranchesActivity.class);
        MapsIntent.putExtra("Current_Language", Current_Language);
        MapsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(MapsIntent);
    }
    //endregion

    //region Get Updates From Server

    private class GetLatestFiles extends AsyncTask<Void, String, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog can't be dismissed by the user, so the screen is blocked until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(MainActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage(getString(R.string.Loading_Chef_Is_Preparing));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        protected Void doInBackground(Void... urls) {

            // Connectivity is checked again on the worker thread because it can drop between the
            // check in the caller and the start of the task; with no network the task just ends
            // and onPostExecute still runs.
            if (isNetworkAvailable()) {
                //region Get Profile Settings
                Log.d("Sync", "Profile Setting");
                new GetProfileSettings().GetSettingsValues(MainActivity.this);
                //endregion

                //region Get App Settings
                Log.d("Sync", "App Setting");
                // Get Application Settings
                publishProgress(getString(R.string.Loading_Chef_Is_Preparing));
                GetAppSettings getAppSettings = new GetAppSettings();
                // AppSettings is used further down only for the delivery-area date, which comes
                // from here rather than from the updated-tables row.
                ContentValues AppSettings = getAppSettings.GetSettingsValues(MainActivity.this);
                //endregion

                //region Get Updated Tables List
                Log.d("Sync", "Check Updated Tables");
                // Get Updated Tables List
                publishProgress(getString(R.string.Loading_Chef_Is_Preparing));
                GetUpdatedTables getUpdatedTables = new GetUpdatedTables();
                // Returns a row of server dates keyed by table name plus a "Code" status; the
                // per-table checks below run only when the code is "OK".
                ContentValues UpdatedTablesRow = getUpdatedTables.GetDates(MainActivity.this);
                //endregion

                if (UpdatedTablesRow.getAsString("Code").equals("OK")) {
                    // One open connection serves every shouldUpdateTable and
                    // updateUpdatedTablesRecord call in this block and is closed after the last
                    // table.
                    DatabaseAdapter myDbHelper = new DatabaseAdapter(getApplicationContext());
                    myDbHelper.open();

                    //region Get Categories
                    if (myDbHelper.shouldUpdateTable("Categories", UpdatedTablesRow.getAsString("Categories"))) {
                        Log.d("Sync", "Categories");
                        // Get Categories Desc
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Cats));
                        GetCats getCats = new GetCats();
                        getCats.GetCatsValues(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("Categories");
                    }
                    //endregion

                    //region Get Items
                    if (myDbHelper.shouldUpdateTable("Items", UpdatedTablesRow.getAsString("Items"))) {
                        Log.d("Sync", "Items");
                        // Get Items
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Items));
                        GetItems getItems = new GetItems();
                        getItems.GetItemsValues(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("Items");
                    }
                    //endregion

                    //region Get Items Add Ons
                    if (myDbHelper.shouldUpdateTable("ItemAddOns", UpdatedTablesRow.getAsString("ItemAddOns"))) {
                        Log.d("Sync", "Items Add-Ons");
                        // Get Items Add Ons
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Items));
                        GetItemsAddOns getAddOns = new GetItemsAddOns();
                        getAddOns.GetAddOnsValues(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("ItemAddOns");
                    }
                    //endregion

                    //region Get Promotions
                    if (myDbHelper.shouldUpdateTable("Promotions", UpdatedTablesRow.getAsString("Promotions"))) {
                        Log.d("Sync", "Promotions");
                        // Get Promotions
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Promotions));
                        GetPromotions getPromotions = new GetPromotions();
                        getPromotions.GetPromos(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("Promotions");
                    }
                    //endregion

                    //region Get About Us Sections
                    if (myDbHelper.shouldUpdateTable("AboutUS", UpdatedTablesRow.getAsString("AboutUS"))) {
                        Log.d("Sync", "About Us");
                        // Get About Us
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_About_Us));
                        GetAboutUs getAboutUs = new GetAboutUs();
                        getAboutUs.GetAboutUsValues(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("AboutUS");
                    }
                    //endregion

                    //region Get Branches
                    if (myDbHelper.shouldUpdateTable("Branches", UpdatedTablesRow.getAsString("Branches"))) {
                        Log.d("Sync", "Branches");
                        // Get Branches
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Branches));
                        GetBranches getBranches = new GetBranches();
                        getBranches.GetBranchesValues(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("Branches");
                    }
                    //endregion

                    //region Get Delivery Areas
                    if (myDbHelper.shouldUpdateTable("DeliveryAreas", AppSettings.getAsString("DeliveryAreas_LastUpdated"))) {
                        Log.d("Sync", "Delivery Areas");
                        // Get Delivery Areas
                        publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Delivery_Areas));
                        GetDeliveryAreas getDeliveryAreas = new GetDeliveryAreas();
                        getDeliveryAreas.GetAreasValues(MainActivity.this);
                        myDbHelper.updateUpdatedTablesRecord("DeliveryAreas");
                    }
                    //endregion

                    myDbHelper.close();
                }

                //region Get Survey Questions
                Log.d("Sync", "Survey");
                // Get Survey Questions
                publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Questions));
                GetQuestions getQuestions = new GetQuestions();
                getQuestions.GetQuestionsValues(MainActivity.this);
                //endregion

                //region Get Stored Addresses
                Log.d("Sync", "Stored Address");
                // Get Stored Addresses
                publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Addresses));
                GetAddresses getAddresses = new GetAddresses();
                ContentValues row = getAddresses.GetAddressValues(MainActivity.this);
                // A "Desc" of exactly "No Matching Results!" from the address lookup means the
                // server no longer knows this customer, so the local customer data is reset; any
                // other value leaves it untouched.
                if (row.getAsString("Desc").equals("No Matching Results!")) {
                    // Customer Is Deleted
                    UnRegisterCustomer();
                }
                //endregion

                //region Get Customer Rewards
                Log.d("Sync", "Rewards");
                // Get Customer Rewards
                publishProgress(getString(R.string.Loading_Chef_Is_Preparing_Rewards));
                GetRewards getRewards = new GetRewards();
                getRewards.GetRewardsValues(MainActivity.this);
                //endregion
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread for each publishProgress call; only the first string is
            // used.
            pd.setMessage(progress[0]);
        }

        protected void onPostExecute(Void result) {
            pd.dismiss();
            // Preferences are read again so the social bar and the first-run check below use the
            // values stored at the end of the sync.
            LoadSettings();

            RelativeLayout r1 = (RelativeLayout) findViewById(R.id.SocialBar);
            r1.setVisibility(View.VISIBLE);
            socialHandler.removeCallbacks(socialRunnable);
            // Restarts the rotation from the first entry; removeCallbacks first drops any cycle
            // already queued by onResume.
            socialMessage = 1;
            socialHandler.postDelayed(socialRunnable, 0);

            if (isFirstRun) {
                // The dialog's buttons commit the choice and call recreate(), so the language is
                // applied by a fresh onCreate rather than here.
                ChooseDefaultAppLanguage();
            }
        }
    }
    //endregion

    //region Read Stored Settings And Apply Them
    protected void LoadSettings() {
        // Get User Settings
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);

        // App Language
        App_Language = SP.getString("App_Language", "en");

        // Social Info Strings
        FaceBookAddress = SP.getString("Social_Facebook", "FaceBook Address");
        // Each default is used only when the key is missing; the value "####" is what
        // UpdateSocialBar treats as "skip this entry".
        FaceBookAddress_ID = SP.getString("Social_Facebook_ID", "FACEBOOK_PAGE_ID");
        TwitterAddress = SP.getString("Social_Twitter", "Twitter Address");
        InstagramAddress = SP.getString("Social_Instagram", "Instagram Address");
        InquiriesPhone = SP.getString("Social_Inquiries", "Inquiries Phone Number");
        DeliveryPhone = SP.getString("Social_Delivery", "Delivery Phone Number");

        // Is First Run
        isFirstRun = SP.getBoolean("isFirstRun", true);
    }
    //endregion

    protected void LoadImages() {
        //region Load Background Tiles
        GenerateBackGroundImage generateBG = new GenerateBackGroundImage();
        RelativeLayout Main_Layout = (RelativeLayout) findViewById(R.id.Main_Layout);
        // The tiled background has to be set again after each ChangeDirection because the new
        // layout starts without it.
        Main_Layout.setBackground(generateBG.Main_BG_Tiled(this));
        //endregion
    }

    //region Social Media
    private Runnable socialRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 10000 ms until removeCallbacks is called or the activity is
            // destroyed (a language choice or a rotation recreates it).
            if (isDestroyed()) {
                return;
            }
            UpdateSocialBar();
            socialHandler.postDelayed(this, 10000);
        }
    };

    private void UpdateSocialBar() {
        ImageView img_SocialIcon = (ImageView) findViewById(R.id.img_SocialIcon);
        TextView tv_SocialAddress = (TextView) findViewById(R.id.tv_SocialAddress);
        // Shows the entry numbered socialMessage and advances the counter; an entry equal to
        // "####" is skipped by advancing and calling this method again, so one call always fills
        // the bar. Example: socialMessage 2 with TwitterAddress "####" becomes 3 and the Instagram
        // entry is shown, leaving 4. Case 6 always shows and resets to 1, so the recursion is at
        // most five calls deep even when every address is "####".
        switch (socialMessage) {
            case 1:
                if (FaceBookAddress.equals("####")) {
                    socialMessage++;
                    UpdateSocialBar();
                } else {
                    img_SocialIcon.setImageResource(R.drawable.ic_facebook);
                    // SRC_ATOP tints the icon's opaque pixels with the service colour; case 6
                    // clears the filter so its own image keeps its colours.
                    img_SocialIcon.setColorFilter(
                            ContextCompat.getColor(this, R.color.icon_facebook),
                            PorterDuff.Mode.SRC_ATOP);
                    tv_SocialAddress.setText(FaceBookAddress);
                    socialMessage++;
                }
                break;
            case 2:
                if (TwitterAddress.equals("####")) {
                    socialMessage++;
                    UpdateSocialBar();
                } else {
                    img_SocialIcon.setImageResource(R.drawable.ic_twitter);
                    img_SocialIcon.setColorFilter(
                            ContextCompat.getColor(this, R.color.icon_twitter),
                            PorterDuff.Mode.SRC_ATOP);
                    tv_SocialAddress.setText(TwitterAddress);
                    socialMessage++;
                }
                break;
            case 3:
                if (InstagramAddress.equals("####")) {
                    socialMessage++;
                    UpdateSocialBar();
                } else {
                    img_SocialIcon.setImageResource(R.drawable.ic_instagram);
                    img_SocialIcon.setColorFilter(
                            ContextCompat.getColor(this, R.color.icon_instagram),
                            PorterDuff.Mode.SRC_ATOP);
                    tv_SocialAddress.setText(InstagramAddress);
                    socialMessage++;
                }
                break;
            case 4:
                if (InquiriesPhone.equals("####")) {
                    socialMessage++;
                    UpdateSocialBar();
                } else {
                    img_SocialIcon.setImageResource(R.drawable.ic_phone);
                    img_SocialIcon.setColorFilter(
                            ContextCompat.getColor(this, R.color.icon_phone),
                            PorterDuff.Mode.SRC_ATOP);
                    tv_SocialAddress.setText(InquiriesPhone);
                    socialMessage++;
                }
                break;
            case 5:
                if (DeliveryPhone.equals("####")) {
                    socialMessage++;
                    UpdateSocialBar();
                } else {
                    img_SocialIcon.setImageResource(R.drawable.ic_phone);
                    img_SocialIcon.setColorFilter(
                            ContextCompat.getColor(this, R.color.icon_phone),
                            PorterDuff.Mode.SRC_ATOP);
                    tv_SocialAddress.setText(DeliveryPhone);
                    socialMessage++;
                }
                break;
            case 6:
                img_SocialIcon.setImageResource(R.drawable.social_cham);
                img_SocialIcon.setColorFilter(null);
                // The closing entry is not configurable from preferences and can't be skipped.
                tv_SocialAddress.setText(getResources().getText(R.string.Cham_Solutions_Programs));
                socialMessage = 1;
                break;
            default:
                break;
        }
    }

    // socialMessage already points to the next entry, so each case opens the one shown before it
    private void InvokeFollowUs() {
        switch (socialMessage) {
            case 1:
                // Case 1 means the closing entry (case 6) is the one on screen, so its fixed web
                // page is opened.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example")));
                break;
            case 2:
                // Both strings are format resources with the stored address or page id filled in;
                // the page-id URI is tried first, and any exception from startActivity falls back
                // to the web URL.
                String facebookUrl = getString(R.string.social_facebook_address_url, FaceBookAddress);
                String facebookPageID = getString(R.string.social_facebook_page_id, FaceBookAddress_ID);
                try {
                    // FB installed
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageID)));
                } catch (Exception e) {
                    // FB is not installed
                    Log.e("facebook", "Application not installed.");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                }
                break;
            case 3:
                try {
                    // getPackageInfo throws NameNotFoundException when that package isn't
                    // installed, which sends control to the catch block and the web URL instead of
                    // the app link.
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    // FLAG_ACTIVITY_NEW_TASK opens the app in its own task rather than on top of
                    // this one.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_twitter_address_app, TwitterAddress)));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.social_twitter_address_url, TwitterAddress))));
                }
                break;
            case 4:
                Uri uri;
                uri = Uri.parse(getString(R.string.social_instagram_address_app, InstagramAddress));
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // setPackage limits resolution to that one app, so startActivity throws
                // ActivityNotFoundException when it is missing and the browser URL is used
                // instead.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.social_instagram_address_url, InstagramAddress))));
                }
                break;
            case 5:
                // region Call inquiries
                Intent ExperienceIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer with the number; the user still has to
                // place the call, so no call permission is needed.
                ExperienceIntent.setData(Uri.parse("tel:" + InquiriesPhone));
                startActivity(ExperienceIntent);
                //endregion
                break;
            case 6:
                //region                Give us a call
                Intent GiveUsCallIntent = new Intent(Intent.ACTION_DIAL);
                GiveUsCallIntent.setData(Uri.parse("tel:" + DeliveryPhone));
                startActivity(GiveUsCallIntent);
                //endregion
                break;
            default:
                break;
        }
    }
    //endregion

    //region Show Toast
    public void ShowToast(String Toast_Msg) {
        LayoutInflater inflater = getLayoutInflater();

        // The custom container is passed as the parent only so the layout's parameters are
        // resolved; the inflated view is then handed to the Toast.
        View toastLayout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView tvToast = (TextView) toastLayout.findViewById(R.id.tv_Toast);

        tvToast.setText(Toast_Msg);

        // Built with the application context so the toast doesn't hold a reference to this
        // activity.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }
    //endregion

    //region Update Button Bars Based On Screen Orientation
    private void setBtnBarsOrientations() {
        LinearLayout btn_BarPortrait = (LinearLayout) findViewById(R.id.ButtonsBar_Portrait);

        // Only the portrait bar is ever made visible, whatever the screen orientation.
        btn_BarPortrait.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Manage Fonts
    public void ManageFonts() {
        //region Find Buttons In Layout
        // Portrait
        Button btn_OurMenu_Portrait = (Button) findViewById(R.id.btn_OurMenu_Portrait);
        Button btn_Pralines_Portrait = (Button) findViewById(R.id.btn_Pralines_Portrait);
        Button btn_Promotions_Portrait = (Button) findViewById(R.id.btn_Promotions_Portrait);
        Button btn_MoreAboutUs_Portrait = (Button) findViewById(R.id.btn_MoreAboutUs_Portrait);
        Button btn_Location_Portrait = (Button) findViewById(R.id.btn_Location_Portrait);
        Button btn_Rewards_Portrait = (Button) findViewById(R.id.btn_Rewards_Portrait);
        Button btn_Refresh_Portrait = (Button) findViewById(R.id.btn_Refresh_Portrait);
        Button btn_RateUs_Portrait = (Button) findViewById(R.id.btn_RateUs_Portrait);
        //endregion

        //region Apply Fonts To Buttons
        Typeface typeface_NormalText = generateTypeFace.NormalText(this, Current_Language);

        // Portrait
        btn_OurMenu_Portrait.setTypeface(typeface_NormalText);
        btn_Pralines_Portrait.setTypeface(typeface_NormalText);
        btn_Promotions_Portrait.setTypeface(typeface_NormalText);
        btn_MoreAboutUs_Portrait.setTypeface(typeface_NormalText);
        btn_Location_Portrait.setTypeface(typeface_NormalText);
        btn_Rewards_Portrait.setTypeface(typeface_NormalText);
        btn_Refresh_Portrait.setTypeface(typeface_NormalText);
        btn_RateUs_Portrait.setTypeface(typeface_NormalText);
        //endregion
    }
    //endregion

    //region Unregister Customer
    private void UnRegisterCustomer() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Customer_ID "0" and the other reset values put the stored customer back to a
        // not-registered, not-verified state.
        editor.putString("Customer_ID", "0");
        editor.putString("Customer_Nick_Name", getResources().getString(R.string.Customer_Nick_Name_Default_Value));
        editor.putString("Customer_Mobile_No", getResources().getString(R.string.Customer_Mobile_No_Default_Value));
        editor.putString("Customer_Mobile_No_Verified", "False");
        // apply() writes in the background, unlike the commit() calls elsewhere; the in-memory
        // preferences change at once, so later reads in this process see the reset.
        editor.apply();
    }
    //endregion

    //region Determine Current Language On Initialization:
    public void ChooseDefaultAppLanguage() {
        chooseLanguageDialog = new Dialog(this);
        chooseLanguageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseLanguageDialog.setContentView(R.layout.language_dialog);
        // The dialog can't be closed by Back or an outside tap, so the user has to choose a
        // language to go on.
        chooseLanguageDialog.setCancelable(false); //Disable Back Button
        chooseLanguageDialog.setCanceledOnTouchOutside(false); //Disable Touch
        chooseLanguageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Find Buttons
        Button btn_Choose_English = (Button) chooseLanguageDialog.findViewById(R.id.btn_Choose_English);
        Button btn_Choose_Arabic = (Button) chooseLanguageDialog.findViewById(R.id.btn_Choose_Arabic);

        // Click Listener:
        btn_Choose_English.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguageDialog.dismiss();
                // The field is cleared so the dismissed dialog is not kept alive by this activity.
                chooseLanguageDialog = null;

                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = SP.edit();

                // Language Is English
                editor.putString("App_Language", "en");

                // Is Not First Run Anymore
                editor.putBoolean("isFirstRun", false);

                // commit() is synchronous, so the new language and isFirstRun false are on disk
                // before recreate() runs and the new instance's LoadSettings reads them.
                editor.commit();

                // recreate() destroys this instance and runs onCreate again, where
                // Current_Language picks up the saved choice; the destroyed instance's social
                // runnable stops at its isDestroyed check.
                recreate();
            }
        });

        btn_Choose_Arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguageDialog.dismiss();
                chooseLanguageDialog = null;

                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = SP.edit();

                // Language Is Arabic
                editor.putString("App_Language", "ar");

                // Is Not First Run Anymore
                editor.putBoolean("isFirstRun", false);

                // Same sequence as the English button, storing "ar" instead.
                editor.commit();

                recreate();
            }
        });

        chooseLanguageDialog.show();
    }
    //endregion

    //region Update RTL Layout
    private void ChangeDirection() {
        // Locale.setDefault and updateConfiguration change the resources of the base context, so
        // the setContentView below inflates strings and layout direction for that language.
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);
        // Called after setContentView because it has to find the bar in the newly inflated layout.
        setBtnBarsOrientations();
    }
    //endregion

    //region Check Internet Function
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; a network that is still connecting counts as
        // available, so the sync may begin before the connection is ready.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    //endregion

    //region Time Converter
    private static String getUTCDate() {
        // Formats the current moment in UTC with a 24-hour clock; a moment at 2:05:09 pm UTC gives
        // a time part of "14:05:09".
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sd.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sd.format(new Date());
    }
    //endregion
}
