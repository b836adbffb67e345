/*
 * Shows the customer profile screen and drives registration, mobile verification and language
 * switching, using values kept in the default shared preferences. onCreate and Go_Language_Flipper
 * run the same refresh sequence: LoadSettings reads preferences and local settings into fields,
 * the text views are filled from those fields, and the two check methods show or hide the register
 * and verify panels. Dialogs collect input into the Temp_ fields, then an AsyncTask posts it on a
 * worker thread and leaves a ContentValues in postingResult, whose "Code" entry picks the outcome
 * back on the UI thread. A successful verification chains three tasks in turn: verifyCustomer,
 * getAddressAndRewardAfterVerification, then addVerificationReward.
 */
package com.mivizo.drchef;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

/**
 * Throughout the class, a customer ID of "0" marks an unregistered customer and a verified flag of
 * "False" marks an unverified mobile; every gated button and panel compares against these exact
 * strings.
 */
public class CustomerInfoActivity extends Activity {
    /**
     * Replaced in onCreate by the "Current_Language" intent extra; only "en" and "ar" are matched,
     * and flipping from any other value yields "en".
     */
    private String Current_Language = "en";

    //App Data
    private String APP_ID = "NA";

    //Customer Data
    private String Customer_ID = "0";
    /**
     * Display values filled by LoadSettings, falling back to string resource defaults when the
     * preferences hold nothing.
     */
    private String Customer_Nick_Name = "";
    private String Customer_Mobile_No = "";
    /**
     * Temp_ values hold dialog input until a task posts it; the nick name and mobile reach the
     * preferences only through CreateCustomerProfile, after the server answers OK.
     */
    private String Temp_Customer_Nick_Name = "";
    private String Temp_Customer_Mobile_No = "";
    /**
     * Code typed into the verify dialog, sent by verifyCustomer together with Customer_ID.
     */
    private String Temp_Customer_Secret = "";
    /**
     * Holds "True" or "False" as written by CreateCustomerProfile and ConfirmVerification;
     * LoadSettings defaults it to "False" when nothing is stored.
     */
    private String Customer_Mobile_No_Verified = "";
    /**
     * Re-read from FirebaseInstanceId on every LoadSettings call and sent with the register,
     * move-account and reward requests.
     */
    private String Customer_Token = "";

    //General Variables
    private GenerateTypeFace generateTypeFace = new GenerateTypeFace();
    /**
     * Dialogs are kept in fields so their own button listeners can dismiss them; each is set back
     * to null once dismissed.
     */
    private Dialog registerNewCustomerDialog;
    private Dialog verifyCustomerMobileDialog;
    private Dialog chooseLanguageDialog;
    private TextView tv_Customer_Nick_Name;
    private TextView tv_Customer_Mobile_No;
    private TextView tv_Customer_Mobile_Verified_No;
    /**
     * One progress dialog shared by every task: each onPreExecute replaces it and each
     * onPostExecute dismisses it, which works because the chained tasks start only after the
     * previous one has dismissed it.
     */
    private ProgressDialog pd;
    /**
     * Reset to an empty ContentValues before each task starts, overwritten on the worker thread,
     * then read in onPostExecute on the UI thread.
     */
    private ContentValues postingResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fetching Intent Extras
        Current_Language = getIntent().getStringExtra("Current_Language");

