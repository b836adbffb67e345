/*
 * Shows a menu screen with a horizontal strip of categories for the kind passed in the intent and
 * a two-column grid of that category's items, both read from the local database and labelled in
 * English or Arabic. onCreate reads the language and kind, sets up the grid, then
 * FillListsWithFood builds the category adapter and, when it has rows, loads items for
 * Selected_Cat through GetItemList and ViewItems. Tapping a category stores its position and
 * reloads the grid. The language button toggles Current_Language, re-inflates the layout in
 * ChangeDirection, then rebuilds the cart icon, lists and background, because the old views are
 * gone. CheckBasket runs on create and on every resume, so the cart icon follows the row count of
 * the favourites table.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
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

public class PralineActivity extends Activity {

    /**
     * The item grid. It is looked up again after ChangeDirection, because re-inflating the layout
     * leaves any earlier reference pointing at a discarded view.
     */
    private RecyclerView ItemsList;
    /**
     * Category adapter. It is null when the kind has no categories, which scrollCatListToRight
     * checks before scrolling.
     */
    private CatsAdapter mAdapter;

    /**
     * Replaced on each ViewItems call that finds rows.
     */
    private PralineAdapter iAdapter;
    /**
     * Static, so it is shared by every instance. It is handed to both adapters, which fetch images
     * by file name under this reference.
     */
    private static StorageReference mStorageRef;

    /**
     * Static, so the last value set survives into the next instance until the intent overwrites
     * it. Only "en" selects English columns; any other value reads the Arabic ones.
     */
    private static String Current_Language = "en";
    /**
     * Filters the category query in FillListsWithFood.
     */
    private static String Current_Kind = "Gift";
    private String InnerScreen_bg = "";

    /**
     * Position in the category strip. It starts at 0 and is kept across language flips, so the
     * same category's items reload in the new language.
     */
    private int Selected_Cat = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pralines);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get The Current Language, Kind And Background
        Intent iOpen = getIntent();
        // These overwrite the static defaults each time the screen is opened.
        Current_Language = iOpen.getStringExtra("Current_Language");
        Current_Kind = iOpen.getStringExtra("Current_Kind");
        InnerScreen_bg = iOpen.getStringExtra("InnerScreen_bg");

        // Firebase Storage
        mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://menu-5in1.appspot.com/ItemImages");

        // Locate ImageButton
        ImageButton btn_Current_Langauge = (ImageButton) findViewById(R.id.btn_Language_Flipper);

        // The button shows the language to switch to: in English mode it shows the Arabic icon,
        // and the other way round.
        if (Current_Language.equals("en")) {
            btn_Current_Langauge.setImageDrawable(ContextCompat.getDrawable(PralineActivity.this, R.drawable.ic_arabic_full));
        }

        if (Current_Language.equals("ar")) {
            btn_Current_Langauge.setImageDrawable(ContextCompat.getDrawable(PralineActivity.this, R.drawable.ic_english_full));
        }

        CheckBasket();

        // Locate The RecyclerView
        ItemsList = (RecyclerView) findViewById(R.id.items_gridview);
        // Two columns, scrolling vertically. The same setup is repeated in ChangeDirection for the
        // re-inflated grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(PralineActivity.this, 2, GridLayoutManager.VERTICAL, false);

        ItemsList.setHasFixedSize(true);
        ItemsList.setLayoutManager(gridLayoutManager);
        ItemsList.addItemDecoration(new ItemDecoration_Spacing(15));

        // Load The Food
        FillListsWithFood();

        // Load Full Screen Background Image
        LoadImages();
    }

    /**
     * Re-checks the favourites count, so changes made while another screen was in front, such as
     * the basket screen, show on the cart icon.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CheckBasket();
    }

    // Button To Go Home
    public void Go_Home(View view) {
        // Closes this screen and returns to whichever activity started it.
        finish();
    }

    // Button To Go Basket
    public void Go_ShowBasket(View view) {
        Intent iOpen = new Intent(PralineActivity.this, FavActivity.class);

        // Only the language is passed on; the basket screen does not receive the kind.
        iOpen.putExtra("Current_Language", Current_Language);
        startActivity(iOpen);
    }

    public void Go_Language_Flipper(View view) {
        // Toggles between the two languages; any value other than "en" becomes "en".
        if (Current_Language.equals("en"))
            Current_Language = "ar";
        else
            Current_Language = "en";

        // This must run first, because it replaces the whole view tree. The button lookup and list
        // rebuilding below must act on the new layout's views.
        ChangeDirection();

        // Locate ImageButton
        ImageButton btn_Current_Langauge = (ImageButton) findViewById(R.id.btn_Language_Flipper);

        if (Current_Language.equals("en"))
            btn_Current_Langauge.setImageDrawable(ContextCompat.getDrawable(PralineActivity.this, R.drawable.ic_arabic_full));

        if (Current_Language.equals("ar"))
            btn_Current_Langauge.setImageDrawable(ContextCompat.getDrawable(PralineActivity.this, R.drawable.ic_english_full));

        CheckBasket();
        FillListsWithFood();
        LoadImages();
    }


    public void Go_MoveRight(View view) {
        scrollCatListToRight();
    }

    public void Go_MoveLeft(View view) {
        scrollCatListToLeft();
    }


    private void scrollCatListToRight() {
        final RecyclerView CatsList = (RecyclerView) findViewById(R.id.cats_gridview);

        // Posting runs the scroll on the UI thread after pending layout work, so it applies to the
        // strip's current adapter.
        CatsList.post(new Runnable() {
            @Override
            public void run() {
                // Jump to the last category; an empty strip has no adapter and nothing to scroll
                if (mAdapter != null)
                    CatsList.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
    }


    private void scrollCatListToLeft() {
        final RecyclerView CatsList = (RecyclerView) findViewById(R.id.cats_gridview);

        CatsList.post(new Runnable() {
            @Override
            public void run() {
                // Jump to the first category
                CatsList.scrollToPosition(0);
            }
        });
    }


    /**
     * Each call gives the strip a new horizontal layout manager, reads the categories of
     * Current_Kind, and builds one CatsSearch per row with its id, image and name in the current
     * language. The cursor and database are closed before the adapter is built, so the adapter
     * holds plain objects only.
     */
    private void FillListsWithFood() {
        // Locate The List Views
        RecyclerView CatsList = (RecyclerView) findViewById(R.id.cats_gridview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PralineActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        CatsList.setLayoutManager(linearLayoutManager);

        ArrayList<CatsSearch> Result_Search = new ArrayList<CatsSearch>();

        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.openForRead();

        Cursor cursor = dbAdapter.GetCatsTableData(Current_Kind);

        // moveToFirst returns false on an empty cursor, so the do-while body never runs when there
        // are no rows.
        if (cursor.moveToFirst()) {
            do {
                CatsSearch catsSearch = new CatsSearch();

                catsSearch.setCat_ID(cursor.getString(cursor.getColumnIndex("Cat_ID")));
                catsSearch.setCat_Image(cursor.getString(cursor.getColumnIndex("Cat_Image")));

                if (Current_Language.equals("en")) {
                    catsSearch.setCat_Name(cursor.getString(cursor.getColumnIndex("Cat_Name_en")));
                } else {
                    catsSearch.setCat_Name(cursor.getString(cursor.getColumnIndex("Cat_Name_ar")));
                }

                Result_Search.add(catsSearch);

            } while (cursor.moveToNext());
        }

        cursor.close();
        dbAdapter.close();


        // With no categories the strip's adapter is cleared, and the item grid is left as it was.
        if (Result_Search.isEmpty()) {
            mAdapter = null;
            CatsList.setAdapter(mAdapter);
        } else {
            mAdapter = new CatsAdapter(PralineActivity.this, Result_Search, mStorageRef, Current_Language);
            CatsList.setAdapter(mAdapter);

            // Get The Selected Category
            GetItemList(Selected_Cat);
        }

        // Capture category item click
        ItemClickSupport.addTo(CatsList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // The click handler reads mAdapter when the click happens, so it always maps the
                // position through the adapter current at that moment.
                Selected_Cat = position;

                // Get The Category ID
                String Code = mAdapter.getCat_ID(position);

                // Show the items
                ViewItems(Code);
            }
        });
    }


    /**
     * Maps a strip position to its category id through mAdapter, then loads that category's items.
     * It needs a non-null mAdapter.
     */
    public void GetItemList(int position) {
        String Code = mAdapter.getCat_ID(position);
        ViewItems(Code);
    }


    /**
     * Loads the items of one category code and builds one PralineSearch per row. The name,
     * description, price and currency come from the columns of the current language; the image
     * name and flags are the same in both languages.
     */
    private void ViewItems(String Code) {
        // Locate The List Views
        ItemsList = (RecyclerView) findViewById(R.id.items_gridview);

        ArrayList<PralineSearch> Result_Search = new ArrayList<PralineSearch>();

        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.openForRead();

        Cursor cursor = dbAdapter.GetItemsTableData(Code);

        if (cursor.moveToFirst()) {
            do {
                PralineSearch pralineSearch = new PralineSearch();

                // Row id that the item adapter later passes to the quantity dialog to find the
                // item when adding to the basket.
                pralineSearch.setRec_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                pralineSearch.setCat_Kind(Current_Kind);

                if (Current_Language.equals("en")) {
                    pralineSearch.setItem_Name(cursor.getString(cursor.getColumnIndex("Item_Name_en")));
                    pralineSearch.setItem_About(cursor.getString(cursor.getColumnIndex("Item_About_en")));
                    pralineSearch.setItem_Price(cursor.getString(cursor.getColumnIndex("Item_Price_en")));
                    pralineSearch.setItem_Currency(cursor.getString(cursor.getColumnIndex("Item_Currency_en")));
                } else {
                    pralineSearch.setItem_Name(cursor.getString(cursor.getColumnIndex("Item_Name_ar")));
                    pralineSearch.setItem_About(cursor.getString(cursor.getColumnIndex("Item_About_ar")));
                    pralineSearch.setItem_Price(cursor.getString(cursor.getColumnIndex("Item_Price_ar")));
                    pralineSearch.setItem_Currency(cursor.getString(cursor.getColumnIndex("Item_Currency_ar")));
                }

                pralineSearch.setShow_Image(cursor.getString(cursor.getColumnIndex("Show_Image")));
                pralineSearch.setItem_Image(cursor.getString(cursor.getColumnIndex("Item_Image")));
                pralineSearch.setShow_Basket(cursor.getString(cursor.getColumnIndex("Show_Basket")));

                Result_Search.add(pralineSearch);

            } while (cursor.moveToNext());
        }

        cursor.close();
        dbAdapter.close();

        // With no rows the grid keeps whatever adapter it already had.
        if (!Result_Search.isEmpty()) {
            // Pass results to PralineAdapter Class
            ImageButton btn_Basket = (ImageButton) findViewById(R.id.btn_Basket);
            // The cart button is handed over so the adapter can switch it to the loaded icon right
            // after an item is added.
            iAdapter = new PralineAdapter(PralineActivity.this, Result_Search, mStorageRef, Current_Language, btn_Basket);
            ItemsList.setAdapter(iAdapter);
        }
    }


    /**
     * Any count above 0 shows the loaded cart; 0 shows the empty one. For example, two favourite
     * rows give the loaded icon.
     */
    private void CheckBasket() {
        ImageButton btn_Basket = (ImageButton) findViewById(R.id.btn_Basket);

        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.openForRead();

        int count = dbAdapter.GetTableCount("tbl_Favorite");

        dbAdapter.close();

        if (count > 0) {
            btn_Basket.setImageDrawable(ContextCompat.getDrawable(PralineActivity.this, R.drawable.ic_shopping_cart_loaded));
        } else {
            btn_Basket.setImageDrawable(ContextCompat.getDrawable(PralineActivity.this, R.drawable.ic_shopping_cart_empty));
        }
    }


    /**
     * Sets a tiled inner background on Main_Layout. It must run again after ChangeDirection,
     * because the re-inflated layout starts without it.
     */
    protected void LoadImages() {
        // Set The Background Image
        GenerateBackGroundImage generateBackGroundImage = new GenerateBackGroundImage();

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Main_Layout);

        mainLayout.setBackground(generateBackGroundImage.Inner_BG_Tiled(PralineActivity.this));
    }


    /**
     * Sets the default locale and updates the resources configuration before re-inflating, so the
     * new layout picks up the language's resources. Re-inflating discards every view, so the grid
     * is set up again exactly as in onCreate; the category strip gets its layout manager in
     * FillListsWithFood.
     */
    public void ChangeDirection() {
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.pralines);

        // Locate The RecyclerView
        ItemsList = (RecyclerView) findViewById(R.id.items_gridview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(PralineActivity.this, 2, GridLayoutManager.VERTICAL, false);

        ItemsList.setHasFixedSize(true);
        ItemsList.setLayoutManager(gridLayoutManager);
        ItemsList.addItemDecoration(new ItemDecoration_Spacing(15));
    }


    /**
     * Shows a centred, long-duration toast built from the custom toast layout, with the message in
     * its text view.
     */
    void ShowToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) toastLayout.findViewById(R.id.tv_Toast);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }
}
