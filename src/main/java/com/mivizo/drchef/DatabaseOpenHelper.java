/*
 * Defines the on-device SQLite schema for categories, items, add-ons, promotions, stored posts,
 * contacts, favorites, an image download queue, branches, rewards, addresses, orders, delivery
 * areas, settings and per-table update dates. Android's SQLiteOpenHelper opens the file named here
 * and calls onCreate once when the file is new, or onUpgrade when the stored version is below
 * databaseVersion. Every table and column name is a private constant, and many column names are
 * reused across tables, such as Item_Name_en in items, add-ons, favorites and order details.
 * onCreate builds sixteen tables, and onUpgrade drops those same sixteen before rebuilding them
 * through onCreate, so the two lists must change together.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines only the constructor, onCreate and onUpgrade; reads and writes go through the
 * SQLiteDatabase returned by the inherited getReadableDatabase or getWritableDatabase.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file at
	 * a lower version is opened, and onUpgrade here wipes every table; for example, a device
	 * holding version 7 loses all stored rows on its first open at version 8.
	 */
	private static final int databaseVersion = 8;
	/**
	 * File name of the database in the app's private database directory; changing it makes the
	 * helper create a new, empty database under the new name.
	 */
	private static final String databaseName = "Menu5in1_DB";


	/**
	 * Table names; each one appears once in onCreate and once in onUpgrade.
	 */
	private static final String CatsTable_Name = "tbl_Cats";
	private static final String ItemsTable_Name = "tbl_Items";
	private static final String AddOnsTable_Name = "tbl_AddOns";
	private static final String PromotionsTable_Name = "tbl_Promotions";
	private static final String StoredPostsTable_Name = "tbl_StoredPosts";
	private static final String ContactsTable_Name = "tbl_Contacts";
	private static final String FavoriteTable_Name = "tbl_Favorite";
	private static final String ImagesToDownloadTable_Name = "tbl_ImagesToDownload";
	private static final String BranchesTable_Name = "tbl_Branches";
	private static final String RewardsTable_Name = "tbl_Rewards";
	private static final String AddressesTable_Name = "tbl_Addresses";
	private static final String OrdersMasterTable_Name = "tbl_OrdersMaster";
	private static final String OrdersDetailsTable_Name = "tbl_OrdersDetails";
    private static final String OrdersDeliveryAreasTable_Name = "tbl_DeliveryAreas";
	private static final String SettingsTable_Name = "tbl_Settings";
	private static final String UpdatedTable_Name = "tbl_Updated";

	
	/**
	 * Matches the "_id" integer primary key that every table except tbl_ImagesToDownload spells
	 * out literally in onCreate; Android's CursorAdapter requires a column of that name.
	 */
	private static final String Record_ID = "_id";
	/**
	 * Columns shared by tbl_StoredPosts (a URL plus its Data text) and tbl_Contacts (a URL only).
	 */
	private static final String Record_URL = "URL";
	private static final String Record_Data = "Data";

	
	/**
	 * Category columns; Cat_Kind and Cat_ID also appear in tbl_Items, and Show_Image is used by
	 * categories, items and branches alike.
	 */
	private static final String Cat_Kind = "Cat_Kind";
	private static final String Cat_ID = "Cat_ID";
	private static final String Cat_Name_en = "Cat_Name_en";
	private static final String Cat_Name_ar = "Cat_Name_ar";
	private static final String Cat_Image = "Cat_Image";
	private static final String Show_Image = "Show_Image";
	private static final String Cat_Order = "Cat_Order";
	
	/**
	 * Each _en/_ar pair holds the same field in two languages, and prices and currencies are
	 * stored as text, so sorting by price in SQL compares strings, e.g. "10" sorts before "9".
	 */
	private static final String Item_ID = "Item_ID";
	private static final String AddOn_ID = "AddOn_ID";
	private static final String Item_Name_en = "Item_Name_en";
	private static final String Item_Name_ar = "Item_Name_ar";
	private static final String Item_About_en = "Item_About_en";
	private static final String Item_About_ar = "Item_About_ar";
	private static final String Item_Price_en = "Item_Price_en";
	private static final String Item_Price_ar = "Item_Price_ar";
	private static final String Item_Currency_en = "Item_Currency_en";
	private static final String Item_Currency_ar = "Item_Currency_ar";
	private static final String Item_Image = "Item_Image";
	/**
	 * The Show_* flags and the With_AddOns and AddOns_* settings are all declared TEXT with no
	 * defaults, so their values are whatever strings the writer stores.
	 */
	private static final String Show_Basket = "Show_Basket";
	private static final String Show_New_Meal = "Show_New_Meal";
	private static final String Show_Special = "Show_Special";
	private static final String Show_Chili = "Show_Chili";
	private static final String Show_Light = "Show_Light";
	private static final String Show_Wine = "Show_Wine";
	private static final String Show_Vege = "Show_Vege";
	private static final String Show_Nut = "Show_Nut";
	private static final String Show_ShellFish = "Show_ShellFish";
    private static final String Show_Diary = "Show_Diary";
    private static final String Show_HousePouring = "Show_HousePouring";
	private static final String With_AddOns = "With_AddOns";
	private static final String AddOns_Multiple = "AddOns_Multiple";
	private static final String AddOns_Mandatory = "AddOns_Mandatory";
	private static final String Item_Order = "Item_Order";

	
	/**
	 * Image_ID is the text primary key of tbl_ImagesToDownload, so a second row with the same
	 * Image_ID fails with a constraint error unless the insert uses a replace or ignore conflict
	 * rule.
	 */
	private static final String Image_ID = "Image_ID";
	private static final String Image_URL = "Image_URL";
	
	/**
	 * SQLite matches column names without regard to case, so queries that write "Setting_Key" or
	 * "Setting_key" reach the same column.
	 */
	private static final String Setting_Key = "Setting_key";
	private static final String Setting_Value = "Setting_Value";

	/**
	 * Columns of tbl_Updated; nothing in the schema makes uTable_Name unique, so one table name
	 * can gain several rows.
	 */
	private static final String uTable_Name = "uTable_Name";
	private static final String uTable_Date = "uTable_Date";

	private static final String Promo_ID = "Promo_ID";
	private static final String Promo_Image = "Promo_Image";
	private static final String Promo_Order = "Promo_Order";
	
	/**
	 * A favorite row stores its own copy of the item names, one price text, the chosen add-ons in
	 * both languages, remarks and quantity, so reading it needs no join with tbl_Items.
	 */
	private static final String Fav_AddOns_ar = "Fav_AddOns_ar";
	private static final String Fav_AddOns_en = "Fav_AddOns_en";
	private static final String Fav_Remarks = "Fav_Remarks";
	private static final String Item_Qty = "Item_Qty";
	

	/**
	 * Latitude and longitude are TEXT, so callers parse them before use; Branch_Name_en and
	 * Branch_Name_ar also appear in tbl_OrdersMaster beside Chosen_Pickup_Branch.
	 */
	private static final String Branch_ID = "Branch_ID";
	private static final String Branch_Name_en = "Branch_Name_en";
	private static final String Branch_Name_ar = "Branch_Name_ar";
	private static final String Branch_Address_en = "Branch_Address_en";
	private static final String Branch_Address_ar = "Branch_Address_ar";
	private static final String Branch_Phone_en = "Branch_Phone_en";
	private static final String Branch_Phone_ar = "Branch_Phone_ar";
	private static final String Branch_Lat = "Branch_Lat";
	private static final String Branch_Long = "Branch_Long";
	private static final String Branch_Image = "Branch_Image";
	
	/**
	 * Dates and the isExpired and isRedeemed flags are TEXT, so comparing dates in SQL gives time
	 * order only if the stored strings sort that way, as year-first formats do.
	 */
	private static final String Reward_ID = "Reward_ID";
	private static final String Reward_Points = "Reward_Points";
	private static final String Rewarded_DateTime = "Rewarded_DateTime";
	private static final String Expiry_DateTime = "Expiry_DateTime";
	private static final String Reward_Reason = "Reward_Reason";
	private static final String Reason_Desc_en = "Reason_Desc_en";
	private static final String Reason_Desc_ar = "Reason_Desc_ar";
	private static final String isExpired = "isExpired";
	private static final String isRedeemed = "isRedeemed";
	private static final String Redeemed_DateTime = "Redeemed_DateTime";
	
	/**
	 * Area_Name_en and Area_Name_ar appear in both tbl_Addresses and tbl_DeliveryAreas, so an
	 * address row keeps area names without a join.
	 */
	private static final String Address_ID = "Address_ID";
	private static final String Address_Kind = "Address_Kind";
	private static final String Address_Lat = "Address_Lat";
	private static final String Address_Long = "Address_Long";
	private static final String Address_Area_ID = "Address_Area_ID";
	private static final String Area_Name_en = "Area_Name_en";
	private static final String Area_Name_ar = "Area_Name_ar";
	private static final String Address_Text = "Address_Text";
	private static final String Area_ID = "Area_ID";
	private static final String with_Charges = "with_Charges";
	private static final String Delivery_Charges = "Delivery_Charges";
	
	/**
	 * Master_ID appears in both order tables and is the only link from detail rows to their order;
	 * no FOREIGN KEY is declared, so deleting a master row leaves its details in place.
	 */
	private static final String Master_ID = "Master_ID";
	private static final String Detail_ID = "Detail_ID";
    private static final String Order_DateTime = "Order_DateTime";
    private static final String Order_Items = "Order_Items";
    private static final String Order_Total = "Order_Total";
    private static final String Order_Kind = "Order_Kind";
    private static final String Order_Status = "Order_Status";
    private static final String Status_Desc_en = "Status_Desc_en";
    private static final String Status_Desc_ar = "Status_Desc_ar";
    private static final String use_Rewards = "use_Rewards";
	private static final String Chosen_Delivery_Address = "Chosen_Delivery_Address";
	private static final String Delivery_Address = "Delivery_Address";
	private static final String Chosen_Pickup_Branch = "Chosen_Pickup_Branch";
    private static final String Planned_Delivery_DateTime = "Planned_Delivery_DateTime";
    private static final String Actual_Delivery_DateTime  = "Actual_Delivery_DateTime";
	private static final String Driver_ID = "Driver_ID";
	private static final String Rewarded_Points = "Rewarded_Points";
    private static final String Verified_By = "Verified_By";
    private static final String Verified_DateTime = "Verified_DateTime";
    private static final String Payment_Received = "Payment_Received";
	private static final  String Master_Remarks = "Master_Remarks";
	private static final String Detail_Qty = "Detail_Qty";
    private static final String Detail_Value = "Detail_Value";
    private static final String Order_Value = "Order_Value";
    private static final String Discount_Equivalent = "Discount_Equivalent";

	/**
	 * Passes a null cursor factory, so default cursors are used; the file is not opened here but
	 * on the first getReadableDatabase or getWritableDatabase call, which is when onCreate or
	 * onUpgrade runs.
	 */
	DatabaseOpenHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}
	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any CREATE throws, the whole schema
	 * rolls back and creation is tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// "_id INTEGER PRIMARY KEY" makes _id an alias of SQLite's rowid, so an insert that omits
		// _id gets the next id automatically, e.g. 1, 2, 3 on an empty table.
		db.execSQL("CREATE TABLE " + CatsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Cat_Kind + " TEXT"
				+ ", " + Cat_ID + " INTEGER"
				+ ", " + Cat_Name_en + " TEXT"
				+ ", " + Cat_Name_ar + " TEXT"
				+ ", " + Cat_Image + " TEXT"
				+ ", " + Show_Image + " TEXT"
				+ ", " + Cat_Order + " INTEGER"
				+ ");");
		
		// Cat_Kind and Cat_ID tie an item to its category by value; Item_Order is INTEGER, so
		// ORDER BY on it sorts numerically while the TEXT columns sort as strings.
		db.execSQL("CREATE TABLE " + ItemsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Cat_Kind + " TEXT"
				+ ", " + Cat_ID + " INTEGER"
				+ ", " + Item_ID + " INTEGER"
				+ ", " + Item_Name_en + " TEXT"
				+ ", " + Item_Name_ar + " TEXT"
				+ ", " + Item_About_en + " TEXT"
				+ ", " + Item_About_ar + " TEXT"
				+ ", " + Item_Price_en + " TEXT"
				+ ", " + Item_Price_ar + " TEXT"
				+ ", " + Item_Currency_en + " TEXT"
				+ ", " + Item_Currency_ar + " TEXT"
				+ ", " + Item_Image + " TEXT"
				+ ", " + Show_Image + " TEXT"
                + ", " + Show_Basket + " TEXT"
				+ ", " + Show_New_Meal + " TEXT"
				+ ", " + Show_Special + " TEXT"
                + ", " + Show_Chili + " TEXT"
                + ", " + Show_Light + " TEXT"
                + ", " + Show_Wine + " TEXT"
                + ", " + Show_Vege + " TEXT"
                + ", " + Show_Nut + " TEXT"
                + ", " + Show_ShellFish + " TEXT"
                + ", " + Show_Diary + " TEXT"
                + ", " + Show_HousePouring + " TEXT"
				+ ", " + With_AddOns + " TEXT"
				+ ", " + AddOns_Multiple + " TEXT"
				+ ", " + AddOns_Mandatory + " TEXT"
				+ ", " + Item_Order + " INTEGER"
				+ ");");

		// Add-on rows reuse the item name, price and currency column names and point to their
		// parent item through Item_ID, next to their own AddOn_ID.
		db.execSQL("CREATE TABLE " + AddOnsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Item_ID + " INTEGER"
				+ ", " + AddOn_ID + " INTEGER"
				+ ", " + Item_Name_en + " TEXT"
				+ ", " + Item_Name_ar + " TEXT"
				+ ", " + Item_Price_en + " TEXT"
				+ ", " + Item_Price_ar + " TEXT"
				+ ", " + Item_Currency_en + " TEXT"
				+ ", " + Item_Currency_ar + " TEXT"
				+ ", " + Item_Order + " INTEGER"
				+ ");");
		
		// Promo_Order is INTEGER, so ordering promotions by it is numeric.
		db.execSQL("CREATE TABLE " + PromotionsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Promo_ID + " INTEGER"			
				+ ", " + Promo_Image + " TEXT"
				+ ", " + Promo_Order + " INTEGER"
				+ ");");

		// URL is not unique, so every insert adds a row; a caller that wants one row per URL must
		// update or delete first.
		db.execSQL("CREATE TABLE " + StoredPostsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Record_URL + " TEXT"
				+ ", " + Record_Data + " TEXT"
				+ ");");

		db.execSQL("CREATE TABLE " + ContactsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Record_URL + " TEXT"
				+ ");");
		
		// Only the English price is kept here, as text, while Item_Qty is INTEGER.
		db.execSQL("CREATE TABLE " + FavoriteTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Item_ID + " INTEGER"
				+ ", " + Item_Name_en + " TEXT"
				+ ", " + Item_Name_ar + " TEXT"
				+ ", " + Item_Price_en + " TEXT"
				+ ", " + Fav_AddOns_ar + " TEXT"
				+ ", " + Fav_AddOns_en + " TEXT"
				+ ", " + Fav_Remarks + " TEXT"
				+ ", " + Item_Qty + " INTEGER" 
				+ ") ");		

		// The only table keyed by text rather than by _id, so the queue holds at most one URL per
		// image id.
		db.execSQL("CREATE TABLE " + ImagesToDownloadTable_Name + " (" + Image_ID + " TEXT PRIMARY KEY"
				+ ", " + Image_URL + " TEXT" 
				+ ");");

		// Coordinates are TEXT and Show_Image is a text flag, as in the category and item tables.
		db.execSQL("CREATE TABLE " + BranchesTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Branch_ID + " INTEGER"
				+ ", " + Branch_Name_en + " TEXT"
				+ ", " + Branch_Name_ar + " TEXT" 
				+ ", " + Branch_Address_en + " TEXT"
				+ ", " + Branch_Address_ar + " TEXT"
				+ ", " + Branch_Phone_en + " TEXT"
				+ ", " + Branch_Phone_ar + " TEXT"
				+ ", " + Branch_Lat + " TEXT"
				+ ", " + Branch_Long + " TEXT"
				+ ", " + Branch_Image + " TEXT"
				+ ", " + Show_Image + " TEXT"
				+ ");");
		
		// Reward_Points is INTEGER, so SUM over it adds numbers, while the reason, flags and dates
		// are text.
		db.execSQL("CREATE TABLE " + RewardsTable_Name + " (_id INTEGER PRIMARY KEY"
				+ ", " + Reward_ID + " INTEGER"
				+ ", " + Reward_Points + " INTEGER"
				+ ", " + Rewarded_DateTime + " TEXT"
				+ ", " + Expiry_DateTime + " TEXT"
				+ ", " + Reward_Reason + " TEXT"
				+ ", " + Reason_Desc_en + " TEXT"
				+ ", " + Reason_Desc_ar + " TEXT"
				+ ", " + isExpired + " TEXT"
				+ ", " + isRedeemed + " TEXT"
				+ ", " + Redeemed_DateTime + " TEXT" 
				+ ");");

        // Address_Area_ID is INTEGER while the area names beside it are text copies.
        db.execSQL("CREATE TABLE " + AddressesTable_Name + " (_id INTEGER PRIMARY KEY"
                + ", " + Address_ID + " INTEGER"
                + ", " + Address_Kind + " TEXT"
                + ", " + Address_Lat + " TEXT"
                + ", " + Address_Long + " TEXT"
                + ", " + Address_Area_ID + " INTEGER"
                + ", " + Area_Name_en + " TEXT"
                + ", " + Area_Name_ar + " TEXT"
                + ", " + Address_Text + " TEXT"
                + ");");


        // One row per order; Order_Items, Order_Value, Discount_Equivalent and Order_Total are
        // TEXT, so amounts read back as strings and need parsing before arithmetic.
        db.execSQL("CREATE TABLE " + OrdersMasterTable_Name + " (_id" + " INTEGER PRIMARY KEY"
				+ ", " + Master_ID + " INTEGER"
                + ", " + Order_DateTime + " TEXT"
                + ", " + Order_Items + " TEXT"
                + ", " + Order_Value + " TEXT"
                + ", " + Discount_Equivalent + " TEXT"
                + ", " + Order_Total + " TEXT"
                + ", " + Order_Kind + " TEXT"
                + ", " + Order_Status + " TEXT"
                + ", " + Status_Desc_en + " TEXT"
                + ", " + Status_Desc_ar + " TEXT"
                + ", " + use_Rewards + " TEXT"
				+ ", " + Chosen_Delivery_Address + " INTEGER"
				+ ", " + Delivery_Address + " TEXT"
				+ ", " + Chosen_Pickup_Branch + " INTEGER"
                + ", " + Branch_Name_en + " TEXT"
				+ ", " + Branch_Name_ar + " TEXT"
                + ", " + Planned_Delivery_DateTime + " TEXT"
                + ", " + Actual_Delivery_DateTime + " TEXT"
                + ", " + Rewarded_Points + " TEXT"
                + ", " + Verified_By + " TEXT"
                + ", " + Verified_DateTime + " TEXT"
                + ", " + Payment_Received + " TEXT"
                + ", " + Master_Remarks + " TEXT"
                + ", " + Driver_ID + " TEXT"
				+ ");");


		// One row per ordered item, tied to its order by Master_ID; Detail_Qty is INTEGER while
		// Detail_Value is text.
		db.execSQL("CREATE TABLE " + OrdersDetailsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
                + ", " + Detail_ID + " INTEGER"
				+ ", " + Master_ID + " INTEGER"
				+ ", " + Item_ID + " INTEGER"
                + ", " + Item_Name_en + " TEXT"
                + ", " + Item_Name_ar + " TEXT"
				+ ", " + Item_Price_en + " TEXT"
				+ ", " + Detail_Qty + " INTEGER"
				+ ", " + Detail_Value + " TEXT"
				+ ");");

        // Each area carries a with_Charges flag and a Delivery_Charges amount, both as text.
        db.execSQL("CREATE TABLE " + OrdersDeliveryAreasTable_Name + " (_id" + " INTEGER PRIMARY KEY"
                + ", " + Area_ID + " INTEGER"
                + ", " + Area_Name_en + " TEXT"
                + ", " + Area_Name_ar + " TEXT"
                + ", " + with_Charges + " TEXT"
                + ", " + Delivery_Charges + " TEXT"
                + ");");

        // Setting_key has no UNIQUE constraint, so inserting the same key twice leaves two rows
        // and a lookup by key returns both.
        db.execSQL("CREATE TABLE " + SettingsTable_Name + " (_id" + " INTEGER PRIMARY KEY"
                + ", " + Setting_Key + " TEXT"
                + ", " + Setting_Value + " TEXT"
                + ");");

        //Tracks Last Updates of Tables
        db.execSQL("CREATE TABLE " + UpdatedTable_Name + " (_id" + " INTEGER PRIMARY KEY"
                + ", " + uTable_Name + " TEXT"
                + ", " + uTable_Date + " TEXT"
                + ");");

}
	
	/**
	 * Ignores oldVersion and newVersion: an upgrade from any older version deletes all rows,
	 * including favorites, addresses, orders and settings, then rebuilds the empty schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets each drop succeed even when the older schema never had that table.
		db.execSQL("DROP TABLE IF EXISTS " + CatsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + ItemsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + PromotionsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + StoredPostsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + ContactsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + FavoriteTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + ImagesToDownloadTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + BranchesTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + RewardsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + AddressesTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + OrdersMasterTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + OrdersDetailsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + OrdersDeliveryAreasTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + SettingsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + AddOnsTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + UpdatedTable_Name);
		// Every table must be gone before this call, or CREATE TABLE fails on a name that already
		// exists and the upgrade rolls back.
		onCreate(db);
	}
}