        // Setting Language button icon
        ImageButton Button_Language_Flipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        // The flipper icon shows the language the user would switch to: the Arabic icon while in
        // English and the English icon while in Arabic.
        if (Current_Language.equals("en")) {
            Button_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(CustomerInfoActivity.this, R.drawable.ic_arabic_full));
        }
        if (Current_Language.equals("ar")) {
            Button_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(CustomerInfoActivity.this, R.drawable.ic_english_full));
        }

        //Loading Settings and Configurations
        LoadSettings();

        //Preventing Unset App ID variable
        if (APP_ID.equals("NA")) {APP_ID = "4";}

        //Loading Customer Data
        tv_Customer_Nick_Name = (TextView) findViewById(R.id.tv_Customer_Nick_Name);
        // Looked up after LoadSettings, so the views show either the stored profile or the
        // resource defaults.
        tv_Customer_Mobile_No = (TextView) findViewById(R.id.tv_Customer_Mobile_No);
        tv_Customer_Mobile_Verified_No = (TextView) findViewById(R.id.tv_Customer_Mobile_Verified_No);
        tv_Customer_Nick_Name.setText(Customer_Nick_Name);
        tv_Customer_Mobile_No.setText(Customer_Mobile_No);

        //Setting Background
        LoadImages();

        //Checking if customer is not registered yet after refresh
        checkRegistrationStatus();

        //Checking if customer is not verified yet after refresh
        checkVerificationStatus();

        //Checking Geo-Location Permissions
        int RESULT;
        // Coarse location is requested only when not yet granted; request code 0 is passed and
        // RESULT exists just for the log line, since this class does not handle the permission
        // answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},0);
            RESULT = 0;
            Log.d("Request Status", String.valueOf(RESULT));
        }

    }

//Go Home
    public void Go_Home(View view) {
        // Closes this screen and returns to whatever activity started it.
        finish();
    }

//Go Language Flipper
    public void Go_Language_Flipper(View view) {

        //Alternating Language
        if (Current_Language.equals("en")){Current_Language = "ar";} else {Current_Language = "en";}
        // Must run before the lookups below: ChangeDirection calls setContentView, which replaces
        // the whole view hierarchy, so the icon, text views and panels must all be found and
        // filled again. The switch only reconfigures resources and does not persist the language
        // to preferences.
        ChangeDirection();

        //Resetting Language button icon
        ImageButton Button_Language_Flipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        // Same icon rule as in onCreate, applied to the freshly inflated button.
        if (Current_Language.equals("en")) {Button_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(CustomerInfoActivity.this, R.drawable.ic_arabic_full));}
        if (Current_Language.equals("ar")) {Button_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(CustomerInfoActivity.this, R.drawable.ic_english_full));}

        //Re-Loading Settings and Configurations
        LoadSettings();

        //Re-Loading Customer Data (again)
        tv_Customer_Nick_Name = (TextView) findViewById(R.id.tv_Customer_Nick_Name);
        // References from before ChangeDirection point at discarded views, so every field view is
        // re-found here.
        tv_Customer_Mobile_No = (TextView) findViewById(R.id.tv_Customer_Mobile_No);
        tv_Customer_Mobile_Verified_No = (TextView) findViewById(R.id.tv_Customer_Mobile_Verified_No);
        tv_Customer_Nick_Name.setText(Customer_Nick_Name);
        tv_Customer_Mobile_No.setText(Customer_Mobile_No);

        //Re-Setting Background
        LoadImages();

        //Checking if customer is not registered yet after refresh
        checkRegistrationStatus();

        //Checking if customer is not verified yet after refresh
        checkVerificationStatus();

    }

//Go Language Chooser
    public void Go_LanguageChooser(View view) {
        // Unlike the flipper, this path stores the language in preferences and relaunches the app.
        ChooseDefaultAppLanguage();
    }

//Go Rewards
    public void Go_Rewards(View view) {
        // Registration is checked before verification, so an unregistered customer sees the
        // not-registered toast even though the flag is also "False"; any stored flag value other
        // than "False" lets the customer through.
        if (Customer_ID.equals("0")) {
            ShowToast(getString(R.string.toast_You_Are_Not_Registered_Yet));
        } else {
            if (Customer_Mobile_No_Verified.equals("False")) {
                ShowToast(getString(R.string.toast_Please_Verify_Your_Mobile_Number_First));
            } else {
                Intent myRewards = new Intent(CustomerInfoActivity.this, RewardsActivity.class);
                //Passing Intent Extras
                myRewards.putExtra("Current_Language", Current_Language);
                // CLEAR_TOP removes any activities above an existing RewardsActivity in the task
                // instead of stacking another copy on top of them.
                myRewards.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myRewards);
            }
        }
    }

