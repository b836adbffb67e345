/*
 * Fetches order headers on a background task, lists them from the local tbl_OrdersMaster table,
 * switches the UI between English and Arabic, and opens a map at a delivery driver's last
 * position. onCreate and Go_Refresh check connectivity and start getUpdatedOrdersMaster; when its
 * result code is "OK", FillListsWithMasters reads the table into OrdersMasterSearch objects for
 * OrdersMasterAdapter. Go_Language_Flipper changes the locale, reloads the layout and refills the
 * list. GetDriverDetails stores Driver_ID and starts getTheDriverInfo, whose result opens a map
 * view or a toast. The tasks share pd, postingResult, driverInfo and Driver_ID with the activity
 * through weak references.
 */
package com.mivizo.drchef;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrdersMasterActivity extends Activity {

    private ProgressDialog pd;

    /**
     * postingResult holds the order fetch result and driverInfo the driver lookup result; each is
     * written on a worker thread and read in its task's onPostExecute.
     */
    private ContentValues postingResult, driverInfo;

    /**
     * Only "en" and "ar" choose a flag icon; the flipper turns any other value into "en".
     */
    private String Current_Language = "en";
    /**
     * Set by GetDriverDetails just before getTheDriverInfo starts, and read by that task on its
     * worker thread.
     */
    private String Driver_ID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.orders_master);
        // Fullscreen to the activity
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent myIntent = getIntent();
        // The extra must be present, since a null value makes the equals calls below throw.
        Current_Language = myIntent.getStringExtra("Current_Language");

        ImageButton btn_Language_Flipper = findViewById(R.id.btn_Language_Flipper);
        // The button shows the other language: the Arabic icon while in English, the English icon
        // while in Arabic.
        if (Current_Language.equals("en"))
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        if (Current_Language.equals("ar"))
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));

        if (isNetworkAvailable()) {

            postingResult = new ContentValues();

            new getUpdatedOrdersMaster(this).execute();

        } else {

            // ShowToast the reason of failure using special toast image
            ShowToast(getString(R.string.msg_No_Internet));

        }
    }

    public void Go_Home(View view) {

        // finish the activity and return to the main activity
        finish();
    }

    /**
     * Re-runs the full fetch; each tap starts a new task with its own progress dialog.
     */
    public void Go_Refresh(View view) {

        if (isNetworkAvailable()) {

            postingResult = new ContentValues();

            new getUpdatedOrdersMaster(this).execute();

        } else {

            // ShowToast the reason of failure using special toast image
            ShowToast(getString(R.string.msg_No_Internet));

        }

    }

    public void Go_Language_Flipper(View view) {

        // "en" becomes "ar"; any other value, including "ar", becomes "en".
        if (Current_Language.equals("en")) {
            Current_Language = "ar";
        } else {
            Current_Language = "en";
        }
        // ChangeDirection replaces the content view, so the button is looked up again and the list
        // refilled, because the new ListView starts without an adapter.
        ChangeDirection();
        ImageButton btn_Language_Flipper = findViewById(R.id.btn_Language_Flipper);
        if (Current_Language.equals("en"))
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        if (Current_Language.equals("ar"))
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
        // Refills from the local table without a network call; status and branch names follow the
        // new language.
        FillListsWithMasters();

    }


    @SuppressLint("DefaultLocale")
    public void FillListsWithMasters() {

        // Locale.US keeps "," grouping and "." decimals even after ChangeDirection sets an Arabic
        // default. The pattern keeps one or two decimals: 1500 becomes "1,500.0" and 99.456
        // becomes "99.46".
        DecimalFormat Amount_Format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        Amount_Format.applyPattern("#,###.0#");

        TextView tv_TotalOrders = findViewById(R.id.tv_TotalOrders);

        ListView lv_Masters = findViewById(R.id.lv_Masters);

        ArrayList<OrdersMasterSearch> search_results = new ArrayList<>();
        DatabaseAdapter DbA = new DatabaseAdapter(getApplicationContext());
        DbA.openForRead();

        // Passed to the adapter; true only when the stored setting is exactly "True".
        boolean canTrack_Driver = (DbA.GetSettingValue("canTrack_Driver").equals("True"));

        Cursor c = DbA.GetTableData("tbl_OrdersMaster");

        if (c.moveToFirst()) {
            do {

                OrdersMasterSearch orMaster_search = new OrdersMasterSearch();
                orMaster_search.setRec_ID(c.getInt(c.getColumnIndex("_id")));
                orMaster_search.setMaster_ID(c.getInt(c.getColumnIndex("Master_ID")));
                orMaster_search.setOrder_Items(c.getString(c.getColumnIndex("Order_Items")));
                orMaster_search.setRewarded_Points(c.getString(c.getColumnIndex("Rewarded_Points")));
                // Amount columns are stored as text; a null or non-numeric value throws and stops
                // the whole fill.
                orMaster_search.setOrder_Value(Amount_Format.format (Double.parseDouble(c.getString(c.getColumnIndex("Order_Value")))));
                orMaster_search.setDiscount_Equivalent(Amount_Format.format (Double.parseDouble(c.getString(c.getColumnIndex("Discount_Equivalent")))));
                orMaster_search.setOrder_Total(Amount_Format.format (Double.parseDouble(c.getString(c.getColumnIndex("Order_Total")))));
                orMaster_search.setDelivery_Address(c.getString(c.getColumnIndex("Delivery_Address")));
                orMaster_search.setMaster_Remarks(c.getString(c.getColumnIndex("Master_Remarks")));
                orMaster_search.setOrder_DateTime(c.getString(c.getColumnIndex("Order_DateTime")));
                orMaster_search.setPlanned_Delivery_DateTime(c.getString(c.getColumnIndex("Planned_Delivery_DateTime")));
                orMaster_search.setActual_Delivery_DateTime(c.getString(c.getColumnIndex("Actual_Delivery_DateTime")));
                String workingStr = c.getString(c.getColumnIndex("Order_Kind"));
                // The column holds a string resource name that is looked up to get text in the
                // current language; an unknown name makes getIdentifier return 0, and getString
                // then throws Resources.NotFoundException.
                orMaster_search.setOrder_Kind(getString(getResources().getIdentifier(workingStr,"string",getPackageName())));
                // Only the exact text "True" marks the payment as received.
                if (c.getString(c.getColumnIndex("Payment_Received")).equals("True")) {
                    orMaster_search.setPayment_Received(true);
                } else {
                    orMaster_search.setPayment_Received(false);
                }
                // Any language other than "en" takes the Arabic columns.
                if (Current_Language.equals("en")) {
                    orMaster_search.setStatus_Desc(c.getString(c.getColumnIndex("Status_Desc_en")));
                    orMaster_search.setBranch_Name((c.getString(c.getColumnIndex("Branch_Name_en"))));
                } else {
                    orMaster_search.setStatus_Desc(c.getString(c.getColumnIndex("Status_Desc_ar")));
                    orMaster_search.setBranch_Name((c.getString(c.getColumnIndex("Branch_Name_ar"))));
                }
                orMaster_search.setOrder_Status(c.getString(c.getColumnIndex("Order_Status")));
                orMaster_search.setDriver_ID(c.getString(c.getColumnIndex("Driver_ID")));
                search_results.add(orMaster_search);

            } while (c.moveToNext());
        }

        // Read from the cursor before it is closed; it equals the number of rows added to the
        // list.
        tv_TotalOrders.setText(String.valueOf(c.getCount()));

        c.close();
        DbA.close();

        if (!search_results.isEmpty()) {
            OrdersMasterAdapter orMaster_adapter = new OrdersMasterAdapter(OrdersMasterActivity.this, search_results, Current_Language,canTrack_Driver);
            lv_Masters.setAdapter(orMaster_adapter);
        } else {
            // Clears the previous rows when the table is empty.
            lv_Masters.setAdapter(null);
        }

    }


    /**
     * Starts the driver lookup only when the status equals "Order_Status_007", ignoring case; any
     * other status shows a toast instead.
     */
    protected void GetDriverDetails(String Delivery_Driver, String Order_Status) {

        if (Order_Status.equalsIgnoreCase("Order_Status_007")) {

            Log.d("Delivery_Driver", Delivery_Driver);
            // Stored on the activity because the static task reads it from there on its worker
            // thread.
            Driver_ID = Delivery_Driver;

            // call the driver's web service to get the driver's last lat. & long.
            driverInfo = new ContentValues();
            // Fresh holder; the task overwrites it with the lookup result in its background step.
            new getTheDriverInfo(this).execute();

        } else {

            // ShowToast the reason of failure using special toast image
            ShowToast(getString(R.string.msg_Order_Status_Not_With_Delivery_Driver));

        }

    }


    /**
     * Sets Current_Language as the default locale and resource configuration, then reloads
     * orders_master so the views are inflated again with the new layout direction; views found
     * before this call are replaced.
     */
    protected void ChangeDirection() {

        Locale Switch_Language = new Locale(Current_Language);

        Locale.setDefault(Switch_Language);
        Configuration Lang_Config = new Configuration();
        Lang_Config.locale = Switch_Language;

        getBaseContext().getResources().updateConfiguration(Lang_Config, getBaseContext().getResources().getDisplayMetrics());

        // Layout is reloaded to have the direction changed
        setContentView(R.layout.orders_master);

    }


    /**
     * Shows the message in the custom toast layout, centred on screen, for the long duration.
     */
    void ShowToast(String MessageBody) {

        LayoutInflater inflater = getLayoutInflater();

        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = layout.findViewById(R.id.tv_Toast);
        text.setText(MessageBody);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER , 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }


    /**
     * Order fetch task reaching the activity only through a WeakReference; it shares pd and
     * postingResult with the activity.
     */
    private static class getUpdatedOrdersMaster extends AsyncTask<Void, String, Void> {


        private WeakReference<OrdersMasterActivity> activityReference;

        // only retain a weak reference to the activity
        getUpdatedOrdersMaster(OrdersMasterActivity context) {
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // get a reference to the activity if it is still there
            OrdersMasterActivity activity = activityReference.get();

            // Non-cancelable and ignores outside touches, so the user waits until the fetch ends.
            activity.pd = new ProgressDialog(activity);
            activity.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.pd.setMessage(activity.getString(R.string.pd_Getting_Masters));
            activity.pd.setCancelable(false);
            activity.pd.setCanceledOnTouchOutside(false);
            activity.pd.show();

        }


        @Override
        protected Void doInBackground(Void... arg0) {

            // get a reference to the activity if it is still there
            OrdersMasterActivity activity = activityReference.get();
            if (activity == null)
                return null;
            // The blocking fetch runs here, off the UI thread; onPostExecute reads the stored
            // result.
            activity.postingResult = new GetOrdersMasters().GetMastersValues(activity);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            activityReference.get().pd.setMessage(values[0]);

        }


        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Void result) {

            // get a reference to the activity if it is still there
            OrdersMasterActivity activity = activityReference.get();

            // check if the activity is still available; a destroyed one (rotated) has lost the
            // dialog's window, and a finishing one still closes its dialog
            if (activity == null || activity.isDestroyed())
                return;

            // Dismissed before the finishing check so a closing activity does not leave the dialog
            // behind.
            activity.pd.dismiss();

            if (activity.isFinishing())
                return;

            // "OK" refills the list from the local table; any other code shows "Code, Desc" in a
            // toast.
            if (activity.postingResult.get("Code").equals("OK")) {
                activity.FillListsWithMasters();
            } else {
                activity.ShowToast(activity.postingResult.getAsString("Code") + ", " + activity.postingResult.getAsString("Desc"));
            }

        }
    }



    /**
     * Looks up the driver named by Driver_ID and, when the lookup succeeds, hands the driver's
     * last coordinates to the maps app.
     */
    private static class getTheDriverInfo extends AsyncTask<Void, String, Void> {


        private WeakReference<OrdersMasterActivity> activityReference;

        // only retain a weak reference to the activity
        getTheDriverInfo(OrdersMasterActivity context) {
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // get a reference to the activity if it is still there
            OrdersMasterActivity activity = activityReference.get();

            // Reuses the order fetch's progress text.
            activity.pd = new ProgressDialog(activity);
            activity.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.pd.setMessage(activity.getString(R.string.pd_Getting_Masters));
            activity.pd.setCancelable(false);
            activity.pd.setCanceledOnTouchOutside(false);
            activity.pd.show();

        }


        @Override
        protected Void doInBackground(Void... arg0) {

            // get a reference to the activity if it is still there
            OrdersMasterActivity activity = activityReference.get();
            if (activity == null)
                return null;
            // The result is read by key: Code, Desc, Last_Lat, Last_Long and Driver_Name.
            activity.driverInfo = new GetDriverInfo().GetDriversValues(activity.Driver_ID);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            activityReference.get().pd.setMessage(values[0]);

        }


        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Void result) {

            // get a reference to the activity if it is still there
            OrdersMasterActivity activity = activityReference.get();

            // check if the activity is still available; a destroyed one (rotated) has lost the
            // dialog's window, and a finishing one still closes its dialog
            if (activity == null || activity.isDestroyed())
                return;

            activity.pd.dismiss();

            if (activity.isFinishing())
                return;

            if (activity.driverInfo.getAsString("Code").equals("OK")) {

                // The map query is built from latitude and longitude, with the driver name in
                // parentheses as the label. Ampersands are removed because "&" would start a new
                // query parameter and cut the label short: lat 24.7, long 46.6 and name "A & B"
                // give "loc:24.7,46.6 (A  B)".
                String uri = "http://maps.google.com/maps?q=loc:" + activity.driverInfo.getAsString("Last_Lat") + "," + activity.driverInfo.getAsString("Last_Long") + " (" + activity.driverInfo.getAsString("Driver_Name").replace("&","") + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Targets the Google Maps activity directly; startActivity throws
                // ActivityNotFoundException when that app is not installed.
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                activity.startActivity(intent);

            } else {
                // Failure codes are shown as "Code, Desc" and no map is opened.
                activity.ShowToast(activity.driverInfo.getAsString("Code") + ", " + activity.driverInfo.getAsString("Desc"));
            }

        }
    }

    /**
     * True only for an active network that is connected or connecting; no active network returns
     * null, giving false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
