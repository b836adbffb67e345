/*
 * Shows a fullscreen, titleless contact form (full name, phone, email) and sends it in the
 * background. The language arrives as an intent extra and can be switched between Arabic and
 * English by buttons. Each switch, and each onStart or onResume, runs ChangeDirection, then
 * ManageFonts, then LoadImages in that order: ChangeDirection may reload the layout, and fonts and
 * background set on the old views would be lost. Send_Request reads the fields, then either shows
 * a not-complete dialog or starts PostIt and shows an end dialog that finishes the activity on tap
 * or after 7.5 seconds.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class ContactsActivity extends Activity {
	
	private String Current_Language = "en";

	private String Phone = "";
	private String FName = "";
	private String Email = "";
	private Dialog EDialog;
	private Dialog EDialog1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Intent intent = getIntent();
		// Replaces the "en" default with the caller's language; it has to be set here because
		// ManageFonts just below branches on it.
		Current_Language =  intent.getStringExtra("Current_Language");
		
		ManageFonts();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		ChangeDirection();
		ManageFonts();
		LoadImages();
	}
	@Override
	protected void onResume(){
		super.onResume();
		ChangeDirection();
		ManageFonts();
		LoadImages();
	}
	
	public void Go_Home(View view){
		finish();
	}

	 public void Go_GoBack(View view){
	    	finish();
	    }    
	 
	public void Go_Arabic(View view){
	    	Current_Language="ar";
	    	ChangeDirection();
	    	ManageFonts();
			LoadImages();
	}
	public void Go_English(View view){
	    	Current_Language="en";
	    	ChangeDirection();
	    	ManageFonts();
			LoadImages();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Only the phone is required; name and email may be empty. PostData only starts the task, so
	 * the end dialog appears before the request has finished.
	 */
	public void Send_Request(View view){
		GetData();
		if(Phone.equals("")){
			ShowNotCompleteDialog();
		}else{
			PostData();
			ShowEndDialog();
		}
		
	}
	
	public void PostData() {
		new PostIt().execute();
	}

	/**
	 * Copies trimmed text from the three fields into the instance fields that PostIt reads; it has
	 * to run before PostData.
	 */
	public void GetData() {

		EditText pFName   = (EditText)findViewById(R.id.edt_contacts_FullName);
		EditText pPhone	  = (EditText)findViewById(R.id.edt_contacts_PhoneNo);
		EditText pEmail   = (EditText)findViewById(R.id.edt_contacts_Email_Address);

		FName  = pFName.getText().toString().trim();
		Phone  = pPhone.getText().toString().trim();
		Email  = pEmail.getText().toString().trim();

	}
	
	/**
	 * Runs RegContacts off the UI thread and ignores its outcome; the fields are read when
	 * doInBackground runs, not when the task is created.
	 */
	private class PostIt extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			RegContacts Result = new RegContacts();
			Result.RegContactsValues(getApplicationContext(),FName,Phone,Email,Current_Language);
			return null;
		}
	};
	
	/**
	 * Looks up Main_Layout on each call, so after a layout reload the new view gets the tiled
	 * background.
	 */
	protected void LoadImages(){
		RelativeLayout iibg = (RelativeLayout) findViewById(R.id.Main_Layout);
  	  	iibg.setBackground(new GenerateBackGroundImage().Inner_BG_Tiled(ContactsActivity.this));
	}
	
	public void ManageFonts(){
		Typeface tf0;
		tf0 = Typeface.createFromAsset(getAssets(),"fonts/Brandon_med.otf");
		// Only "ar" picks the Arabic font; any other language code keeps the Latin one.
		if(Current_Language.equals("ar")){
			tf0 = Typeface.createFromAsset(getAssets(),"fonts/KoufiyaLT-Regular.ttf");
		}
		
		TextView tv_ContactUs 			  = (TextView)findViewById(R.id.tv_CustomerSatisfactionSurvey);		
		TextView tv_contacts_FullName 			  = (TextView)findViewById(R.id.tv_contacts_FullName);		
		TextView tv_contacts_PhoneNo 			  = (TextView)findViewById(R.id.tv_contacts_PhoneNo);		
		TextView tv_contacts_Email_Address 			  = (TextView)findViewById(R.id.tv_contacts_Email_Address);		
		
		Button btn_Send 		  = (Button)findViewById(R.id.btn_Send);		
		
		tv_ContactUs.setTypeface(tf0);
		tv_contacts_FullName.setTypeface(tf0);
		tv_contacts_PhoneNo.setTypeface(tf0);
		tv_contacts_Email_Address.setTypeface(tf0);
		
		btn_Send.setTypeface(tf0);
	}
	
	// Applies the current language as locale and reloads the layout so its direction follows it.
	// The layout is reloaded only when the language changes, since that drops the typed text.
	public void ChangeDirection(){
		
		Locale locale = new Locale(Current_Language);
		// Compares against the language still held in resources, before updateConfiguration below
		// overwrites it.
		boolean changed = !locale.getLanguage().equals(getBaseContext().getResources().getConfiguration().locale.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
    	if (changed) setContentView(R.layout.contacts);

	}
	
	
	public void ShowEndDialog() {

		EDialog = new Dialog(ContactsActivity.this);

		EDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		EDialog.setContentView(R.layout.contacts_end_dialog);

		Button button1 = (Button) EDialog.findViewById(R.id.button1);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EDialog.dismiss();
				EDialog = null;
				finish();
			}
		});

		EDialog.show();
		// After 7500 ms, closes the dialog and finishes; the null check skips this if the button
		// already did both, so finish is not called twice.
		final Runnable r = new Runnable() {
			public void run() {
				if (EDialog != null) {
					EDialog.dismiss();
					EDialog = null;
					finish();
				}
			}
		};
		Handler handler = new Handler();
		handler.postDelayed(r, 7500);

	}
	
	public void ShowNotCompleteDialog() {

		EDialog1 = new Dialog(ContactsActivity.this);

		EDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		EDialog1.setContentView(R.layout.contacts_not_complete_dialog);

		Button button1 = (Button) EDialog1.findViewById(R.id.button1);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EDialog1.dismiss();
				EDialog1 = null;
			}
		});

		EDialog1.show();
		// Unlike the end dialog, this timer does not clear EDialog1, and the activity stays open
		// for further input.
		final Runnable r = new Runnable() {
			public void run() {
				if (EDialog1 != null) {
					EDialog1.dismiss();
				}
			}
		};
		Handler handler = new Handler();
		handler.postDelayed(r, 7500);

	}
	
	
}
