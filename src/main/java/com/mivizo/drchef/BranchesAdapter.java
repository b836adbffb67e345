/*
 * Binds branch records to ListView rows showing name, address and phone, an optional branch image
 * and a location button. Images are shown only when the record's Show_Image field is exactly True.
 * They come from the app files directory or, on first use, from the storage folder passed in,
 * decoded to a bitmap once the download finishes. The location button builds a map query from the
 * branch's stored coordinates and name and opens it in the maps app.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class BranchesAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater mInflater;
    // Folder reference; each image is fetched from its child named after the record's
    // Branch_Image.
    private StorageReference mStorageRef;
    private ArrayList<BranchesSearch> searchArrayList;


    // Keeps a reference to the caller's list, not a copy.
    public BranchesAdapter(Context context, ArrayList<BranchesSearch> results, StorageReference thisStorageRef) {
        ctx = context;
        mStorageRef = thisStorageRef;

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

    public long getBranchRec_ID(int position) {

        return searchArrayList.get(position).getRec_ID();
    }

    public int getBranch_ID(int position) {

        return searchArrayList.get(position).getBranch_ID();
    }

    private String getBranch_Lat(int position) {

        return searchArrayList.get(position).getBranch_Lat();
    }

    private String getBranch_Lng(int position) {

        return searchArrayList.get(position).getBranch_Long();
    }

    private String getBranch_Name(int position) {

        return searchArrayList.get(position).getBranch_Name();
    }

    @Override
    public long getItemId(int position) {

        // Row position serves as the item ID; getBranch_ID returns the stored branch key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Inflates and looks up the views only for a new row; a recycled row brings its ViewHolder
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_branch, parent, false);
            holder = new ViewHolder();

            holder.tv_Branch_Name = convertView.findViewById(R.id.tv_Branch_Name);
            holder.tv_Branch_Address = convertView.findViewById(R.id.tv_Branch_Address);
            holder.tv_Branch_Phone = convertView.findViewById(R.id.tv_Branch_Phone);
            holder.btn_Location = convertView.findViewById(R.id.btn_Location);
            holder.img_Branch = convertView.findViewById(R.id.img_Branch);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_Branch_Name.setText(searchArrayList.get(position).getBranch_Name());
        holder.tv_Branch_Address.setText(searchArrayList.get(position).getBranch_Address());
        holder.tv_Branch_Phone.setText(searchArrayList.get(position).getBranch_Phone());

        String imageName = searchArrayList.get(position).getBranch_Image();

        // Case-sensitive: only the exact text True shows the image; otherwise a recycled row that
        // showed one is hidden again.
        if (searchArrayList.get(position).getShow_Image().equals("True")) {
            assignFirebaseImage(holder.img_Branch, imageName);

            holder.img_Branch.setVisibility(View.VISIBLE);
        } else {
            holder.img_Branch.setVisibility(View.GONE);
        }

        // Reset on each bind so a recycled row opens the map for the branch it now shows.
        holder.btn_Location.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Show_MapOfBranch(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tv_Branch_Name, tv_Branch_Address, tv_Branch_Phone;
        ImageButton btn_Location;
        ImageView img_Branch;
    }

    private void Show_MapOfBranch(int position) {

        String Branch_Lat, Branch_Lng, Branch_Name, map;

        Branch_Lat = getBranch_Lat(position);
        Branch_Lng = getBranch_Lng(position);
        Branch_Name = getBranch_Name(position);

        // Example: coordinates 25.2 and 51.5 with name Main give the query loc:25.2,51.5 (Main);
        // the name labels the pin.
        map = "http://maps.google.com/maps?q=loc:" + Branch_Lat + "," + Branch_Lng + " (" + Branch_Name + ")";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
        // Opens the maps app directly by class name; startActivity throws
        // ActivityNotFoundException when it is not installed.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ctx.startActivity(intent);
    }

    // Shows an image cached by name in the app files directory. On first use it downloads the
    // image there from storage, so later binds read it from disk. The view is tagged with the
    // name, so a download finishing after the row was recycled leaves the new row's image alone.
    private void assignFirebaseImage(final ImageView item_iconImg, final String imageName) {

        item_iconImg.setTag(imageName);
        // Built by string concatenation here and by the two-argument File constructor below; both
        // resolve to the same file.
        File fileCheck = new File(ctx.getFilesDir().toString() + "/" + imageName);

        if (fileCheck.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(fileCheck.getAbsolutePath());
            item_iconImg.setImageBitmap(myBitmap);

        } else {
            // Clears the image a recycled view may still hold, so the row stays blank until the
            // download finishes.
            item_iconImg.setImageDrawable(null);
            StorageReference imageRef = mStorageRef.child(imageName);

            final File localFile = new File(ctx.getFilesDir().toString(), imageName);
            // One-element array so the anonymous listeners can store the bitmap; a local variable
            // they capture must be final.
            final Bitmap[] bitmap = new Bitmap[1];

            imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Runs asynchronously once the download completes, and updates the ImageView
                    // passed in if it still shows this image.
                    bitmap[0] = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                    if (imageName.equals(item_iconImg.getTag())) item_iconImg.setImageBitmap(bitmap[0]);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // On a failed download the row shows the bundled placeholder image instead.
                    bitmap[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.placeholder);
                    if (imageName.equals(item_iconImg.getTag())) item_iconImg.setImageBitmap(bitmap[0]);
                }
            });
        }
    }
}