//Go Addresses
    public void Go_Addresses(View view) {
        // Same two gates as Go_Rewards, in the same order.
        if (Customer_ID.equals("0")) {
            ShowToast(getString(R.string.toast_You_Are_Not_Registered_Yet));
        } else {
            if (Customer_Mobile_No_Verified.equals("False")) {
                ShowToast(getString(R.string.toast_Please_Verify_Your_Mobile_Number_First));
            } else {
                Intent myAddresses = new Intent(CustomerInfoActivity.this, AddressesActivity.class);
                //Passing Intent Extras
                myAddresses.putExtra("Current_Language", Current_Language);
                myAddresses.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myAddresses);
            }
        }
    }

//Go Orders
    public void Go_Orders(View view) {
        // Same two gates again, leading to the orders list.
        if (Customer_ID.equals("0")) {
            ShowToast(getString(R.string.toast_You_Are_Not_Registered_Yet));
        } else {
            if (Customer_Mobile_No_Verified.equals("False")) {
                ShowToast(getString(R.string.toast_Please_Verify_Your_Mobile_Number_First));
            } else {
                Intent myPastOrders = new Intent(CustomerInfoActivity.this, OrdersMasterActivity.class);
                //Passing Intent Extras
                myPastOrders.putExtra("Current_Language", Current_Language);
                myPastOrders.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myPastOrders);
            }
        }
    }

//Go Feedback
    public void Go_Feedback(View view) {
        // Same gates as the other navigation buttons.
        if (Customer_ID.equals("0")) {
            ShowToast(getString(R.string.toast_You_Are_Not_Registered_Yet));
        } else {
            if (Customer_Mobile_No_Verified.equals("False")) {
                ShowToast(getString(R.string.toast_Please_Verify_Your_Mobile_Number_First));
            } else {
                Intent myFeedback = new Intent(CustomerInfoActivity.this, ExpressActivity.class);
                //Passing Intent Extras
                myFeedback.putExtra("Current_Language", Current_Language);
                // Unlike the other three navigation methods, no CLEAR_TOP flag is set for this
                // intent.
                startActivity(myFeedback);
            }
        }
    }

//Go Register
    public void Go_Register(View view) {

        // Connectivity is checked before the dialog opens, so offline users never get to type
        // their details.
        if(!isNetworkAvailable()) {
            ShowToast(getResources().getString(R.string.msg_No_Internet));
        }else {

            // Typeface follows Current_Language and is applied to every text element of the
            // dialog.
            final Typeface myTypeFace = generateTypeFace.NormalText(CustomerInfoActivity.this, Current_Language);

            //Customize dialog
            registerNewCustomerDialog = new Dialog(CustomerInfoActivity.this);
            registerNewCustomerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            registerNewCustomerDialog.setContentView(R.layout.customer_register_dialog);
            // Keeps the soft keyboard hidden when the dialog window first gains focus.
            registerNewCustomerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            TextView tv_Dialog_Title = (TextView) registerNewCustomerDialog.findViewById(R.id.tv_Dialog_Title);

            final EditText edt_Customer_Phone_No = (EditText) registerNewCustomerDialog.findViewById(R.id.edt_Customer_Mobile_No);
            final EditText edt_Customer_Name = (EditText) registerNewCustomerDialog.findViewById(R.id.edt_Customer_Nick_Name);

            Button btn_ConfirmRegistration = (Button) registerNewCustomerDialog.findViewById(R.id.btn_Confirm_Registration);
            Button btn_CancelRegistration = (Button) registerNewCustomerDialog.findViewById(R.id.btn_Cancel_Registration);

            tv_Dialog_Title.setTypeface(myTypeFace);
            edt_Customer_Name.setTypeface(myTypeFace);
            edt_Customer_Phone_No.setTypeface(myTypeFace);

            btn_ConfirmRegistration.setTypeface(myTypeFace);
            btn_CancelRegistration.setTypeface(myTypeFace);

            btn_ConfirmRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mobile number is validated before the name; trim() makes whitespace-only
                    // input count as empty, and the dialog stays open after each toast.
                    if (edt_Customer_Phone_No.getText().toString().trim().equals("")) {
                        ShowToast(getString(R.string.toast_Please_Provide_Mobile_Number));
                    } else if (edt_Customer_Name.getText().toString().trim().equals("")) {
                        ShowToast(getString(R.string.toast_Please_Provide_Name));
                    } else {
                        // Stored in normalized form: for example, both "+97412345678" and
                        // "12345678" become "97412345678".
                        Temp_Customer_Mobile_No = addCountryCode(edt_Customer_Phone_No.getText().toString().trim());
                        Temp_Customer_Nick_Name = edt_Customer_Name.getText().toString().trim();
                        // The dialog is dismissed and dropped before the task starts, so its
                        // progress dialog is the only one on screen.
                        registerNewCustomerDialog.dismiss();
                        registerNewCustomerDialog = null;
                        //Starting Register Task
                        postingResult = new ContentValues();
                        // Reads Temp_Customer_Mobile_No, Temp_Customer_Nick_Name, APP_ID and
                        // Customer_Token on the worker thread.
                        new regNewCustomer().execute();
                    }
                }
            });

            btn_CancelRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling discards the typed input; the Temp_ fields keep whatever they
                    // held before.
                    registerNewCustomerDialog.dismiss();
                    registerNewCustomerDialog = null;
                }
            });

            registerNewCustomerDialog.show();

        }

    }

