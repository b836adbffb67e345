/*
 * Registers a new customer by posting app ID, mobile number, nickname and token to the customer
 * service. RegNewCustomerValues sends the fields through PostCall and parses the XML reply. It
 * returns a new ContentValues holding whichever of Code, Desc and Customer_ID the reply contained.
 * Parse errors are logged and leave the result partly or entirely empty.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegNewCustomer {

	private ContentValues callResult ;

	ContentValues RegNewCustomerValues(String appID, String mobileNo, String nickName, String customerToken) {

		// Prepare the result
		callResult = new ContentValues() ;

		// Get the request data
        HashMap<String, String> hashMapData = new HashMap<String, String>() ;
		hashMapData.put("APP_ID", appID) ;
		hashMapData.put("Mobile_No", mobileNo) ;
		hashMapData.put("Nick_Name", nickName) ;
		hashMapData.put("Customer_Token", customerToken) ;

		// Build the request
		PostCall postCall = new PostCall() ;

		// Call the service
		String result = "";
		String PostURL = "https://orders.example/services/OrdersRegCustomer.asmx/RegCustomer";

		result = postCall.performPostCall(PostURL, hashMapData);
		ParseResponse(result);

		// Return the result
		return callResult ;
	}

	/**
	 * Reads the reply as UTF-8 and copies the text of each closing Code, Desc or Customer_ID
	 * element into callResult, matching names without regard to case.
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
				xmlTag = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Clearing the text at every opening tag means an empty element stores "".
						// For example, <Desc/> gives Desc="" instead of the text of the previous
						// element.
						xmlText = "";
						if (xmlTag.equalsIgnoreCase("root")) {
						}
						break;
					case XmlPullParser.END_TAG:
						if (xmlTag.equalsIgnoreCase("response")) {
						} else if (xmlTag.equalsIgnoreCase("Code")) {
							callResult.put("Code", xmlText) ;
						} else if (xmlTag.equalsIgnoreCase("Desc")) {
							callResult.put("Desc", xmlText) ;
						} else if (xmlTag.equalsIgnoreCase("Customer_ID")) {
							callResult.put("Customer_ID", xmlText) ;
						}
						break;
					case XmlPullParser.TEXT:
						xmlText = parser.getText();
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("Reg Customer", "Parsing Error " + e.getMessage());
		}
	}

}
