/*
 * Holds one promotion row as read from tbl_Promotions: its record id and the file name of its
 * image.
 */
package com.mivizo.drchef;

public class PromotionsSearch {
    private int Rec_ID;
    private String Promo_Image;

    public int getRec_ID() {
        return Rec_ID;
    }

    public void setRec_ID(int rec_ID) {
        Rec_ID = rec_ID;
    }

    public String getPromo_Image() {
        return Promo_Image;
    }

    public void setPromo_Image(String promo_Image) {
        Promo_Image = promo_Image;
    }
}
