/*
 * Lists the categories of one menu kind in a two-column grid, rotates a promotion banner, and
 * keeps a basket indicator and language toggle in step with the local database. onCreate reads the
 * language, kind and a background value from the intent, points two Firebase Storage references at
 * the category and promotion image folders, and builds the grid. Each resume shows the next
 * promotion in turn, using a counter held in the settings table, and rechecks the basket.
 * Promotion images are cached in the app's files directory and downloaded only when no local copy
 * exists. The language toggle replaces the layout, so each later step looks its views up again.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MenuCatsActivity extends Activity {

    // ===========================================================
    // Fields
    // ===========================================================
    private static String Current_Language = "en";
    /**
     * Menu kind passed in by the caller, which selects the categories the database returns.
     */
    private static String Current_Kind = "Food";

    private RecyclerView catsRecyclerView;
    /**
     * Static, so each new instance overwrites both folders; the category folder goes to the grid
     * adapter, and the promotion folder is used by assignFirebaseImage.
     */
    private static StorageReference mStorageRef;
    private static StorageReference promoStorageRef;
    private String InnerScreen_bg = "";

    // ===========================================================
    // Overridden Methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_cats);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read Values from activity Called it
        Intent MenuCats_Intent = getIntent();
        // The static language is replaced by the caller's value, so all instances share whatever
        // was passed last.
        Current_Language = MenuCats_Intent.getStringExtra("Current_Language");
        Current_Kind = MenuCats_Intent.getStringExtra("Current_Kind");
        InnerScreen_bg = MenuCats_Intent.getStringExtra("InnerScreen_bg");

        // Initiate Google Firebase
        FirebaseStorage storage = FirebaseStorage.getInstance();
        mStorageRef = storage.getReferenceFromUrl("gs://menu-5in1.appspot.com/CategoryImages");
        promoStorageRef = storage.getReferenceFromUrl("gs://menu-5in1.appspot.com/PromoImages");

        // change the image related to language
        ImageButton iconImg = (ImageButton) findViewById(R.id.btn_Language_Flipper);
        // Shows the language the button would switch to; any code other than "en" or "ar" keeps
        // the layout's default image.
        if (Current_Language.equals("en")) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arabic_full));
        }
        if (Current_Language.equals("ar")) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_english_full));
        }

        // Loading Favorite (Basket) Content
        CheckBasket();

        catsRecyclerView = (RecyclerView) findViewById(R.id.items_gridview);
        // Two columns scrolling vertically, with a spacing value of 15 between items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        catsRecyclerView.setHasFixedSize(true);
        catsRecyclerView.setLayoutManager(gridLayoutManager);
        catsRecyclerView.addItemDecoration(new ItemDecoration_Spacing(15));

        // Loading Categories List
        FillListWithCats();


        LoadImages();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner step runs on every resume, including the first one after onCreate, so each
        // return to this screen moves the rotation on by one.
        ShowPromotionImage();
        CheckBasket();
    }

    // ===========================================================
    // Own Methods
    // ===========================================================
    // Go Home
    // ===========================================================
    public void Go_Home(View view) {
        finish();
    }

    // ===========================================================
    // Go To Favorite
    // ===========================================================
    public void Go_ShowBasket(View view) {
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
            // Any value other than "en" flips to English, so the toggle always ends on one of the
            // two codes.
            Current_Language = "ar";
        } else {
            Current_Language = "en";
        }

        // ChangeDirection installs a new layout and grid; the icon, basket, banner, list and
        // background below are all bound to those new views.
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

        // Load the Promotion Image
        ShowPromotionImage();

        // Loading Categories List
        FillListWithCats();

        // ChangeDirection here does not set the background, so it is restored on the new layout at
        // this point.
        LoadImages();
    }

    // ===========================================================
    // Promotion Image
    // ===========================================================
    private void ShowPromotionImage() {

        ImageView item_iconImg = (ImageView) findViewById(R.id.img_Promotion);
        // Hidden first so the banner appears only once an image has been set; with no promotions
        // or a failed download it stays hidden.
        item_iconImg.setVisibility(View.GONE);

        DatabaseAdapter dbHelper = new DatabaseAdapter(getApplicationContext());
        // Opened with open rather than openForRead because the rotation counter is written back
        // below.
        dbHelper.open();
        // Request to get the Promotions from Table
        Cursor cursor = dbHelper.GetTableData("tbl_Promotions");
        int Total_PromotionTable_Rows = cursor.getCount();
        Log.d("Promo Count:", String.valueOf(Total_PromotionTable_Rows));

        // The stored setting must be a numeric string, since Integer.valueOf throws
        // NumberFormatException otherwise.
        int last_Shown_Promo = Integer.valueOf(dbHelper.GetSettingValue("Last_Shown_Promo"));
        Log.d("last_Shown_Promo 1:", String.valueOf(last_Shown_Promo));

        // No promotions to show, so both resources are closed before the early return.
        if (Total_PromotionTable_Rows == 0) {
            cursor.close();
            dbHelper.close();
            return;
        }

        // -1 marks that nothing has been shown yet: the first row is shown and 1 is stored, so the
        // next resume shows the second row.
        if (last_Shown_Promo == -1) {
            Log.d("last_Shown_Promo 2:", String.valueOf(last_Shown_Promo));
            cursor.moveToFirst();
            String imgPath = cursor.getString(cursor.getColumnIndex("Promo_Image"));
            assignFirebaseImage(item_iconImg, imgPath);
            // update the setting table
            dbHelper.dbUpdateSettingRecord("Last_Shown_Promo", "1");
        } else if (last_Shown_Promo >= 0 && last_Shown_Promo < Total_PromotionTable_Rows) {
            // The counter is the zero-based row to show now. With 3 rows it goes from 1 to row 1
            // (store 2), then from 2 to row 2 (store 3), and the next branch wraps 3 back to row
            // 0.
            Log.d("last_Shown_Promo 3:", String.valueOf(last_Shown_Promo));
            cursor.moveToFirst();
            // Steps the cursor from the first row as many times as the counter, landing on row
            // last_Shown_Promo.
            for (int i = 0; i < last_Shown_Promo; i++) {
                cursor.moveToNext();
            }
            String imgPath = cursor.getString(cursor.getColumnIndex("Promo_Image"));

            //show the image
            assignFirebaseImage(item_iconImg, imgPath);

            //prepare the next item to show
            last_Shown_Promo = last_Shown_Promo + 1;

            // update the setting table
            dbHelper.dbUpdateSettingRecord("Last_Shown_Promo", String.valueOf(last_Shown_Promo));
        } else if (last_Shown_Promo >= Total_PromotionTable_Rows) {
            // Counter at or past the row count, for example 3 with 3 rows or after the table has
            // shrunk: shows the first row again and stores 1 so that the cycle restarts.
            Log.d("last_Shown_Promo 4:", String.valueOf(last_Shown_Promo));
            cursor.moveToFirst();
            String imgPath = cursor.getString(cursor.getColumnIndex("Promo_Image"));

            // show the image
            assignFirebaseImage(item_iconImg, imgPath);

            // update the setting table
            dbHelper.dbUpdateSettingRecord("Last_Shown_Promo", "1");
        }

        // A stored value below -1 matches none of the branches, so execution arrives here with the
        // banner hidden and the counter unchanged.
        cursor.close();
        dbHelper.close();

    }

    // ===========================================================
    // Load all the Categories related to the kind selected
    // ===========================================================
    private void FillListWithCats() {
        // Looked up again because ChangeDirection may have replaced the layout. onCreate and
        // ChangeDirection already gave that grid its spacing, so it is added only when missing.
        catsRecyclerView = (RecyclerView) findViewById(R.id.items_gridview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        catsRecyclerView.setHasFixedSize(true);
        catsRecyclerView.setLayoutManager(gridLayoutManager);
        // Adds the spacing only when the grid has none, so a repeated fill does not stack extra
        // gaps.
        if (catsRecyclerView.getItemDecorationCount() == 0) {
            catsRecyclerView.addItemDecoration(new ItemDecoration_Spacing(15));
        }
        final ArrayList<CatsSearch> CatsSearch_results = new ArrayList<>();

        DatabaseAdapter dbHelper = new DatabaseAdapter(getApplicationContext());
        dbHelper.openForRead();
        // Request to get Category from Table
        Cursor cursor = dbHelper.GetCatsTableData(Current_Kind);

        // If results found load them
        if (cursor.moveToFirst()) {
            // Each row becomes one CatsSearch; the id and image do not depend on language, but the
            // name does.
            do {
                CatsSearch cats = new CatsSearch();
                cats.setCat_ID(cursor.getString(cursor.getColumnIndex("Cat_ID")));
                cats.setCat_Image(cursor.getString(cursor.getColumnIndex("Cat_Image")));
                // English reads Cat_Name_en, and any other language code reads Cat_Name_ar.
                if (Current_Language.equals("en")) {
                    cats.setCat_Name(cursor.getString(cursor.getColumnIndex("Cat_Name_en")));
                } else {
                    cats.setCat_Name(cursor.getString(cursor.getColumnIndex("Cat_Name_ar")));
                }
                CatsSearch_results.add(cats);

            } while (cursor.moveToNext());

        }

        // The rows are already copied, so the cursor and connection are released before the
        // adapter is built.
        cursor.close();
        dbHelper.close();

        CatsAdapter tAdapter;

        if (CatsSearch_results.isEmpty()) {
            // A null adapter clears any categories left over from an earlier fill.
            tAdapter = null;
            catsRecyclerView.setAdapter(tAdapter);

        } else {
            // The adapter gets the category image folder and the current language along with the
            // rows.
            tAdapter = new CatsAdapter(MenuCatsActivity.this, CatsSearch_results, mStorageRef, Current_Language);
            catsRecyclerView.setAdapter(tAdapter);
        }

    }

    // ===========================================================
    // Check the Basket if it has items, then show the indicator
    // ===========================================================
    private void CheckBasket() {

        ImageButton iconImg = (ImageButton) findViewById(R.id.btn_Basket);

        // Each check opens its own read connection and closes it right after the count.
        DatabaseAdapter dbHelper = new DatabaseAdapter(getApplicationContext());
        dbHelper.openForRead();

        int tbl_Favorite_Count = dbHelper.GetTableCount("tbl_Favorite");
        dbHelper.close();

        // Any positive favorites count shows the loaded cart; zero shows the empty one.
        if (tbl_Favorite_Count > 0) {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart_loaded));
        } else {
            iconImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart_empty));
        }


    }

    // ===========================================================
    // Load Images
    // ===========================================================
    protected void LoadImages() {
        // Looked up again because the layout may have been replaced by ChangeDirection.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Main_Layout);
        GenerateBackGroundImage generateBG = new GenerateBackGroundImage();
        mainLayout.setBackground(generateBG.Inner_BG_Tiled(MenuCatsActivity.this));
    }

    // ===========================================================
    // Change Direction LTR and RTL
    // ===========================================================

    public void ChangeDirection() {
        // The two-letter code becomes the default Locale and is applied to the base context's
        // resources before the layout is inflated again under it.
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Inflates a fresh layout, which discards every view found earlier, including the old
        // grid.
        setContentView(R.layout.menu_cats);

        // The new RecyclerView from the fresh layout has no layout manager or spacing, so both are
        // set here before FillListWithCats attaches the adapter.
        catsRecyclerView = (RecyclerView) findViewById(R.id.items_gridview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        catsRecyclerView.setHasFixedSize(true);
        catsRecyclerView.setLayoutManager(gridLayoutManager);
        catsRecyclerView.addItemDecoration(new ItemDecoration_Spacing(15));

    }

    // ===========================================================
    // Show a custom toast
    // ===========================================================

    void ShowToast(String toastText) {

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

    // ===========================================================
    // Show the image from local storage, or download it from Firebase first
    // ===========================================================
    private void assignFirebaseImage(final ImageView item_iconImg, String imgPath) {
        // A cached copy is expected at the files directory plus "/" plus the image path, the same
        // place where a download below writes it.
        File file = new File(this.getFilesDir().toString() + "/" + imgPath);
        if (file.exists()) {
            // image exist from previous download
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Decoded and shown right away from the cached file, with no network call.
            item_iconImg.setImageBitmap(myBitmap);
            item_iconImg.setVisibility(View.VISIBLE);

        } else {
            // The download source is the same relative path under the promotion folder.
            StorageReference islandRef = promoStorageRef.child(imgPath);
            // File(parent, child) resolves to the path checked above, so after a successful
            // download the next call finds the file and skips the request.
            final File localFile = new File(this.getFilesDir().toString(), imgPath);

            // A one-element array lets the listeners, which can only capture effectively final
            // locals, store the decoded bitmap.
            final Bitmap[] bitmap = new Bitmap[1];
            // getFile works asynchronously, so this method returns at once and the banner changes
            // only when one of the listeners runs.
            islandRef.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Successfully downloaded data to local file
                            bitmap[0] = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                            // Shown only after the file is fully on disk, decoded from the local
                            // copy.
                            item_iconImg.setImageBitmap(bitmap[0]);
                            item_iconImg.setVisibility(View.VISIBLE);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle failed download
                    bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
                    item_iconImg.setImageBitmap(bitmap[0]);
                    // The placeholder is set, but the view is kept hidden, so a failed download
                    // leaves no banner visible.
                    item_iconImg.setVisibility(View.GONE);

                }
            });

        }
    }

}
