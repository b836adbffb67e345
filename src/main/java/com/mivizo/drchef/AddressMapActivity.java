/*
 * Lets the user pick an address point on a map and post it to the server with a kind, a delivery
 * area and free text. onCreate reads the caller's extras and asks for the map. onMapReady places a
 * fixed current-location marker and a movable address marker at the same spot. Each map tap moves
 * the address marker and starts reverse geocoding, whose reply is only logged. Confirming the
 * details dialog copies its values into fields that regNewAddress reads off the main thread to
 * post. On an "OK" reply the screen returns RESULT_OK and finishes.
 */
package com.mivizo.drchef;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;

public class AddressMapActivity extends FragmentActivity
        implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener
{
    private String Current_Language = "en";
    private GoogleMap mMap;
    private Typeface typeFace;
    /**
     * Static, so it is shared by every instance of this screen. Each onCreate overwrites it from
     * the "myLastLocation" extra, and onMapReady dereferences it, so the caller must supply a
     * location.
     */
    private static Location myLastLocation;
    private Dialog addressDetailsDialog;

    /**
     * Holds the server reply as key/value pairs. The confirm button clears it before each post,
     * doInBackground replaces it, and onPostExecute reads its "Code" and "Desc" keys.
     */
    private ContentValues postingResult;
    private ProgressDialog pd;

    /**
     * Address_Kind, Chosen_Delivery_Area, Address_Area and Address_Text are written on the main
     * thread by the confirm button before the task starts, and are read later by doInBackground.
     */
    private String Address_Kind = "";
    private String Chosen_Delivery_Area = "0";
    private String Address_Area = "";
    private String Address_Text = "";
    private String Operation_Kind = "";
    private String Address_ID = "";

    private AddressResultReceiver mResultReceiver;

    /**
     * The point that gets posted. It is null until onMapReady runs, starts at the last known
     * location, and is replaced on every map tap.
     */
    private LatLng address_LatLng;
    private Marker address_Marker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*====== Getting intent extras ======*/
        Intent myIntent = getIntent();

        myLastLocation = myIntent.getParcelableExtra("myLastLocation");
        // Compared with equals() below and in several methods, so the caller must always pass this
        // extra.
        Current_Language = myIntent.getStringExtra("Current_Language");
        // "Modify" replaces the address Address_ID: once the new one is posted, the old one is
        // deactivated.
        Operation_Kind = myIntent.getStringExtra("Operation_Kind");
        Address_ID = myIntent.getStringExtra("Address_ID");
        /*================ End of getting intent extras ================*/

        ImageButton btnLanguageFlipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        // Built once from the starting language. Go_Language_Flipper does not rebuild it, so the
        // dialog keeps this typeface after a flip.
        typeFace = new GenerateTypeFace().NormalText(this, Current_Language);

        // The button shows the language you would switch to: "en" shows the Arabic icon and "ar"
        // shows the English one. Any other value leaves the layout's default image.
        if(Current_Language.equals("en"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        }
        if(Current_Language.equals("ar"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
        }

        /*========== Show the Map ==========*/
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later through onMapReady. Until then mMap, address_Marker and
        // address_LatLng are null, and map taps and posting depend on them.
        mapFragment.getMapAsync(this);
        /*========== End of Show the Map ==========*/

        /*========== Create Address Result Receiver ==========*/
        mResultReceiver = new AddressResultReceiver(new Handler());
    } /*===== End of onCreate() method =====*/

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and does not reload
     * its list.
     */
    public void Go_Home(View v)
    {
        finish();
    }

    public void Go_Confirm(View v)
    {
        // Only the dialog's confirm button starts posting.
        ShowAddressDetailsDialog();
    }

    /*========== Sends the chosen location to the reverse geo-coding service ==========*/
    protected void startIntentService()
    {
        // A bare Location that only carries the chosen coordinates to the service.
        Location address_Location = new Location("");
        address_Location.setLatitude(address_LatLng.latitude);
        address_Location.setLongitude(address_LatLng.longitude);

        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The service replies through this receiver, using the Constants keys for the result.
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, address_Location);
        startService(intent);
    }

