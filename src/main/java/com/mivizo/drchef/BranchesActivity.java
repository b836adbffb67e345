/*
 * Lists the rows of the branches table in a ListView, in English or Arabic according to the
 * language passed in the launching intent. onCreate reads that language, points mStorageRef at the
 * storage folder of branch images, sets the language button icon, paints the background and fills
 * the list. The language button toggles the language, resets the locale and reloads the layout,
 * then repeats those same steps. FillListsWithBranches reads every row through DatabaseAdapter and
 * hands the records and storage reference to BranchesAdapter, which fetches each branch image.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class BranchesActivity extends Activity {

    // Static, so the language chosen here is shared by every instance and lasts until the next
    // intent or toggle overwrites it.
    private static String Current_Language = "en";
    private static StorageReference mStorageRef;
    private String InnerScreen_bg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.branches);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent explicitIntent = getIntent();
        // Any value other than en makes FillListsWithBranches use the Arabic columns, while only
        // en and ar set the button icon.
        Current_Language = explicitIntent.getStringExtra("Current_Language");
        InnerScreen_bg = explicitIntent.getStringExtra("InnerScreen_bg");

        FirebaseStorage storage = FirebaseStorage.getInstance();
        mStorageRef = storage.getReferenceFromUrl("gs://storage-bucket.example/BranchesImages");


        ImageButton btn_Language_Flipper = findViewById(R.id.btn_Language_Flipper);
        // The button shows the language it would switch to: the Arabic icon while in English, the
        // English icon while in Arabic.
        if (Current_Language.equals("en")) {
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(BranchesActivity.this, R.drawable.ic_arabic_full));
        }
        if (Current_Language.equals("ar")) {
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(BranchesActivity.this, R.drawable.ic_english_full));
        }

        LoadImages();

        FillListsWithBranches();
    }

    public void Go_Home(View view) {

        BranchesActivity.this.finish();
    }

    public void Go_Language_Flipper(View view) {

        if (Current_Language.equals("en")) {
            Current_Language = "ar";
        } else {
            Current_Language = "en";
        }

        // ChangeDirection calls setContentView again, which replaces every view, so the button
        // must be found anew and the background and list rebuilt below.
        ChangeDirection();

        ImageButton btn_Language_Flipper = findViewById(R.id.btn_Language_Flipper);
        if (Current_Language.equals("en")) {
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(BranchesActivity.this, R.drawable.ic_arabic_full));
        }
        if (Current_Language.equals("ar")) {
            btn_Language_Flipper.setImageDrawable(ContextCompat.getDrawable(BranchesActivity.this, R.drawable.ic_english_full));
        }

        LoadImages();

        FillListsWithBranches();
    }


    private void FillListsWithBranches() {

        ListView lv_Branches = findViewById(R.id.lv_Branches);
        ArrayList<BranchesSearch> search_results = new ArrayList<>();
        BranchesSearch branchRecord;
        Cursor cursor;

        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        // The cursor is read fully and closed before the database is closed, so the list keeps
        // only copied values, not live cursor data.
        dbAdapter.openForRead();

        cursor = dbAdapter.GetTableData("tbl_Branches");

        // moveToFirst is false on an empty table, so the loop body never runs and the list is left
        // empty.
        if (cursor.moveToFirst()) {
            do {
                branchRecord = new BranchesSearch();

                branchRecord.setRec_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                branchRecord.setBranch_ID(cursor.getInt(cursor.getColumnIndex("Branch_ID")));

                // Picks the _en or _ar columns for name, address and phone; coordinates and image
                // fields are shared by both languages.
                if (Current_Language.equals("en")) {
                    branchRecord.setBranch_Name(cursor.getString(cursor.getColumnIndex("Branch_Name_en")));
                    branchRecord.setBranch_Address(cursor.getString(cursor.getColumnIndex("Branch_Address_en")));
                    branchRecord.setBranch_Phone(cursor.getString(cursor.getColumnIndex("Branch_Phone_en")));
                } else {
                    branchRecord.setBranch_Name(cursor.getString(cursor.getColumnIndex("Branch_Name_ar")));
                    branchRecord.setBranch_Address(cursor.getString(cursor.getColumnIndex("Branch_Address_ar")));
                    branchRecord.setBranch_Phone(cursor.getString(cursor.getColumnIndex("Branch_Phone_ar")));
                }

                branchRecord.setBranch_Lat(cursor.getString(cursor.getColumnIndex("Branch_Lat")));
                branchRecord.setBranch_Long(cursor.getString(cursor.getColumnIndex("Branch_Long")));
                branchRecord.setShow_Image(cursor.getString(cursor.getColumnIndex("Show_Image")));
                branchRecord.setBranch_Image(cursor.getString(cursor.getColumnIndex("Branch_Image")));

                search_results.add(branchRecord);

            } while (cursor.moveToNext());
        }

        cursor.close();
        dbAdapter.close();


        if (!search_results.isEmpty()) {
            BranchesAdapter my_BranchesAdapter = new BranchesAdapter(BranchesActivity.this, search_results, mStorageRef);
            lv_Branches.setAdapter(my_BranchesAdapter);

        } else {
            // A null adapter leaves the ListView with no rows.
            lv_Branches.setAdapter(null);
        }
    }

    protected void LoadImages() {

        RelativeLayout Main_Layout = findViewById(R.id.Main_Layout);

        Drawable background = new GenerateBackGroundImage().AboutUs_BG_Tiled(this);

        Main_Layout.setBackground(background);
    }

    protected void ChangeDirection() {

        // Sets both the JVM default locale and the resources configuration, so strings loaded by
        // the new layout below come from the chosen language; the old views are discarded.
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.branches);
    }

    private void Go_Map() {

        String Branch_Lat, Branch_Long, Branch_Name, map;

        Branch_Lat = "25.2858644";
        Branch_Long = "51.5051847";
        Branch_Name = "Sample Bistro";

        // Builds the same loc:lat,long (label) map query as the adapters, here with fixed values.
        map = "http://maps.google.com/maps?q=loc:" + Branch_Lat + "," + Branch_Long + " (" + Branch_Name + ")";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

}
