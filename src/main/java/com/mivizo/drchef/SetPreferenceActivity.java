/*
 * A settings screen hosting PrefsFragment, with four button handlers that each start a background
 * task. Every task shows a ProgressDialog, reports its steps through publishProgress, and on
 * completion dismisses the dialog and shows a toast. GetLatestFiles downloads settings,
 * categories, items, promotions, about-us text and questions in turn. uploadStoredPosts sends each
 * queued post and keeps the ones not accepted. GetUpdatedImages fetches the images the server
 * lists since the last recorded time, or fetches all of them after emptying the files directory.
 * The tasks share the pd field, and the image task also reads getAllImages.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SetPreferenceActivity extends Activity {
	PrefsFragment pf;
	ProgressDialog pd;
	Context ctx;
	/**
	 * Selects a full or an incremental image download; set by a button handler just before the
	 * task starts and read in doInBackground.
	 */
	private boolean getAllImages = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pf = new PrefsFragment();
		getFragmentManager().beginTransaction().replace(android.R.id.content, pf).commit();

		// This activity, used by the tasks as the context for DatabaseAdapter, preferences and
		// GetImagesList.
		ctx = this;
	}

	public void Go_DownloadAsstes(View v) {
		new GetLatestFiles().execute();
	}

	public void Go_DownloadUpdatedImages(View v) {
		getAllImages = false;
		new GetUpdatedImages().execute();
	}

	public void Go_DownloadImages(View v) {
		getAllImages = true;
		new GetUpdatedImages().execute();
	}

	public void Go_UploadStoredPosts(View v) {
		new uploadStoredPosts().execute();
	}

	public void ShowToast(String Message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));
		TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
		text.setText(Message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private class GetLatestFiles extends AsyncTask<Void, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SetPreferenceActivity.this);
			pd.setTitle(getResources().getString(R.string.msg_Loading));
			pd.setMessage("Loading Assets, Please wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The network is checked on the worker thread; without one nothing is downloaded, yet
			// onPostExecute still shows the finish toast.
			if (isNetworkAvailable()) {
				// Each publishProgress sets the dialog text before its step starts, and the steps
				// run one after another on the worker thread.
				publishProgress("Downloading Settings");
				GetProfileSettings profSettObj = new GetProfileSettings();
				profSettObj.GetSettingsValues(SetPreferenceActivity.this);

				publishProgress("Downloading Categories");
				GetCats gcObj = new GetCats();
				gcObj.GetCatsValues(SetPreferenceActivity.this);

				publishProgress("Downloading Items Names & Descriptions");
				GetItems giObj = new GetItems();
				giObj.GetItemsValues(SetPreferenceActivity.this);

				publishProgress("Downloading Promotions");
				GetPromotions gpObj = new GetPromotions();
				gpObj.GetPromos(SetPreferenceActivity.this);

				publishProgress("Downloading About Us Paragraph");
				GetAboutUs gauObj = new GetAboutUs();
				gauObj.GetAboutUsValues(SetPreferenceActivity.this);

				publishProgress("Downloading Express Questions");
				GetQuestions gqObj = new GetQuestions();
				gqObj.GetQuestionsValues(SetPreferenceActivity.this);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... Msg) {
			pd.setMessage(Msg[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Shown whatever the outcome, because the download calls return nothing here that is
			// checked.
			ShowToast("Finish Downloading Assets");
		}
	}

	private class uploadStoredPosts extends AsyncTask<Void, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SetPreferenceActivity.this);
			pd.setTitle("Uploading");
			pd.setMessage("Uploading Stored Posts, Please wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Without a network the stored posts table is left untouched.
			if (isNetworkAvailable()) {
				DatabaseAdapter dba = new DatabaseAdapter(ctx);

				dba.openForRead();
				Cursor cur = dba.GetTableData("tbl_StoredPosts");
				// Posts whose reply is not Code OK (a server error, or the error XML when the connection
				// fails) are written back after the clear, so only uploaded posts are removed.
				List<ContentValues> notSent = new ArrayList<ContentValues>();
				// Posts each stored row's Data to its URL and checks the reply only for the text
				// <Code>OK</Code>.
				if (cur.moveToFirst()) {
					do {
						PostCallForStoredData pcsdObj = new PostCallForStoredData();
						// The message carries the row id, for example "Uploading Post No. 7".
						publishProgress("Uploading Post No. " + String.valueOf(cur.getString(cur.getColumnIndex("_id"))));
						if (!pcsdObj.performPostCall(cur.getString(cur.getColumnIndex("URL")), cur.getString(cur.getColumnIndex("Data"))).contains("<Code>OK</Code>")) {
							ContentValues post = new ContentValues();
							// Copies every column of the failed row, because the cursor is closed
							// before the table is cleared.
							DatabaseUtils.cursorRowToContentValues(cur, post);
							notSent.add(post);
						}
					} while (cur.moveToNext());
				}
				cur.close();
				publishProgress("Clearing Stored Data ...");
				// Clearing and then reinserting keeps only the rejected posts. For example, 5
				// stored posts with 2 rejections leave 2 rows.
				dba.ClearTable("tbl_StoredPosts");
				for (ContentValues post : notSent) {
					dba.dbCreateStoredPostsRecord(post);
				}
				dba.close();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... Msg) {
			pd.setMessage(Msg[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			ShowToast("Finish Uploading Stored Posts");
		}
	}

	private class GetUpdatedImages extends AsyncTask<Void, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SetPreferenceActivity.this);
			pd.setTitle(getResources().getString(R.string.msg_Loading));
			pd.setMessage("Loading Images, Please wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (isNetworkAvailable()) {
				String fMask;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				// Full mode uses the fixed default mask and first deletes every file in the app's
				// private files directory, not only images.
				if (getAllImages) {
					fMask = "1971-01-12 00:00:01";
					publishProgress("Deleting Old Assets");
					File[] fileCollection = new File(getFilesDir().toString() + "/").listFiles();
					// listFiles returns null when the directory cannot be listed, so nothing is
					// deleted in that case.
					if (fileCollection != null) {
						for (int i = 0; i < fileCollection.length; i++) {
							System.out.println(fileCollection[i].getAbsolutePath());
							System.out.println(fileCollection[i].delete());
						}
					}
				} else {
					// Incremental mode uses the time of the last fully successful run, or the same
					// fixed default on first use.
					fMask = prefs.getString("Images_LastUpdated", "1971-01-12 00:00:01");
				}

				publishProgress("Preparing Empty List");
				DatabaseAdapter dba2 = new DatabaseAdapter(getApplicationContext());
				dba2.open();
				// Cleared first, so rows left from an earlier run are not downloaded again.
				dba2.ClearTable("tbl_ImagesToDownload");

				publishProgress("Checking For Images On The Cloud");
				GetImagesList gltd = new GetImagesList();
				gltd.GetImagesToDownload(ctx, fMask);

				Cursor cur = dba2.GetTableData("tbl_ImagesToDownload");
				// Used for the progress text; for the third of 12 rows it reads "Downloading <id>
				// - Image 3 of 12".
				String Total = String.valueOf(cur.getCount());
				// The date moves on only when every image arrived, so a failed one is fetched again.
				boolean allDownloaded = true;
				if (cur.moveToFirst()) {
					int counter = 1;
					do {
						publishProgress("Downloading " + cur.getString(cur.getColumnIndex("Image_ID")) + " - Image "  + String.valueOf(counter) + " of " + Total);
						// &= does not short-circuit, so every remaining image is still attempted
						// after a failure, and the flag only records that one failed.
						allDownloaded &= DownLoadImage(cur.getString(cur.getColumnIndex("Image_URL")), cur.getString(cur.getColumnIndex("Image_ID")));
						counter++;
					} while (cur.moveToNext());
				}
				cur.close();
				dba2.close();

				if (allDownloaded) {
					SharedPreferences.Editor editor = prefs.edit();
					// Records the current UTC time in the same yyyy-MM-dd HH:mm:ss form as the
					// default, to be read as the next incremental mask.
					editor.putString("Images_LastUpdated", getUTCDate());
					Log.d("UTC Time is", getUTCDate());
					editor.commit();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... Msg) {
			pd.setMessage(Msg[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Lets the fragment refresh its count of stored files after the download.
			pf.updateFilesCount();
			ShowToast("Finish Downloading Updated Images");
		}
	}

	/** A failed download removes its partial file, so the screens fetch that image from Storage. */
	private boolean DownLoadImage(String ImageAddress, String ImageFileName) {
		try {
			// openFileOutput creates or truncates the named private file, and Downloader writes to
			// that stream. If openFileOutput throws, the error is logged and false is returned
			// with no file to delete.
			if (Downloader.DownloadFromUrl(ImageAddress, openFileOutput(ImageFileName, Context.MODE_PRIVATE))) return true;
			deleteFile(ImageFileName);
		} catch (FileNotFoundException e) {
			Log.e("Image Not Found", ImageFileName + e.getMessage());
		}
		return false;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private static String getUTCDate() {
		// Builds a new formatter on each call and formats the current time in UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return simpleDateFormat.format(new Date());
	}
}