    /**
     * Only the stored language and the icon change; views already on screen keep their text. Later
     * dialogs load area names in the new language. Any value other than "en" becomes "en", and
     * "en" becomes "ar".
     */
    public void Go_Language_Flipper(View v)
    {
        if(Current_Language.equals("en"))
        {
            Current_Language = "ar";
        }
        else
        {
            Current_Language = "en";
        }

        ImageButton btnLanguageFlipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);

        if(Current_Language.equals("en"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        }
        if(Current_Language.equals("ar"))
        {
            btnLanguageFlipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        /*========== Set the Map Click Listener to this activity to move the address Marker on clicks ==========*/
        mMap.setOnMapClickListener(this);

        // Both markers start at the same point. Only the second one is kept in a field, so only it
        // moves when the map is tapped.
        LatLng mapCenter = new LatLng(myLastLocation.getLatitude(), myLastLocation.getLongitude());

        if(Current_Language.equals("en"))
        {
            mMap.addMarker(new MarkerOptions()
                    .position(mapCenter)
                    .title("My Current Location"));
        }
        else
        {
            mMap.addMarker(new MarkerOptions()
                    .position(mapCenter)
                    .title("موقعي الحالي"));
        }

        // The camera is centred at once, then animates to zoom level 12.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mapCenter));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(12));

        // Starting the address at the current location means confirming without a tap posts the
        // current coordinates.
        address_LatLng =  new LatLng(myLastLocation.getLatitude(), myLastLocation.getLongitude());
        /*========== Create the address Marker ==========*/
        MarkerOptions address_MarkerOptions = new MarkerOptions()
                .position(address_LatLng)
                .title("My Address");

        address_Marker = mMap.addMarker(address_MarkerOptions);
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        // Each tap moves the one kept marker instead of adding a new one, recentres the camera
        // without changing the zoom, and asks the service for that point's address.
        address_LatLng = latLng;
        address_Marker.setPosition(address_LatLng);

        mMap.moveCamera(CameraUpdateFactory.newLatLng(address_LatLng));
        startIntentService();
    }

    class AddressResultReceiver extends ResultReceiver
    {
        AddressResultReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // A reply without a bundle is ignored.
            if(resultData == null)
            {
                return;
            }

            // The address string
            // or an error message sent from the intent service.
            String mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
            // A missing result string is treated as empty text.
            if (mAddressOutput == null)
            {
                mAddressOutput = "";
            }

            // The address text is only logged; no field or view receives it.
            if (resultCode == Constants.SUCCESS_RESULT)
            {
                Log.d("Hello", getString(R.string.address_found));
                Log.d("Address", mAddressOutput);
            }
        }
    }

    void ShowAddressDetailsDialog()
    {
        // Names and IDs are read in the same language and treated as parallel arrays: spinner
        // position i stands for Areas_IDs[i].
        DatabaseAdapter myDB = new DatabaseAdapter(this);
        myDB.openForRead();
        String[] Areas_Names_List = myDB.getDelivery_Names(Current_Language);
        final String[] Areas_IDs = myDB.getDelivery_IDs(Current_Language);
        myDB.close();

        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                Areas_Names_List);

        // custom dialog
        addressDetailsDialog = new Dialog(AddressMapActivity.this);
        addressDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addressDetailsDialog.setContentView(R.layout.address_details_dialog);
        // Make the Dialog open with the keyboard hidden.
        addressDetailsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView tv_Dialog_Title = (TextView)addressDetailsDialog.findViewById(R.id.tv_Dialog_Title);
        final EditText edt_Address_Kind = (EditText)addressDetailsDialog.findViewById(R.id.edt_Address_Kind);
        final Spinner sp_Address_Area = (Spinner)addressDetailsDialog.findViewById(R.id.sp_Address_Area);
        sp_Address_Area.setAdapter(areaAdapter);
        final EditText edt_Address_Text = (EditText)addressDetailsDialog.findViewById(R.id.edt_Address_Text);
        Button btnConfirmAddress = (Button)addressDetailsDialog.findViewById(R.id.btn_Confirm_Address);
        Button btnCancelAddress = (Button)addressDetailsDialog.findViewById(R.id.btn_Cancel_Address);

        tv_Dialog_Title.setTypeface(typeFace);
        edt_Address_Kind.setTypeface(typeFace);
        edt_Address_Text.setTypeface(typeFace);
        btnConfirmAddress.setTypeface(typeFace);
        btnCancelAddress.setTypeface(typeFace);

        btnConfirmAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Kind is checked first, then the text. The first empty one shows a toast and
                // keeps the dialog open.
                if(edt_Address_Kind.getText().toString().equals(""))
                {
                    ShowToast(getString(R.string.toast_Please_Provide_Address_Kind));
                }
                else if(edt_Address_Text.getText().toString().equals(""))
                {
                    ShowToast(getString(R.string.toast_Please_Provide_Address_Text));
                }
                else
                {
                    addressDetailsDialog.dismiss();
                    addressDetailsDialog = null;

                    Address_Kind = edt_Address_Kind.getText().toString();

                    // Example: if the third spinner row is selected (position 2), Areas_IDs[2] is
                    // posted and the name in row 2 is kept as Address_Area.
                    Chosen_Delivery_Area = Areas_IDs[sp_Address_Area.getSelectedItemPosition()];
                    Address_Area = sp_Address_Area.getSelectedItem().toString();

                    Address_Text = edt_Address_Text.getText().toString();

                    /*========== Send Address To Server ==========*/
                    postingResult = new ContentValues();

                    new regNewAddress(AddressMapActivity.this).execute();
                }
            }
        });

        btnCancelAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Cancelling discards the typed values, and the fields keep whatever was last
                // confirmed.
                addressDetailsDialog.dismiss();
                addressDetailsDialog = null;
            }
        });

        addressDetailsDialog.show();
    }

    void ShowToast(String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Shows the custom toast layout centred on screen for the long duration. ShowToast is also
        // called from the task on the main thread.
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * A static nested class with a weak reference, so a running post does not keep the activity
     * alive. doInBackground and onPostExecute check for null before using it.
     */
    private static class regNewAddress extends AsyncTask<Void,String,Void>
    {
        private WeakReference<AddressMapActivity> activityReference;

        regNewAddress(AddressMapActivity context)
        {
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            final AddressMapActivity activity = activityReference.get();

            // Not cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // it.
            activity.pd = new ProgressDialog(activity);
            activity.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.pd.setMessage(activity.getString(R.string.pd_Posting_Address));
            activity.pd.setCancelable(false);
            activity.pd.setCanceledOnTouchOutside(false);
            activity.pd.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            final AddressMapActivity activity = activityReference.get();
            // The activity may be gone (collected) by now; nothing is sent then.
            if(activity == null)
            {
                return null;
            }

            // Coordinates are sent as the text of the doubles, for example 29.3759 becomes
            // "29.3759". The area is sent by its ID, not its name.
            activity.postingResult = new RegNewAddress().RegNewAddressValues(activity,
                    activity.Address_Kind,
                    String.valueOf(activity.address_LatLng.latitude),
                    String.valueOf(activity.address_LatLng.longitude),
                    activity.Chosen_Delivery_Area,
                    activity.Address_Text);

            // For "Modify", the old address is deactivated only after the new one is reported
            // "OK". Its returned values are not kept, so onPostExecute reports only the posting
            // outcome. Writing "Modify".equals(...) also handles a null Operation_Kind.
            if("Modify".equals(activity.Operation_Kind) && "OK".equals(activity.postingResult.get("Code")))
            {
                new RegDeActivateAddress().DeActivateAddressValues(activity, activity.Address_ID);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... msg)
        {
            final AddressMapActivity activity = activityReference.get();
            activity.pd.setMessage(msg[0]);
        }

        @Override
        protected void onPostExecute(final Void unused)
        {
            final AddressMapActivity activity = activityReference.get();
            if(activity == null)
            {
                return;
            }
            activity.pd.dismiss();

            // On "OK", RESULT_OK goes back to the caller, which reloads its list for request code
            // 105. Any other code stays on this screen and shows "Code, Desc", for example "X, Y".
            if(activity.postingResult.get("Code").equals("OK"))
            {
                activity.ShowToast(activity.getString(R.string.toast_New_Address_Added_Successfully));
                activity.setResult(RESULT_OK, new Intent());
                activity.finish();
            }
            else
            {
                activity.ShowToast(activity.postingResult.getAsString("Code") + ", " +
                        activity.postingResult.getAsString("Desc"));
            }
        }
    }
}
