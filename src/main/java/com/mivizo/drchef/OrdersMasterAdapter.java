/*
 * Shows a list of order records as rows, inflating one row layout per order and keeping a holder
 * so recycled rows skip the view lookups. getView fills each row from the record at its position,
 * hides the address and branch lines when they are blank, and wires two buttons. The details
 * button starts OrdersDetailsActivity with some of the record's values as string extras, plus the
 * language given at construction. The driver button shows only if tracking was allowed at
 * construction, and it hands the record's driver and status to the hosting OrdersMasterActivity,
 * so the Context must be that activity whenever tracking is on.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class OrdersMasterAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, format string resources and start activities, and cast to
     * OrdersMasterActivity in showDriver.
     */
    private Context ctx;
    /**
     * Not used to choose strings here; it is only passed on as an intent extra in showDetails.
     */
    private String Current_Language;
    /**
     * Set once per adapter, so the driver button is shown on every row or on none.
     */
    private boolean canTrack_Driver;
    /**
     * The list is kept by reference, so changes to it show on the next redraw.
     */
    private ArrayList<OrdersMasterSearch> searchArrayList;
    private LayoutInflater mInflater;

    /**
     * Stores the arguments as given. results must not be null, because getCount calls size() on
     * it.
     */
    OrdersMasterAdapter(Context context, ArrayList<OrdersMasterSearch> results, String Language, boolean isAllowedtoTrackDriver) {
        ctx = context;
        searchArrayList = results;
        Current_Language = Language;
        canTrack_Driver = isAllowedtoTrackDriver;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The row count follows the shared list's current size.
     */
    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    /**
     * The position doubles as the id, so ids change when rows are added or removed ahead of a row.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row is needed; otherwise the row is recycled and its
        // holder sits in the tag.
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row, which the list does itself.
            convertView = mInflater.inflate(R.layout.row_ordermaster, parent, false);
            holder = new ViewHolder();

            holder.tv_Master_ID = (TextView) convertView.findViewById(R.id.tv_Master_ID);
            holder.tv_Order_Items = (TextView) convertView.findViewById(R.id.tv_Order_Items);
            holder.tv_Order_Value = (TextView) convertView.findViewById(R.id.tv_Order_Value);
            holder.tv_Order_Discount = (TextView) convertView.findViewById(R.id.tv_Order_Discount);
            holder.tv_Order_Total = (TextView) convertView.findViewById(R.id.tv_Order_Total);
            holder.tv_Order_Kind = (TextView) convertView.findViewById(R.id.tv_Order_Kind);
            holder.tv_Order_Status = (TextView) convertView.findViewById(R.id.tv_Order_Status);
            holder.tv_Delivery_Address = (TextView) convertView.findViewById(R.id.tv_Delivery_Address);
            holder.tv_Pickup_Branch = (TextView) convertView.findViewById(R.id.tv_Pickup_Branch);
            holder.tv_Master_Remarks = (TextView) convertView.findViewById(R.id.tv_Master_Remarks);
            holder.tv_Order_DateTime = (TextView) convertView.findViewById(R.id.tv_Order_DateTime);
            holder.tv_Planned_Delivery_DateTime = (TextView) convertView.findViewById(R.id.tv_Planned_Delivery_DateTime);
            holder.tv_Actual_Delivery_DateTime = (TextView) convertView.findViewById(R.id.tv_Actual_Delivery_DateTime);
            holder.tv_Payment_Received = (TextView) convertView.findViewById(R.id.tv_Payment_Received);
            holder.tv_Rewarded_Points = (TextView) convertView.findViewById(R.id.tv_Rewarded_Points);
            holder.btn_ShowOrderDetails = (ImageButton) convertView.findViewById(R.id.btn_ShowOrderDetails);
            holder.btn_ShowDriverDetails = (ImageButton) convertView.findViewById(R.id.btn_ShowDriverDetails);

            // The tag lets later calls for this recycled row fetch its views through getTag
            // instead of findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on every call, because a recycled row still holds the previous
        // order's values.
        holder.tv_Master_ID.setText(String.valueOf(searchArrayList.get(position).getMaster_ID()));
        holder.tv_Order_Items.setText(searchArrayList.get(position).getOrder_Items());
        holder.tv_Order_Value.setText(searchArrayList.get(position).getOrder_Value());
        holder.tv_Order_Discount.setText(searchArrayList.get(position).getDiscount_Equivalent());
        holder.tv_Order_Total.setText(searchArrayList.get(position).getOrder_Total());
        // Each of these string resources takes the record value as its format argument.
        holder.tv_Order_Kind.setText(ctx.getString(R.string.tv_Order_Kind, searchArrayList.get(position).getOrder_Kind()));
        holder.tv_Order_Status.setText(ctx.getString(R.string.tv_Order_Status, searchArrayList.get(position).getStatus_Desc()));

        // Visibility is set in both branches so a recycled row does not keep the last state. An
        // address of only spaces counts as blank, and a null address would throw here.
        if (searchArrayList.get(position).getDelivery_Address().trim().isEmpty())
            holder.tv_Delivery_Address.setVisibility(View.GONE);
        else
            holder.tv_Delivery_Address.setVisibility(View.VISIBLE);
        // The text is set even when the line is hidden, so the row is complete whatever its
        // visibility.
        holder.tv_Delivery_Address.setText(ctx.getString(R.string.tv_Delivery_Address, searchArrayList.get(position).getDelivery_Address()));

        if (searchArrayList.get(position).getBranch_Name().trim().isEmpty())
            holder.tv_Pickup_Branch.setVisibility(View.GONE);
        else
            holder.tv_Pickup_Branch.setVisibility(View.VISIBLE);
        holder.tv_Pickup_Branch.setText(ctx.getString(R.string.tv_Pickup_Branch, searchArrayList.get(position).getBranch_Name()));

        // Unlike address and branch, the remarks line is never hidden, even when the remarks are
        // empty.
        holder.tv_Master_Remarks.setText(ctx.getString(R.string.tv_Master_Remarks, searchArrayList.get(position).getMaster_Remarks()));

        holder.tv_Order_DateTime.setText(ctx.getString(R.string.tv_Order_DateTime, searchArrayList.get(position).getOrder_DateTime()));
        holder.tv_Planned_Delivery_DateTime.setText(ctx.getString(R.string.tv_Planned_Delivery_DateTime, searchArrayList.get(position).getPlanned_Delivery_DateTime()));
        holder.tv_Actual_Delivery_DateTime.setText(ctx.getString(R.string.tv_Actual_Delivery_DateTime, searchArrayList.get(position).getActual_Delivery_DateTime()));

        // The flag only chooses which inner string resource fills the payment label: the _True one
        // when paid, the _False one otherwise.
        if (searchArrayList.get(position).getPayment_Received()) {
            holder.tv_Payment_Received.setText(ctx.getString(R.string.tv_Payment_Received, ctx.getString(R.string.Customer_Mobile_No_Verified_True)));
        } else {
            holder.tv_Payment_Received.setText(ctx.getString(R.string.tv_Payment_Received, ctx.getString(R.string.Customer_Mobile_No_Verified_False)));
        }

        holder.tv_Rewarded_Points.setText(ctx.getString(R.string.tv_Rewarded_Points, searchArrayList.get(position).getRewarded_Points()));

        // A new listener is attached on each bind, capturing this call's final position, so a
        // recycled row opens the order it now shows.
        holder.btn_ShowOrderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(position);
            }
        });
        // When tracking is off the button is only hidden and no listener is set, so any earlier
        // listener stays but cannot be clicked.
        if (canTrack_Driver) {
            holder.btn_ShowDriverDetails.setVisibility(View.VISIBLE);
            holder.btn_ShowDriverDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDriver(position);
                }
            });
        } else {
            holder.btn_ShowDriverDetails.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Every extra is a string; Master_ID is converted to text, and the Order_Value extra carries
     * the order total, not getOrder_Value.
     */
    void showDetails(int position) {
        Intent intent = new Intent(ctx, OrdersDetailsActivity.class);
        intent.putExtra("Current_Language", Current_Language);
        intent.putExtra("Master_ID", String.valueOf(searchArrayList.get(position).getMaster_ID()));
        intent.putExtra("Order_Value", searchArrayList.get(position).getOrder_Total());
        intent.putExtra("Order_DateTime", searchArrayList.get(position).getOrder_DateTime());
        intent.putExtra("Order_Kind", searchArrayList.get(position).getOrder_Kind());
        intent.putExtra("Order_Status", searchArrayList.get(position).getStatus_Desc());
        // CLEAR_TOP closes any activities above an existing OrdersDetailsActivity in the task
        // before this one is delivered.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * The driver lookup gets the Order_Status code, not the Status_Desc text shown in the row.
     */
    void showDriver(int position) {
        String Driver_ID = searchArrayList.get(position).getDriver_ID();
        String Order_Status = searchArrayList.get(position).getOrder_Status();
        ((OrdersMasterActivity) ctx).GetDriverDetails(Driver_ID, Order_Status);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and reused for every later
     * bind.
     */
    static class ViewHolder {
        TextView tv_Master_ID, tv_Order_Items, tv_Order_Value, tv_Order_Discount, tv_Order_Total,
                tv_Order_Kind, tv_Order_DateTime, tv_Delivery_Address, tv_Pickup_Branch, tv_Master_Remarks,
                tv_Planned_Delivery_DateTime, tv_Actual_Delivery_DateTime, tv_Payment_Received, tv_Rewarded_Points, tv_Order_Status;
        ImageButton btn_ShowOrderDetails, btn_ShowDriverDetails;
    }
}
