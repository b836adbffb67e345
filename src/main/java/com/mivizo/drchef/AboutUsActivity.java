/*
 * Shows an About Us screen whose title, paragraph and image come from the default
 * SharedPreferences and the app's files directory, in English or Arabic. The language arrives as
 * the Current_Language intent extra, and the flip button toggles it, resets the Locale and
 * resource configuration, then reinflates the layout. Each time a layout is set, the flip button
 * image is set and LoadSettings and LoadImages run to fill the new views. LoadSettings must come
 * first because it sets the Client_ID that LoadImages uses to name the image file.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

public class AboutUsActivity extends Activity {

	/**
	 * Static, so the value LoadSettings reads is shared by every instance of this activity.
	 */
	private static String Client_ID = "";
	/**
	 * Also static, and onCreate replaces it with the intent extra, so callers must pass
	 * Current_Language; a null value makes the equals checks below throw.
	 */
	private static String Current_Language = "en";
	private String InnerScreen_bg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent i = getIntent();
		Current_Language = i.getStringExtra("Current_Language");
		InnerScreen_bg = i.getStringExtra("InnerScreen_bg");

		// Adjust the Language Flipper button
		ImageButton btn_Language_Flipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);

		// Only "en" and "ar" change the image: "en" gets ic_arabic_full, "ar" gets
		// ic_english_full, and any other code keeps the layout's default.
		if (Current_Language.equals("en")) {
			btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
		}

		if (Current_Language.equals("ar")) {
			btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
		}

		LoadSettings();
		LoadImages();

	}

	// ====== BUTTONS ======
	public void Go_Home(View v) {
		finish();
	}

	public void Go_Language_Flipper(View v) {

		// Any value other than "en", including "ar", switches to "en".
		if (Current_Language.equals("en")) {
			Current_Language = "ar";
		} else {
			Current_Language = "en";
		}

		// Change the direction
		ChangeDirection();

		// Adjust the Language Flipper button
		ImageButton btn_Language_Flipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);

		// The button is looked up again because ChangeDirection reinflated the layout, which
		// replaced the view found in onCreate.
		if (Current_Language.equals("en")) {
			btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
		}

		if (Current_Language.equals("ar")) {
			btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
		}

		// Refills the reinflated title, paragraph, image and background, which otherwise show only
		// the layout's defaults.
		LoadSettings();
		LoadImages();

	}

	// ====== IMAGES ======
	protected void LoadImages() {
		// The path is files dir + "/AboutUs_" + Client_ID + ".jpg"; for example, Client_ID "Guest"
		// gives <filesDir>/AboutUs_Guest.jpg.
		File myimage = new File(getFilesDir().toString() + "/AboutUs_" + Client_ID + ".jpg");

		ImageView img_AboutUs = (ImageView) findViewById(R.id.img_AboutUs);
		// If the file is missing, the ImageView keeps what the layout gave it and only a debug
		// line is logged.
		if (myimage.exists()) {
			Bitmap bmImg = BitmapFactory.decodeFile(myimage.getAbsolutePath());
			img_AboutUs.setImageBitmap(bmImg);
		} else {
			Log.d("About Image", "File Not Found");
		}

		RelativeLayout Main_Layout = (RelativeLayout) findViewById(R.id.Main_Layout);
		Main_Layout.setBackground(new GenerateBackGroundImage().AboutUs_BG_Tiled(this));

	}

	// ====== SETTINGS ======
	protected void LoadSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "Guest" when the key has never been saved.
		Client_ID = prefs.getString("Menu5in1_Client_ID", "Guest");

		String Title_en = prefs.getString("AboutUs_Title_en", "Title en Txt");
		String Title_ar = prefs.getString("AboutUs_Title_ar", "Title ar Txt");

		String PerGraph_en = prefs.getString("AboutUs_PerGraph_en", "About Us Txt");
		String PerGraph_ar = prefs.getString("AboutUs_PerGraph_ar", "\u0639\u0646 \u062d\u0636\u0631\u062a\u0646\u0627");

		TextView tv_AboutUs_Title = (TextView) findViewById(R.id.tv_AboutUs_Title);
		TextView tv_AboutUs_PerGraph = (TextView) findViewById(R.id.tv_AboutUs_PerGraph);

		// Any code other than "en" shows the Arabic texts.
		if (Current_Language.equals("en")) {
			tv_AboutUs_Title.setText(Title_en);
			tv_AboutUs_PerGraph.setText(PerGraph_en);
		} else {
			tv_AboutUs_Title.setText(Title_ar);
			tv_AboutUs_PerGraph.setText(PerGraph_ar);
		}

	}

	// ====== DIRECTION ======
	protected void ChangeDirection() {
		// Replaces the JVM default Locale and the base context's configuration, so resources
		// looked up afterwards follow the new language.
		Locale myLocale = new Locale(Current_Language);

		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// Reinflates the screen with the new configuration; every view found earlier is discarded,
		// so callers must fill the new ones.
		setContentView(R.layout.about_us);
	}

}
