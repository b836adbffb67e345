/*
 * Shows a full-screen, single-column list of promotion images read from the local tbl_Promotions
 * table. onCreate reads the language extra, configures the RecyclerView, sets the tiled
 * background, and then calls FillListsWithPromotions. That calls GetFirstItemList, which calls
 * ViewItems to load the rows and attach a PromotionsAdapter. The layout manager is set before
 * ViewItems runs, so the adapter always lands on a configured list. Go_Home and Go_GoBack both
 * just finish the activity.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class PromotionsActivity extends Activity {

    // UI references
    private RecyclerView ItemsList;
    private RecyclerView.Adapter iAdapter;
    /**
     * Static, so the value written in onCreate is shared by every instance of this activity, and
     * ChangeDirection builds its Locale from it.
     */
    private static String Current_Language = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature because Android requires window features to be
        // requested before the content view is set.
        setContentView(R.layout.promotions);
        // Hide the status bar
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get Intet
        Intent intent = getIntent();
        Current_Language = intent.getStringExtra("Current_Language");

        // Grid View Defentions
        RecyclerView GridViewOfficalPromotions = (RecyclerView) findViewById(R.id.items_gridview);
        // A span count of 1 with vertical orientation puts exactly one promotion on each row, so
        // the grid behaves like a plain list.
        GridLayoutManager manager = new GridLayoutManager(this, 1,
                GridLayoutManager.VERTICAL, false);
        GridViewOfficalPromotions.setHasFixedSize(true);
        GridViewOfficalPromotions.setLayoutManager(manager);
        // Adds an ItemDecoration_Spacing built with 15 to put space between the rows.
        GridViewOfficalPromotions.addItemDecoration(new ItemDecoration_Spacing
                (15));

        // Load UI Imges background image 
        LoadImages();

        FillListsWithPromotions();
    }

    // Click events
    public void Go_Home(View view) {
        finish();
    }

    public void Go_GoBack(View view) {
        finish();
    }

    private void FillListsWithPromotions() {
        GetFirstItemList();
    }

    /**
     * Reads every row of tbl_Promotions into PromotionsSearch objects, copying only _id and
     * Promo_Image. It closes the cursor and the database before binding. When the table has no
     * rows no adapter is set, so the list stays blank.
     */
    private void ViewItems() {
        ItemsList = (RecyclerView) findViewById(R.id.items_gridview);
        ArrayList<PromotionsSearch> searchResults = new ArrayList<>();
        PromotionsSearch promotionsSearch;
        DatabaseAdapter databaseAdapter;
        Cursor cursor;
        databaseAdapter = new DatabaseAdapter(getApplicationContext());
        databaseAdapter.openForRead();

        cursor = databaseAdapter.GetTableData("tbl_Promotions");
        // moveToFirst returns false on an empty result, so the do-while body runs only when there
        // is at least one row.
        if (cursor.moveToFirst()) {
            do {
                promotionsSearch = new PromotionsSearch();
                promotionsSearch.setRec_ID(cursor.getInt(cursor
                        .getColumnIndex("_id")));
                promotionsSearch.setPromo_Image(cursor.getString(cursor
                        .getColumnIndex("Promo_Image")));
                searchResults.add(promotionsSearch);
            } while (cursor.moveToNext());
        }
        cursor.close();
        databaseAdapter.close();
        if (!searchResults.isEmpty()) {
            iAdapter = new PromotionsAdapter(this, searchResults);
            ItemsList.setAdapter(iAdapter);
        }
    }

    public void GetFirstItemList() {
        ViewItems();
    }

    /**
     * Builds the tiled inner background from GenerateBackGroundImage for Main_Layout. It must run
     * after setContentView, because findViewById needs the inflated layout.
     */
    protected void LoadImages() {
        RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.Main_Layout);
        GenerateBackGroundImage BackArts = new GenerateBackGroundImage();
        mainContainer.setBackground(BackArts.Inner_BG_Tiled(this));
    }

    /**
     * Makes Current_Language the default Locale and pushes it into the base context's resource
     * configuration, then inflates the promotions layout again so its views use resources for that
     * locale. The re-inflated views do not get the layout manager, decoration or adapter that
     * onCreate set on the earlier ones.
     */
    public void ChangeDirection() {
        Locale locale = new Locale(Current_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.promotions);
    }

    /// Show Toast
    public void ShowToast(String Msg) {
        // Builds a Toast with a custom view from toast_custom, puts Msg into tv_Toast, and shows
        // it centered on screen for the long duration.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
        text.setText(Msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
