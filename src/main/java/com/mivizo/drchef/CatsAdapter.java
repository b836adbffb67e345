/*
 * Feeds a RecyclerView with category records, each row showing a category image and its name in a
 * typeface chosen for the current language. Images come from the app files directory or, on first
 * use, are downloaded from the storage folder passed in. Tapping an image starts MenuActivity,
 * passing the language and the tapped category's ID as extras.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.List;

@SuppressWarnings({"unchecked", "ConstantConditions", "FieldCanBeLocal"})
public class CatsAdapter extends RecyclerView.Adapter<CatsAdapter.CatViewHolder> {

    private Context ctx;
    private StorageReference mStorageRef;
    // Passed unchanged to MenuActivity and used once, in the constructor, to pick the typeface.
    private String Current_Language;
    private List<CatsSearch> catsList;
    private Typeface typeFace;

    static class CatViewHolder extends RecyclerView.ViewHolder {
        ImageView img_Cat_Image;
        TextView tv_Cat_Name;

        CatViewHolder(View v) {
            super(v);

            img_Cat_Image = v.findViewById(R.id.img_CatImage);
            tv_Cat_Name = v.findViewById(R.id.tv_CatName);
        }
    }

    CatsAdapter(Context context, List<CatsSearch> results, StorageReference thisStorageRef, String thisLanguage) {
        ctx = context;
        mStorageRef = thisStorageRef;
        Current_Language = thisLanguage;

        // Built once here and applied to every bound row, rather than created per bind.
        typeFace = new GenerateTypeFace().NormalText(ctx, Current_Language);

        catsList = results;
    }

    @Override
    public int getItemCount() {

        return catsList.size();
    }

    public String getCat_ID(int position) {
        return catsList.get(position).getCat_ID();
    }

    @Override
    public void onBindViewHolder(@NonNull CatViewHolder holder, final int position) {

        // Called on each bind, so a recycled holder's image is replaced or cleared before any
        // download finishes.
        String imageName = catsList.get(position).getCat_Image();
        assignFirebaseImage(holder.img_Cat_Image, imageName);

        holder.tv_Cat_Name.setText(catsList.get(position).getCat_Name());
        holder.tv_Cat_Name.setTypeface(typeFace);

        // Set again on every bind so the click uses this row's current position.
        holder.img_Cat_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Go_Menu_Items_Activity(position);
            }
        });
    }

    @NonNull
    @Override
    public CatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView while leaving attachment to it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_cat, viewGroup, false);

        return new CatViewHolder(v);
    }

    private void Go_Menu_Items_Activity(int position) {

        Log.d("Cat_ID", getCat_ID(position));

        Intent intent = new Intent(ctx, MenuActivity.class);
        intent.putExtra("Current_Language", Current_Language);

        intent.putExtra("Selected_Cat", getCat_ID(position));
        // With FLAG_ACTIVITY_CLEAR_TOP, if a MenuActivity is already in the task, activities above
        // it are closed and the intent goes to it, or to a fresh instance under the standard
        // launch mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    // Loads the image from the app files directory if cached there. Otherwise it downloads the
    // image to that same path, so later binds read it from disk. The view is tagged with the
    // name, so a download finishing after the row was recycled leaves the new row's image alone.
    private void assignFirebaseImage(final ImageView item_iconImg, final String imageName) {

        item_iconImg.setTag(imageName);
        // Two constructions of the same path; the cached copy read here is the file the download
        // below writes.
        File fileCheck = new File(ctx.getFilesDir().toString() + "/" + imageName);

        if (fileCheck.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(fileCheck.getAbsolutePath());
            item_iconImg.setImageBitmap(myBitmap);

        } else {
            // Blanks a recycled view so it never shows the previous category's image while
            // downloading.
            item_iconImg.setImageDrawable(null);
            StorageReference imageRef = mStorageRef.child(imageName);

            final File localFile = new File(ctx.getFilesDir().toString(), imageName);
            // One-element array lets the anonymous listeners store the decoded bitmap.
            final Bitmap[] bitmap = new Bitmap[1];

            imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Runs asynchronously after the download, and updates the ImageView passed in
                    // if it still shows this image.
                    bitmap[0] = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                    if (imageName.equals(item_iconImg.getTag())) item_iconImg.setImageBitmap(bitmap[0]);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // A failed download shows the bundled placeholder image in this row.
                    bitmap[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.placeholder);
                    if (imageName.equals(item_iconImg.getTag())) item_iconImg.setImageBitmap(bitmap[0]);
                }
            });
        }
    }
}
