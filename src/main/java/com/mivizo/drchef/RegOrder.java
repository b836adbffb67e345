/*
 * Places an order by posting a JSON order master and a JSON array of order details. The master
 * combines the stored Customer_ID, the Firebase token, a full timestamp and the caller's values,
 * and is converted by JsonUtils.mapToJson. The details are the favorites JSON read through
 * DatabaseAdapter. Both are URI-encoded into a prebuilt form body for PostCallForStoredData, and
 * the reply's Code, Desc and Master_ID go into the returned ContentValues.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegOrder {

	private ContentValues callResult ;

	ContentValues RegOrderValues(Context context, String dataValue, String dataItems, String theOrderKind, String usePoints, boolean useCreditCard, String dataAddress, String Pickup, String masterRemarks) {

		// Prepare the result
		callResult = new ContentValues() ;

		// Get the data need to prep
		String CurrentTimeStamp = new SimpleDateFormat("dd/MM/yyyy;HH:mm:ss", Locale.US).format(new Date()); // Get the current TimeStamp
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context) ;
		String customerID = sharedPref.getString("Customer_ID", "0") ;
		String FCMToken = FirebaseInstanceId.getInstance().getToken() ;

		// Fixed master fields
		String paymentMethod = "Cash" ;
		// Any value of useCreditCard other than true leaves the payment as Cash.
		if (useCreditCard) paymentMethod = "Card" ;

		// Get the request data
        HashMap<String, String> hashMapData = new HashMap<>() ;
		hashMapData.put("APP_ID", context.getString(R.string.APP_ID)) ;
		hashMapData.put("Customer_ID", customerID) ;
		hashMapData.put("Customer_Token", FCMToken) ;
		hashMapData.put("Order_DateTime", CurrentTimeStamp) ;
		hashMapData.put("Order_Items", dataItems) ;
		hashMapData.put("Order_Value", dataValue) ;
		hashMapData.put("Order_Kind", theOrderKind) ;
		hashMapData.put("use_Rewards", usePoints) ;
		hashMapData.put("Chosen_Pickup_Branch", Pickup) ;
		hashMapData.put("Chosen_Delivery_Address", dataAddress) ;
		hashMapData.put("Master_Remarks", masterRemarks) ;
		hashMapData.put("Payment_Method", paymentMethod) ;

		JsonUtils jsonUtils = new JsonUtils() ;
		JSONObject OrderMaster = jsonUtils.mapToJson(hashMapData) ;

		// Order details come from the stored favorites
		DatabaseAdapter dba = new DatabaseAdapter(context) ;
		// The details are read and the database is closed before the post, so it is not held open
		// during the network call.
		dba.openForRead() ;
		JSONArray OrderDetails = dba.getFavJson() ;
		dba.close();

		// Build the request
		PostCallForStoredData postCall = new PostCallForStoredData() ;

		// Call the service
		String result = "";
		String PostURL = "https://orders.example/services/OrdersRegOrder.asmx/RegOrder";

		Log.d("Details:", OrderDetails.toString()) ;
		// Uri.encode escapes the JSON so its & and = cannot split the form body. For example,
		// {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D.
		String Prms = "OrderMaster=" + Uri.encode(OrderMaster.toString()) + "&OrderDetails=" + Uri.encode(OrderDetails.toString()) ;
		result = postCall.performPostCall(PostURL, Prms);
		ParseResponse(result);

		// Return the result
		return callResult ;
	}

	private void ParseResponse(String theXML) {
		// Set the XML parser:
		String xmlTag = "";
		String xmlText = "";


		// Set the parser
		try {
			// Create a new XML Pull Parser Object reading the response as UTF-8
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			ByteArrayInputStream is = new ByteArrayInputStream(theXML.getBytes("UTF-8"));
			parser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				xmlTag = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Resetting at every opening tag makes an empty element such as
						// <Master_ID/> store "" instead of the previous element's text.
						xmlText = "";
						if (xmlTag.equalsIgnoreCase("root")) {
						}
						break;
					case XmlPullParser.END_TAG:
						if (xmlTag.equalsIgnoreCase("response")) {
						} else if (xmlTag.equalsIgnoreCase("Code")) {
							callResult.put("Code", xmlText) ;
							Log.d("Code", xmlText) ;
						} else if (xmlTag.equalsIgnoreCase("Desc")) {
							callResult.put("Desc", xmlText) ;
							Log.d("Desc", xmlText) ;
						} else if (xmlTag.equalsIgnoreCase("Master_ID")) {
							callResult.put("Master_ID", xmlText) ;
						}
						break;
					case XmlPullParser.TEXT:
						xmlText = parser.getText();
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("Placing Order", "Parsing Error " + e.getMessage());
		}


	}

}
