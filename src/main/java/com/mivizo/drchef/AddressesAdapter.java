/*
 * Binds a list of saved address records to ListView rows, each showing kind, area and text with
 * three buttons. Show builds a map query from the row's stored latitude, longitude and kind and
 * opens it in the maps app. Modify parses those coordinates into a Location and hands it, with the
 * address ID, to the hosting AddressesActivity. Delete first asks for confirmation in a dialog and
 * then asks the activity to deactivate the address. The adapter only reads its list; every change
 * to addresses goes through the activity.
 */
package com.mivizo.drchef;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class AddressesAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater mInflater;
    // Static, so every AddressesAdapter shares one list: building a new adapter replaces the list
    // that earlier instances read from too.
    private static ArrayList<AddressesSearch> searchArrayList;


    // Keeps a reference to the caller's list, not a copy.
    AddressesAdapter(Context context, ArrayList<AddressesSearch> results) {
        ctx = context;

        searchArrayList = results;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return searchArrayList.size();
    }

    @Override
    public Object getItem(int position) {

        return searchArrayList.get(position);
    }

    public long getAddressRec_ID(int position) {

        return searchArrayList.get(position).getRec_ID();
    }

    public int getAddress_ID(int position) {

        return searchArrayList.get(position).getAddress_ID();
    }

    private String getAddress_Kind(int position) {

        return searchArrayList.get(position).getAddress_Kind();
    }

    private String getAddress_Lat(int position) {

        return searchArrayList.get(position).getAddress_Lat();
    }

    private String getAddress_Long(int position) {

        return searchArrayList.get(position).getAddress_Long();
    }

    @Override
    public long getItemId(int position) {

        // Uses the row position as the ID, so IDs shift when the list is reordered; getAddress_ID
        // returns the stored address key instead.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so the view lookups below run
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_address, parent, false);
            holder = new ViewHolder();

            holder.tv_Address_Kind = convertView.findViewById(R.id.tv_Address_Kind);
            holder.tv_Address_Area = convertView.findViewById(R.id.tv_Address_Area);
            holder.tv_Address_Text = convertView.findViewById(R.id.tv_Address_Text);
            holder.btn_Address_Show = convertView.findViewById(R.id.btn_Address_Show);
            holder.btn_Address_Modify = convertView.findViewById(R.id.btn_Address_Modify);
            holder.btn_Address_Delete = convertView.findViewById(R.id.btn_Address_Delete);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_Address_Kind.setText(searchArrayList.get(position).getAddress_Kind());
        holder.tv_Address_Area.setText(searchArrayList.get(position).getAddress_Area());
        holder.tv_Address_Text.setText(searchArrayList.get(position).getAddress_Text());

        // Listeners are set again on every bind, so a recycled row's buttons act on the position
        // it now shows rather than the one it was built for.
        holder.btn_Address_Show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Show_MapForPreview(position);
            }
        });


        holder.btn_Address_Modify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Modify_Address(position);
            }
        });

        holder.btn_Address_Delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Delete_Address(position);
            }
        });


        return convertView;
    }

    static class ViewHolder {
        TextView tv_Address_Kind, tv_Address_Area, tv_Address_Text;
        ImageButton btn_Address_Show, btn_Address_Modify, btn_Address_Delete;
    }

    private void Show_MapForPreview(int position) {

        String Address_Lat, Address_Long, Address_Kind, map;

        Address_Lat = getAddress_Lat(position);
        Address_Long = getAddress_Long(position);
        Address_Kind = getAddress_Kind(position);


        // Example: latitude 25.1, longitude 51.5 and kind Home give the query loc:25.1,51.5
        // (Home), which labels the pin with the kind.
        map = "http://maps.google.com/maps?q=loc:" + Address_Lat + "," + Address_Long + " (" + Address_Kind + ")";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
        // Targets the maps app by class name; if that app is missing, startActivity throws
        // ActivityNotFoundException.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ctx.startActivity(intent);
    }

    private void Modify_Address(int position) {

        // Double.valueOf throws NumberFormatException when a stored coordinate is not numeric
        // text; the Location's provider name is left empty.
        Location my_curLocation = new Location("");
        my_curLocation.setLatitude(Double.valueOf(searchArrayList.get(position).getAddress_Lat()));
        my_curLocation.setLongitude(Double.valueOf(searchArrayList.get(position).getAddress_Long()));

        // Unlike Delete_Address, the call below casts without checking, so the adapter must be
        // built with an AddressesActivity context.
        String address_ID = String.valueOf((searchArrayList.get(position).getAddress_ID()));

        ((AddressesActivity) ctx).Go_ModifyAddress(address_ID, my_curLocation);


    }


    private void Delete_Address(int mPosition) {

        // Copied to a final local so the dialog's click listener can read it.
        final int position = mPosition;
        final Dialog confirmDeleteDialog = new Dialog(ctx);
        confirmDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDeleteDialog.setContentView(R.layout.address_confirm_delete_dialog);
        confirmDeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Button btn_Confirm_Delete_Address = confirmDeleteDialog.findViewById(R.id.btn_Confirm_Delete_Address);
        Button btn_Cancel_Delete_Address = confirmDeleteDialog.findViewById(R.id.btn_Cancel_Delete_Address);

        btn_Confirm_Delete_Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses before calling the activity, so the dialog closes whatever the
                // deactivation does; the call is skipped when the context is not an
                // AddressesActivity.
                confirmDeleteDialog.dismiss();

                if (ctx instanceof AddressesActivity) {
                    ((AddressesActivity) ctx).DeActivateThisAddress(String.valueOf(searchArrayList.get(position).getAddress_ID()));
                }
            }
        });

        btn_Cancel_Delete_Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDeleteDialog.dismiss();
            }
        });

        confirmDeleteDialog.show();
    }
}
