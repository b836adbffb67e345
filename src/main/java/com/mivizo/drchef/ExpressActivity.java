/*
 * Shows a three-question survey in English or Arabic, collects one answer per question from radio
 * groups, then asks for an optional comment and a yes/no choice, and posts everything in the
 * background. Question texts and the phone number come from default shared preferences. The
 * language arrives in the launching intent and can be flipped on screen, which re-inflates the
 * layout and re-applies texts, fonts and background. Answers, comment, urgency and phone number
 * live in fields that Send_Request and the comment dialog fill before PostIt reads them off the UI
 * thread. PostIt leaves its outcome in postingResult for its own completion step.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class ExpressActivity extends Activity {

    /**
     * Comment dialog currently shown; set to null once its button is pressed.
     */
    private Dialog cDialog;

    /**
     * Either "en" or "ar"; text, font and flag-button choices branch on it, and LoadQuestions
     * treats anything other than "en" as Arabic.
     */
    private String Current_Language = "en";

    /**
     * Fallback question texts, overwritten by LoadSettings in onCreate before they are first
     * displayed.
     */
    private String Q1_en = "How 1 en?";
    private String Q2_en = "How 2 en?";
    private String Q3_en = "How 3 en?";

    private String Q1_ar = "How 1 ar?";
    private String Q2_ar= "How 2 ar?";
    private String Q3_ar = "How 3 ar?";
    private TextView tv_Q1Txt, tv_Q2Txt, tv_Q3Txt;
    /**
     * Answer codes sent with the request: "0", "2" or "1" by button position, or "-1" when
     * unanswered; see GetUpDown.
     */
    private String Q1_Value = "0", Q2_Value = "0",Q3_Value = "0";

    private String Phone_No = "";
    private String Comments = "";
    /**
     * Taken from the dialog when its button is pressed: true when the yes radio button is checked.
     */
    private Boolean isUrgent = false;

    /**
     * Written by PostIt on its background thread and read in onPostExecute, which uses its "Code"
     * and "Desc" entries.
     */
    private ContentValues postingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.express);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent i = getIntent();
        // The caller must supply this extra, because equals is called on it directly below.
        Current_Language  = i.getStringExtra("Current_Language");
        ImageButton btn_Language_Flipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        // The flag shows the other language, the one a press switches to: the Arabic icon while in
        // English, the English icon while in Arabic.
        if(Current_Language.equals("en")){
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(ExpressActivity.this,R.drawable.ic_arabic_full));
        }
        if(Current_Language.equals("ar")){
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(ExpressActivity.this,R.drawable.ic_english_full));
        }
        // LoadSettings must run before LoadQuestions so that the saved texts, not the field
        // defaults, are shown.
        LoadSettings();
        LoadQuestions();
        ManageFonts();
        LoadImages();
    }


    public void Go_Home(View v){
        ExpressActivity.this.finish();
    }


    public void Go_Language_Flipper(View v){
        /* Flipping the Language */
        if(Current_Language.equals("en")){
            Current_Language = "ar";
        }else{
            Current_Language = "en";
        }
        // ChangeDirection re-inflates the layout, so each view-dependent step from onCreate is
        // repeated below, including the flag icon; any radio choices made so far are lost with the
        // old views.
        ChangeDirection();
        LoadQuestions();
        ManageFonts();
        LoadImages();

            /* Setting the proper Language Logo */
        ImageButton btn_Language_Flipper = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        if(Current_Language.equals("en")){
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(ExpressActivity.this,R.drawable.ic_arabic_full));
        }
        if(Current_Language.equals("ar")){
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(ExpressActivity.this,R.drawable.ic_english_full));
        }
    }
    /**
     * Looks the views up on every call because ChangeDirection can replace them.
     */
    public void LoadQuestions(){
        tv_Q1Txt = (TextView) findViewById(R.id.tv_Q1Txt);
        tv_Q2Txt = (TextView) findViewById(R.id.tv_Q2Txt);
        tv_Q3Txt = (TextView) findViewById(R.id.tv_Q3Txt);

        if(Current_Language.equals("en")) {
            tv_Q1Txt.setText(Q1_en);
            tv_Q2Txt.setText(Q2_en);
            tv_Q3Txt.setText(Q3_en);
        }else{
            tv_Q1Txt.setText(Q1_ar);
            tv_Q2Txt.setText(Q2_ar);
            tv_Q3Txt.setText(Q3_ar);
        }
    }


    public void Send_Request(View v){
        /* Get Up and Down values */
        GetUpDown();

        // GetUpDown has just refreshed all three values. One unanswered question blocks sending,
        // and the other choices stay checked because the groups are cleared only when all three
        // are answered.
        if(Q1_Value.equals("-1") || Q2_Value.equals("-1") || Q3_Value.equals("-1")){
            ShowToast(getString(R.string.NotComplete));
        }else{
            /* Fill Questions according to language */
            LoadQuestions();
            ShowCommentDialog();
        }
    }

    public void PostData(){
        // Runs PostIt on a background thread; it reads the answer, comment and urgency fields as
        // they stand at that moment.
        new PostIt().execute();
    }

    public void GetUpDown(){
            /* Getting the Up Down Values */
        // Question 1
        RadioGroup rg1_UpDown = (RadioGroup) findViewById(R.id.rg1_UpDown);
        // With nothing checked, the checked id matches no child, so indexOfChild gives -1 and the
        // default case applies. The mapping is positional: the first button gives "0", the second
        // "2" and the third "1".
        int radioId = rg1_UpDown.indexOfChild(rg1_UpDown.findViewById(rg1_UpDown.getCheckedRadioButtonId()));
        switch(radioId){
            case 0 :
                Q1_Value = "0";
                break;
            case 1 :
                Q1_Value = "2";
                break;
            case 2 :
                Q1_Value = "1";
                break;
            default:
                /* Nothing is Clicked */
                Q1_Value = "-1";
                break;
        }

        // Question 2
        RadioGroup rg2_UpDown = (RadioGroup) findViewById(R.id.rg2_UpDown);
        radioId = rg2_UpDown.indexOfChild(rg2_UpDown.findViewById(rg2_UpDown.getCheckedRadioButtonId()));
        switch(radioId){
            case 0 :
                Q2_Value = "0";
                break;
            case 1 :
                Q2_Value = "2";
                break;
            case 2 :
                Q2_Value = "1";
                break;
            default:
                /* Nothing is Clicked */
                Q2_Value = "-1";
                break;
        }

        //Question 3
        RadioGroup rg3_UpDown = (RadioGroup) findViewById(R.id.rg3_UpDown);
        radioId = rg3_UpDown.indexOfChild(rg3_UpDown.findViewById(rg3_UpDown.getCheckedRadioButtonId()));
        switch(radioId){
            case 0 :
                Q3_Value = "0";
                break;
            case 1 :
                Q3_Value = "2";
                break;
            case 2 :
                Q3_Value = "1";
                break;
            default:
                /* Nothing is Clicked */
                Q3_Value = "-1";
                break;
        }

        // Clearing happens only for a complete set, so the form resets while the values already
        // copied into the fields are kept for posting.
        if(!Q1_Value.equals("-1") && !Q2_Value.equals("-1") && !Q3_Value.equals("-1")){
              /*  Unclick the radiogroups */
            rg1_UpDown.clearCheck();
            rg2_UpDown.clearCheck();
            rg3_UpDown.clearCheck();
        }
    }

    public void ManageFonts(){
        TextView tv_CustomerSatisfactionSurvey = (TextView) findViewById(R.id.tv_CustomerSatisfactionSurvey);
        tv_Q1Txt = (TextView) findViewById(R.id.tv_Q1Txt);
        tv_Q2Txt = (TextView) findViewById(R.id.tv_Q2Txt);
        tv_Q3Txt = (TextView) findViewById(R.id.tv_Q3Txt);
        Button btn_Send = (Button) findViewById(R.id.btn_Send);

        /*   getting appropriate Normal Typeface */
        GenerateTypeFace typeFace = new GenerateTypeFace();
        // Both typefaces depend on Current_Language, so this runs again after every flip.
        Typeface typeFace_Normal = typeFace.NormalText(ExpressActivity.this,Current_Language);
        Typeface typeFace_Important = typeFace.ImportantText(ExpressActivity.this,Current_Language);

        // Set the Typefaces
        tv_CustomerSatisfactionSurvey.setTypeface(typeFace_Important);
        tv_Q1Txt.setTypeface(typeFace_Normal);
        tv_Q2Txt.setTypeface(typeFace_Normal);
        tv_Q3Txt.setTypeface(typeFace_Normal);

        btn_Send.setTypeface(typeFace_Important);
    }
    protected void LoadImages(){
        RelativeLayout TheLayout = (RelativeLayout) findViewById(R.id.Main_Layout);
        TheLayout.setBackground(new GenerateBackGroundImage().Inner_BG_Tiled(ExpressActivity.this));
    }

    protected void LoadSettings(){
         /* Read Saved Questions */
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ExpressActivity.this);
        Q1_en = p.getString("Q1_en", "Q1 en Txt");
        Q2_en = p.getString("Q2_en", "Q2 en Txt");
        Q3_en = p.getString("Q3_en", "Q3 en Txt");
        Q1_ar = p.getString("Q1_ar", "Q1 ar Txt");
        Q2_ar = p.getString("Q2_ar", "Q2 ar Txt");
        Q3_ar = p.getString("Q3_ar", "Q3 ar Txt");
        // The phone number falls back to a string resource when no preference is saved.
        Phone_No = p.getString("Customer_Mobile_No", this.getResources().getString(R.string.Customer_Mobile_No_Default_Value));
    }

    public void ChangeDirection(){
        // Sets the process default locale and the base context configuration so that the layout
        // inflated next resolves its resources for the chosen language.
        Locale locale = new Locale(Current_Language);
        locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.express);
    }

    void ShowToast(String Msg){
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout; the text is then centred on screen and shown for the
        // long duration.
        View layout = inflater.inflate(R.layout.toast_custom,(ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
        text.setText(Msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public void ShowCommentDialog(){
        // Reset on each opening; the real value is taken only when the dialog button is pressed.
        Comments = "";

        GenerateTypeFace typeFace = new GenerateTypeFace();
        Typeface typeFace_Normal = typeFace.NormalText(ExpressActivity.this,Current_Language);
        Typeface typeFace_Important = typeFace.ImportantText(ExpressActivity.this,Current_Language);

        cDialog = new Dialog(this);
        cDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cDialog.setContentView(R.layout.comment_dialog);
        cDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button btn_Yes = (Button) cDialog.findViewById(R.id.btn_Yes);
        TextView tv_Contact_me =(TextView) cDialog.findViewById(R.id.tv_Contact_me);
        TextView tv_AnyComment = (TextView) cDialog.findViewById(R.id.tv_AnyComment);
        // Declared final so the click listener below can read them.
        final EditText edt_Comments = (EditText) cDialog.findViewById(R.id.edt_Comments);
        final RadioButton chc_yes = (RadioButton) cDialog.findViewById(R.id.rb_yes);
        RadioButton chc_no = (RadioButton) cDialog.findViewById(R.id.rb_no);


        tv_Contact_me.setTypeface(typeFace_Normal);
        tv_AnyComment.setTypeface(typeFace_Normal);
        chc_yes.setTypeface(typeFace_Normal);
        chc_no.setTypeface(typeFace_Normal);
        btn_Yes.setTypeface(typeFace_Normal);

        btn_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the inputs are read; its views still answer the
                // reads that follow.
                cDialog.dismiss();
                cDialog = null;
                Comments = edt_Comments.getText().toString();
                isUrgent = chc_yes.isChecked();

                /* Post the data */
                PostData();
            }
        });

        cDialog.show();
    }

    /**
     * Fills postingResult off the UI thread, then reports it on the UI thread with a toast: a
     * thank-you when Code is "OK", otherwise the code and description joined by a comma.
     */
    private class PostIt extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            RegAnswers regAnswers = new RegAnswers();
            postingResult = regAnswers.RegAnswersValues(ExpressActivity.this, Q1_Value, Q2_Value, Q3_Value, Phone_No, Comments, isUrgent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Object equality on the stored value, so this matches only when Code holds the String
            // "OK".
            if (postingResult.get("Code").equals("OK")){
                ShowToast(getString(R.string.ThankYou_Express));
            }else{
                ShowToast(postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }
    }}