//Move Customer Account to the same Mobile if Duplicate is detected
    private void showDuplicateAccount() {

        // Reached only from regNewCustomer on a "Duplicate" answer; when offline at that moment,
        // the customer just sees the no-internet toast and the move is not offered.
        if(!isNetworkAvailable()) {
            ShowToast(getResources().getString(R.string.msg_No_Internet));
        }else {

            final Typeface myTypeFace = generateTypeFace.NormalText(CustomerInfoActivity.this, Current_Language);

            //Customize dialog
            final Dialog moveCustomerAccount = new Dialog(CustomerInfoActivity.this);
            moveCustomerAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
            moveCustomerAccount.setContentView(R.layout.customer_move_account_dialog);
            moveCustomerAccount.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            TextView tv_Dialog_Title = (TextView) moveCustomerAccount.findViewById(R.id.tv_Dialog_Title);
            TextView tv_Move_Account_Desc = (TextView) moveCustomerAccount.findViewById(R.id.tv_Move_Account_Question);
            Button btn_ConfirmRegistration = (Button) moveCustomerAccount.findViewById(R.id.btn_Confirm_Registration);
            Button btn_CancelRegistration = (Button) moveCustomerAccount.findViewById(R.id.btn_Cancel_Registration);

            tv_Dialog_Title.setTypeface(myTypeFace);
            tv_Move_Account_Desc.setTypeface(myTypeFace);
            btn_ConfirmRegistration.setTypeface(myTypeFace);
            btn_CancelRegistration.setTypeface(myTypeFace);

            // The button ids reuse the registration names inside the move-account layout.
            btn_ConfirmRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The move request posts the mobile number still held in
                    // Temp_Customer_Mobile_No from the register dialog.
                    moveCustomerAccount.dismiss();
                    //Starting Register Task
                    postingResult = new ContentValues();
                    new regMoveAccount().execute();
                }
            });

            btn_CancelRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveCustomerAccount.dismiss();
                }
            });
            moveCustomerAccount.show();

        }

    }

