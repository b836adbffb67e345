/*
 * Registers an address for the customer whose ID is stored in the default shared preferences and
 * returns the service's reply values. RegNewAddressValues reads Customer_ID, falling back to "0",
 * and the current Firebase instance token. It adds the APP_ID string resource and the caller's
 * address fields, then posts them through PostCall. Only Code and Desc are copied from the XML
 * reply into the returned ContentValues.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegNewAddress {

	private ContentValues callResult ;

	/**
	 * dA is sent as Address_Kind, dALat and dALong as the coordinates, dAAreaID as Address_Area_ID
	 * and dAText as Address_Text, all passed through as strings.
	 */
	ContentValues RegNewAddressValues(Context context, String dA, String dALat, String dALong, String dAAreaID, String dAText) {

		// Prepare the result
		callResult = new ContentValues() ;

		// Read the stored customer ID and the FCM token
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context) ;
		// If no customer has been stored, the request goes out with Customer_ID "0".
		String customerID = sharedPref.getString("Customer_ID", "0") ;
		String FCMToken = FirebaseInstanceId.getInstance().getToken() ;

		// Get the request data
		HashMap<String, String> hashMapData = new HashMap<String, String>() ;
		hashMapData.put("APP_ID", context.getString(R.string.APP_ID)) ;
		hashMapData.put("Customer_ID", customerID) ;
		hashMapData.put("Customer_Token", FCMToken) ;
		hashMapData.put("Address_Kind", dA) ;
		hashMapData.put("Address_Lat", dALat) ;
		hashMapData.put("Address_Long", dALong) ;
		hashMapData.put("Address_Area_ID", dAAreaID) ;
		hashMapData.put("Address_Text", dAText) ;

		// Build the request
		PostCall postCall = new PostCall() ;

		// Call the service
		String result = "";
		String PostURL = "https://orders.example/services/OrdersRegAddress.asmx/RegAddress";

		result = postCall.performPostCall(PostURL, hashMapData);
		ParseResponse(result);

		// Return the result
		return callResult ;
	}

	/**
	 * Each TEXT event overwrites xmlText, and the closing Code or Desc tag stores the latest text.
	 * An empty element therefore takes the text read before it, and other elements are ignored.
	 * Parse errors are only logged.
	 */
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
				// getName is null for TEXT events, but it is only compared in the tag cases.
				xmlTag = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (xmlTag.equalsIgnoreCase("root")) {
						}
						break;
					case XmlPullParser.END_TAG:
						if (xmlTag.equalsIgnoreCase("response")) {
						} else if (xmlTag.equalsIgnoreCase("Code")) {
							callResult.put("Code", xmlText) ;
						} else if (xmlTag.equalsIgnoreCase("Desc")) {
							callResult.put("Desc", xmlText) ;
						}
						break;
					case XmlPullParser.TEXT:
						xmlText = parser.getText();
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("Reg Address", "Parsing Error " + e.getMessage());
		}
	}

}
