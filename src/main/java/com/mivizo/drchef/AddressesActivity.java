/*
 * Shows the user's active addresses and opens the map screen to add a new one or modify an
 * existing one. onCreate sets the language icon, starts getActiveAddresses when a network is
 * present, and reads the best last known location if coarse location permission is already
 * granted. getActiveAddresses asks the server through GetAddresses, then FillListsWithAddresses
 * loads the local tbl_Addresses table into the ListView. Adding and modifying both start
 * AddressMapActivity with request code 105, and a RESULT_OK reply reloads the list.
 * deActivateAddresses posts a deactivation and then chains a new getActiveAddresses. Both tasks
 * share the pd and postingResult fields of the activity.
 */
package com.mivizo.drchef;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressesActivity extends Activity
{
    private String Current_Language = "en";

    private ProgressDialog pd;
    private ContentValues postingResult;

    protected LocationManager locationManager;
    /**
     * Static, so a value found by an earlier instance survives. It is set only when permission is
     * already granted, and it is passed to the map screen, which needs a non-null location.
     */
    private static Location myLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addresses);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*======= Get Intent Extras Data =======*/
        Intent myIntent = getIntent();
        Current_Language = myIntent.getStringExtra("Current_Language");
        /*================ End Of Intent Extras Data ================*/

        /*========== Set the Flipper Language Button Image According to Current Language ==========*/
        ImageButton btnLanguageFlipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);

        if(Current_Language.equals("en"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(AddressesActivity.this, R.drawable.ic_arabic_full));
        }
        if(Current_Language.equals("ar"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(AddressesActivity.this, R.drawable.ic_english_full));
        }

        /*========== Check For An Internet Connection ==========*/
        if(isNetworkAvailable())
        {
            // When offline, only a toast appears and no fetch is made.
            postingResult = new ContentValues();
            new getActiveAddresses(AddressesActivity.this).execute();
        }
        else
        {
            ShowToast(getString(R.string.msg_No_Internet));
        }

        /*========== Code to get user's last known location ==========*/
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // When permission has to be requested, this call reads no location, so myLastLocation
        // keeps its earlier value.
        if(permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            Log.d("Request Status", String.valueOf(0));
        }
        else
        {
            // The location is read only after the permission check passes.
            myLastLocation = getLastKnownLocation();

            if(myLastLocation == null)
            {
                ShowToast("We could not get your current location!");
            }
            else
            {
                Log.d("Lat: ", String.valueOf(myLastLocation.getLatitude()));
                Log.d("Long: ", String.valueOf(myLastLocation.getLongitude()));
            }
        }
    } /*===== End Of onCreate() method =====*/

    /*===== Returns the most accurate last known location among the enabled providers =====*/
    private Location getLastKnownLocation()
    {
        // Only enabled providers are checked. Providers with no last fix are skipped, and the
        // smallest accuracy radius wins: for example 20 m beats 500 m. The result is null if no
        // provider has a fix.
        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        try
        {
            for(String provider: providers)
            {
                Location l = locationManager.getLastKnownLocation(provider);

                if (l == null)
                {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
                {
                    bestLocation = l;
                }
            }
        }
        catch (SecurityException se)
        {
            // If permission is refused part-way, a toast is shown and the best location found so
            // far is returned.
            ShowToast(getString(R.string.msg_Location_No_Permission));
        }

        return bestLocation;
    }

    public void Go_Home(View v)
    {
        finish();
    }

    public void Go_AddNewAddress(View v)
    {
        // "Add" with Address_ID "0". The request code 105 is matched in onActivityResult.
        Intent iAddressActivity = new Intent(AddressesActivity.this, AddressMapActivity.class);
        iAddressActivity.putExtra("Current_Language", Current_Language);
        iAddressActivity.putExtra("Operation_Kind", "Add");
        iAddressActivity.putExtra("Address_ID", "0");
        iAddressActivity.putExtra("myLastLocation", myLastLocation);

        iAddressActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(iAddressActivity, 105);
    }

    /**
     * The caller supplies both the ID of the address to replace and the location to centre the map
     * on.
     */
    public void Go_ModifyAddress(String address_ID, Location myLocation)
    {
        Intent iAddressActivity = new Intent(AddressesActivity.this, AddressMapActivity.class);
        iAddressActivity.putExtra("Current_Language", Current_Language);
        iAddressActivity.putExtra("Operation_Kind", "Modify");
        iAddressActivity.putExtra("Address_ID", address_ID);
        iAddressActivity.putExtra("myLastLocation", myLocation);

        iAddressActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(iAddressActivity, 105);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 105 with RESULT_OK reloads; Go_Home on the map screen leaves the list as it
        // is. This reload does not check the network first.
        if(requestCode == 105)
        {
            if(resultCode == RESULT_OK)
            {
                new getActiveAddresses(AddressesActivity.this).execute();
            }
        }
    }

    public void Go_Language_Flipper(View v)
    {
        // "en" becomes "ar", and any other value becomes "en".
        if(Current_Language.equals("en"))
        {
            Current_Language = "ar";

        }
        else
        {
            Current_Language = "en";
        }
        // ChangeDirection inflates the layout again and replaces every view, so the icon and the
        // list must be set again after it, in this order.
        ChangeDirection();

        /*========== Set the Flipper Language Button Image According to the current Language ==========*/
        ImageButton btnLanguageFlipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);

        if(Current_Language.equals("en"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(AddressesActivity.this, R.drawable.ic_arabic_full));
        }
        if(Current_Language.equals("ar"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(AddressesActivity.this, R.drawable.ic_english_full));
        }

        /*========== Fill List View with Addresses again to reflect on change of language ==========*/
        FillListsWithAddresses();
    }

    /**
     * Reads every row of tbl_Addresses into list items. The area name column is Area_Name_en for
     * "en" and Area_Name_ar for any other language.
     */
    public void FillListsWithAddresses()
    {
        /*===== Declare needed resources to fill in the list =====*/
        TextView tv_Total_Addresses = (TextView) findViewById(R.id.tv_Total_Addresses);
        ListView lvAddresses = (ListView) findViewById(R.id.lv_Addresses);
        ArrayList<AddressesSearch> AddressesSearchList = new ArrayList<>();

        /*================= Get Active Addresses ================= */
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.openForRead();
        Cursor c = myDB.GetTableData("tbl_Addresses");

        if (c.moveToFirst())
        {
            do
            {
                AddressesSearch add = new AddressesSearch();
                add.setRec_ID(c.getInt(c.getColumnIndex("_id")));
                add.setAddress_ID(c.getInt(c.getColumnIndex("Address_ID")));
                add.setAddress_Kind(c.getString(c.getColumnIndex("Address_Kind")));
                add.setAddress_Lat(c.getString(c.getColumnIndex("Address_Lat")));
                add.setAddress_Long(c.getString(c.getColumnIndex("Address_Long")));
                if(Current_Language.equals("en"))
                {
                    add.setAddress_Area(c.getString(c.getColumnIndex("Area_Name_en")));
                }
                else
                {
                    add.setAddress_Area(c.getString(c.getColumnIndex("Area_Name_ar")));
                }
                add.setAddress_Text(c.getString(c.getColumnIndex("Address_Text")));

                AddressesSearchList.add(add);
            }
            while (c.moveToNext());
        }

        // Read before the cursor closes. Each row adds one item, so this matches the list size.
        int myLoopCount = c.getCount();

        c.close();
        myDB.close();
        tv_Total_Addresses.setText(String.valueOf(myLoopCount));
        /*======== End Of Active Addresses ========*/

        if(!AddressesSearchList.isEmpty())
        {
            /*===== ListView Adapter =====*/
            AddressesAdapter myLocalAdapter = new AddressesAdapter(AddressesActivity.this, AddressesSearchList);

            lvAddresses.setAdapter(myLocalAdapter);
            /*===== End Of ListView Adapter =====*/
        }
        else
        {
            // With no rows, the adapter is cleared, which empties the list.
            lvAddresses.setAdapter(null);
        }
    }

    public void DeActivateThisAddress(String Selected_Address_ID)
    {
        // The address ID reaches doInBackground as params[0].
        new deActivateAddresses(this).execute(Selected_Address_ID);
    }

    protected void ChangeDirection()
    {
        Locale locale = new Locale(Current_Language);
        // Changes the default locale and the resources' configuration, then inflates the layout
        // again so strings and layout direction come from the new locale.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Replaces every view, so the address list and the total are empty until they are filled
        // again.
        setContentView(R.layout.addresses);
    }

    void ShowToast(String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /*========== Address Operation (Start) ==========*/
    private static class getActiveAddresses extends AsyncTask<Void,String,Void>
    {
        /**
         * Held weakly, so the task does not keep the activity alive. Only onPostExecute checks for
         * null.
         */
        private WeakReference<AddressesActivity> activityReference;

        getActiveAddresses(AddressesActivity context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            final AddressesActivity activity = activityReference.get();

            // Not cancelable, so the list cannot be used until the reply arrives.
            activity.pd = new ProgressDialog(activity);
            activity.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.pd.setMessage(activity.getString(R.string.pd_Getting_Addresses));
            activity.pd.setCancelable(false);
            activity.pd.setCanceledOnTouchOutside(false);
            activity.pd.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            final AddressesActivity activity = activityReference.get();

            // Runs off the main thread. The reply's "Code" and "Desc" keys are read in
            // onPostExecute.
            activity.postingResult = new GetAddresses().GetAddressValues(activity);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... msg)
        {
            final AddressesActivity activity = activityReference.get();
            activity.pd.setMessage(msg[0]);
        }

        @Override
        protected void onPostExecute(final Void unused)
        {
            final AddressesActivity activity = activityReference.get();

            // Stops before touching the dialog or views of an activity that is gone or closing.
            if(activity == null || activity.isFinishing())
            {
                return;
            }

            activity.pd.dismiss();

            // On "OK" the list is filled from the local table; otherwise "Code, Desc" is shown.
            if(activity.postingResult.get("Code").equals("OK"))
            {
                activity.FillListsWithAddresses();
            }
            else
            {
                activity.ShowToast(activity.postingResult.getAsString("Code") + ", " +
                        activity.postingResult.getAsString("Desc"));
            }
        }
    }

    private static class deActivateAddresses extends AsyncTask<String, String, Void>
    {

        private WeakReference<AddressesActivity> activityReference;

        deActivateAddresses(AddressesActivity context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            final AddressesActivity activity = activityReference.get();

            activity.pd = new ProgressDialog(activity);
            activity.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.pd.setMessage(activity.getString(R.string.Address_Confirm_Delete_PD_Deleting));
            activity.pd.setCancelable(false);
            activity.pd.setCanceledOnTouchOutside(false);
            activity.pd.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            String Address_ID = params[0];

            final AddressesActivity activity = activityReference.get();

            // Replaces postingResult with the deactivation reply, which onPostExecute then checks.
            activity.postingResult = new RegDeActivateAddress().DeActivateAddressValues(activity, Address_ID);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... msg)
        {
            final AddressesActivity activity = activityReference.get();
            activity.pd.setMessage(msg[0]);
        }

        @Override
        protected void onPostExecute(final Void unused)
        {
            final AddressesActivity activity = activityReference.get();

            if(activity == null || activity.isFinishing())
            {
                return;
            }

            activity.pd.dismiss();

            // A successful deactivation starts a fresh fetch, which shows its own progress dialog
            // and then refills the list.
            if(activity.postingResult.get("Code").equals("OK"))
            {
                /*========== Get the updated list of active addresses ==========*/
                new getActiveAddresses(activity).execute();
            }
            else
            {
                activity.ShowToast(activity.postingResult.getAsString("Code") + ", " +
                        activity.postingResult.getAsString("Desc"));
            }
        }
    }
    /*========== Address Operation (End) ==========*/

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Also true while a connection is still being set up, so the fetch can start before it is
        // usable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