//Go Verify
    public void Go_Verify(View view) {

        // Connectivity is checked before registration, so an offline, unregistered customer sees
        // only the no-internet toast.
        if(!isNetworkAvailable()) {
            ShowToast(getResources().getString(R.string.msg_No_Internet));
        }else {

            if (Customer_ID.equals("0")) {
                ShowToast(getString(R.string.toast_You_Are_Not_Registered_Yet));
            } else {

                final Typeface myTypeFace = generateTypeFace.NormalText(CustomerInfoActivity.this, Current_Language);

                //Customize dialog
                verifyCustomerMobileDialog = new Dialog(CustomerInfoActivity.this);
                verifyCustomerMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                verifyCustomerMobileDialog.setContentView(R.layout.customer_verify_dialog);
                verifyCustomerMobileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                TextView tv_Dialog_Title = (TextView) verifyCustomerMobileDialog.findViewById(R.id.tv_Dialog_Title);
                final EditText edt_Customer_Secret = (EditText) verifyCustomerMobileDialog.findViewById(R.id.edt_Customer_Secret);
                Button btn_ConfirmVerification = (Button) verifyCustomerMobileDialog.findViewById(R.id.btn_Confirm_Verification);
                Button btn_CancelVerification = (Button) verifyCustomerMobileDialog.findViewById(R.id.btn_Cancel_Verification);

                tv_Dialog_Title.setTypeface(myTypeFace);
                edt_Customer_Secret.setTypeface(myTypeFace);
                btn_ConfirmVerification.setTypeface(myTypeFace);
                btn_CancelVerification.setTypeface(myTypeFace);

                btn_ConfirmVerification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty or whitespace-only code shows a toast and leaves the dialog
                        // open for another try.
                        if (edt_Customer_Secret.getText().toString().trim().equals("")) {
                            ShowToast(getString(R.string.toast_Verification_Code_Is_Empty));
                        } else {
                            Temp_Customer_Secret = edt_Customer_Secret.getText().toString().trim();
                            verifyCustomerMobileDialog.dismiss();
                            verifyCustomerMobileDialog = null;
                            //Starting Verify a customer Task
                            postingResult = new ContentValues();
                            // Sends APP_ID, Customer_ID and Temp_Customer_Secret; on OK the chain
                            // continues to the address, reward and bonus tasks.
                            new verifyCustomer().execute();
                        }
                    }
                });

                btn_CancelVerification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyCustomerMobileDialog.dismiss();
                        verifyCustomerMobileDialog = null;
                    }
                });

                verifyCustomerMobileDialog.show();

            }

        }

    }

//Choose between English or Arabic as default App language
    public void ChooseDefaultAppLanguage() {

        //Customize dialog
        chooseLanguageDialog = new Dialog(CustomerInfoActivity.this);
        // Must be requested before setContentView, as in onCreate.
        chooseLanguageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseLanguageDialog.setContentView(R.layout.language_dialog);
        // Neither back nor an outside touch closes this dialog, so the customer must choose one of
        // the two languages.
        chooseLanguageDialog.setCancelable(false);
        chooseLanguageDialog.setCanceledOnTouchOutside(false);
        chooseLanguageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button btn_Choose_English = (Button) chooseLanguageDialog.findViewById(R.id.btn_Choose_English);
        btn_Choose_English.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Restart App with English as main Language
                chooseLanguageDialog.dismiss();
                chooseLanguageDialog = null;
                // commit() writes synchronously, so "App_Language" is on disk before the relaunch
                // starts.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("App_Language", "en");
                editor.commit();
                // Relaunches this package's launcher activity; CLEAR_TOP removes any activities
                // above it if it is already in the task.
                Intent restartApp = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                restartApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(restartApp);
            }
        });

        Button btn_Choose_Arabic = (Button) chooseLanguageDialog.findViewById(R.id.btn_Choose_Arabic);
        btn_Choose_Arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Restart App with Arabic as main Language
                chooseLanguageDialog.dismiss();
                chooseLanguageDialog = null;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // Same sequence as the English button, storing "ar" instead.
                editor.putString("App_Language", "ar");
                editor.commit();
                Intent restartApp = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                restartApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(restartApp);
            }
        });

        chooseLanguageDialog.show();

    }

