/*
 * Binds a list of saved favourite entries to rows that show name, add-ons, remarks, price,
 * quantity and line total, and lets each row delete, increment or decrement its entry. Each button
 * action writes straight to the database through DatabaseAdapter, which is opened and closed per
 * action. A delete then removes the row from the list and rewrites the summary label. Increments
 * and decrements instead hand the refresh to FavActivity.FillListsWithFav when the context is that
 * activity.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class FavAdapter extends BaseAdapter {
    /**
     * Static, so every FavAdapter shares this one list and each constructor call replaces it. It
     * is held by reference, so removals here also change the caller's list.
     */
    private static ArrayList<FavSearch> searchArrayList;
    private String C_Language;
    private Context ctx;
    /**
     * Summary label owned by the hosting screen; RemoveFavRow rewrites it.
     */
    private TextView tv_Total;
    private LayoutInflater mInflater;


    FavAdapter(Context fContext, ArrayList<FavSearch> results, TextView Totaltxt, String IntentIn_Language) {
        ctx = fContext;
        tv_Total = Totaltxt;
        C_Language = IntentIn_Language;
        searchArrayList = results;
        mInflater = LayoutInflater.from(fContext);
    }

    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    /**
     * The database record id, as opposed to getItemId, which just returns the position.
     */
    private long getFavRec_ID(int position) {
        return searchArrayList.get(position).getRec_ID();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reused rows keep their looked-up views in the tag, so findViewById runs only for newly
        // inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_fav, parent, false);
            holder = new ViewHolder();

            holder.item_nameTxt = (TextView) convertView.findViewById(R.id.item_nameTxt);

            holder.item_AddOns = (TextView) convertView.findViewById(R.id.item_AddOns);
            holder.item_Remarks = (TextView) convertView.findViewById(R.id.item_Remarks);

            holder.priceTxt = (TextView) convertView.findViewById(R.id.item_priceTxt);
            holder.qtyTxt = (TextView) convertView.findViewById(R.id.item_qtyTxt);
            holder.totalTxt = (TextView) convertView.findViewById(R.id.item_totalTxt);

            holder.btn_Delete = (ImageButton) convertView.findViewById(R.id.btn_Fav_Delete);
            holder.btn_Inc = (ImageButton) convertView.findViewById(R.id.btn_Fav_Inc);
            holder.btn_Dec = (ImageButton) convertView.findViewById(R.id.btn_Fav_Dec);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (C_Language.equalsIgnoreCase("en")) {
            holder.item_nameTxt.setText(searchArrayList.get(position).getItem_Name_en());
            holder.item_AddOns.setText(searchArrayList.get(position).getFav_AddOns_en());
        } else {
            holder.item_nameTxt.setText(searchArrayList.get(position).getItem_Name_ar());
            holder.item_AddOns.setText(searchArrayList.get(position).getFav_AddOns_ar());
        }

        // Visibility follows the English add-ons in both languages, so an Arabic row shows its
        // add-ons line only when the English text is non-empty.
        if (searchArrayList.get(position).getFav_AddOns_en().isEmpty()) {
            holder.item_AddOns.setVisibility(View.GONE);
        } else {
            holder.item_AddOns.setVisibility(View.VISIBLE);
        }

        holder.item_Remarks.setText(searchArrayList.get(position).getFav_Remarks());
        if (searchArrayList.get(position).getFav_Remarks().isEmpty()) {
            holder.item_Remarks.setVisibility(View.GONE);
        } else {
            holder.item_Remarks.setVisibility(View.VISIBLE);
        }

        holder.priceTxt.setText(searchArrayList.get(position).getItem_Price());
        holder.qtyTxt.setText(String.valueOf(searchArrayList.get(position).getItem_Qty()));
        holder.totalTxt.setText(String.valueOf(searchArrayList.get(position).getItem_Total()));

        // Listeners are set again on every bind so a recycled row's buttons act on its current
        // position, not the one it was created for.
        holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FavAdapter.this.RemoveFavRow(position);
            }
        });
        holder.btn_Inc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FavAdapter.this.IncFavRow(position);
            }
        });
        holder.btn_Dec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FavAdapter.this.DecFavRow(position);
            }
        });
        return convertView;
    }

    /**
     * The record is deleted first, so the count and total read afterwards exclude it. The label is
     * count + prefix + total + suffix, e.g. 3 and 45.5 give "3" + prefix + "45.50" + suffix.
     */
    private void RemoveFavRow(int position) {
        DatabaseAdapter fav_database = new DatabaseAdapter(ctx);
        fav_database.open();

        // The record id is read by position before the list entry at that position is removed
        // below.
        fav_database.dbDeleteFavRecord(String.valueOf(getFavRec_ID(position)));
        double fav_TotalPrice = fav_database.getFavTotalPrice();
        int fav_Count = fav_database.getFavCount();

        fav_database.close();

        // Drops the entry from the shared list so the row disappears without reloading from the
        // database.
        searchArrayList.remove(position);
        notifyDataSetChanged();

        String txt_ItemInList = String.valueOf(fav_Count) + this.ctx.getString(R.string.txt_ItemInList_Prefix) + String.format(Locale.US, "%.2f", fav_TotalPrice) + this.ctx.getString(R.string.txt_ItemInList_Suffix);
        this.tv_Total.setText(txt_ItemInList);
    }

    private void IncFavRow(int position) {
        DatabaseAdapter fav_database = new DatabaseAdapter(ctx);
        fav_database.open();

        fav_database.dbIncFavRecord(String.valueOf(getFavRec_ID(position)));
        fav_database.close();
        // Only the database quantity changes here; the FavSearch in the list is left as it was, so
        // the shown quantity depends on the refresh below.
        notifyDataSetChanged();

        if ((this.ctx instanceof FavActivity)) {
            ((FavActivity) this.ctx).FillListsWithFav();
        }
    }

    private void DecFavRow(int position) {
        int availableQty = searchArrayList.get(position).getItem_Qty();

        // A quantity of 1 removes the entry instead of going to 0. For example, a quantity of 3
        // becomes 2 in the database, while a quantity of 1 deletes both the record and the row.
        if (availableQty == 1) {
            RemoveFavRow(position);
        } else {
            DatabaseAdapter fav_database = new DatabaseAdapter(ctx);
            fav_database.open();

            fav_database.dbDecFavRecord(String.valueOf(getFavRec_ID(position)));
            fav_database.close();
            notifyDataSetChanged();

            if ((this.ctx instanceof FavActivity)) {
                ((FavActivity) this.ctx).FillListsWithFav();
            }
        }
    }

    /**
     * Caches a row's child views; stored in that row's tag.
     */
    static class ViewHolder {
        TextView item_AddOns;
        ImageButton btn_Delete;
        ImageButton btn_Dec;
        ImageButton btn_Inc;
        TextView item_Remarks;
        TextView item_nameTxt;
        TextView priceTxt;
        TextView qtyTxt;
        TextView totalTxt;
    }
}
