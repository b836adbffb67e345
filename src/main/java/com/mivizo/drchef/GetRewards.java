/*
 * Downloads the customer's usable rewards and replaces the local rewards table with them.
 * GetRewardsValues reads the saved customer ID, adds the app ID and the Firebase token, posts
 * them, and returns the Code and Desc fields of the XML reply as a ContentValues. ParseResponse
 * walks the reply with a pull parser. It clears tbl_Rewards when Code is OK and builds one
 * ContentValues per Reward element, which WriteRewards inserts under a freshly allocated _id.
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

class GetRewards {

    /**
     * Rebuilt on each GetRewardsValues call and filled by ParseResponse. It holds only the Code
     * and Desc keys, and only those present in the reply.
     */
    private ContentValues callResult;
    /**
     * Kept for the database adapters opened while parsing.
     */
    private Context context;

    ContentValues GetRewardsValues(Context context) {
        this.context = context;
        callResult = new ContentValues();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Uses "0" when no customer ID has been saved.
        String Customer_ID = sharedPreferences.getString("Customer_ID", "0");
        // The Firebase instance ID token can be null before one has been issued.
        String Customer_Token = FirebaseInstanceId.getInstance().getToken();
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("APP_ID", this.context.getString(R.string.APP_ID));
        postParams.put("Customer_ID", Customer_ID);
        postParams.put("Customer_Token", Customer_Token);
        String theResponse = new PostCall().performPostCall("https://api.example/services/RewardsGetUsable.asmx/GetUsable", postParams);
        ParseResponse(theResponse);
        // An empty result means the reply had no Code or Desc, or parsing failed before reaching
        // them.
        return callResult;
    }

    private void ParseResponse(String theResponse) {
        String nodeValue = "";
        // Placeholder until the first Reward start tag; fields that close outside any Reward land
        // in this throwaway record.
        ContentValues theRec = new ContentValues();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            ByteArrayInputStream bais = new ByteArrayInputStream(theResponse.getBytes("UTF-8"));
            xpp.setInput(new BufferedReader(new InputStreamReader(bais,"utf8"),8192));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Resetting on every start tag keeps an element with no text from
                        // inheriting the previous element's text.
                        nodeValue = "";
                        if (nodeName.equalsIgnoreCase("Reward")) {
                            // start a new reward record
                            theRec = new ContentValues();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        nodeValue = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Each Reward is written as soon as it closes, so rewards parsed earlier
                        // survive a later parse error.
                        if (nodeName.equalsIgnoreCase("Reward")) {
                            // write the reward record
                            WriteRewards(theRec);
                        } else if (nodeName.equalsIgnoreCase("Code")) {
                            callResult.put("Code", nodeValue);
                            // The table is cleared only when Code is OK, and only at the moment
                            // Code closes. This relies on Code coming before the Reward elements,
                            // since rewards written earlier would be wiped. Any other code leaves
                            // the old rows in place.
                            if (nodeValue.equals("OK")) {
                                DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
                                databaseAdapter.open();
                                databaseAdapter.ClearTable("tbl_Rewards");
                                databaseAdapter.close();
                            }
                        } else if (nodeName.equalsIgnoreCase("Desc")) {
                            callResult.put("Desc", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Reward_ID")) {
                            // parseInt throws on empty or non-numeric text. That ends the whole
                            // parse in the catch block, while rewards already written stay in the
                            // table.
                            theRec.put("Reward_ID", Integer.parseInt(nodeValue));
                        } else if (nodeName.equalsIgnoreCase("Reward_Points")) {
                            theRec.put("Reward_Points", Integer.parseInt(nodeValue));
                        } else if (nodeName.equalsIgnoreCase("Rewarded_DateTime")) {
                            theRec.put("Rewarded_DateTime", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Expiry_DateTime")) {
                            theRec.put("Expiry_DateTime", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Reward_Reason")) {
                            theRec.put("Reward_Reason", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Reason_Desc_en")) {
                            theRec.put("Reason_Desc_en", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Reason_Desc_ar")) {
                            theRec.put("Reason_Desc_ar", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("isExpired")) {
                            // Flags and dates are stored as the raw text of the reply.
                            theRec.put("isExpired", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("isRedeemed")) {
                            theRec.put("isRedeemed", nodeValue);
                        } else if (nodeName.equalsIgnoreCase("Redeemed_DateTime")) {
                            theRec.put("Redeemed_DateTime", nodeValue);
                        }
                        break;
                    default:
                        break;
                }
                // move to next element
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Errors are only logged; the caller still gets whatever callResult held at that
            // point.
            Log.e("Get Rewards", "Parsing Failed", e);
        }
    }

    private void WriteRewards(ContentValues rec) {
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();
        // Each record opens its own adapter and takes the next _id from it before inserting.
        rec.put("_id", databaseAdapter.GetNewRecordID("tbl_Rewards", "_id"));
        databaseAdapter.dbCreateRewardRecord(rec);
        databaseAdapter.close();
    }
}