//Load Settings
    @SuppressWarnings("deprecation")
    protected void LoadSettings(){
        // Called from onCreate, from the flipper and after every successful task, so it always
        // reflects the latest saved profile; it also toggles two panels that must exist in the
        // current layout.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Loading App ID
        APP_ID = getString(R.string.APP_ID);

        //Loading Customer Details
        Customer_ID = sharedPref.getString("Customer_ID", "0");
        // Falls back to string resources when the customer has not registered yet.
        Customer_Nick_Name = sharedPref.getString("Customer_Nick_Name", getResources().getString(R.string.Customer_Nick_Name_Default_Value));
        Customer_Mobile_No = sharedPref.getString("Customer_Mobile_No", getResources().getString(R.string.Customer_Mobile_No_Default_Value));
        // A missing flag reads as "False", so fresh installs count as unverified.
        Customer_Mobile_No_Verified = sharedPref.getString("Customer_Mobile_No_Verified", "False");
        Customer_Token = FirebaseInstanceId.getInstance().getToken();

        //Hiding Addresses and Rewards when needed
        DatabaseAdapter dbHelper = new DatabaseAdapter(this);
        dbHelper.openForRead();
        RelativeLayout ly_Addresses = (RelativeLayout) findViewById(R.id.ly_My_Addresses);
        // The panel shows only when the setting reads exactly "True"; any other returned value
        // hides it.
        if (dbHelper.GetSettingValue("withDelivery_Service").equals("True")) {ly_Addresses.setVisibility(View.VISIBLE);} else {ly_Addresses.setVisibility(View.GONE);}
        RelativeLayout ly_Rewards = (RelativeLayout) findViewById(R.id.ly_My_Rewards);
        // Same rule for the rewards panel.
        if (dbHelper.GetSettingValue("withRewards").equals("True")) {ly_Rewards.setVisibility(View.VISIBLE);} else {ly_Rewards.setVisibility(View.GONE);}
        dbHelper.close();

    }

//Create App ID
    private void CreateApp_ID() {
        // Stores APP_ID under "APP_ID"; apply() updates the in-memory preferences at once and
        // writes to disk in the background.
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferencesEditor.putString("APP_ID", APP_ID);
        preferencesEditor.apply();
    }

//Create Customer Profile
    private void CreateCustomerProfile() {
        // Expects Customer_ID to have been set from the server response first; the verified flag
        // is always reset to "False", so a newly registered or moved account must verify again.
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferencesEditor.putString("Customer_ID", Customer_ID);
        preferencesEditor.putString("Customer_Nick_Name", Temp_Customer_Nick_Name);
        preferencesEditor.putString("Customer_Mobile_No", Temp_Customer_Mobile_No);
        preferencesEditor.putString("Customer_Mobile_No_Verified", "False");
        // apply() updates the in-memory preferences immediately, so the LoadSettings call that
        // follows in every caller already reads the new values.
        preferencesEditor.apply();
    }

//Confirm Verification
    private void ConfirmVerification() {
        // Only the flag changes; the ID, name and mobile stay as stored.
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferencesEditor.putString("Customer_Mobile_No_Verified", "True");
        preferencesEditor.apply();
    }

//Checking if customer is not registered yet after refresh
    private void checkRegistrationStatus() {
        // The register panel shows only while Customer_ID is "0".
        RelativeLayout ly_Register = (RelativeLayout) findViewById(R.id.ly_Register_Now);
        if (Customer_ID.equals("0")) {ly_Register.setVisibility(View.VISIBLE);} else {ly_Register.setVisibility(View.GONE);}
    }

