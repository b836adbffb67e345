/*
 * Sends a customer verification request, posting three form fields through PostCall to a fixed
 * service address. It parses the XML reply into ContentValues under the keys Code and Desc.
 * ParseResponse walks the reply with a pull parser, remembering the most recent text and storing
 * it when a Code or Desc element closes. callResult is per-instance state that is reset at the
 * start of each call.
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

class VerCustomer {

	private ContentValues callResult;

	/**
	 * Customer Verification Call
	 *
	 * @param APP_ID
	 * @param Customer_ID
	 * @param Customer_Secret
	 */
	ContentValues VerCustomerMobile(String APP_ID, String Customer_ID, String Customer_Secret) {
		// Created afresh on each call, so keys from an earlier call never remain. A reply without
		// Code or Desc leaves that key absent.
		callResult = new ContentValues();

		HashMap<String, String> postDataParams = new HashMap<>();
		postDataParams.put("APP_ID", APP_ID);
		postDataParams.put("Customer_ID", Customer_ID);
		postDataParams.put("Customer_Secret", Customer_Secret);

		PostCall pc = new PostCall();
		String response = pc.performPostCall("https://services.example/services/OrdersVerifyCustomer.asmx/VerifyCustomer", postDataParams);
		// If response is null, getBytes throws inside ParseResponse, the exception is logged, and
		// callResult is returned empty.
		ParseResponse(response);

		return callResult;
	}

	private void ParseResponse(String responseFromPost) {
		try {
			String CurrentText = "";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// The string is encoded to UTF-8 bytes and read back as UTF-8, so the parser sees the
			// same characters.
			ByteArrayInputStream ins = new ByteArrayInputStream(responseFromPost.getBytes("UTF-8"));

			BufferedReader r = new BufferedReader(new InputStreamReader(ins, "utf8"), 8192);
			parser.setInput(r);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();

			switch (eventType) {
				case XmlPullParser.START_TAG:
					// Cleared at every start tag, so an element with no text stores "" and not the
					// text of the previous element.
					CurrentText = "";
					break;
				case XmlPullParser.TEXT:
					CurrentText = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					// the text seen last belongs to the tag now being closed
					if (tagname.equalsIgnoreCase("response")) {
						break;
					}
					// Names are matched ignoring case. If Code appears twice, the later value
					// overwrites the earlier one.
					if (tagname.equalsIgnoreCase("Code")) {
						callResult.put("Code", CurrentText);
					} else if (tagname.equalsIgnoreCase("Desc")) {
						callResult.put("Desc", CurrentText);
					}
					break;
				default:
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception ex) {
			// A parse error stops the walk but keeps any keys already stored.
			Log.e("Verify Customer", "Parsing Error " + ex.getMessage());
		}
	}
}
