/*
 * Shows the menu items of one category as a list, with a basket indicator and a language toggle
 * kept in step with the local database. onCreate reads the language and category from the starting
 * intent and points Firebase Storage at the item image folder. It then sets the flag icon, the
 * basket icon, the item list and the tiled background. The language toggle swaps in a fresh copy
 * of the layout through ChangeDirection, so each later step looks its views up again instead of
 * keeping the old ones. The list is rebuilt from a new database cursor on every fill, and the
 * basket icon is rechecked on every resume.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Locale;

public class MenuActivity extends Activity {

    // ===========================================================
    // Fields
    // ===========================================================
    private static String Current_Language = "en";

    /**
     * Category id taken from the intent and kept so that a language flip can reload the same
     * category.
     */
    private String Selected_Cat;

    /**
     * The list and adapter belong to this instance, so a finished screen does not stay reachable;
     * the static storage reference holds whatever the most recent instance stored.
     */
    private RecyclerView ItemsList;
    private ItemsAdapter iAdapter;
    private static StorageReference mStorageRef;

    // ===========================================================
    // Overridden Methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects a window feature request once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
        // Keeps the screen on, hides the status bar and keeps the soft keyboard hidden while this
        // screen is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Read Values from activity Called it
        Intent Menu_Intent = getIntent();
        // The static language is overwritten with whatever the caller passed, so the value shared
        // by all instances follows the most recently created screen.
        Current_Language = Menu_Intent.getStringExtra("Current_Language");
        Selected_Cat = Menu_Intent.getStringExtra("Selected_Cat");

        // Initiate Google Firebase
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Reference to the item image folder in Firebase Storage, handed to the list adapter when
        // the list is filled.
        mStorageRef = storage.getReferenceFromUrl("gs://menu-5in1.appspot.com/ItemImages");

        // change the image related to language
        ImageButton iconImg = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        // The button shows the language it would switch to: English mode shows the Arabic icon and
        // Arabic mode shows the English one, while any other code keeps the layout's default
        // image.
        if (Current_Language.equals("en")) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        }
        if (Current_Language.equals("ar")) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
        }

        // Loading Favorite (Basket) Content
        CheckBasket();

        // Loading Food items List
        FillListWithItems(Selected_Cat);

        // LoadSettings has an empty body; LoadImages puts the tiled background on the root layout.
        LoadSettings();
        LoadImages();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on resume so that the icon matches the favorites table when the user comes
        // back from another screen, such as the basket screen opened by Go_ShowBasket.
        CheckBasket();
    }

    protected void LoadSettings() {
    }

    // ===========================================================
    // Own Methods
    // ===========================================================
    // Go Home
    // ===========================================================
    public void Go_Home(View view) {
        // Finishing returns to whichever screen started this one.
        finish();
    }

    // ===========================================================
    // Go To Favorite
    // ===========================================================
    public void Go_ShowBasket(View view) {
        // Only the language is passed on; the basket screen gets no category.
        Intent fav_Intent = new Intent(this, FavActivity.class);
        fav_Intent.putExtra("Current_Language", Current_Language);
        startActivity(fav_Intent);
    }

    // ===========================================================
    // Change Language
    // ===========================================================
    public void Go_Language_Flipper(View view) {

        // change the language
        if (Current_Language.equals("en")) {
            // Any value other than "en", including "ar", flips to English, so the toggle always
            // lands on one of the two codes.
            Current_Language = "ar";
        } else {
            Current_Language = "en";
        }

        // ChangeDirection sets a new layout, so the icon, basket and list below are bound to the
        // fresh views. Doing them before this call would only update views that are then thrown
        // away.
        ChangeDirection();

        // change the image related to language
        ImageButton iconImg = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        if (Current_Language.equals("en")) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        }
        if (Current_Language.equals("ar")) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
        }

        // Loading Favorite (Basket) Content
        CheckBasket();

        // Loading Food items List
        FillListWithItems(Selected_Cat);

    }

    // ===========================================================
    // Check the Basket if it has items, then show the indicator
    // ===========================================================
    private void CheckBasket() {

        // Looked up on each call because the layout may have been replaced since the last check.
        ImageButton iconImg = (ImageButton) findViewById(R.id.btn_Basket);

        // Each check opens its own read connection and closes it straight after the count, so no
        // connection outlives the call.
        DatabaseAdapter dbHelper = new DatabaseAdapter(getApplicationContext());
        dbHelper.openForRead();

        int tbl_Favorite_Count = dbHelper.GetTableCount("tbl_Favorite");
        dbHelper.close();

        // Any positive count, such as 1 or 12, shows the loaded cart; zero shows the empty one.
        if (tbl_Favorite_Count > 0) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart_loaded));
        } else {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart_empty));
        }

    }

    // ===========================================================
    // Load The Items related to the selected Category
    // ===========================================================
    private void FillListWithItems(String catID) {
        // Looked up again on each fill because ChangeDirection may have inflated a new
        // RecyclerView.
        ItemsList = (RecyclerView) findViewById(R.id.items_gridview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        int orientation = this.getResources().getConfiguration().orientation;
        // Portrait gives a vertical list; landscape, or any other orientation value, scrolls
        // horizontally.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        ItemsList.setHasFixedSize(true);
        ItemsList.setLayoutManager(mLinearLayoutManager);

        final ArrayList<ItemsSearch> ItemsSearch_results = new ArrayList<>();

        DatabaseAdapter dbHelper = new DatabaseAdapter(getApplicationContext());
        dbHelper.openForRead();
        // Request to get Items from Table related to selected Category
        Cursor cursor = dbHelper.GetItemsTableData(catID);

        // If items found load them
        if (cursor.moveToFirst()) {
            // moveToFirst returns false for an empty cursor, which skips the loop and leaves the
            // result list empty; otherwise each row becomes one ItemsSearch.
            do {
                ItemsSearch itms = new ItemsSearch();
                itms.setRec_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                itms.setMenu_Item_ID(cursor.getInt(cursor.getColumnIndex("Item_ID")));

                // Name, description, price and currency come from the _en columns in English and
                // from the _ar columns for any other language code.
                if (Current_Language.equals("en")) {
                    itms.setItem_Name(cursor.getString(cursor.getColumnIndex("Item_Name_en")));
                    itms.setItem_About(cursor.getString(cursor.getColumnIndex("Item_About_en")));
                    itms.setItem_Price(cursor.getString(cursor.getColumnIndex("Item_Price_en")));
                    itms.setItem_Currency(cursor.getString(cursor.getColumnIndex("Item_Currency_en")));

                } else {
                    itms.setItem_Name(cursor.getString(cursor.getColumnIndex("Item_Name_ar")));
                    itms.setItem_About(cursor.getString(cursor.getColumnIndex("Item_About_ar")));
                    itms.setItem_Price(cursor.getString(cursor.getColumnIndex("Item_Price_ar")));
                    itms.setItem_Currency(cursor.getString(cursor.getColumnIndex("Item_Currency_ar")));

                }

                // The display flags and add-on settings are copied as raw strings and do not
                // depend on the language.
                itms.setShow_Image(cursor.getString(cursor.getColumnIndex("Show_Image")));
                itms.setShow_Basket(cursor.getString(cursor.getColumnIndex("Show_Basket")));
                itms.setShow_Chili(cursor.getString(cursor.getColumnIndex("Show_Chili")));
                itms.setShow_New_Meal(cursor.getString(cursor.getColumnIndex("Show_New_Meal")));
                itms.setShow_Special(cursor.getString(cursor.getColumnIndex("Show_Special")));
                itms.setShow_Chili(cursor.getString(cursor.getColumnIndex("Show_Chili")));
                itms.setShow_Light(cursor.getString(cursor.getColumnIndex("Show_Light")));
                itms.setShow_Wine(cursor.getString(cursor.getColumnIndex("Show_Wine")));
                itms.setShow_Vege(cursor.getString(cursor.getColumnIndex("Show_Vege")));
                itms.setShow_Nut(cursor.getString(cursor.getColumnIndex("Show_Nut")));
                itms.setShow_ShellFish(cursor.getString(cursor.getColumnIndex("Show_ShellFish")));
                itms.setShow_Diary(cursor.getString(cursor.getColumnIndex("Show_Diary")));
                itms.setShow_HousePouring(cursor.getString(cursor.getColumnIndex("Show_HousePouring")));
                itms.setWith_AddOns(cursor.getString(cursor.getColumnIndex("With_AddOns")));
                itms.setAddOns_Multiple(cursor.getString(cursor.getColumnIndex("AddOns_Multiple")));
                itms.setAddOns_Mandatory(cursor.getString(cursor.getColumnIndex("AddOns_Mandatory")));
                itms.setItem_Image(cursor.getString(cursor.getColumnIndex("Item_Image")));
                ItemsSearch_results.add(itms);

            } while (cursor.moveToNext());

        }

        // Every row has already been copied into the list, so the cursor and connection are closed
        // before the adapter is built.
        cursor.close();
        dbHelper.close();

        if (ItemsSearch_results.isEmpty()) {
            // An empty result sets a null adapter, which clears any list left over from an earlier
            // fill, for example before a language flip.
            iAdapter = null;
            ItemsList.setAdapter(iAdapter);

        } else {
            ImageButton iconImg = (ImageButton) findViewById(R.id.btn_Basket);
            // Besides the rows, the adapter receives the storage folder, the current language and
            // the basket button from the current layout.
            iAdapter = new ItemsAdapter(this, ItemsSearch_results, mStorageRef, Current_Language, iconImg);
            ItemsList.setAdapter(iAdapter);
        }

    }

    // ===========================================================
    // Load Images
    // ===========================================================
    protected void LoadImages() {
        // Looked up afresh because ChangeDirection calls this after replacing the layout.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Main_Layout);
        GenerateBackGroundImage generateBG = new GenerateBackGroundImage();
        mainLayout.setBackground(generateBG.Inner_BG_Tiled(MenuActivity.this));
    }

    // ===========================================================
    // Change Direction LTR and RTL
    // ===========================================================

    private void ChangeDirection() {
        // A Locale built from the two-letter code becomes the process default and is applied to
        // the base context's resources, so the layout inflated below resolves its resources under
        // that language.
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Replaces every view, so any view reference taken before this point now belongs to the
        // discarded layout.
        setContentView(R.layout.menu);

        LoadImages();

    }

    // ===========================================================
    // Show a custom toast
    // ===========================================================
    private void ShowToast(String toastText) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout, and the message goes into its text view.
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView txt = (TextView) layout.findViewById(R.id.tv_Toast);
        txt.setText(toastText);

        Toast toast = new Toast(getApplicationContext());
        // Centred on both axes with no offset and shown for the long duration.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
