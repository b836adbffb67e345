/*
 * Plain holder for one saved favourite: database record and item ids, names and add-ons in English
 * and Arabic, remarks, a price kept as text and a quantity. Only getItem_Total computes anything.
 */
package com.mivizo.drchef;

import android.util.Log;

public class FavSearch {
    private int Item_ID;
    private int Rec_ID;

    private String Item_Name_en;
    private String Item_Name_ar;

    private String Fav_AddOns_ar;
    private String Fav_AddOns_en;
    private String Fav_Remarks;

    /**
     * Kept as a string; getItem_Total parses it on each call.
     */
    private String Item_Price;

    private int Item_Qty;

    public int getRec_ID() {
        return Rec_ID;
    }

    public void setRec_ID(int rec_ID) {
        Rec_ID = rec_ID;
    }

    public int getItem_ID() {
        return Item_ID;
    }

    public void setItem_ID(int item_ID) {
        this.Item_ID = item_ID;
    }

    public String getItem_Name_en() {
        return Item_Name_en;
    }

    public void setItem_Name_en(String item_Name_en) {
        Item_Name_en = item_Name_en;
    }

    public String getItem_Name_ar() {
        return Item_Name_ar;
    }

    public void setItem_Name_ar(String item_Name_ar) {
        Item_Name_ar = item_Name_ar;
    }

    public String getFav_AddOns_ar() {
        return Fav_AddOns_ar;
    }

    public void setFav_AddOns_ar(String fav_AddOns_ar) {
        Fav_AddOns_ar = fav_AddOns_ar;
    }

    public String getFav_AddOns_en() {
        return Fav_AddOns_en;
    }

    public void setFav_AddOns_en(String fav_AddOns_en) {
        Fav_AddOns_en = fav_AddOns_en;
    }

    public String getFav_Remarks() {
        return Fav_Remarks;
    }

    public void setFav_Remarks(String fav_Remarks) {
        Fav_Remarks = fav_Remarks;
    }

    public String getItem_Price() {
        return Item_Price;
    }

    public void setItem_Price(String item_Price) {
        Item_Price = item_Price;
    }

    public int getItem_Qty() {
        return Item_Qty;
    }

    public void setItem_Qty(int item_Qty) {
        Item_Qty = item_Qty;
    }

    /**
     * Quantity times the parsed price. For example, quantity 3 and price "12.5" give 37.5. A null
     * or unparsable price is logged and counts as 0, so the total is then 0.
     */
    public double getItem_Total() {
        double Item_Price_Value;

        try {
            Item_Price_Value = Double.parseDouble(Item_Price);
        } catch (Exception e){
            Item_Price_Value = 0;
            Log.e("FavSearch", e.toString());
        }

        return Item_Qty * Item_Price_Value;
    }


}
