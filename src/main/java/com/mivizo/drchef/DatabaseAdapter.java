/*
 * Wraps one SQLite database, opened through DatabaseOpenHelper, that holds the downloaded menu
 * (categories, items, add-ons, promotions, branches, delivery areas), plus local data: a favorites
 * list with quantities and prices, key/value settings, addresses, reward points, and per-table
 * sync dates in tbl_Updated. A caller must call open() or openForRead() before any other method,
 * because every method uses the db field those calls set, and should call close() afterwards. Many
 * inserts take their _id from GetNewRecordID, which reads the table's last row and adds one.
 * Favorite rows copy names from the items and add-ons tables. shouldUpdateTable compares a server
 * date with the date updateUpdatedTablesRecord stored for that table.
 */
package com.mivizo.drchef;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseAdapter {

    // Context refers to the status of the current application
    private Context context = null;
    //The followings are objects to handle the SQLite Database
    private DatabaseOpenHelper dbHelper;
    /**
     * Stays null until open() or openForRead() runs; every query and insert below dereferences it.
     */
    private SQLiteDatabase db;

    
    //The Tables
    private static final String CatsTable_Name      = "tbl_Cats";
    private static final String ItemsTable_Name     = "tbl_Items"; 
    private static final String AddOnsTable_Name     = "tbl_AddOns"; 
    private static final String BranchesTable_Name  = "tbl_Branches";
    private static final String ImagesToDownloadTable_Name  = "tbl_ImagesToDownload";
    private static final String FavoriteTable_Name  = "tbl_Favorite";
    private static final String RewardsTable_Name  = "tbl_Rewards";
    private static final String PromotionsTable_Name  = "tbl_Promotions";
    private static final String SettingsTable_Name  = "tbl_Settings";
    private static final String StoredPostsTable_Name  = "tbl_StoredPosts";
    private static final String AddressesTable_Name  = "tbl_Addresses";
    private static final String OrdersDeliveryAreasTable_Name = "tbl_DeliveryAreas";
    private static final String OrdersMasterTable_Name = "tbl_OrdersMaster";
    private static final String OrdersDetailsTable_Name = "tbl_OrdersDetails";
    
    //And there are the fields in each table.
    private static final String Record_ID = "_id"; // NOT A Spelling Mistake ;)
    private static final String Fav_AddOns_en = "Fav_AddOns_en";
    private static final String Fav_AddOns_ar = "Fav_AddOns_ar";
    private static final String Fav_Remarks = "Fav_Remarks";
    private static final String AddOn_ID = "AddOn_ID";
    private static final String Item_ID = "Item_ID";
    private static final String Item_Name_en = "Item_Name_en";
    private static final String Item_Name_ar = "Item_Name_ar";
    private static final String Item_Price_en = "Item_Price_en";
    private static final String Item_Qty = "Item_Qty";
    

    // Constructor
    public DatabaseAdapter(final Context _context) {
        context = _context;
    }

    //---opens the database---
    public DatabaseAdapter open() throws SQLException 
    {    
    	// A fresh helper is built on each open call and kept in dbHelper so close() can release
    	// it.
    	dbHelper = new DatabaseOpenHelper(context);
        
    	db = dbHelper.getWritableDatabase();

        return this;
    }

    
    /**
     * Same as open() except that it asks the helper for a readable database.
     */
    DatabaseAdapter openForRead() throws SQLException 
    {    
    	dbHelper = new DatabaseOpenHelper(context);
        
        db = dbHelper.getReadableDatabase();

        return this;
    }
    
    
    //---closes the database---
    public void close() 
    {    
        // The null check lets close() run safely before any open call; the db field itself is left
        // as it was.
        if (dbHelper != null)
        {   
        	dbHelper.close();
        }
    }


    /**
     * Like the other dbCreate…Record methods, inserts the caller's ContentValues unchanged, so the
     * caller must supply every column, including _id where the table needs one; the row id or -1
     * that insert returns is discarded.
     */
    void dbCreateCatsRecord(ContentValues cv) 
    {
		db.insert(CatsTable_Name, null, cv);
	}


    
    Cursor GetCatsTableData(String cat_kind)
    {
		  // The kind is bound as a parameter and rows come in Cat_Order order; the returned cursor
		  // is still open and the caller must close it.
		  return  db.rawQuery("SELECT Cat_ID, Cat_Name_en, Cat_Name_ar, Cat_Image, Show_Image FROM " + CatsTable_Name + " Where Cat_Kind = ?" +  " Order By Cat_Order", new String[]{cat_kind} );				        
    }


	void dbCreateItemsRecord(ContentValues cv) 
	{
		db.insert(ItemsTable_Name, null, cv);
	}
	
	void dbCreateItemsAddOnsRecord(ContentValues cv) 
	{
		db.insert(AddOnsTable_Name, null, cv);
	}
	
	void dbCreatePromotionsRecord(ContentValues cv) 
	{
		db.insert(PromotionsTable_Name, null, cv);
	}
	
	void dbCreateStoredPostsRecord(ContentValues cv) 
	{
		db.insert(StoredPostsTable_Name, null, cv);
	}
	
	void dbCreateBranchesRecord(ContentValues cv) 
	{
		db.insert(BranchesTable_Name, null, cv);
	}
	
	void dbCreateRewardRecord(ContentValues cv) 
	{
		db.insert(RewardsTable_Name, null, cv);
	}
	
	void dbCreateAddressRecord(ContentValues cv) 
	{
		db.insert(AddressesTable_Name, null, cv);
	}
	
	void dbCreateDeliveryAreaRecord(ContentValues cv) 
	{
		db.insert(OrdersDeliveryAreasTable_Name, null, cv);
	}
	
	void dbCreateOrdersMasterRecord(ContentValues cv) 
	{
		db.insert(OrdersMasterTable_Name, null, cv);
	}
	
	void dbCreateOrdersDetailRecord(ContentValues cv) 
	{
		db.insert(OrdersDetailsTable_Name, null, cv);
	}


	Cursor GetItemsTableData(String category_key)
    {
		  // Returns every column of the category's items in Item_Order order; the caller owns and
		  // must close the cursor.
		  return  db.rawQuery("SELECT * FROM " + ItemsTable_Name + " Where Cat_ID = ?" +  " Order By Item_Order", new String[]{category_key} );				        
    }
   
	long dbCreateSettingRecord(String setting_key, String setting_value) 
	{
		ContentValues setRec = new ContentValues();
		// The id comes from GetNewRecordID, so after settings rows with _id 1, 2, 3 the next one
		// gets 4.
		setRec.put("_id", GetNewRecordID(SettingsTable_Name, "_id")); 	
		setRec.put("Setting_Key", setting_key);
		setRec.put("Setting_Value", setting_value);
		return  db.insert(SettingsTable_Name, null, setRec);
	}

	long dbUpdateSettingRecord(String setting_key, String setting_value) 
	{
		ContentValues setRec = new ContentValues();
		setRec.put("Setting_Value", setting_value);
		// Returns the number of rows changed, widened to long, so 0 means no row has this key and
		// the caller can fall back to dbCreateSettingRecord.
		return  db.update(SettingsTable_Name,setRec,"Setting_Key=?",new String[]{setting_key});
	}

	void dbClearSettingsTable()
	{
	    // Emptying the table first makes GetNewRecordID return 1, 2 and 3 for the three defaults
	    // below.
	    ClearTable(SettingsTable_Name);	//Fresh Start
		//We put the Express Table Number aka 999	    
	    dbCreateSettingRecord("Express_TableNumber", "999");
		//We put the Contract ID aka 1
	    dbCreateSettingRecord("Contract_ID", "1");
		//We put the Last Shown Promo aka -1
	    dbCreateSettingRecord("Last_Shown_Promo", "-1");	       
	}

	
	String GetSettingValue(String setting_key)
	{
		// Returned, after trim, when no row has the key.
		String setting_key_value = "Not_Found";
		Cursor c = db.rawQuery("SELECT Setting_Value FROM " + SettingsTable_Name + " Where Setting_Key = ?",  new String[]{setting_key});
		if (c.moveToFirst())
		{
			if (c.getCount() > 0)
			{	
				// If the same key was stored twice, the value in the last returned row wins.
				c.moveToLast();
				setting_key_value = c.getString(c.getColumnIndex("Setting_Value")); 
			}
		}
		c.close();
		return setting_key_value.trim();        
	}
	
	/**
	 * Adds one favorites row for an item: the item's names are copied from the items table, while
	 * price and quantity come from the caller. Each add-on ID is looked up and its names are
	 * joined into one English and one Arabic text. For example, add-ons "3" and "5" named Cheese
	 * and Olives give "Add-Ons: Cheese, Olives". If the item is not found, only a log line is
	 * written.
	 */
	void dbCreateFavoriteRecord(String item_ID, int item_qty, double item_price_en, String remarks, List<String> add_ons) 
	{
		String Item_Add_Ons_en = "Add-Ons: ";
		String Item_Add_Ons_ar = "الإضافات: ";
		//The Following Section To Get The Item Details 
				Cursor c = db.rawQuery("SELECT * FROM " + ItemsTable_Name + " Where Item_ID = ?",  new String[]{item_ID});
				if (c.moveToFirst()) 
				{
		            if (c.getCount() == 0)  
		            {
		            	Log.d("Insert New Favorite","We did not find the Item" );
		            	c.close();
		            	return;
		            }
					// If several item rows share this Item_ID, the names of the last one returned
					// are used.
					c.moveToLast();        
					
					ContentValues favRec = new ContentValues();
					favRec.put("_id", GetNewRecordID(FavoriteTable_Name, "_id")); 		
					favRec.put(Item_ID, c.getInt(c.getColumnIndex("Item_ID")));
					favRec.put(Item_Name_en, c.getString(c.getColumnIndex("Item_Name_en")));
					favRec.put(Item_Name_ar, c.getString(c.getColumnIndex("Item_Name_ar")));
					favRec.put(Item_Price_en, item_price_en);
					favRec.put(Item_Qty, item_qty);
					favRec.put(Fav_Remarks, remarks);
					// Here We Start Adding The Add_ons
					if(add_ons.size() > 0)
					{
						for (int i=0; i < add_ons.size(); i++)
				    	{
				    		//The Following Section To Get The Add-on Details
							Cursor c2 = db.rawQuery("Select Item_Name_en, Item_Name_ar From " + AddOnsTable_Name + " Where AddOn_ID = ?", new String[] { add_ons.get(i)});
							// An add-on ID with no matching row is skipped, and nothing is added
							// to the text for it.
							if (c2.moveToFirst()) 
							{
					            if (c2.getCount() == 0)  
					            {
					            	c2.close();
					            }
								else
								{			                    
					            	c2.moveToLast();
					            	Item_Add_Ons_en = Item_Add_Ons_en + c2.getString(0);
					            	Item_Add_Ons_ar = Item_Add_Ons_ar + c2.getString(1);
					            	// A separator is appended after every entry except the one at
					            	// the last list index; the Arabic text gets its own
					            	// Arabic-script comma.
					            	if (i != add_ons.size() - 1)
					            	{
					            		Item_Add_Ons_en = Item_Add_Ons_en + ", ";
					            		Item_Add_Ons_ar = Item_Add_Ons_ar + "، ";
					            	}
								}
							}
							c2.close();
				    	}
						// Put Add_Ons
						favRec.put(Fav_AddOns_en, Item_Add_Ons_en);
						favRec.put(Fav_AddOns_ar, Item_Add_Ons_ar);
					}
					else
					{					 
						// With no add-ons, the columns get empty strings, not the "Add-Ons: "
						// prefix.
						favRec.put(Fav_AddOns_en, "");
						favRec.put(Fav_AddOns_ar, "");
					}
					// Reached only when the item exists, so a favorite never has empty item names
					// from a missing item.
					db.insert(FavoriteTable_Name, null, favRec);
					Log.d("Favorite",String.valueOf(c.getInt(c.getColumnIndex("Item_ID"))));
				}
				else 
				{
					Log.d("Insert New Favorite","We did not find the Item" );
				}
				c.close();
	}

	/**
	 * The Item_ID of the items row with the given _id, or "" when there is none.
	 */
	String dbGetItemID(int rec_ID)
	{
		String item_ID = "";
		// The integer is bound as its string form; the lookup goes by _id, while the value
		// returned is the Item_ID column.
		Cursor c = db.rawQuery("SELECT Item_ID FROM " + ItemsTable_Name + " Where _id = ?", new String[]{String.valueOf(rec_ID)});
		if (c.moveToFirst())
		{
			item_ID = c.getString(0);
		}
		c.close();
		return item_ID;
	}

	/**
	 * Copies every column of the item row into ContentValues as strings, keyed by column name. If
	 * no row matches, the result is empty; if several rows match, the last one is used.
	 */
	ContentValues dbGetItemRecord(String item_ID) 
	{
		ContentValues original_item = new ContentValues();
		
		Cursor c = db.rawQuery("SELECT * FROM " + ItemsTable_Name + " Where Item_ID = ?",  new String[]{item_ID});
		if (c.moveToFirst()) 
		{
            // Logs under the favorites tag even though this method only reads an item.
            if (c.getCount() == 0)  
            {
            	Log.d("Insert New Favorite","We did not find the Item" );
            	c.close();
            	return original_item;
            }
			c.moveToLast();        
			
			int total_columns = c.getColumnCount();    	
	    	for (int i = 0; i < total_columns; i++)
	    	{
	    		String key = c.getColumnName(i);
	    		if(key!= null)
	    		{
	    			// Values go in through getString, so numeric columns come back as text.
	    			original_item.put(c.getColumnName(i), c.getString(i));
	    		}
	    	}
			
		}
		else 
		{
			Log.d("Insert New Favorite","We did not find the Item" );
		}
		c.close();
		return original_item;
	}
	

	/**
	 * Adds a favorites row for delivery fees with quantity 1, so getFavTotalPrice adds the fee
	 * once and getFavCount counts it as one. The fixed Item_ID 7061 is the value
	 * dbDeleteFavDeliveryRecord matches. The fee is stored as given and parsed as a double only
	 * when totals are taken; a non-numeric fee adds 0.
	 */
	void dbCreateFavDeliveryRecord(String delivery_fees) 
	{
		ContentValues favRec = new ContentValues();
		favRec.put("_id", GetNewRecordID(FavoriteTable_Name, "_id")); 		
		favRec.put(Item_ID, 7061);
		favRec.put(Item_Name_en, "Delivery To Customer Address");
		favRec.put(Item_Name_ar, "التوصيل إلى عنوان الزبون");
		favRec.put(Item_Price_en, delivery_fees);
		favRec.put(Fav_AddOns_en, " ");
		favRec.put(Fav_AddOns_ar, " ");
		favRec.put(Fav_Remarks, " ");
		favRec.put(Item_Qty, 1);
		db.insert(FavoriteTable_Name, null, favRec);
	}
	
	void dbDeleteFavDeliveryRecord()
	{
		// Removes every favorites row with Item_ID 7061, so one call clears any number of delivery
		// rows added before.
		db.delete(FavoriteTable_Name,Item_ID+"=?",new String[]{"7061"});
	}
	
	void dbDeleteFavRecord(String fav_id)
	{
		// fav_id is matched against the _id column.
		db.delete(FavoriteTable_Name,Record_ID +"=?",new String[]{fav_id});		
	}

	void dbIncFavRecord(String fav_id)
	{
		// The update sets no limit on Item_Qty; removing a row is left to dbDeleteFavRecord.
		db.execSQL("Update " + FavoriteTable_Name +" Set Item_Qty = Item_Qty + 1 Where _id=?", new String[]{fav_id});
	}
	
	void dbDecFavRecord(String fav_id)
	{
		// Nothing stops the quantity reaching 0 or going below it; a row at 0 stays in the table
		// and adds nothing to totals.
		db.execSQL("Update " + FavoriteTable_Name +" Set Item_Qty = Item_Qty - 1 Where _id=?", new String[]{fav_id});
	}
	

	/**
	 * Queries only the key column with no ORDER BY, takes the value in the last returned row and
	 * adds one; an empty table gives 1. For example, if rows come back as 1, 2, 5, the result is
	 * 6. The result depends on the last returned row holding the largest key.
	 */
	int GetNewRecordID(String tableName, String record_Key)
	{
		int LastRecordID = 0;
		Cursor c = db.query(tableName, new String[]{record_Key}, null, null, null, null, null);
		if (c.moveToFirst()) 
		{
			if (c.getCount() != 0) 
			{  	
				c.moveToLast();        				
				LastRecordID = c.getInt(c.getColumnIndex(record_Key)) + 1;
			}
			else
			{
				//If the Count was 0 , LastRecordID would be 0 anyways
				LastRecordID = LastRecordID + 1;
			}
		}
		else 
		{
			LastRecordID = LastRecordID + 1;
		}
		c.close();
		return LastRecordID;
	}

	
	/**
	 * Returns all columns and rows of any table named by the caller; the caller must close the
	 * cursor.
	 */
	Cursor GetTableData(String tableName)
	{
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		return c;
	}
	
	
	int GetTableCount(String tableName)
	{
		int CountQTY = 0;
		// COUNT(*) returns exactly one row, so an empty table yields 0 through this query.
		Cursor c = db.rawQuery("SELECT COUNT(*) AS Q_QTY FROM " + tableName,null);
		if (c.moveToFirst()) 
		{
            if (c.getCount() != 0)  
            {
    			c.moveToLast();        
    			CountQTY = c.getInt(c.getColumnIndex("Q_QTY"));
    			c.close();		
            }
		}
		return CountQTY;
	}
    

	void dbCreateImagesToDownloadRecord(ContentValues cv) 
	{
		db.insert(ImagesToDownloadTable_Name, null, cv);
	}
	

	
	void ClearTable(String tableName)
	{
		// A null where clause makes delete remove every row.
		db.delete(tableName, null, null);		
	}
	

	int getFavCount() 
	{
		int favQty = 0;
		// Sums quantities, not rows: a favorite with quantity 3 plus the delivery row gives 4.
		Cursor c = db.rawQuery("SELECT Sum(Item_Qty) AS Q_QTY FROM " + FavoriteTable_Name,null);
		if (c.moveToFirst()) 
		{
            if (c.getCount() != 0)  
            {
    			c.moveToLast();        
    			favQty = c.getInt(c.getColumnIndex("Q_QTY"));
    			c.close();
            }
		}
		return favQty;
	}
	

	int getRewardsBalance() 
	{
		int balance = 0;
		// The balance is the sum of Reward_Points over all rows in the rewards table.
		Cursor c = db.rawQuery("SELECT Sum(Reward_Points) AS Balance FROM " + RewardsTable_Name,null);
		if (c.moveToFirst()) 
		{
            if (c.getCount() != 0)  
            {
    			c.moveToLast();        
    			balance = c.getInt(c.getColumnIndex("Balance"));
    			c.close();
            }
		}
		return balance;
	}
	

	/**
	 * Builds one display line per add-on of the item, as "name, price currency", e.g. "Cheese, 1.5
	 * USD". The "en" language uses the _en columns, and any other value uses the _ar columns. When
	 * the item has no add-ons, the array holds only "No Add-Ons Found". getAddOns_IDs uses the
	 * same WHERE clause without ORDER BY, so callers pairing the two arrays by index depend on
	 * both queries returning rows in the same order.
	 */
	String[] getAddOns_Names(String item_ID, String language) 
	{
		
		List<String> addons_list = new ArrayList<String>();		
		Cursor c = db.rawQuery("Select * From " + AddOnsTable_Name + " Where Item_ID = ?", new String[] {item_ID} );
		if (c.moveToFirst()) 
		{
            if (c.getCount() > 0) 
            {
            	while(!c.isAfterLast())
            	{
            		if(language.equals("en"))
            		{
            			String temp = c.getString(c.getColumnIndex("Item_Name_en")) +  ", " + c.getString(c.getColumnIndex("Item_Price_en")) + " " + c.getString(c.getColumnIndex("Item_Currency_en"));
            			addons_list.add(temp);
            		}
            		else
            		{
            			String temp = c.getString(c.getColumnIndex("Item_Name_ar")) +  ", " + c.getString(c.getColumnIndex("Item_Price_ar")) + " " + c.getString(c.getColumnIndex("Item_Currency_ar"));
            			addons_list.add(temp);
            		}
            		c.moveToNext();
            	}
     			c.close();
     			return addons_list.toArray(new String[addons_list.size()]);
            }
		}
		c.close();
		addons_list.add("No Add-Ons Found");
   		return addons_list.toArray(new String[addons_list.size()]);  //Converts an ArrayList into an Array of Strings
	}
		
	
	/**
	 * Returns 0 when the add-on does not exist or its price text cannot be parsed as a number.
	 */
	double getAddOnPrice(String Addon_ID)
	{
		double price = 0;
		Cursor c = db.rawQuery("Select Item_Price_en From " + AddOnsTable_Name + " Where AddOn_ID = ?", new String[] {Addon_ID});
		if(c.moveToFirst())
		{
			if (c.getCount() != 0)  
            {
				c.moveToLast();
				try 
				{
					// The price column is read as text and parsed, so a value like "1.250" becomes
					// 1.25.
					price = Double.parseDouble(c.getString(c.getColumnIndex("Item_Price_en")));
				} catch (NumberFormatException nfe) {}
            }
		}
		c.close();
		return price;
	}
	
	
	/**
	 * Returns add-on IDs as strings; an item with no add-ons yields the single entry "0", which
	 * callers can treat as "none".
	 */
	String[] getAddOns_IDs(String item_ID) 
	{		
		List<String> addons_list = new ArrayList<String>();
		Cursor c = db.rawQuery("Select AddOn_ID From " + AddOnsTable_Name + " Where Item_ID = ?", new String[] {item_ID} );
		if (c.moveToFirst()) 
		{
            if (c.getCount() > 0) 
            {
            	while(!c.isAfterLast())
            	{
            		addons_list.add(String.valueOf(c.getInt(c.getColumnIndex("AddOn_ID"))));
            		c.moveToNext();
            	}
     			c.close();
     			return addons_list.toArray(new String[addons_list.size()]);
            }
		}
		c.close();
		addons_list.add("0");
   		return addons_list.toArray(new String[addons_list.size()]);
	}
	

	
	/**
	 * Branch names in the requested language; any value other than "en" picks the Arabic column.
	 * An empty table yields one placeholder entry.
	 */
	String[] getBranches_Names(String language) 
	{		
		List<String> branches_list = new ArrayList<String>();
		
		 Cursor c = db.rawQuery("Select Branch_Name_en, Branch_Name_ar From " + BranchesTable_Name, null);
		 if (c.moveToFirst()) 
		 {
            if (c.getCount() > 0) 
            {
            	while(!c.isAfterLast())
            	{
            		if(language.equals("en"))
            		{
            			branches_list.add(c.getString(c.getColumnIndex("Branch_Name_en")));
            		}
            		else
            		{
            			branches_list.add(c.getString(c.getColumnIndex("Branch_Name_ar")));
            		}
            		c.moveToNext();
            	}
     			c.close();
     			return branches_list.toArray(new String[branches_list.size()]);
            }
		}
		branches_list.add("No pick up branches");
   		return branches_list.toArray(new String[branches_list.size()]);  
	}
	
	/**
	 * Branch IDs in the table's natural order, matching the unordered query in getBranches_Names;
	 * "0" alone means there are no branches.
	 */
	String[] getBranches_IDs() 
	{		
		List<String> branches_list = new ArrayList<String>();		
		Cursor c = db.rawQuery("Select Branch_ID From " + BranchesTable_Name, null );
		if (c.moveToFirst()) 
		{
            if (c.getCount() > 0) 
            {
            	while(!c.isAfterLast())
            	{
            		branches_list.add(String.valueOf(c.getInt(c.getColumnIndex("Branch_ID"))));
            		c.moveToNext();
            	}
     			c.close();
     			return branches_list.toArray(new String[branches_list.size()]);
            }
		}
		branches_list.add("0");
   		return branches_list.toArray(new String[branches_list.size()]);
	}
	
	
	/**
	 * Area names sorted by the name column of the chosen language; getDelivery_IDs sorts by the
	 * same column for the same language, so the two arrays line up index by index. The alias
	 * Area_Name lets both branches read the same column name.
	 */
	String[] getDelivery_Names(String language)
	{		
		List<String> delivery_list = new ArrayList<String>();
		
		if(language.equals("en"))
		{
			Cursor c = db.rawQuery("Select Area_Name_en as Area_Name From " + OrdersDeliveryAreasTable_Name + " Order By Area_Name_en", null);
			if (c.moveToFirst()) 
			{
	            if (c.getCount() > 0) 
	            {
	            	while(!c.isAfterLast())
	            	{
	            		delivery_list.add(c.getString(c.getColumnIndex("Area_Name")));	            		
	            		c.moveToNext();
	            	}
	     			c.close();
	     			return delivery_list.toArray(new String[delivery_list.size()]);
	            }
			}
			// The placeholder is in the chosen language, so an "en" caller sees English and any
			// other caller sees the Arabic text.
			delivery_list.add("No Delivery Areas");
	   		return delivery_list.toArray(new String[delivery_list.size()]);  		
		}
		else
		{
			Cursor c = db.rawQuery("Select Area_Name_ar as Area_Name From " + OrdersDeliveryAreasTable_Name + " Order By Area_Name_ar", null);
			if (c.moveToFirst()) 
			{
	            if (c.getCount() > 0) 
	            {
	            	while(!c.isAfterLast())
	            	{
	            		delivery_list.add(c.getString(c.getColumnIndex("Area_Name")));
	            		c.moveToNext();
	            	}
	     			c.close();
	     			return delivery_list.toArray(new String[delivery_list.size()]);
	            }
			}
			delivery_list.add("لا يوجد مناطق");
	   		return delivery_list.toArray(new String[delivery_list.size()]);  
		}
	}
	
	/**
	 * IDs ordered exactly as getDelivery_Names orders names for the same language, so index i here
	 * is the ID of name i there; "0" alone means no areas.
	 */
	String[] getDelivery_IDs(String language)
	{		
		List<String> delivery_list = new ArrayList<String>();
		
		if(language.equals("en"))
		{
			Cursor c = db.rawQuery("Select Area_ID From " + OrdersDeliveryAreasTable_Name + " Order By Area_Name_en", null);
			if (c.moveToFirst()) 
			{
	            if (c.getCount() > 0) 
	            {
	            	while(!c.isAfterLast())
	            	{
	            		delivery_list.add(String.valueOf(c.getInt(c.getColumnIndex("Area_ID"))));
	            		c.moveToNext();
	            	}
	     			c.close();
	     			return delivery_list.toArray(new String[delivery_list.size()]);
	            }
			}
			delivery_list.add("0");
	   		return delivery_list.toArray(new String[delivery_list.size()]);  	
		}
		else
		{
			Cursor c = db.rawQuery("Select Area_ID From " + OrdersDeliveryAreasTable_Name + " Order By Area_Name_ar", null);
			if (c.moveToFirst()) 
			{
	            if (c.getCount() > 0) 
	            {
	            	while(!c.isAfterLast())
	            	{
	            		delivery_list.add(String.valueOf(c.getInt(c.getColumnIndex("Area_ID"))));
	            		c.moveToNext();
	            	}
	     			c.close();
	     			return delivery_list.toArray(new String[delivery_list.size()]);
	            }
			}
			delivery_list.add("0");
	   		return delivery_list.toArray(new String[delivery_list.size()]);  
		}
	}

	
	/**
	 * Address kinds in table order; the placeholder entry appears when no address exists.
	 */
	String[] getAddresses_Kinds() 
	{		
		List<String> addresses_list = new ArrayList<String>();		
		Cursor c = db.rawQuery("Select Address_Kind From " + AddressesTable_Name, null );
		if (c.moveToFirst()) 
		{
            if (c.getCount() > 0) 
            {
            	while(!c.isAfterLast())
            	{
            		addresses_list.add(c.getString(c.getColumnIndex("Address_Kind")));	            		
            		c.moveToNext();
            	}
     			c.close();
     			return addresses_list.toArray(new String[addresses_list.size()]);
            }
		}
		c.close();
		addresses_list.add("No Addresses Yet!");
   		return addresses_list.toArray(new String[addresses_list.size()]);  
	}

	/**
	 * Address IDs in the same unordered table scan as getAddresses_Kinds, so callers can pair them
	 * by position; "0" alone means no addresses.
	 */
	String[] getAddresses_IDs() 
	{		
		List<String> addresses_list = new ArrayList<String>();		
		Cursor c = db.rawQuery("Select Address_ID From " + AddressesTable_Name, null );
		if (c.moveToFirst()) 
		{
            if (c.getCount() > 0) 
            {
            	while(!c.isAfterLast())
            	{
            		addresses_list.add(String.valueOf(c.getInt(c.getColumnIndex("Address_ID"))));	            		
            		c.moveToNext();
            	}
     			c.close();
     			return addresses_list.toArray(new String[addresses_list.size()]);
            }
		}
		c.close();
		addresses_list.add("0");
   		return addresses_list.toArray(new String[addresses_list.size()]);
	}

	
	/**
	 * Sums price times quantity over every favorites row, delivery fees included. For example, an
	 * item at "2.50" with quantity 3 plus a delivery row at "1.00" with quantity 1 gives 8.5.
	 */
	double getFavTotalPrice() 
	{
		double totalPrice = 0.00;
		double oneFavPrice = 0.00;
		int oneFavQTY = 0;
		Cursor c = db.rawQuery("SELECT Item_Price_en, Item_Qty FROM " + FavoriteTable_Name, null);
		if (c.moveToFirst()) 
		{
			do{
				oneFavPrice = 0.00;
				try 
				{
					// A price that cannot be parsed leaves oneFavPrice at 0, so that row adds
					// nothing while the others still count.
					oneFavPrice = Double.valueOf(c.getString(c.getColumnIndex("Item_Price_en")));
					Log.d("oneFavPrice",String.valueOf(oneFavPrice));
				} catch (NumberFormatException e) {}
				oneFavQTY = c.getInt(c.getColumnIndex("Item_Qty"));
				totalPrice = totalPrice + (oneFavQTY * oneFavPrice);
			} while (c.moveToNext());
		}
		c.close();
		return totalPrice;
	}

	/**
	 * Turns every favorites row into a JSONObject, with each column name mapped to its value read
	 * as a string; an empty table gives an empty array. With org.json, putting a null value
	 * removes the key, so NULL columns are left out of that row's object.
	 */
	JSONArray getFavJson() 
	{
		Cursor cursor =  db.rawQuery("SELECT * FROM " + FavoriteTable_Name,  null);
		JSONArray resultSet = new JSONArray();
		
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) 
	    {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++)
			{
				if (cursor.getColumnName(i) != null)
				{
					try
					{
						rowObject.put(cursor.getColumnName(i), cursor.getString(i));
					}
					catch (Exception e)
					{
						Log.d("ContentValues",e.getMessage());
					}
				}
			}
		resultSet.put(rowObject);
		cursor.moveToNext();
		}
		cursor.close();
		return resultSet;
	}

	/**
	 * Seeds tbl_Updated with one row per synced table, each carrying the early placeholder date.
	 * Calling it again adds duplicate rows, and GetUpdatedTablesDate then reads the last one.
	 */
	void iniUpdatedTablesData()
	{
		insertUpdatedTablesRecord("Sections");
		insertUpdatedTablesRecord("Categories");
		insertUpdatedTablesRecord("Items");
		insertUpdatedTablesRecord("ItemAddOns");
		insertUpdatedTablesRecord("Promotions");
		insertUpdatedTablesRecord("AboutUS");
		insertUpdatedTablesRecord("Questions");
		insertUpdatedTablesRecord("Branches");
		insertUpdatedTablesRecord("Colors");
		insertUpdatedTablesRecord("DeliveryAreas");
	}
	
	private void insertUpdatedTablesRecord(String table_name) 
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", GetNewRecordID("tbl_Updated", "_id")); 		
		cv.put("uTable_Name", table_name);
		// This early date means any later server date that parses makes shouldUpdateTable return
		// true for a table not yet synced.
		cv.put("uTable_Date", "2001-01-01 23:59:59");
		db.insert("tbl_Updated", null, cv);
	}
	
	void updateUpdatedTablesRecord(String local_table_Name)
	{
		// Stamps the table with the current time formatted in UTC, in the same pattern that
		// shouldUpdateTable parses.
		SimpleDateFormat formaterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formaterTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		String serverTime = formaterTime.format(new Date());
		
		ContentValues cv = new ContentValues();
		cv.put("uTable_Date", serverTime);
		// Changes every row with this name; a name that was never seeded changes no row, and its
		// date stays at the default.
		db.update("tbl_Updated",cv,"uTable_Name=?",new String[]{local_table_Name});	
	}

	private String GetUpdatedTablesDate(String table_Name)
	{
		// Returned when the table name has no row in tbl_Updated, so an unseeded table looks long
		// out of date.
		String tDate = "2001-01-01 23:59:59";
		Cursor c = db.rawQuery("SELECT uTable_Date FROM tbl_Updated Where uTable_Name = ?",  new String[]{table_Name});
		if (c.moveToFirst())
		{
			if (c.getCount() > 0)
			{	
				c.moveToLast();
				tDate = c.getString(c.getColumnIndex("uTable_Date"));
			}
		}
		c.close();		    	
		return tDate;    
	}
	
	/**
	 * Returns true only when the server date is strictly later than the stored local date. If the
	 * server date does not parse, serverDate keeps the time of this call, which is after any past
	 * local date, so the result is normally true. If the local date does not parse, localDate
	 * keeps a time just after serverDate was built, so a past server date gives false.
	 */
	boolean shouldUpdateTable(String table_Name, String server_Date) 
	{
		boolean shouldUp = false;
		SimpleDateFormat formaterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date serverDate = new Date();
		Date localDate = new Date();
		try 
		{
			serverDate = formaterTime.parse(server_Date);
		} catch (ParseException e) 
		{
			Log.e("server_Date","Could Not Parse");
		}
		try 
		{
			localDate = formaterTime.parse(GetUpdatedTablesDate(table_Name));
		} catch (ParseException e) 
		{
			Log.e("local_Date","Could Not Parse");
		}
		
		// Equal dates give false, so a table stamped at the server's exact date is not fetched
		// again.
		if(serverDate.after(localDate))
			shouldUp = true;
		
		return shouldUp;
	}
	
}