//Checking if customer is not verified yet after refresh
    private void checkVerificationStatus() {
        RelativeLayout ly_Verify = (RelativeLayout) findViewById(R.id.ly_Verify_Mobile);
        // Besides toggling the verify panel, this sets the verified-status text, which is filled
        // nowhere else.
        if (Customer_Mobile_No_Verified.equals("False")) {
            ly_Verify.setVisibility(View.VISIBLE);
            tv_Customer_Mobile_Verified_No.setText(getResources().getString(R.string.Customer_Mobile_No_Verified_False));
        } else {
            ly_Verify.setVisibility(View.GONE);
            tv_Customer_Mobile_Verified_No.setText(getResources().getString(R.string.Customer_Mobile_No_Verified_True));
        }
    }

//Add Country Code
    private String addCountryCode(String Mobile_No) {
        // Prefixes are stripped in a fixed order, each at most once, and the code is then
        // re-added. Example: "+0097412345678" loses "+", then "00", then "974", leaving
        // "12345678", which becomes "97412345678".
        if (Mobile_No.startsWith("+")) {Mobile_No = Mobile_No.substring(1);}
        if (Mobile_No.startsWith("00")) {Mobile_No = Mobile_No.substring(2);}
        if (Mobile_No.startsWith("974")) {Mobile_No = Mobile_No.substring(3);}
        Log.d("Mobile_No:", Mobile_No);
        Mobile_No = "974" + Mobile_No;
        return Mobile_No;
    }

//Load Images
    protected void LoadImages(){
        // Background drawable comes from GenerateBackGroundImage and is applied to the main layout
        // of the current view hierarchy.
        RelativeLayout myView = (RelativeLayout) findViewById(R.id.Main_Layout);
        GenerateBackGroundImage generateBackGroundImage = new GenerateBackGroundImage();
        myView.setBackground(generateBackGroundImage.AboutUs_BG_Tiled(this));
    }

//Change Direction
    protected void ChangeDirection(){
        // Sets the default locale and pushes it into the base context's resources, then
        // re-inflates the layout so its strings follow the new locale.
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        // Everything previously found by findViewById becomes stale after this call, which is why
        // callers look views up again.
        setContentView(R.layout.customer_info);
    }

//Show Custom Toast
    void ShowToast(String MessageText) {
        // Inflates the custom toast layout, places the message in tv_Toast and shows it centered
        // for the long duration.
        TextView tv_Toast;
        LayoutInflater inflater = getLayoutInflater();
        View customToastroot = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));
        tv_Toast = (TextView) customToastroot.findViewById(R.id.tv_Toast);
        tv_Toast.setText(MessageText);
        Toast customtoast = new Toast(getApplicationContext());
        customtoast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.setView(customToastroot);
        customtoast.show();
    }

