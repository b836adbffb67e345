/*
 * Binds menu items into grid cells that show a name and an image; each image is read from the
 * app's files directory or, if absent, downloaded from Firebase Storage into it. Tapping an image
 * opens a detail dialog with the texts, the cached image, a share button and, when Show_Basket is
 * "True", an order button. Ordering opens a quantity dialog whose OK stores a favourite record
 * through DatabaseAdapter and switches the activity's cart button to the loaded icon. Sharing
 * copies the cached image into the external cache and sends it with ACTION_SEND, using a
 * FileProvider URI on Android N and later. itemDialog and cDialog hold the most recently opened
 * dialogs.
 */
package com.mivizo.drchef;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PralineAdapter extends RecyclerView.Adapter<PralineAdapter.PralineViewHolder> {

    /**
     * The caller's list, held as passed. Positions index straight into it.
     */
    private List<PralineSearch> pralinesList;
    private Context ctx;

    private StorageReference mStorageRef;
    /**
     * Built once for the language given at construction; only the OK and Cancel buttons of the
     * quantity dialog use it.
     */
    private Typeface typeFace;
    private Dialog itemDialog;
    private Dialog cDialog;
    /**
     * The activity's cart button, set to the loaded icon after a successful add.
     */
    private ImageButton btn_Basket;

    /**
     * Caches the image and name views of one row_praline cell.
     */
    public static class PralineViewHolder extends RecyclerView.ViewHolder {
        ImageView vItemImage;
        TextView vItemName;

        public PralineViewHolder(View v) {
            super(v);
            vItemImage = (ImageView) v.findViewById(R.id.item_iconImg);
            vItemName = (TextView) v.findViewById(R.id.item_nameTxt);
        }
    }

    public PralineAdapter(Context context, List<PralineSearch> pralines, StorageReference mRef, String Current_Language, ImageButton b) {
        ctx = context;

        mStorageRef = mRef;
        btn_Basket = b;

        // Set The Normal Text Type Face
        GenerateTypeFace generateTypeFace = new GenerateTypeFace();
        typeFace = generateTypeFace.NormalText(ctx, Current_Language);

        pralinesList = pralines;
    }

    @Override
    public int getItemCount() {
        return pralinesList.size();
    }

    @Override
    public void onBindViewHolder(PralineViewHolder holder, int position) {
        // Held final so the click listener below can use the image name bound here.
        final String ItemImage = pralinesList.get(position).getItem_Image();

        holder.vItemName.setText(pralinesList.get(position).getItem_Name());
        assignFirebaseImage(holder.vItemImage, ItemImage);
        holder.vItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImageDialog(ItemImage, position);
            }
        });
    }


    @Override
    public PralineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_praline, parent, false);

        return new PralineViewHolder(v);
    }


    /**
     * Builds a fresh no-title dialog with a transparent window for the item at this position. The
     * image is decoded from the files directory; if the file is not there yet, decodeFile returns
     * null and the view stays empty.
     */
    public void ShowImageDialog(String ItemImage, int position) {
        String Item_Name = pralinesList.get(position).getItem_Name();
        String Item_About = pralinesList.get(position).getItem_About();
        String Item_Price = pralinesList.get(position).getItem_Price();
        String Item_Currency = pralinesList.get(position).getItem_Currency();
        final int ItemRec_ID = pralinesList.get(position).getRec_ID();

        itemDialog = new Dialog(ctx);

        itemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        itemDialog.setContentView(R.layout.item_dialog);

        TextView nameTxt = (TextView) itemDialog.findViewById(R.id.item_nameTxt);
        TextView aboutTxt = (TextView) itemDialog.findViewById(R.id.item_aboutTxt);
        TextView priceTxt = (TextView) itemDialog.findViewById(R.id.item_priceTxt);
        TextView currencyTxt = (TextView) itemDialog.findViewById(R.id.item_currencyTxt);

        nameTxt.setText(Item_Name);
        aboutTxt.setText(Item_About);
        priceTxt.setText(Item_Price);
        currencyTxt.setText(Item_Currency);

        ImageView iconImg = (ImageView) itemDialog.findViewById(R.id.item_iconImg);
        ImageView shareImg = (ImageView) itemDialog.findViewById(R.id.img_Share);
        ImageView orderImg = (ImageView) itemDialog.findViewById(R.id.img_Order);

        // Same path that assignFirebaseImage checks and downloads to, so an image already shown in
        // the grid is found here.
        final File imgFile = new File(this.ctx.getFilesDir().toString() + "/" + ItemImage);
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        iconImg.setImageBitmap(bitmap);

        // Tapping the large image closes the dialog.
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemDialog.dismiss();
            }
        });

        orderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQtyDialog(ItemRec_ID);
            }
        });

        String S_Basket = pralinesList.get(position).getShow_Basket();
        // Only the exact text "True" shows the order button. Any other value, such as "true",
        // hides it with GONE, so it takes no space.
        if (S_Basket.equals("True")) {
            orderImg.setVisibility(View.VISIBLE);
        } else {
            orderImg.setVisibility(View.GONE);
        }

        // share the image via social apps
        shareImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {
                    Intent intent = new Intent();

                    //form the path of shared image
                    File file = File.createTempFile(ItemImage, ".jpg", ctx.getExternalCacheDir());
                    FileUtils.copyFile(imgFile, file);

                    //form the URI for the shared package
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
                        List<ResolveInfo> resolvedIntentActivities = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                            String packageName = resolvedIntentInfo.activityInfo.packageName;

                            // Grants read and write access on the URI to each package that the
                            // resolved activities belong to.
                            ctx.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        fileUri = Uri.fromFile(file);
                    }

                    //Call to the sharing API
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.setType("image/*");
                    // Lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ctx.startActivity(intent);

                } catch (IOException e) {
                    Log.d("IO Exception", "IO Exception");
                    Toast.makeText(ctx, R.string.msg_Share_Failed, Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException e) {
                    Log.d("No App", "No App To Share");
                    Toast.makeText(ctx, R.string.msg_Share_Failed, Toast.LENGTH_LONG).show();
                }
            }
        });

        itemDialog.show();
    }

    /**
     * Opens a new quantity dialog for the item with this row id, with the soft keyboard hidden
     * when it opens. Add and Minus change the number in the field, and OK saves it.
     */
    private void ShowQtyDialog(final int recId) {
        cDialog = new Dialog(ctx);

        cDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cDialog.setContentView(R.layout.qty_dialog);
        cDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button okBasket = (Button) cDialog.findViewById(R.id.btn_OK);
        Button cancelBasket = (Button) cDialog.findViewById(R.id.btn_Cancel);
        ImageButton btn_Add = (ImageButton) cDialog.findViewById(R.id.btn_Add);
        ImageButton btn_Minus = (ImageButton) cDialog.findViewById(R.id.btn_Minus);

        final EditText edt_Qty = (EditText) cDialog.findViewById(R.id.edt_Qty);

        okBasket.setTypeface(typeFace);
        cancelBasket.setTypeface(typeFace);

        okBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the text is read; edt_Qty still holds its
                // contents.
                cDialog.dismiss();
                cDialog = null;

                String cQty = edt_Qty.getText().toString();

                // An empty field saves nothing; the dialog is already closed.
                if (!cQty.equals("")) {
                    DatabaseAdapter dbAdapter = new DatabaseAdapter(ctx);
                    dbAdapter.open();
                    // Stored as AddToFavActivity stores an item: its own price, no add-ons, no remarks.
                    String itemID = dbAdapter.dbGetItemID(recId);
                    // The price always comes from the English price column, whatever the display
                    // language. For example, quantity "3" and an Item_Price_en of "12.5" create a
                    // record with quantity 3, price 12.5, empty remarks and no add-ons.
                    double price = Double.parseDouble(dbAdapter.dbGetItemRecord(itemID).getAsString("Item_Price_en"));
                    dbAdapter.dbCreateFavoriteRecord(itemID, Integer.parseInt(cQty), price, "", new ArrayList<String>());
                    dbAdapter.close();

                    // The icon is set directly instead of recounting, since a row was just added.
                    Drawable def_Image = ContextCompat.getDrawable(ctx, R.drawable.ic_shopping_cart_loaded);
                    btn_Basket.setImageDrawable(def_Image);
                }
            }
        });

        cancelBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                cDialog = null;
            }
        });

        btn_Add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field counts as 0; the number input type keeps other text out.
                int currentVal = edt_Qty.getText().length() == 0 ? 0 : Integer.valueOf(edt_Qty.getText().toString());
                // For example, "4" becomes "5", and an empty field becomes "1".
                currentVal++;
                edt_Qty.setText(String.valueOf(currentVal));
            }
        });

        btn_Minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentVal = edt_Qty.getText().length() == 0 ? 0 : Integer.valueOf(edt_Qty.getText().toString());
                // The value never drops below 1: "2" becomes "1", "1" stays "1", and an empty
                // field stays empty because 0 is not above 1.
                if (currentVal > 1) {
                    --currentVal;
                    edt_Qty.setText(String.valueOf(currentVal));
                }
            }
        });

        cDialog.show();
    }


    /**
     * A cached file is decoded directly. Otherwise it is downloaded under the same name into the
     * files directory, so later binds and the item dialog find it locally. The view is tagged with
     * the name, so a download finishing after the holder was recycled leaves the new row's image
     * alone.
     */
    private void assignFirebaseImage(final ImageView iconImg, final String fileName) {
        Log.d("File Name", fileName);
        iconImg.setTag(fileName);

        File imgFile = new File(this.ctx.getFilesDir().toString() + "/" + fileName);

        if (imgFile.exists()) {
            Log.d("Image", "Local");
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            iconImg.setImageBitmap(bitmap);
        } else {
            // Cleared so a recycled view does not show the previous row's picture while the
            // download runs.
            iconImg.setImageDrawable(null);
            StorageReference storageRef = mStorageRef.child(fileName);
            final File localFile = new File(this.ctx.getFilesDir().toString(), fileName);

            // A one-element array lets the anonymous listeners store a result, since captured
            // locals must be effectively final.
            final Bitmap[] bitmap = new Bitmap[1];
            storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Log.d("Image", "Online");
                    bitmap[0] = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                    if (fileName.equals(iconImg.getTag())) iconImg.setImageBitmap(bitmap[0]);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d("Failure", "Hello Failed");
                    // The placeholder is not written to disk. A later bind for which the file is
                    // still absent starts another download.
                    bitmap[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.inner_bg);
                    if (fileName.equals(iconImg.getTag())) iconImg.setImageBitmap(bitmap[0]);
                }
            });
        }
    }
}
