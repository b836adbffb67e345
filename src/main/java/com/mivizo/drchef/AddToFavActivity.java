/*
 * Lets the user add one menu item to favourites with a quantity, remarks and add-ons, and shows
 * the running unit price. onCreate reads the item record and the add-on names and IDs through
 * DatabaseAdapter, then fills the texts and signs through LoadTexts. It then builds check boxes
 * when several add-ons may be picked, or a radio group when only one may. Both kinds of widget
 * keep Chosen_Addons_IDs current and call CalculatePrice, which rebuilds Calculated_Price from
 * Original_Price and the prices in the database. OK enforces the mandatory add-on and quantity
 * rules, then writes a favourite record with the quantity, that unit price, the remarks and the
 * chosen IDs.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AddToFavActivity extends Activity {

	/**
	 * Parsed once in onCreate from string flags in the item record.
	 */
	boolean With_AddOns, AddOns_Multiple, AddOns_Mandatory;

	ImageButton btn_Add, btn_Minus;
	EditText edt_Qty;
	EditText edt_AddOn_Remarks;
	Button btn_OK, btn_Cancel;
	/**
	 * Original_Price is the item's base price set by LoadTexts; Calculated_Price is the base plus
	 * the chosen add-on prices, not multiplied by quantity.
	 */
	double Original_Price, Calculated_Price;
	TextView item_priceTxt;

	TextView tv_Choose_AddOn;

	LinearLayout ly_Multiple_AddOns;
	RadioGroup rg_Single_AddOn;
	/**
	 * IDs of the selected add-ons, taken from the Tag strings of the generated widgets; OK saves
	 * this list and CalculatePrice sums it.
	 */
	List<String> Chosen_Addons_IDs;

	private ContentValues itemContentValues;
	/**
	 * Opened and closed around each use: read-only for lookups, and writable only for the
	 * favourite insert.
	 */
	DatabaseAdapter dba = new DatabaseAdapter(this);
	private String Selected_Item_ID;
	private String Current_Language = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_to_fav);
		// Runs right after setContentView because it looks up Main_Layout in that layout.
		LoadImages();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Avoid the auto pop up of the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent i = getIntent();
		Current_Language = i.getStringExtra("Current_Language");
		Selected_Item_ID = i.getStringExtra("Selected_Item_ID");

		final Typeface NormalTxt = new GenerateTypeFace().NormalText(this, Current_Language);

		// All three reads share one read session, which is closed before any view work.
		dba.openForRead();

		// Get the current item content values
		itemContentValues = dba.dbGetItemRecord(Selected_Item_ID);

		// Used as parallel arrays: entry z of each describes the same add-on, so the ID array must
		// be at least as long as the names array.
		String[] AddOns_Items_Names = dba.getAddOns_Names(Selected_Item_ID, Current_Language);
		String[] AddOns_Items_IDs = dba.getAddOns_IDs(Selected_Item_ID);

		dba.close();

		Chosen_Addons_IDs = new ArrayList<String>();

		btn_Add = (ImageButton) findViewById(R.id.btn_Add);
		btn_Minus = (ImageButton) findViewById(R.id.btn_Minus);
		edt_Qty = (EditText) findViewById(R.id.edt_Qty);
		edt_AddOn_Remarks = (EditText) findViewById(R.id.edt_AddOn_Remarks);
		btn_OK = (Button) findViewById(R.id.btn_OK);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
		// Found before LoadTexts and before any add-on listener, because both write the price into
		// it.
		item_priceTxt = (TextView) findViewById(R.id.item_priceTxt);

		// Set the typeface options
		btn_OK.setTypeface(NormalTxt);
		btn_Cancel.setTypeface(NormalTxt);
		edt_AddOn_Remarks.setTypeface(NormalTxt);

		String key = "";
		String value = "";

		key = "With_AddOns";
		value = itemContentValues.getAsString(key);
		// Case is ignored, so "TRUE" or "true" both count and any other string means false; a
		// missing key leaves value null and equalsIgnoreCase throws.
		With_AddOns = value.equalsIgnoreCase("True");

		key = "AddOns_Multiple";
		value = itemContentValues.getAsString(key);
		AddOns_Multiple = value.equalsIgnoreCase("True");

		key = "AddOns_Mandatory";
		value = itemContentValues.getAsString(key);
		AddOns_Mandatory = value.equalsIgnoreCase("True");

		// ==========
		// Button OK
		// ==========
		btn_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both checks run before the decision, so one tap can show both toasts: one for a
				// missing mandatory add-on and one for an empty quantity.
				boolean Flag = true;

				// Mandatory add ons require at least one chosen add on
				if (AddOns_Mandatory && Chosen_Addons_IDs.isEmpty()) {
					Flag = false;
					ShowToast(getString(R.string.msg_Choose_One_Add_On));
				}

				String Qty_S = edt_Qty.getText().toString().trim();
				String Remarks_S = edt_AddOn_Remarks.getText().toString().trim();

				if (Qty_S.equals("")) {
					Flag = false;
					ShowToast(getString(R.string.msg_Please_Define_QTY));
				}

				if (Flag) {
					dba.open();
					// Saves Calculated_Price as the per-unit price next to the quantity, along
					// with the add-on list as it stands at tap time.
					dba.dbCreateFavoriteRecord(Selected_Item_ID, Integer.parseInt(Qty_S), Calculated_Price, Remarks_S, Chosen_Addons_IDs);
					dba.close();

					// The activity closes only after the insert; when a check fails, it stays open
					// for correction.
					finish();
				}

			}
		});

		// ==========
		// Button Cancel
		// ==========
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_Add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A cleared field counts as 0, so plus gives 1 and minus leaves it empty.
				String Qty_S = edt_Qty.getText().toString().trim();
				int Qty = Qty_S.isEmpty() ? 0 : Integer.valueOf(Qty_S);
				Qty = Qty + 1;
				edt_Qty.setText(String.valueOf(Qty));
			}
		});

		btn_Minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String Qty_S = edt_Qty.getText().toString().trim();
				int Qty = Qty_S.isEmpty() ? 0 : Integer.valueOf(Qty_S);
				// The quantity never goes below 1: for example, 3 becomes 2, while 1 stays 1.
				if (Qty > 1) {
					Qty = Qty - 1;
					edt_Qty.setText(String.valueOf(Qty));
				}
			}
		});

		// Must run before any add-on widget exists, because it sets Original_Price and
		// Calculated_Price, which CalculatePrice and OK depend on.
		LoadTexts();

		// ==================================================================
		// Here the creation of add ons options would start
		// ==================================================================

		tv_Choose_AddOn = (TextView) findViewById(R.id.tv_Choose_AddOn);

		ly_Multiple_AddOns = (LinearLayout) findViewById(R.id.ly_Multiple_AddOns);
		rg_Single_AddOn = (RadioGroup) findViewById(R.id.rg_Single_AddOn);

		// All three add-on views start hidden, and only the one that matches AddOns_Multiple is
		// shown, so an item without add-ons shows none of them.
		tv_Choose_AddOn.setVisibility(View.GONE);
		ly_Multiple_AddOns.setVisibility(View.GONE);
		rg_Single_AddOn.setVisibility(View.GONE);

		if (With_AddOns) {
			tv_Choose_AddOn.setVisibility(View.VISIBLE);

			if (AddOns_Multiple) {
				// The label follows AddOns_Mandatory, which OK enforces, for the checkbox and the
				// radio list alike.
				tv_Choose_AddOn.setText(getString(R.string.tv_choose_add_on, getString(AddOns_Mandatory ? R.string.tv_choose_add_on_Mandatory : R.string.tv_choose_add_on_Optional)));
				ly_Multiple_AddOns.setVisibility(View.VISIBLE);

				// Each check box carries its add-on ID as its Tag, and the listener reads that Tag
				// instead of an index.
				for (int z = 0; z < AddOns_Items_Names.length; z++) {
					CheckBox single_AddOn = new CheckBox(this);
					single_AddOn.setText(AddOns_Items_Names[z]);

					single_AddOn.setTypeface(NormalTxt);
					single_AddOn.setTextSize(14);
					single_AddOn.setTag(AddOns_Items_IDs[z]);

					single_AddOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Checking a box appends its ID; unchecking removes one matching entry
							// and recalculates only if the ID was in the list.
							if (isChecked) {
								Chosen_Addons_IDs.add(buttonView.getTag().toString());
								Log.d("check box", "Added " + buttonView.getTag());
								CalculatePrice(); // Call calculation function to update the calculated price
							} else {
								if (Chosen_Addons_IDs.contains(buttonView.getTag().toString())) {
									Chosen_Addons_IDs.remove(buttonView.getTag().toString());
									Log.d("check box", "Removed " + buttonView.getTag());

									CalculatePrice(); // Call calculation function to update the calculated price
								}
							}
						}
					});

					ly_Multiple_AddOns.addView(single_AddOn);
				}
			} else {
				tv_Choose_AddOn.setText(getString(R.string.tv_choose_add_on, getString(AddOns_Mandatory ? R.string.tv_choose_add_on_Mandatory : R.string.tv_choose_add_on_Optional)));
				rg_Single_AddOn.setVisibility(View.VISIBLE);

				for (int z = 0; z < AddOns_Items_Names.length; z++) {
					RadioButton single_AddOn = new RadioButton(this);
					single_AddOn.setText(AddOns_Items_Names[z]);

					single_AddOn.setTypeface(NormalTxt);
					single_AddOn.setTextSize(14);
					single_AddOn.setTag(AddOns_Items_IDs[z]);

					rg_Single_AddOn.addView(single_AddOn);

				}

				// One listener serves the whole group; each new selection replaces the entire list
				// with that button's ID, so the list holds at most one entry.
				rg_Single_AddOn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Looks up the checked button by the ID the group reports and reads the
						// add-on ID from its Tag.
						RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);
						Log.d("Radio Button", checkedRadioButton.getTag().toString());
						Chosen_Addons_IDs.clear();
						Chosen_Addons_IDs.add(checkedRadioButton.getTag().toString());

						CalculatePrice(); // Call calculation function to update the calculated price

					}
				});

			}
		}

		// ==================================================================
		// Here the creation of add ons options would stop
		// ==================================================================

	}

	// ==========
	// Calculate price when user click an add on
	// ==========
	private void CalculatePrice() {
		// Starts again from the base price on every call, so removing an add-on needs no
		// subtraction. For example, a base of 10.0 with add-ons priced 1.5 and 2.0 gives 13.5, and
		// unchecking the 2.0 add-on recalculates to 11.5.
		Calculated_Price = Original_Price;

		// Add the price of every chosen add on, looked up by add on id
		dba.openForRead();

		// Makes one price lookup per chosen ID, in list order.
		for (int i = 0; i < Chosen_Addons_IDs.size(); i++) {
			Calculated_Price = Calculated_Price + dba.getAddOnPrice(Chosen_Addons_IDs.get(i));
		}

		dba.close();

		// Shown with Double's default formatting, so 13.5 appears rather than 13.50.
		item_priceTxt.setText(String.valueOf(Calculated_Price));

	}

	// ==========
	// Load Textfields
	// ==========
	private void LoadTexts() {
		TextView item_nameTxt = (TextView) findViewById(R.id.item_nameTxt);
		TextView item_currencyTxt = (TextView) findViewById(R.id.item_currencyTxt);
		TextView item_aboutTxt = (TextView) findViewById(R.id.item_aboutTxt);

		// Show signs
		TextView sign_Wine = (TextView) findViewById(R.id.sign_Wine);
		TextView sign_HousePouring = (TextView) findViewById(R.id.sign_HousePouring);

		TextView sign_ShellFish = (TextView) findViewById(R.id.sign_ShellFish);
		TextView sign_Nut = (TextView) findViewById(R.id.sign_Nut);
		TextView sign_Dairy = (TextView) findViewById(R.id.sign_Dairy);
		TextView sign_Chili = (TextView) findViewById(R.id.sign_Chili);

		TextView sign_New = (TextView) findViewById(R.id.sign_New);
		TextView sign_Light = (TextView) findViewById(R.id.sign_Light);
		TextView sign_Special = (TextView) findViewById(R.id.sign_Special);
		TextView sign_Vege = (TextView) findViewById(R.id.sign_Vege);

		// Price
		try {
			// The English price field is used for both languages; a value that does not parse as a
			// double sets the base price to 0.
			Original_Price = Double.parseDouble(itemContentValues.getAsString("Item_Price_en"));
			item_priceTxt.setText(String.valueOf(Original_Price));
		} catch (NumberFormatException e) {
			Original_Price = 0;
			item_priceTxt.setText(String.valueOf(Original_Price));
		}

		// Resets the total, so OK saves the base price when no add-on is ever chosen.
		Calculated_Price = Original_Price;

		// Name, Currency, About
		if (Current_Language.equalsIgnoreCase("en")) {
			item_nameTxt.setText(itemContentValues.getAsString("Item_Name_en"));
			item_currencyTxt.setText(itemContentValues.getAsString("Item_Currency_en"));

			// A blank or whitespace-only description hides the view instead of showing an empty
			// line.
			if (itemContentValues.getAsString("Item_About_en").trim().isEmpty()) {
				item_aboutTxt.setVisibility(View.GONE);
			} else {
				item_aboutTxt.setText(itemContentValues.getAsString("Item_About_en"));
				item_aboutTxt.setVisibility(View.VISIBLE);
			}

		} else {
			item_nameTxt.setText(itemContentValues.getAsString("Item_Name_ar"));
			item_currencyTxt.setText(itemContentValues.getAsString("Item_Currency_ar"));

			if (itemContentValues.getAsString("Item_About_ar").trim().isEmpty()) {
				item_aboutTxt.setVisibility(View.GONE);
			} else {
				item_aboutTxt.setText(itemContentValues.getAsString("Item_About_ar"));
				item_aboutTxt.setVisibility(View.VISIBLE);
			}

		}

		// Check which sign options to be shown
		if (itemContentValues.getAsString("Show_Wine").equalsIgnoreCase("True")) {
			sign_Wine.setVisibility(View.VISIBLE);
		} else {
			sign_Wine.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_HousePouring").equalsIgnoreCase("True")) {
			sign_HousePouring.setVisibility(View.VISIBLE);
		} else {
			sign_HousePouring.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_ShellFish").equalsIgnoreCase("True")) {
			sign_ShellFish.setVisibility(View.VISIBLE);
		} else {
			sign_ShellFish.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_Nut").equalsIgnoreCase("True")) {
			sign_Nut.setVisibility(View.VISIBLE);
		} else {
			sign_Nut.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_Diary").equalsIgnoreCase("True")) {
			sign_Dairy.setVisibility(View.VISIBLE);
		} else {
			sign_Dairy.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_Chili").equalsIgnoreCase("True")) {
			sign_Chili.setVisibility(View.VISIBLE);
		} else {
			sign_Chili.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_New_Meal").equalsIgnoreCase("True")) {
			sign_New.setVisibility(View.VISIBLE);
		} else {
			sign_New.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_Light").equalsIgnoreCase("True")) {
			sign_Light.setVisibility(View.VISIBLE);
		} else {
			sign_Light.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_Special").equalsIgnoreCase("True")) {
			sign_Special.setVisibility(View.VISIBLE);
		} else {
			sign_Special.setVisibility(View.GONE);
		}

		if (itemContentValues.getAsString("Show_Vege").equalsIgnoreCase("True")) {
			sign_Vege.setVisibility(View.VISIBLE);
		} else {
			sign_Vege.setVisibility(View.GONE);
		}

	}

	// ====== IMAGES ======
	protected void LoadImages() {
		RelativeLayout Main_Layout = (RelativeLayout) findViewById(R.id.Main_Layout);
		Main_Layout.setBackground(new GenerateBackGroundImage().Inner_BG_Tiled(this));
	}

	// ==========
	// Show custom Toast
	// =========
	private void ShowToast(String Msg) {
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast view, and the message goes into its tv_Toast text view.
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

		TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
		text.setText(Msg); // set message text

		Toast toast = new Toast(getApplicationContext());
		// The toast is centred with no offset and shown for the long duration.
		toast.setGravity(Gravity.CENTER, 0, 0); // show at the center of screen
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

}
