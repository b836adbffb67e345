/*
 * Binds a list of PromotionsSearch items to a RecyclerView, each row showing one image loaded from
 * the app's private files directory. onCreateViewHolder inflates row_promotion and keeps its
 * ImageView in a PromotionViewHolder. onBindViewHolder decodes the file named by the item's
 * Promo_Image. It also attaches a click that passes that same file name to
 * ItemsAdapter.ShowImageDialog.
 */
package com.mivizo.drchef;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.PromotionViewHolder> {

    private Context ctx;
    /**
     * Stored as passed in, not copied; getItemCount and onBindViewHolder read this list directly.
     */
    private List<PromotionsSearch> promotionsList;

    //Get the context and list and the constructor
    public PromotionsAdapter(Context context, List<PromotionsSearch> promotionsList) {
        this.ctx = context;
        this.promotionsList = promotionsList;
    }

    // Holds the image view of a row
    public static class PromotionViewHolder extends RecyclerView.ViewHolder {
        protected ImageView vItemImage;

        public PromotionViewHolder(View v) {
            super(v);
            vItemImage = (ImageView) v.findViewById(R.id.item_iconImg);
        }
    }

    // Return the size of the list as int
    @Override
    public int getItemCount() {
        return promotionsList.size();
    }

    // This method returns our layout
    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promotion, parent, false);
        PromotionViewHolder ivh = new PromotionViewHolder(v);
        return ivh;
    }

    // This method is beings called for binding the data to the view
    @Override
    public void onBindViewHolder(PromotionViewHolder holder, int position) {
        final String ImagePath = promotionsList.get(position).getPromo_Image();
        // Promo_Image is taken as a path relative to getFilesDir, so a value of promo1.jpg
        // resolves to filesDir/promo1.jpg. decodeFile returns null for a missing or undecodable
        // file, and setImageBitmap(null) leaves the row's image empty.
        File targetFile=new File(ctx.getFilesDir().toString() + "/" + ImagePath);
        Bitmap myBitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
        holder.vItemImage.setImageBitmap(myBitmap);
        // A new listener is attached on every bind. Because ImagePath is final, the anonymous
        // class captures the file name for this position rather than for whichever item the holder
        // shows later.
        holder.vItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImageDialog(ImagePath);
            }
        });
    }

    public void ShowImageDialog(String ImageFileName) {
        ItemsAdapter.ShowImageDialog(ctx, ImageFileName);
    }
}
