/*
 * Shows the customer's reward points, read from the local table tbl_Rewards, after refreshing them
 * from the server in a background task. onCreate takes the language from the intent and, when a
 * network is present, starts getUpdatedRewards. That task shows a progress dialog, calls
 * GetRewards on a worker thread into postingResult, and on the UI thread either refills the list
 * when Code is "OK" or toasts Code and Desc. Current_Language is shared by every method and picks
 * the _en or _ar columns and settings. Flipping it re-inflates the layout, so the explanation text
 * and the list must then be filled again.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import java.util.Locale;

public class RewardsActivity extends Activity {
	private ProgressDialog pd;
	/**
	 * Written by the task's doInBackground and read in its onPostExecute; replaced by an empty set
	 * before each task starts.
	 */
	private ContentValues postingResult;
	/**
	 * Holds "en" or "ar". Any other value takes the Arabic branches in LoadSettings and
	 * FillListsWithRewards.
	 */
	private String Current_Language = "en";

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rewards);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Precondition: callers must pass the Current_Language extra, because this replaces the
		// default and the equals calls below need a non-null value.
		Current_Language = getIntent().getStringExtra("Current_Language");

		ImageButton btn_Lang = (ImageButton) findViewById(R.id.btn_Language_Flipper);
		// The button shows the flag of the language a tap switches to, so English shows the Arabic
		// icon and Arabic shows the English icon.
		if (Current_Language.equals("en")) {  btn_Lang.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full)); }
		if (Current_Language.equals("ar")) {  btn_Lang.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full)); }

		// FillListsWithRewards is reached only from the task's success path, so when offline the
		// list stays unfilled until Go_Refresh succeeds.
		if (isNetworkAvailable()) {
			postingResult = new ContentValues();
			new getUpdatedRewards(this).execute();
		} else {
			ShowToast(getString(R.string.msg_No_Internet));
		}
		// Runs straight away, without waiting for the task, because the explanation comes from
		// local settings.
		LoadSettings();
	}

	/**
	 * Reads the point-equivalent message for the current language from local settings, using the
	 * _ar key for any language other than "en". It opens and closes its own DatabaseAdapter on
	 * each call.
	 */
	private void LoadSettings() {
		TextView tv_Rewards_Explanation = (TextView) findViewById(R.id.tv_Rewards_Explanation);
		DatabaseAdapter db = new DatabaseAdapter(this);
		db.openForRead();
		if(Current_Language.equals("en")) {
			tv_Rewards_Explanation.setText(db.GetSettingValue("Point_Equivalent_Message_en"));
		}
		else {
			tv_Rewards_Explanation.setText(db.GetSettingValue("Point_Equivalent_Message_ar"));
		}
		db.close();
	}

	public void Go_Home(View v) {
		finish();
	}

	/**
	 * Follows the same path as onCreate: postingResult is reset and a new task is started, which
	 * refills the list only if it succeeds.
	 */
	public void Go_Refresh(View v) {
		if (isNetworkAvailable()) {
			postingResult = new ContentValues();
			new getUpdatedRewards(this).execute();
		} else {
			ShowToast(getString(R.string.msg_No_Internet));
		}
	}

	public void Go_Language_Flipper(View v) {
		// Toggles the language: "en" becomes "ar", and anything else becomes "en".
		if(Current_Language.equals("en")) { Current_Language = "ar"; }
		else { Current_Language = "en"; }

		// ChangeDirection calls setContentView, which replaces every view, so the button icon,
		// explanation text and list must all be set again after it and not before.
		ChangeDirection();

		ImageButton btn_Lang = (ImageButton) findViewById(R.id.btn_Language_Flipper);
		if (Current_Language.equals("en")) {  btn_Lang.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full)); }
		if (Current_Language.equals("ar")) {  btn_Lang.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full)); }

		LoadSettings();
		// The list is rebuilt from the local table without a server call, so only the description
		// column changes language.
		FillListsWithRewards();
	}

	/**
	 * Builds one RewardsSearch per row of tbl_Rewards, with the description in the current
	 * language, and sums Reward_Points for the total. For example, rows of 10, 25 and 5 points
	 * show a total of 40.
	 */
	public void FillListsWithRewards() {
		int total_Rewards = 0;

		TextView tv_TotalRewards = (TextView) findViewById(R.id.tv_TotalRewards);
		ListView lv_Rewards = (ListView) findViewById(R.id.lv_Rewards);

		final ArrayList<RewardsSearch> results = new ArrayList<RewardsSearch>();
		DatabaseAdapter db = new DatabaseAdapter(getApplicationContext());
		db.openForRead();
		Cursor cur = db.GetTableData("tbl_Rewards");
		// moveToFirst is false on an empty table, so the loop is skipped and the total shows 0.
		if (cur.moveToFirst()) {
			do {
				RewardsSearch sResult = new RewardsSearch();
				sResult.setRec_ID(cur.getInt(cur.getColumnIndex("_id")));

				if(Current_Language.equals("en")) {
					sResult.setReason_Desc(cur.getString(cur.getColumnIndex("Reason_Desc_en")));
				} else {
					sResult.setReason_Desc(cur.getString(cur.getColumnIndex("Reason_Desc_ar")));
				}

				sResult.setReward_Points(cur.getInt(cur.getColumnIndex("Reward_Points")));
				sResult.setRewarded_DateTime(cur.getString(cur.getColumnIndex("Rewarded_DateTime")));
				sResult.setExpiry_DateTime(cur.getString(cur.getColumnIndex("Expiry_DateTime")));

				results.add(sResult);
				total_Rewards = total_Rewards + cur.getInt(cur.getColumnIndex("Reward_Points"));
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();

		tv_TotalRewards.setText(String.valueOf(total_Rewards));

		if (!results.isEmpty()) {
			RewardsAdapter RewardsAdapter = new RewardsAdapter(RewardsActivity.this, results);
			lv_Rewards.setAdapter(RewardsAdapter);
		} else {
			// A null adapter clears any rows left from an earlier fill when the table is now
			// empty.
			lv_Rewards.setAdapter(null);
		}
	}

	/**
	 * Sets the process default locale and the base context configuration to the current language,
	 * then re-inflates the layout so its resources are resolved under the new locale.
	 */
	protected void ChangeDirection() {
		Locale locale = new Locale(Current_Language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.rewards);
	}

	void ShowToast(String Message) {
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the shared custom toast view and shows its text centred for the long duration.
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));
		TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
		text.setText(Message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network; true when the active one is connected or
		// connecting. Whether the server itself can be reached is not checked.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Keeps only a weak reference to the activity, so the task does not hold the activity in
	 * memory once the activity is gone.
	 */
	private static class getUpdatedRewards extends AsyncTask<Void, String, Void> {
		private WeakReference<RewardsActivity> activityReference;

		getUpdatedRewards(RewardsActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RewardsActivity activity = activityReference.get();
			// The dialog is stored on the activity so that later callbacks, which have only the
			// reference, can update and dismiss it.
			activity.pd = new ProgressDialog(activity);
			activity.pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.pd.setMessage(activity.getString(R.string.pd_Getting_Rewards));
			activity.pd.setCancelable(false);
			activity.pd.setCanceledOnTouchOutside(false);
			activity.pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			RewardsActivity activity = activityReference.get();
			// Runs on the worker thread; the returned ContentValues replace postingResult, which
			// onPostExecute then reads on the UI thread.
			activity.postingResult = new GetRewards().GetRewardsValues(activity);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			activityReference.get().pd.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			RewardsActivity activity = activityReference.get();
			// Skips all UI work when the activity has been collected or is finishing, because its
			// dialog and views may no longer be usable.
			if (activity != null && !activity.isFinishing()) {
				activity.pd.dismiss();
				// On "OK" the list is reloaded from the local table; on any other Code the toast
				// reads "Code, Desc".
				if (activity.postingResult.get("Code").equals("OK")) {
					activity.FillListsWithRewards();
				} else {
					activity.ShowToast(activity.postingResult.getAsString("Code") + ", " + activity.postingResult.getAsString("Desc"));
				}
			}
		}
	}
}
