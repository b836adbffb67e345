/*
 * Binds a list of menu items to RecyclerView rows, showing name, description, price, image and a
 * set of dietary signs. Each part is shown or hidden by a string flag that must equal "True". Item
 * images are cached as files in the app's files directory under each item's image path.
 * assignFirebaseImage fills that cache from Storage, and both the enlarge dialog and the share
 * action read from it, so they find an image only after a download has finished. The order button
 * opens AddToFavActivity for the row's item.
 */
package com.mivizo.drchef;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemsViewHolder> {
    private Context ctx;
    /**
     * The caller's list itself, not a copy. Every bind reads it, so the adapter must be notified
     * when the caller changes it.
     */
    private List<ItemsSearch> itemsList;
    /**
     * Passed on to GenerateTypeFace and to AddToFavActivity.
     */
    private String Current_Language;
    private Typeface typeFace;
    private TextView tv_basketCount;
    private ImageButton btn_basket;
    private Dialog cDialog;
    /**
     * Storage root under which each item's image path is resolved for download.
     */
    private StorageReference mStorageRef;

    ItemsAdapter(Context context, List<ItemsSearch> lstListsData, StorageReference mStorageRef, String Current_Language, ImageButton btn_basket) {
        this.ctx = context;
        this.mStorageRef = mStorageRef;
        this.btn_basket = btn_basket;
        this.Current_Language = Current_Language;

        // Pick the font matching the current language
        GenerateTypeFace generateTypeFace = new GenerateTypeFace();
        typeFace = generateTypeFace.NormalText(ctx,Current_Language);

        itemsList = lstListsData;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Holders are recycled, so every view's visibility is set in both branches. Otherwise a reused
     * row would keep the previous item's state. The listeners capture the position at bind time
     * and act on the item bound here.
     */
    @Override
    public void onBindViewHolder(ItemsAdapter.ItemsViewHolder holder, final int position) {
        holder.nameTxt.setText(itemsList.get(position).getItem_Name());
        holder.aboutTxt.setText(itemsList.get(position).getItem_About());
        // A null or whitespace-only description, such as "  ", hides the view so it takes no
        // space.
        if (itemsList.get(position).getItem_About() == null || itemsList.get(position).getItem_About().trim().isEmpty()) {
            holder.aboutTxt.setVisibility(View.GONE);
        } else {
            holder.aboutTxt.setVisibility(View.VISIBLE);
        }

        holder.priceTxt.setText(itemsList.get(position).getItem_Price());
        holder.currencyTxt.setText(itemsList.get(position).getItem_Currency());
        final String ImagePath = itemsList.get(position).getItem_Image();
        // The check is exact and case-sensitive, so "true" hides the image. The download starts
        // only when the image is shown. The share button is hidden along with it, so a hidden
        // image can't be shared.
        if (itemsList.get(position).getShow_Image().equals("True") == true) {
            assignFirebaseImage(holder.item_iconImg,ImagePath);
            holder.item_iconImg.setVisibility(View.VISIBLE);
            holder.img_Share.setVisibility(View.VISIBLE);
        } else {
            holder.item_iconImg.setVisibility(View.GONE);
            holder.img_Share.setVisibility(View.GONE);
        }

        // A boolean resource controls enlarging. When it is false, the listener is still attached
        // but does nothing.
        holder.item_iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctx.getResources().getBoolean(R.bool.clickOnImageEnabled)) {
                    // Display Large Image
                    ShowImageDialog(ctx, ImagePath);
                }
            }
        });

        holder.img_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source is the cached copy written by assignFirebaseImage. The copy below throws
                // IOException if it was never downloaded, and the user is told the share failed.
                File f = new File(ctx.getFilesDir().toString() + "/" + ImagePath);
                try {
                    Intent share = new Intent();
                    // The copy goes to the external cache so other apps can be granted access to
                    // it. createTempFile needs a prefix of at least three characters, hence "Item_",
                    // and no path separator, so "/" in the name becomes "_". It adds a random
                    // suffix, so repeated shares of one item never overwrite each other.
                    File file = File.createTempFile("Item_" + itemsList.get(position).getItem_Name().replace('/', '_'), ".jpg", ctx.getExternalCacheDir());
                    Uri uri;
                    FileUtils.copyFile(f, file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
                        // Each activity that answers the intent is granted read and write access
                        // to the URI.
                        List<ResolveInfo> resInfoList = ctx.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            ctx.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    share.setAction(android.content.Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/*");
                    String appName = "Hello";
                    // Passes read access on to whichever app the user picks in the chooser.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Intent shareWithCaption = Intent.createChooser(share, appName);
                    // The chooser opens only when some activity handles the share intent.
                    // Otherwise the user is told the share failed.
                    if (share.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(shareWithCaption);
                    } else {
                        Toast.makeText(ctx, R.string.msg_Share_Failed, Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    Log.d("IO Exception","IO Exception");
                    Toast.makeText(ctx, R.string.msg_Share_Failed, Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException e) {
                    Log.d("No App","No App To Share");
                }
            }
        });

        holder.img_Order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQtyDialog(position);
            }
        });

        // Price, currency and the order button share one flag, so an item that can't be ordered
        // shows no price.
        if (itemsList.get(position).getShow_Basket().equals("True") == true) {
            holder.priceTxt.setVisibility(View.VISIBLE);
            holder.currencyTxt.setVisibility(View.VISIBLE);
            holder.img_Order.setVisibility(View.VISIBLE);
        } else {
            holder.priceTxt.setVisibility(View.GONE);
            holder.currencyTxt.setVisibility(View.GONE);
            holder.img_Order.setVisibility(View.GONE);
        }

        // Each sign below follows its own flag with the same exact "True" check.
        if (itemsList.get(position).getShow_Nut().equals("True") == true) {
            holder.sign_Nut.setVisibility(View.VISIBLE);
        } else {
            holder.sign_Nut.setVisibility(View.GONE);
        }

        if (itemsList.get(position).getShow_ShellFish().equals("True") == true) {
            holder.sign_ShellFish.setVisibility(View.VISIBLE);
        } else {
            holder.sign_ShellFish.setVisibility(View.GONE);
        }

        if (itemsList.get(position).getShow_Chili().equals("True") == true) {
            holder.sign_Chili.setVisibility(View.VISIBLE);
        } else {
            holder.sign_Chili.setVisibility(View.GONE);
        }

        if (itemsList.get(position).getShow_New_Meal().equals("True") == true) {
            holder.sign_New_Mele.setVisibility(View.VISIBLE);
        } else {
            holder.sign_New_Mele.setVisibility(View.GONE);
        }

        if (itemsList.get(position).getShow_Vege().equals("True") == true) {
            holder.sign_Vege.setVisibility(View.VISIBLE);
        } else {
            holder.sign_Vege.setVisibility(View.GONE);
        }

        if (itemsList.get(position).getShow_Special().equals("True") == true) {
            holder.sign_Special.setVisibility(View.VISIBLE);
        } else {
            holder.sign_Special.setVisibility(View.GONE);
        }

        // The dairy sign reads Show_Diary and is bound to the R.id.sign_Dairy view.
        if (itemsList.get(position).getShow_Diary().equals("True") == true) {
            holder.sign_Diary.setVisibility(View.VISIBLE);
        } else {
            holder.sign_Diary.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated without attaching to the parent, because RecyclerView attaches each row itself.
     */
    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item, parent, false);
        return new ItemsViewHolder(view);
    }

    /**
     * Looks up each row's views once, so binds don't repeat findViewById. sign_New_Mele is bound
     * to R.id.sign_New.
     */
    static class ItemsViewHolder extends RecyclerView.ViewHolder {

        TextView nameTxt, aboutTxt, priceTxt, currencyTxt;
        ImageView item_iconImg,img_Share,img_Order;
        TextView sign_ShellFish, sign_Nut, sign_Chili, sign_New_Mele, sign_Vege, sign_Special, sign_Diary;

        ItemsViewHolder(View itemView) {
            super(itemView);

            nameTxt = (TextView) itemView.findViewById(R.id.item_nameTxt);
            priceTxt = (TextView) itemView.findViewById(R.id.item_priceTxt);
            currencyTxt = (TextView) itemView.findViewById(R.id.item_currencyTxt);
            aboutTxt = (TextView) itemView.findViewById(R.id.item_aboutTxt);
            item_iconImg = (ImageView) itemView.findViewById(R.id.item_iconImg);
            img_Share = (ImageView) itemView.findViewById(R.id.img_Share);
            img_Order = (ImageView) itemView.findViewById(R.id.img_Order);

            sign_ShellFish = (TextView) itemView.findViewById(R.id.sign_ShellFish);
            sign_Nut = (TextView) itemView.findViewById(R.id.sign_Nut);
            sign_Chili = (TextView) itemView.findViewById(R.id.sign_Chili);
            sign_New_Mele = (TextView) itemView.findViewById(R.id.sign_New);
            sign_Vege = (TextView) itemView.findViewById(R.id.sign_Vege);
            sign_Special = (TextView) itemView.findViewById(R.id.sign_Special);
            sign_Diary = (TextView) itemView.findViewById(R.id.sign_Dairy);
        }
    }

    /**
     * No dialog is shown. It starts AddToFavActivity with the current language and the item's
     * Menu_Item_ID as a string extra. CLEAR_TOP removes activities above an existing instance
     * instead of stacking a new one.
     */
    private void ShowQtyDialog(int index) {
        Intent intent = new Intent(ctx, AddToFavActivity.class);
        intent.putExtra("Current_Language", Current_Language);
        intent.putExtra("Selected_Item_ID", String.valueOf(itemsList.get(index).getMenu_Item_ID()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * The dialog is 80% of the screen, with the long side as its height in either orientation. A
     * 1080x1920 portrait screen gives 864 wide by 1536 high. In landscape (1920x1080) the swap
     * gives the same 864 by 1536.
     */
    static void ShowImageDialog(Context ctx, String ImagePath) {
        int height = 0;
        int width = 0;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8);
            width = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.8);
        } else {
            width = (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8);
            height = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.8);
        }

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(width, height);
        dialog.setContentView(R.layout.dialog_adver);
        ImageView adImage = (ImageView) dialog.findViewById(R.id.img_New_Meal);
        ImageView adImage2 = (ImageView) dialog.findViewById(R.id.imageView2);
        File imgFile = new File(ctx.getFilesDir().toString() + "/" + ImagePath);
        // decodeFile returns null when the cached file is missing or is not a decodable image;
        // the dialog then shows no image.
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

        // On a non-square screen the dialog is taller than wide, so the image is turned 90 degrees
        // whatever its own shape. A null bitmap skips rotation, which would call getWidth on null,
        // and clears the view.
        if (height > width && myBitmap != null) {
            adImage.setImageBitmap(RotateBitmap(myBitmap, 90));
        } else {
            adImage.setImageBitmap(myBitmap);
        }

        // Tapping either image closes the dialog.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        adImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix, with filtering on. For 90 degrees, a
     * 400x300 source gives 300x400.
     */
    private static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Offers plain text with a subject through a chooser with a fixed title.
     */
    private void shareTextUrl(String subject, String body) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, body);

        ctx.startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * A cached file is shown directly. Otherwise the image is downloaded from Storage to the same
     * path, so later binds, enlarging and sharing find it locally. If the download fails, the
     * placeholder drawable is shown. The view is tagged with the path, so a download finishing
     * after the holder was recycled leaves the new row's image alone.
     */
    private void assignFirebaseImage(ImageView item_iconImg,String ImagePath) {

        // The tag records which path this view wants now. Both callbacks compare against it before
        // setting a bitmap.
        item_iconImg.setTag(ImagePath);
        File imgFile = new File(ctx.getFilesDir().toString() + "/" + ImagePath);

        // decodeFile gives null for an unreadable file, which leaves the view blank.
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            item_iconImg.setImageBitmap(myBitmap);
        } else {
            // Cleared first, so a recycled view doesn't show the previous item's image while the
            // download runs.
            item_iconImg.setImageDrawable(null);
            StorageReference storageRef = mStorageRef.child(ImagePath);
            // A one-element array lets the anonymous listeners store the bitmap, since they can
            // capture only final locals.
            final Bitmap[] bitmap = new Bitmap[1];

            // Download the image into the app's files directory
            final File localFile = new File(ctx.getFilesDir().toString(), ImagePath);
            // Storage writes straight to the cache path, so a later bind takes the exists()
            // branch. Task listeners run on the main thread by default, so they can touch the
            // view.
            storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Local file has been downloaded
                    bitmap[0] = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                    if (ImagePath.equals(item_iconImg.getTag())) item_iconImg.setImageBitmap(bitmap[0]);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                    // The placeholder is only set on the view and is never saved under the image
                    // path.
                    bitmap[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.placeholder);
                    if (ImagePath.equals(item_iconImg.getTag())) item_iconImg.setImageBitmap(bitmap[0]);
                }
            });
        }
    }
}
