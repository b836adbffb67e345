/*
 * Opens a payment page for an order in a full-screen WebView. The app id, the stored customer id,
 * the Firebase messaging token and the order id from the intent are passed as an encoded query
 * string. A non-cancelable progress dialog is shown before the load, and the WebViewClient
 * dismisses it when a page finishes. Load errors are logged, toasted and shown in an alert dialog,
 * and links inside the page keep loading in the same WebView.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QPAYActivity extends Activity {

    private String Current_Language = "en";
    private ProgressDialog pd;
    private WebView wv_Q_Pay;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No action bar space
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qpay);
        // Hide the status bar
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Loading UI background images
        LoadImages();

        Intent intent = getIntent();
        Current_Language = intent.getStringExtra("Current_Language");

        // Get Order ID
        String Master_ID = intent.getStringExtra("Master_ID");

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "0" when no customer id has been stored.
        String Customer_ID = sharedPref.getString("Customer_ID", "0");

        // GET FCM TOKEN
        String token = FirebaseInstanceId.getInstance().getToken();

        // Create post data
        final HashMap<String, String> PostData = new HashMap<>();
        // The token is null until registration completes, and an order may come without an id;
        // getPostData sends a missing value as empty, so the page still loads.
        PostData.put("App_ID", getString(R.string.APP_ID));
        PostData.put("Customer_ID", Customer_ID);
        PostData.put("Customer_Token", token);
        PostData.put("Order_ID", Master_ID);

        wv_Q_Pay=(WebView)findViewById(R.id.wv_Q_Pay);
        wv_Q_Pay.getSettings().setJavaScriptEnabled(true);
        wv_Q_Pay.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Created once here and reused by onReceivedError, which resets its title, message and
        // button each time it shows it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        pd = new ProgressDialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setMessage(getString(R.string.pd_Posting_Order));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        // Shown before loadUrl so it covers the wait until the first onPageFinished.
        pd.show();

        // Override URL Loading
        wv_Q_Pay.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("QPay","Processing webview url click...");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("QPay", "Finished loading URL: " +url);
                // onPageFinished fires for every page, including later navigations, so isShowing
                // keeps later calls from dismissing again.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Reports a load failure three ways: a log line, a short fixed toast, and an alert
                // showing the WebView's error description. The OK button's listener does nothing
                // beyond letting the dialog close.
                Log.e("QPay", "Error: " + description);
                // Generate error
                ShowToast("Oh no!");
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        });

        // pass data to Q PAY page
        try {
            // The data travels as the query string of the loaded URL. getPostData can throw
            // UnsupportedEncodingException, which is only logged below, and then no page is
            // requested.
            wv_Q_Pay.loadUrl("https://cpanel.ordering-backend.example/ReDirectToQPay.aspx?" + getPostData(PostData));
        } catch (Exception e) {
            Log.e("QPay", e.toString());
        }
    }

    /**
     * Closes the activity and returns to the previous screen.
     */
    public void Go_Home(View view) {
        finish();
    }

    /* Error: Toast Helper */
    void ShowToast(String Msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
        text.setText(Msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @NonNull
    private String getPostData(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Joins the entries as key=value pairs separated by "&", each side URL-encoded in UTF-8.
        // For example, {"Order_ID":"12 3"} gives "Order_ID=12+3" and a null value "Order_ID=".
        // Pair order follows HashMap iteration, and an empty map gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Uses the tiled AboutUs background from GenerateBackGroundImage. It is called after
     * setContentView so Main_Layout already exists.
     */
    protected void LoadImages() {
        RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.Main_Layout);
        GenerateBackGroundImage BackArts = new GenerateBackGroundImage();
        mainContainer.setBackground(BackArts.AboutUs_BG_Tiled(this));
    }
}