//Checking if Network is Available
    private boolean isNetworkAvailable() {
        // No active network gives null and counts as unavailable; a network that is still
        // connecting counts as available.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

//New Customer Registration App to the Server
    private class regNewCustomer extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pd = new ProgressDialog(CustomerInfoActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage(getString(R.string.Customer_Register_Progress_Message));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            RegNewCustomer regNewCustomer = new RegNewCustomer();
            // Runs on the worker thread; the outcome is handed to onPostExecute through the shared
            // postingResult field.
            postingResult = regNewCustomer.RegNewCustomerValues(APP_ID, Temp_Customer_Mobile_No, Temp_Customer_Nick_Name, Customer_Token);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pd.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // The duplicate check is nested in the else branch, so the three outcomes are
            // exclusive.
            if (postingResult.get("Code").equals("OK")) {
                // Customer_ID must be set before CreateCustomerProfile, which stores that field;
                // LoadSettings then reloads every field from preferences before the views are
                // refreshed.
                Customer_ID = postingResult.getAsString("Customer_ID");
                CreateCustomerProfile();
                LoadSettings();
                tv_Customer_Nick_Name.setText(Customer_Nick_Name);
                tv_Customer_Mobile_No.setText(Customer_Mobile_No);
                checkRegistrationStatus();
                checkVerificationStatus();
            } else {
                if (postingResult.get("Code").equals("Duplicate")) {
                    showDuplicateAccount();
                } else {
                    ShowToast(postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
                }
            }
        }

    }

//Move Customer Account to the same phone number if Duplicate detected
    private class regMoveAccount extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CustomerInfoActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage(getString(R.string.Customer_Register_Progress_Message));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            RegMoveAccount regMoveAccount = new RegMoveAccount();
            postingResult = regMoveAccount.RegMoveAccountValues(APP_ID, Temp_Customer_Mobile_No, Customer_Token);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pd.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // On OK, the same save-and-refresh order as a new registration is used, including
            // resetting the verified flag to "False"; there is no duplicate branch here.
            if (postingResult.get("Code").equals("OK")) {
                Customer_ID = postingResult.getAsString("Customer_ID");
                CreateCustomerProfile();
                LoadSettings();
                tv_Customer_Nick_Name.setText(Customer_Nick_Name);
                tv_Customer_Mobile_No.setText(Customer_Mobile_No);
                checkRegistrationStatus();
                checkVerificationStatus();
            } else {
                ShowToast(postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }

    }

//Verify a New Customer to the Server
    private class verifyCustomer extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CustomerInfoActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage(getString(R.string.Customer_Verify_Progress_Message));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            VerCustomer verCustomer = new VerCustomer();
            // Unlike registration, verification sends no Firebase token, only the app ID, customer
            // ID and code.
            postingResult = verCustomer.VerCustomerMobile(APP_ID, Customer_ID, Temp_Customer_Secret);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pd.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // The next task is started only after this dialog has been dismissed, so the shared pd
            // field is free for its progress dialog.
            if (postingResult.get("Code").equals("OK")) {
                ConfirmVerification();
                LoadSettings();
                tv_Customer_Nick_Name.setText(Customer_Nick_Name);
                tv_Customer_Mobile_No.setText(Customer_Mobile_No);
                checkRegistrationStatus();
                checkVerificationStatus();
                //Start AsyncTask to receive addresses and rewards
                new getAddressAndRewardAfterVerification().execute();
            } else {
                ShowToast(postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }

    }

//Getting Address and Reward after Verification
    private class getAddressAndRewardAfterVerification extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CustomerInfoActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage(getString(R.string.Customer_Verify_Progress_Message));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The two downloads run one after the other on the same worker thread, addresses
            // first.
            GetAddresses getAddresses = new GetAddresses();
            getAddresses.GetAddressValues(CustomerInfoActivity.this);
            GetRewards getRewards = new GetRewards();
            getRewards.GetRewardsValues(CustomerInfoActivity.this);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pd.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // This task never assigns postingResult, so this check reads the result left by
            // verifyCustomer, which was already OK to get here. The branch therefore runs
            // ConfirmVerification again and refreshes the screen after the downloads, then adds
            // the verification reward.
            if (postingResult.get("Code").equals("OK")) {
                ConfirmVerification();
                LoadSettings();
                tv_Customer_Nick_Name.setText(Customer_Nick_Name);
                tv_Customer_Mobile_No.setText(Customer_Mobile_No);
                checkRegistrationStatus();
                checkVerificationStatus();
                new addVerificationReward().execute();
            } else {
                ShowToast(postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }

    }

//addVerificationReward
    private class addVerificationReward extends AsyncTask<Void, String, Void> {

        /**
         * Posts the verification bonus for the current customer and toasts the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CustomerInfoActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage(getString(R.string.Adding_Reward_Progress_Message));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            RegNewReward regNewReward = new RegNewReward();
            // Sends a fixed amount of "50" with the reason key "Reward_Reason_0001", together with
            // the customer ID and token.
            postingResult = regNewReward.RegNewRewardValues(APP_ID, Customer_ID, Customer_Token,"50","Reward_Reason_0001");
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pd.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // The success message is a hard-coded English string, shown whatever Current_Language
            // is; failures show the server's "Code, Desc" as in the other tasks.
            if (postingResult.get("Code").equals("OK")) {
                //Show Thank You Note
                ShowToast("You've Got 50 TFO Rewards");
            } else {
                ShowToast(postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }

    }

}
