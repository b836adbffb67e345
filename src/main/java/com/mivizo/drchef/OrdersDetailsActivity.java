/*
 * Shows one order's header fields taken from the launching Intent, then fetches the order's line
 * items in the background and lists them. onCreate fills the header, checks connectivity and
 * starts getUpdatedOrdersDetails. That task shows a blocking progress dialog, calls
 * GetOrdersDetails on a worker thread and stores the returned ContentValues in postingResult. Back
 * on the UI thread, a "Code" of "OK" leads to FillListsWithDetails, which reads every row of the
 * local tbl_OrdersDetails table into OrdersDetailsSearch objects for OrdersDetailsAdapter. Any
 * other code is shown with its "Desc" in a custom toast, and without a network nothing is fetched.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrdersDetailsActivity extends Activity {


    /**
     * Language code from the Intent; in this class only ChangeDirection reads it.
     */
    private String Current_Language = "en";
    /**
     * Order key shown in the caption and sent to the fetch; doInBackground reads it from the
     * worker thread.
     */
    private String Master_ID = "0";

    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute, so it exists only
     * while a fetch runs.
     */
    private ProgressDialog pd;

    /**
     * Fetch result written on the worker thread and read in onPostExecute, which looks up the keys
     * "Code" and "Desc".
     */
    private ContentValues postingResult;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.orders_details);
        // Fullscreen to the activity
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The Master ID is the caption
        Intent myIntent = getIntent();
        Current_Language = myIntent.getStringExtra("Current_Language");
        // A missing extra gives null here, and the caption then ends in "null".
        Master_ID = myIntent.getStringExtra("Master_ID");
        String msg_Order_Value = myIntent.getStringExtra("Order_Value");
        String msg_Order_DateTime = myIntent.getStringExtra("Order_DateTime");
        String msg_Order_Kind = myIntent.getStringExtra("Order_Kind");
        String msg_Order_Status = myIntent.getStringExtra("Order_Status");
        // Example: with Master_ID "125" the caption is the caption resource, a space, then "125".
        String msg_tv_Master_ID_Caption = getString(R.string.tv_Master_ID_Caption) + " " + Master_ID;

        TextView tv_Master_ID = findViewById(R.id.tv_Master_ID);
        TextView tv_Order_Value = findViewById(R.id.tv_Order_Value);
        TextView tv_Order_DateTime = findViewById(R.id.tv_Order_DateTime);
        TextView tv_Order_Kind = findViewById(R.id.tv_Order_Kind);
        TextView tv_Order_Status = findViewById(R.id.tv_Order_Status);

        tv_Master_ID.setText(msg_tv_Master_ID_Caption);
        // The order value is shown exactly as received, unlike item amounts, which
        // FillListsWithDetails reformats.
        tv_Order_Value.setText(msg_Order_Value);
        // The remaining three values are inserted into their format strings through getString's
        // format arguments.
        tv_Order_DateTime.setText(getString(R.string.tv_Order_DateTime,msg_Order_DateTime));
        tv_Order_Kind.setText(getString(R.string.tv_Order_Kind,msg_Order_Kind));
        tv_Order_Status.setText(getString(R.string.tv_Order_Status,msg_Order_Status));

        if (isNetworkAvailable()) {

            // Fresh holder for this run; the task replaces it with the fetch result in
            // doInBackground.
            postingResult = new ContentValues();

            // The task keeps only a weak reference, so a closed activity is not held in memory by
            // it.
            new getUpdatedOrdersDetails(this).execute();

        } else {

            // ShowToast the reason of failure using special toast image
            ShowToast(getString(R.string.msg_No_Internet));

        }
    }

    public void Go_Home(View view) {

        // finish the activity and return to the main activity
        finish();
    }

    @SuppressLint("DefaultLocale")
    public void FillListsWithDetails() {

        // Locale.US fixes "," grouping and "." decimals even after ChangeDirection changes the
        // default locale. The pattern keeps one to three decimals: 1234.5 becomes "1,234.5" and 12
        // becomes "12.0".
        DecimalFormat Amount_Format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        Amount_Format.applyPattern("#,###.0##");

        ListView lv_Details = findViewById(R.id.lv_Details);

        ArrayList<OrdersDetailsSearch> search_results = new ArrayList<>();
        DatabaseAdapter DbA = new DatabaseAdapter(getApplicationContext());
        DbA.openForRead();

        // The list shows whatever rows the table holds; this method applies no Master_ID filter.
        Cursor c = DbA.GetTableData("tbl_OrdersDetails");

        if (c.moveToFirst()) {
            do {

                OrdersDetailsSearch orDetails_search = new OrdersDetailsSearch();
                orDetails_search.setRec_ID(c.getInt(c.getColumnIndex("_id")));
                orDetails_search.setDetail_ID(c.getInt(c.getColumnIndex("Detail_ID")));
                orDetails_search.setMaster_ID(c.getInt(c.getColumnIndex("Master_ID")));
                orDetails_search.setItem_ID(c.getInt(c.getColumnIndex("Item_ID")));
                orDetails_search.setItem_Name_en(c.getString(c.getColumnIndex("Item_Name_en")));
                orDetails_search.setItem_Name_ar(c.getString(c.getColumnIndex("Item_Name_ar")));
                // Amounts are stored as text; parseDouble throws on a null or non-numeric value,
                // which aborts the whole fill.
                orDetails_search.setItem_Price_en(Amount_Format.format (Double.parseDouble(c.getString(c.getColumnIndex("Item_Price_en")))));
                orDetails_search.setDetail_Qty(c.getInt(c.getColumnIndex("Detail_Qty")));
                orDetails_search.setDetail_Value(Amount_Format.format (Double.parseDouble(c.getString(c.getColumnIndex("Detail_Value")))));
                search_results.add(orDetails_search);

            } while (c.moveToNext());
        }

        // Closed before the adapter is set, because the adapter only uses the OrdersDetailsSearch
        // objects built above.
        c.close();
        DbA.close();

        if (!search_results.isEmpty()) {
            OrdersDetailsAdapter orDetails_adapter = new OrdersDetailsAdapter(OrdersDetailsActivity.this, search_results);
            lv_Details.setAdapter(orDetails_adapter);
        } else {
            // A null adapter clears rows left from an earlier fill.
            lv_Details.setAdapter(null);
        }

    }


    /**
     * Sets Current_Language as the default locale and resource configuration, then reloads the
     * content view so views are inflated again with the new layout direction; any view found
     * before the reload is replaced.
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
     * Background fetch tied to the activity only through a WeakReference; onPreExecute and
     * onPostExecute run on the UI thread, doInBackground on a worker thread.
     */
    private static class getUpdatedOrdersDetails extends AsyncTask<Void, String, Void> {


        private WeakReference<OrdersDetailsActivity> activityReference;

        // only retain a weak reference to the activity
        getUpdatedOrdersDetails(OrdersDetailsActivity context) {
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // get a reference to the activity if it is still there
            OrdersDetailsActivity activity = activityReference.get();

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
            OrdersDetailsActivity activity = activityReference.get();
            // If the activity has been collected the fetch is skipped; onPostExecute then returns
            // early too.
            if (activity == null)
                return null;
            // The blocking call runs here, off the UI thread; its result is picked up in
            // onPostExecute.
            activity.postingResult = new GetOrdersDetails().GetDetailsValues(activity, activity.Master_ID);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Replaces the dialog text with the first progress value, on the UI thread.
            activityReference.get().pd.setMessage(values[0]);

        }


        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Void result) {

            // get a reference to the activity if it is still there
            OrdersDetailsActivity activity = activityReference.get();

            // check if the activity is still available; a destroyed one (rotated) has lost the
            // dialog's window, and a finishing one still closes its dialog
            if (activity == null || activity.isDestroyed())
                return;

            // Dismissed before the finishing check so a closing activity does not leave the dialog
            // behind.
            activity.pd.dismiss();

            if (activity.isFinishing())
                return;

            // Only the exact code "OK" counts as success; otherwise the toast reads "Code, Desc".
            if (activity.postingResult.get("Code").equals("OK")) {
                activity.FillListsWithDetails();
            } else {
                activity.ShowToast(activity.postingResult.getAsString("Code") + ", " + activity.postingResult.getAsString("Desc"));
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
