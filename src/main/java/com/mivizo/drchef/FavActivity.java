/*
 * Shows the saved favorites as an order basket with a running total, and walks the user through a
 * chain of dialogs that ends in posting the order. onCreate starts GetStoreStatus, and only its
 * onPostExecute calls LoadSettings, so the setting fields keep their defaults until that task
 * returns. A post runs Remarks, then order kind (when both services are on), then address or
 * branch, then rewards (only with a nonzero balance), then payment method (only with online
 * payment), then postOrder. Each dialog writes shared fields (Order_Kind, Chosen_*, use_Rewards,
 * PayByCard, Master_Remarks) that postOrder reads. A delivery-charge record is inserted into
 * tbl_Favorite when a charged delivery is chosen and deleted at start, on each Cancel button and
 * on a failed post; FillListsWithFav rereads the table after each change.
 */
package com.mivizo.drchef;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FavActivity extends Activity {
	/**
	 * Replaced in onCreate by the intent extra. Anything other than "en" selects the _ar setting
	 * texts in LoadSettings.
	 */
	private String Current_Language = "en";
	private Typeface typeFace;
	private ProgressDialog pd;
	/**
	 * Guards the list header, which would otherwise be added again on each of the many
	 * FillListsWithFav calls.
	 */
	private Boolean HeaderAdded = false;
	/**
	 * Values sent as text to RegOrderValues. FillListsWithFav rewrites Order_Value and
	 * Order_Items, and the dialogs set Order_Kind to "Delivery" or "PickUp". Both Chosen_* ids go
	 * with every order, but only the one on the path taken is updated.
	 */
	private String Order_Value = "0.00", Order_Items = "0", Order_Kind = "Pick Up", Chosen_Delivery_Address = "0", Chosen_Pickup_Branch = "0", use_Rewards = "0", Master_Remarks = " ";
	/**
	 * Read when the address or branch dialog opens. A value of 0 skips the rewards dialog and
	 * forces use_Rewards to "0".
	 */
	private int RewardsBalance;
	private Dialog confirmOrderDialog, deliveryAddressDialog, pickupBranchDialog, useRewardsDialog, paymentMethodDialog, remarksDialog;
	/**
	 * Written by the background tasks and read in their onPostExecute. checkStoreStatus stays null
	 * when there was no network.
	 */
	private ContentValues checkStoreStatus, regOrderResult;
	private Boolean PayByCard = false;
	private boolean Store_Is_Open = true;
	/**
	 * Numeric twin of Order_Value, compared against Order_Value_Minimum in ShowRemarksDialog.
	 */
	private double Order_Value_Current = 0.0;
	/**
	 * These and the flags below hold defaults (store open, minimum 0, no services) until
	 * LoadSettings overwrites them.
	 */
	private int Order_Value_Minimum = 0;
	private boolean withDelivery_Charges = false;
	private String Delivery_Charges = "0.00";
	private boolean withOnline_Payment = false, withDelivery_Service = false, withPickup_Service = false;
	/**
	 * Back closes a dialog of the delivery steps without its Cancel button; this removes the
	 * delivery-charge record just as Cancel does.
	 */
	private final DialogInterface.OnCancelListener deleteDeliveryOnCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			deleteDeliveryFavRecord();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fav);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Current_Language = getIntent().getStringExtra("Current_Language");
		typeFace = new GenerateTypeFace().NormalText(this, Current_Language);
		
		// Runs asynchronously and blocks input with a non-cancelable progress dialog. Settings
		// arrive only when it finishes.
		new GetStoreStatus().execute();
		// Drops any delivery-charge record left from an earlier session before the list is shown.
		// It refills the list itself, and the next line fills it again.
		deleteDeliveryFavRecord();
		FillListsWithFav();
	}

	protected void LoadSettings() {
		TextView tvTimingMessage = (TextView) findViewById(R.id.tv_Timing_Message);
		DatabaseAdapter dbhelper = new DatabaseAdapter(this);
		dbhelper.openForRead();
		
		// The setting must be an integer string or Integer.valueOf throws. Boolean.valueOf, used
		// below, gives true only for "true" ignoring case, so any other text reads as false.
		Order_Value_Minimum = Integer.valueOf(dbhelper.GetSettingValue("Order_Value_Minimum"));
		Store_Is_Open = Boolean.valueOf(dbhelper.GetSettingValue("Store_Is_Open"));
		withDelivery_Charges = Boolean.valueOf(dbhelper.GetSettingValue("withDelivery_Charges"));
		// Kept as text, because it is shown in a toast and stored as-is in the delivery record.
		Delivery_Charges = dbhelper.GetSettingValue("Delivery_Charges");
		withOnline_Payment = Boolean.valueOf(dbhelper.GetSettingValue("withOnline_Payment"));
		withDelivery_Service = Boolean.valueOf(dbhelper.GetSettingValue("withDelivery_Service"));
		withPickup_Service = Boolean.valueOf(dbhelper.GetSettingValue("withPickup_Service"));
		
		Button post_Order_Button = (Button) findViewById(R.id.btn_PostOrder);

		// With ordering disabled, the post button is removed from the layout and no order can be
		// started here.
		if (Boolean.valueOf(dbhelper.GetSettingValue("withOrdering_Service"))) {
			post_Order_Button.setVisibility(View.VISIBLE);
		} else {
			post_Order_Button.setVisibility(View.GONE);
		}

		// A closed store gets the close message in place of the timing message. ShowRemarksDialog
		// also refuses to continue while closed.
		if (Store_Is_Open) {
			if (Current_Language.equals("en")) {
				tvTimingMessage.setText(dbhelper.GetSettingValue("Order_Timing_Message_en"));
			} else {
				tvTimingMessage.setText(dbhelper.GetSettingValue("Order_Timing_Message_ar"));
			}
		} else {
			if (Current_Language.equals("en")) {
				tvTimingMessage.setText(dbhelper.GetSettingValue("Store_Close_Message_en"));
			} else {
				tvTimingMessage.setText(dbhelper.GetSettingValue("Store_Close_Message_ar"));
			}
		}

		dbhelper.close();
	}

	public void Go_PostTheOrder(View view) {
		// Refreshes Order_Items from the table so the empty check below sees the current count.
		FillListsWithFav();
		if (Order_Items.equals("0")) {
			return;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String Current_Customer_ID = settings.getString("Customer_ID", "0");
		String Current_Customer_Mobile_No_Verified = settings.getString("Customer_Mobile_No_Verified", "False");
		// An id of "0" means not registered, and that toast wins over the unverified one. Either
		// case opens CustomerInfoActivity and closes this screen.
		if ((Current_Customer_Mobile_No_Verified.equals("False")) || (Current_Customer_ID.equals("0"))) {
			if (Current_Customer_ID.equals("0")) {
				ShowToast(getString(R.string.toast_Please_Register_Your_Mobile_Number_First));
			} else if (Current_Customer_Mobile_No_Verified.equals("False")) {
				ShowToast(getString(R.string.toast_Please_Verify_Your_Mobile_Number_First));
			}
			Intent cusIntent = new Intent(this, CustomerInfoActivity.class);
			cusIntent.putExtra("Current_Language", Current_Language);
			startActivity(cusIntent);
			finish();
		} else {
			// Only connectivity is checked here. The minimum-value and store-open checks run
			// inside ShowRemarksDialog.
			if (isNetworkAvailable()) {
				ShowRemarksDialog();
			} else {
				ShowToast(getString(R.string.msg_No_Internet));
			}
		}
	}

	public void Go_Home(View view) {
		finish();
	}

	public void Go_ClearFav(View view) {
		clearAllFav();
	}

	void clearAllFav() {
		DatabaseAdapter dbhelper = new DatabaseAdapter(this.getApplicationContext());
		dbhelper.open();
		// Clears the whole table, including any delivery-charge record.
		dbhelper.ClearTable("tbl_Favorite");
		dbhelper.close();
		FillListsWithFav();
	}

	public void FillListsWithFav() {
		// Fonts and background are applied again on each refresh.
		ManageFonts();
		LoadImages();
		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.row_fav_header, null);
		TextView tv_TotalItems = (TextView) findViewById(R.id.tv_TotalItems);
		ArrayList<FavSearch> fav = new ArrayList<FavSearch>();
		ListView lv_favs = (ListView) findViewById(R.id.lv_favs);
		double rowPrice = 0;
		double totalOrderValue = 0;
		DatabaseAdapter dbhelper = new DatabaseAdapter(getApplicationContext());
		dbhelper.openForRead();
		Cursor cursor = dbhelper.GetTableData("tbl_Favorite");
		if (cursor.moveToFirst()) {
			do {
				FavSearch fvs = new FavSearch();
				fvs.setRec_ID(cursor.getInt(cursor.getColumnIndex("_id")));
				fvs.setItem_ID(cursor.getInt(cursor.getColumnIndex("Item_ID")));
				fvs.setItem_Name_en(cursor.getString(cursor.getColumnIndex("Item_Name_en")));
				fvs.setItem_Name_ar(cursor.getString(cursor.getColumnIndex("Item_Name_ar")));
				fvs.setItem_Price(cursor.getString(cursor.getColumnIndex("Item_Price_en")));
				fvs.setFav_AddOns_ar(cursor.getString(cursor.getColumnIndex("Fav_AddOns_ar")));
				fvs.setFav_AddOns_en(cursor.getString(cursor.getColumnIndex("Fav_AddOns_en")));
				fvs.setFav_Remarks(cursor.getString(cursor.getColumnIndex("Fav_Remarks")));
				fvs.setItem_Qty(cursor.getInt(cursor.getColumnIndex("Item_Qty")));
				// Row value is price times quantity; for example "2.50" with quantity 3 adds 7.5.
				// The stored price must parse as a double or this throws.
				rowPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex("Item_Price_en"))) * cursor.getInt(cursor.getColumnIndex("Item_Qty"));
				totalOrderValue = totalOrderValue + rowPrice;
				fav.add(fvs);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Fixed to two decimals as a money value, so 10 becomes "10.00" and 0.1 + 0.2 becomes
		// "0.30". This exact text is what postOrder sends as the order value.
		Order_Value = String.format(Locale.US, "%.2f", totalOrderValue);
		Order_Value_Current = totalOrderValue;

		// The item count comes from getFavCount, not from the rows read above. A "0" here makes
		// Go_PostTheOrder stop.
		int totalOrderItems = dbhelper.getFavCount();
		Order_Items = String.valueOf(totalOrderItems);
		// For example, 3 items totalling 7.5 gives "3", the prefix, "7.50" and then the suffix.
		tv_TotalItems.setText(String.valueOf(totalOrderItems) + getString(R.string.txt_ItemInList_Prefix) + Order_Value + getString(R.string.txt_ItemInList_Suffix));

		dbhelper.close();

		if (!fav.isEmpty()) {
			FavAdapter mAdapter = new FavAdapter(this, fav, tv_TotalItems, Current_Language);
			// The header is added only once, since this method runs repeatedly
			if (!HeaderAdded) {
				lv_favs.addHeaderView(header);
				HeaderAdded = true;
			}
			lv_favs.setAdapter(mAdapter);
		} else {
			// An empty table clears the adapter. A header already added stays attached to the
			// list.
			lv_favs.setAdapter(null);
		}
	}

	protected void LoadImages() {
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Main_Layout);
		mainLayout.setBackground(new GenerateBackGroundImage().Inner_BG_Tiled(this));
	}

	public void ManageFonts() {
		TextView tv_MyOrder = (TextView) findViewById(R.id.tv_MyOrder);
		TextView tv_TotalItems = (TextView) findViewById(R.id.tv_TotalItems);

		tv_MyOrder.setTypeface(typeFace);
		tv_TotalItems.setTypeface(typeFace);
	}

	public void ShowOrderDialog() {
		confirmOrderDialog = new Dialog(FavActivity.this);
		confirmOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmOrderDialog.setContentView(R.layout.order_dialog);
		confirmOrderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_Order_Type = (TextView) confirmOrderDialog.findViewById(R.id.tv_Order_Type);
		final RadioButton rb_Delivery = (RadioButton) confirmOrderDialog.findViewById(R.id.rb_Delivery);
		final RadioButton rb_PickUp = (RadioButton) confirmOrderDialog.findViewById(R.id.rb_PickUp);
		final Button btn_Order_Next = (Button) confirmOrderDialog.findViewById(R.id.btn_Order_Next);
		Button btn_Order_Cancel = (Button) confirmOrderDialog.findViewById(R.id.btn_Order_Cancel);

		tv_Order_Type.setTypeface(typeFace);
		rb_Delivery.setTypeface(typeFace);
		rb_PickUp.setTypeface(typeFace);
		btn_Order_Next.setTypeface(typeFace);
		btn_Order_Cancel.setTypeface(typeFace);

		btn_Order_Next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				confirmOrderDialog.dismiss();
				confirmOrderDialog = null;
				// The charge record is created before the address dialog opens, so the refreshed
				// total already includes it. Any other choice is treated as pickup.
				if (rb_Delivery.isChecked()) {
					Order_Kind = "Delivery";
					if (withDelivery_Charges) {
						createDeliveryFavRecord();
					}
					ShowDeliveryAddressDialog();
				} else {
					Order_Kind = "PickUp";
					ShowPickupBranchDialog();
				}
			}
		});

		btn_Order_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Cancel undoes the delivery-charge record. Back on this dialog has no cancel
				// listener.
				deleteDeliveryFavRecord();
				confirmOrderDialog.dismiss();
				confirmOrderDialog = null;
			}
		});

		confirmOrderDialog.show();
	}

	private void createDeliveryFavRecord() {
		// Delivery_Charges is formatted into the message text, then stored and the list refreshed
		// so the user sees the new total.
		ShowToast(getString(R.string.msg_Delivery_Charges_Apply, Delivery_Charges));
		DatabaseAdapter dbhelper = new DatabaseAdapter(FavActivity.this);
		dbhelper.open();
		dbhelper.dbCreateFavDeliveryRecord(String.valueOf(Delivery_Charges));
		dbhelper.close();
		FillListsWithFav();
	}

	private void deleteDeliveryFavRecord() {
		DatabaseAdapter dbhelper = new DatabaseAdapter(FavActivity.this);
		dbhelper.open();
		// Called at start, on each Cancel and on a failed post, and followed by a refresh so the
		// total drops the charge.
		dbhelper.dbDeleteFavDeliveryRecord();
		dbhelper.close();
		FillListsWithFav();
	}
	
	/**
	 * Builds today's window from the open and close settings; for example, open 18:00 and close
	 * 02:00 with Order_Close_Same_Day false gives 18:00 today to 02:00 tomorrow. The comparisons
	 * are strict, so exactly the opening second counts as outside. A closed store returns false
	 * before any time check.
	 */
	@SuppressWarnings("unused")
	private boolean CheckOpenHours() {
		Date theTime = new Date();
		DatabaseAdapter dbhelper = new DatabaseAdapter(FavActivity.this);
		dbhelper.openForRead();
		int Order_Open_Hour = Integer.valueOf(dbhelper.GetSettingValue("Order_Open_Hour"));
		int Order_Open_Minute = Integer.valueOf(dbhelper.GetSettingValue("Order_Open_Minute"));
		int Order_Close__Hour = Integer.valueOf(dbhelper.GetSettingValue("Order_Close__Hour"));
		int Order_Close_Minute = Integer.valueOf(dbhelper.GetSettingValue("Order_Close_Minute"));
		boolean Order_Close_Same_Day = Boolean.valueOf(dbhelper.GetSettingValue("Order_Close_Same_Day"));

		dbhelper.close();

		if (!Store_Is_Open) {
			return false;
		} else {
			Calendar dateOpen = Calendar.getInstance();
			dateOpen.setTime(theTime);
			dateOpen.set(Calendar.HOUR_OF_DAY, Order_Open_Hour);
			dateOpen.set(Calendar.MINUTE, Order_Open_Minute);
			dateOpen.set(Calendar.SECOND, 00);
			Log.d("dateOpen", String.valueOf(dateOpen.getTime()));

			Calendar dateClose = Calendar.getInstance();
			dateClose.setTime(theTime);
			dateClose.set(Calendar.HOUR_OF_DAY, Order_Close__Hour);
			dateClose.set(Calendar.MINUTE, Order_Close_Minute);
			dateClose.set(Calendar.SECOND, 00);
			// Pushes the close time to the next day for windows that run past midnight.
			if (!Order_Close_Same_Day) {
				dateClose.add(Calendar.DATE, 1);
			}
			Log.d("dateClose", String.valueOf(dateClose.getTime()));

			Calendar dateUser = Calendar.getInstance();
			dateUser.setTime(theTime);
			Log.d("dateUser", String.valueOf(dateUser.getTime()));

			if (dateOpen.before(dateUser) && dateUser.before(dateClose)) {
				// Current time is in between
				return true;
			} else {
				return false;
			}
		}
	}

	public void ShowUseRewardsDialog() {
		useRewardsDialog = new Dialog(FavActivity.this);
		useRewardsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		useRewardsDialog.setContentView(R.layout.use_rewards_dialog);
		useRewardsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_Dialog_Title = (TextView) useRewardsDialog.findViewById(R.id.tv_Dialog_Title);
		final RadioButton rb_Yes = (RadioButton) useRewardsDialog.findViewById(R.id.rb_Use_Rewards_Yes);
		final RadioButton rb_No = (RadioButton) useRewardsDialog.findViewById(R.id.rb_Use_Rewards_No);
		final Button btn_Order_Next = (Button) useRewardsDialog.findViewById(R.id.btn_Order_Next);
		Button btn_Order_Cancel = (Button) useRewardsDialog.findViewById(R.id.btn_Order_Cancel);

		tv_Dialog_Title.setTypeface(typeFace);
		rb_Yes.setTypeface(typeFace);
		rb_No.setTypeface(typeFace);
		btn_Order_Next.setTypeface(typeFace);
		btn_Order_Cancel.setTypeface(typeFace);

		btn_Order_Next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				useRewardsDialog.dismiss();
				useRewardsDialog = null;
				// Sent as "1" or "0". Without online payment the order is posted at once as not
				// paid by card.
				if (rb_Yes.isChecked()) {
					use_Rewards = "1";
				} else {
					use_Rewards = "0";
				}
				if (withOnline_Payment) {
					ShowPaymentMethodDialog();
				} else {
					PayByCard = false;
					new postOrder().execute();
				}
			}
		});

		btn_Order_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteDeliveryFavRecord();
				useRewardsDialog.dismiss();
				useRewardsDialog = null;
			}
		});

		useRewardsDialog.setOnCancelListener(deleteDeliveryOnCancel);
		useRewardsDialog.show();
	}

	public void ShowPaymentMethodDialog() {
		paymentMethodDialog = new Dialog(FavActivity.this);
		paymentMethodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		paymentMethodDialog.setContentView(R.layout.payment_method_dialog);
		paymentMethodDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_Dialog_Title = (TextView) paymentMethodDialog.findViewById(R.id.tv_Dialog_Title);
		final RadioButton rb_Pay_By_Card = (RadioButton) paymentMethodDialog.findViewById(R.id.rb_Pay_By_Card);
		final RadioButton rb_Pay_On_Delivery = (RadioButton) paymentMethodDialog.findViewById(R.id.rb_Pay_On_Delivery);
		final Button btn_Order_Next = (Button) paymentMethodDialog.findViewById(R.id.btn_Order_Next);
		Button btn_Order_Cancel = (Button) paymentMethodDialog.findViewById(R.id.btn_Order_Cancel);

		tv_Dialog_Title.setTypeface(typeFace);
		rb_Pay_By_Card.setTypeface(typeFace);
		rb_Pay_On_Delivery.setTypeface(typeFace);
		btn_Order_Next.setTypeface(typeFace);
		btn_Order_Cancel.setTypeface(typeFace);

		btn_Order_Next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				paymentMethodDialog.dismiss();
				paymentMethodDialog = null;
				// Both choices post the order; they differ only in PayByCard, which later decides
				// whether QPAYActivity opens.
				if (rb_Pay_By_Card.isChecked()) {
					PayByCard = true;
					new postOrder().execute();
				} else {
					PayByCard = false;
					new postOrder().execute();
				}
			}
		});

		btn_Order_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteDeliveryFavRecord();
				paymentMethodDialog.dismiss();
				paymentMethodDialog = null;
			}
		});

		paymentMethodDialog.setOnCancelListener(deleteDeliveryOnCancel);
		paymentMethodDialog.show();
	}

	void ShowDeliveryAddressDialog() {
		DatabaseAdapter dbhelper = new DatabaseAdapter(FavActivity.this);
		dbhelper.openForRead();
		// Kinds and ids are parallel arrays. The spinner position indexes strID_Array, so both
		// must have the same order and length.
		String[] strKind_Array = dbhelper.getAddresses_Kinds();
		final String[] strID_Array = dbhelper.getAddresses_IDs();
		this.RewardsBalance = dbhelper.getRewardsBalance();
		dbhelper.close();
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strKind_Array);

		deliveryAddressDialog = new Dialog(FavActivity.this);
		deliveryAddressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deliveryAddressDialog.setContentView(R.layout.address_dialog);
		deliveryAddressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_Advise_Address = (TextView) deliveryAddressDialog.findViewById(R.id.tv_Advise_Address);
		final Spinner sp_Address_Kind = (Spinner) deliveryAddressDialog.findViewById(R.id.sp_Address_Kind);
		sp_Address_Kind.setAdapter(adp1);
		final Button btn_Order_Next = (Button) deliveryAddressDialog.findViewById(R.id.btn_Order_Next);
		Button btn_Order_Cancel = (Button) deliveryAddressDialog.findViewById(R.id.btn_Order_Cancel);

		tv_Advise_Address.setTypeface(typeFace);
		btn_Order_Next.setTypeface(typeFace);
		
		// With no rewards balance the rewards step is skipped, so the button reads as confirm.
		if (RewardsBalance == 0) {
			btn_Order_Next.setText(getString(R.string.btn_Order_Confirm));
		} else {
			btn_Order_Next.setText(getString(R.string.btn_Order_Next));
		}

		// When the only entry is the "No Addresses Yet!" text, Next is hidden, leaving Cancel,
		// which removes the delivery record.
		if (sp_Address_Kind.getSelectedItem().equals("No Addresses Yet!")) {
			btn_Order_Next.setVisibility(View.GONE);
		} else {
			btn_Order_Next.setVisibility(View.VISIBLE);
		}
		btn_Order_Cancel.setTypeface(typeFace);

		btn_Order_Next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deliveryAddressDialog.dismiss();
				deliveryAddressDialog = null;
				// Resolves the shown kind to its id by the same position.
				Chosen_Delivery_Address = strID_Array[sp_Address_Kind.getSelectedItemPosition()];
				if (RewardsBalance == 0) {
					use_Rewards = "0";
					if (withOnline_Payment) {
						ShowPaymentMethodDialog();
					} else {
						PayByCard = false;
						new postOrder().execute();
					}

				} else {
					ShowUseRewardsDialog();
				}
			}
		});

		btn_Order_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteDeliveryFavRecord();
				deliveryAddressDialog.dismiss();
				deliveryAddressDialog = null;
			}
		});

		deliveryAddressDialog.setOnCancelListener(deleteDeliveryOnCancel);
		deliveryAddressDialog.show();
	}

	void ShowPickupBranchDialog() {
		DatabaseAdapter dbhelper = new DatabaseAdapter(FavActivity.this);
		dbhelper.openForRead();
		// Names are fetched in the current language; ids come in the same order for lookup by
		// position.
		String[] strKind_Array = dbhelper.getBranches_Names(Current_Language);
		final String[] strID_Array = dbhelper.getBranches_IDs();
		this.RewardsBalance = dbhelper.getRewardsBalance();
		dbhelper.close();
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strKind_Array);

		pickupBranchDialog = new Dialog(FavActivity.this);
		pickupBranchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pickupBranchDialog.setContentView(R.layout.pickup_dialog);
		pickupBranchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_Advise_Address = (TextView) pickupBranchDialog.findViewById(R.id.tv_Advise_Address);
		final Spinner sp_Pickup_Branches = (Spinner) pickupBranchDialog.findViewById(R.id.sp_Pickup_Branches);
		sp_Pickup_Branches.setAdapter(adp1);
		final Button btn_Order_Next = (Button) pickupBranchDialog.findViewById(R.id.btn_Order_Next);
		Button btn_Order_Cancel = (Button) pickupBranchDialog.findViewById(R.id.btn_Order_Cancel);

		tv_Advise_Address.setTypeface(typeFace);
		btn_Order_Next.setTypeface(typeFace);
		
		if (RewardsBalance == 0) {
			btn_Order_Next.setText(getString(R.string.btn_Order_Confirm));
		} else {
			btn_Order_Next.setText(getString(R.string.btn_Order_Next));
		}
		btn_Order_Cancel.setTypeface(typeFace);

		btn_Order_Next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pickupBranchDialog.dismiss();
				pickupBranchDialog = null;
				// The pickup path never creates a delivery-charge record, so this dialog sets no
				// cancel listener for Back.
				Chosen_Pickup_Branch = strID_Array[sp_Pickup_Branches.getSelectedItemPosition()];
				if (RewardsBalance == 0) {
					use_Rewards = "0";
					if (withOnline_Payment) {
						ShowPaymentMethodDialog();
					} else {
						PayByCard = false;
						new postOrder().execute();
					}
				} else {
					ShowUseRewardsDialog();
				}
			}
		});

		btn_Order_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteDeliveryFavRecord();
				pickupBranchDialog.dismiss();
				pickupBranchDialog = null;
			}
		});

		pickupBranchDialog.show();
	}

	void ShowRemarksDialog() {
		// For example, a total of 7.50 against a minimum of 10 shows the toast and stops, while
		// 10.00 passes because the check is strictly less.
		if (Order_Value_Current < Order_Value_Minimum) {
			ShowToast(getString(R.string.msg_Min_Order, Order_Value_Minimum));
			return;
		}
		if (!Store_Is_Open) {
			ShowToast(getString(R.string.msg_Store_Is_Closed));
			return;
		}
		remarksDialog = new Dialog(FavActivity.this);
		remarksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		remarksDialog.setContentView(R.layout.order_remarks_dialog);
		remarksDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_Dialog_Title = (TextView) remarksDialog.findViewById(R.id.tv_Remarks_Dialog_Title);
		final EditText edt_Remarks_Dialog_Remarks = (EditText) remarksDialog.findViewById(R.id.edt_Remarks_Dialog_Remarks);
		final Button btn_Order_Next = (Button) remarksDialog.findViewById(R.id.btn_Order_Next);
		Button btn_Order_Cancel = (Button) remarksDialog.findViewById(R.id.btn_Order_Cancel);

		tv_Dialog_Title.setTypeface(typeFace);
		edt_Remarks_Dialog_Remarks.setTypeface(typeFace);
		btn_Order_Next.setTypeface(typeFace);
		btn_Order_Next.setText(getString(R.string.btn_Order_Next));
		btn_Order_Cancel.setTypeface(typeFace);

		btn_Order_Next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				remarksDialog.dismiss();
				remarksDialog = null;
				// Saved as typed, possibly empty, and sent as the order remarks.
				Master_Remarks = edt_Remarks_Dialog_Remarks.getText().toString();
				// Three separate checks, and at most one can match. With neither delivery nor
				// pickup enabled, the dialog just closes.
				if (withDelivery_Service && withPickup_Service) {
					ShowOrderDialog();
				} 
				if (withDelivery_Service && !withPickup_Service) {
					Order_Kind = "Delivery";
					if (withDelivery_Charges) {
						createDeliveryFavRecord();
					}
					ShowDeliveryAddressDialog();
				}
				if (!withDelivery_Service && withPickup_Service) {
					Order_Kind = "PickUp";
					ShowPickupBranchDialog();
				}
			}
		});

		btn_Order_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteDeliveryFavRecord();
				remarksDialog.dismiss();
				remarksDialog = null;
			}
		});

		remarksDialog.show();
	}

	// Custom Toast Function
	void ShowToast(String msg) {
		// Builds a long, centered toast from a custom layout so the message text can be styled.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));
		TextView text = (TextView) layout.findViewById(R.id.tv_Toast);
		text.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Also true while still connecting, so it does not prove the request will get through.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private class GetStoreStatus extends AsyncTask<Void, String, Void> {
		/**
		 * Shares the pd field with postOrder. Each task creates its own dialog and dismisses it at
		 * the end.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FavActivity.this);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setMessage(getString(R.string.pd_Checking_Store));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		/**
		 * Without a network no request is made and checkStoreStatus stays null.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (isNetworkAvailable()) {
				publishProgress(getString(R.string.pd_Checking_Store));
				GetAppSettings check = new GetAppSettings();
				checkStoreStatus = check.GetSettingsValues(FavActivity.this);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pd.setMessage(values[0]);
		}

		/**
		 * Settings load in every case. Only a response whose Code is not "OK" also shows that code
		 * and its description.
		 */
		@Override
		protected void onPostExecute(Void params) {
			pd.dismiss();
			// No status is fetched when there is no network
			if (checkStoreStatus == null) {
				LoadSettings();
			} else if (checkStoreStatus.get("Code").equals("OK")) {
				LoadSettings();
			} else {
				LoadSettings();
				ShowToast(checkStoreStatus.getAsString("Code") + ", " + checkStoreStatus.getAsString("Desc"));
			}
		}
	}

	private class postOrder extends AsyncTask<Void, String, Void> {
		/**
		 * Non-cancelable so the user cannot start another post while this one runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FavActivity.this);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setMessage(getString(R.string.pd_Posting_Order));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		/**
		 * Reads every shared order field at this moment, so all dialogs must have set them before
		 * execute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			RegOrder regOrder = new RegOrder();
			regOrderResult = regOrder.RegOrderValues(FavActivity.this, Order_Value, Order_Items, Order_Kind, use_Rewards, PayByCard, Chosen_Delivery_Address, Chosen_Pickup_Branch, Master_Remarks);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pd.setMessage(values[0]);
		}

		/**
		 * On success the table is cleared, delivery record included, so a failed card payment
		 * cannot resend the same basket from here. Card orders pass the returned Master_ID to
		 * QPAYActivity, and this screen stays open underneath.
		 */
		@Override
		protected void onPostExecute(Void params) {
			pd.dismiss();
			// Only on success is the list cleared and refreshed. A failed order keeps the items,
			// drops the delivery-charge record and shows the server's code and description.
			if (regOrderResult.get("Code").equals("OK")) {
				DatabaseAdapter dbhelper = new DatabaseAdapter(FavActivity.this);
				dbhelper.open();
				dbhelper.ClearTable("tbl_Favorite");
				dbhelper.close();
				FillListsWithFav();
				if (PayByCard) {
					Intent onLinePayIntent = new Intent(FavActivity.this, QPAYActivity.class);
					onLinePayIntent.putExtra("Current_Language", Current_Language);
					onLinePayIntent.putExtra("Master_ID", regOrderResult.getAsString("Master_ID"));
					startActivity(onLinePayIntent);
				} else {
					ShowToast(getString(R.string.toast_Someone_Will_Call_You));
				}			
			} else {
				deleteDeliveryFavRecord();
				ShowToast(regOrderResult.getAsString("Code") + ", " + regOrderResult.getAsString("Desc"));
			}
		}
	}
}
