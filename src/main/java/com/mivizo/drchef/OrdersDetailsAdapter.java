/*
 * Feeds order line items to a ListView, one row_orderdetail row per OrdersDetailsSearch, in list
 * order. Rows are recycled through a ViewHolder stored in each row's tag, so child views are
 * looked up only when a row is first inflated and reused views just get new text.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OrdersDetailsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; later changes to the caller's list show only after the list
     * view is told to refresh.
     */
    private ArrayList<OrdersDetailsSearch> searchArrayList;
    private LayoutInflater mInflater;
    @SuppressWarnings({"CanBeFinal", "unused"})
    private Context ctx;

    OrdersDetailsAdapter(Context context, ArrayList<OrdersDetailsSearch> results) {
        ctx = context;
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Inflated with the parent for layout params but not attached, because the ListView
            // adds the row itself.
            convertView = mInflater.inflate(R.layout.row_orderdetail, parent, false);
            holder = new ViewHolder();

            holder.nameTxt_en = convertView.findViewById(R.id.item_nameTxt_en);
            holder.nameTxt_ar = convertView.findViewById(R.id.item_nameTxt_ar);
            holder.priceTxt = convertView.findViewById(R.id.item_priceTxt);
            holder.qtyTxt = convertView.findViewById(R.id.item_qtyTxt);
            holder.totalTxt = convertView.findViewById(R.id.item_totalTxt);

            convertView.setTag(holder);

        } else {
            // Recycled row: the cached text views are reused instead of searching the view tree
            // again.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTxt_en.setText(searchArrayList.get(position).getItem_Name_en());
        holder.nameTxt_ar.setText(searchArrayList.get(position).getItem_Name_ar());
        // Price and total are already formatted strings; only the integer quantity needs
        // converting here.
        holder.priceTxt.setText(searchArrayList.get(position).getItem_Price_en());
        holder.qtyTxt.setText(String.valueOf(searchArrayList.get(position).getDetail_Qty()));
        holder.totalTxt.setText(String.valueOf(searchArrayList.get(position).getDetail_Value()));

        return convertView;
    }

    /**
     * Caches one row's text views; created once per inflated row and kept as its tag.
     */
    static class ViewHolder {
        TextView nameTxt_en;
        TextView nameTxt_ar;
        TextView priceTxt;
        TextView qtyTxt;
        TextView totalTxt;
    }

}
