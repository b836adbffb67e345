/*
 * Holds one order line item as read from the local order details table, with a getter and setter
 * per column. Ids and quantity stay integers, while the item price and line value hold display
 * strings already formatted by OrdersDetailsActivity, so using them in arithmetic needs parsing
 * first.
 */
package com.mivizo.drchef;

public class OrdersDetailsSearch {

    private int Rec_ID;
    private int Detail_ID;
    private int Master_ID;
    private int Item_ID;
    private String Item_Name_en;
    private String Item_Name_ar;
    /**
     * Formatted text such as "1,234.5", not a number.
     */
    private String Item_Price_en;
    private int Detail_Qty;
    /**
     * Formatted line value, in the same form as Item_Price_en.
     */
    private String Detail_Value;

    int getRec_ID() {
        return Rec_ID;
    }

    void setRec_ID(int Rec_ID) {
        this.Rec_ID = Rec_ID;
    }

    int getDetail_ID() {
        return Detail_ID;
    }

    void setDetail_ID(int Detail_ID) {
        this.Detail_ID = Detail_ID;
    }

    int getMaster_ID() {
        return Master_ID;
    }

    void setMaster_ID(int Master_ID) {
        this.Master_ID = Master_ID;
    }

    int getItem_ID() {
        return Item_ID;
    }

    void setItem_ID(int Item_ID) {
        this.Item_ID = Item_ID;
    }

    String getItem_Name_en() {
        return Item_Name_en;
    }

    void setItem_Name_en(String Item_Name_en) {
        this.Item_Name_en = Item_Name_en;
    }

    String getItem_Name_ar() {
        return Item_Name_ar;
    }

    void setItem_Name_ar(String Item_Name_ar) {
        this.Item_Name_ar = Item_Name_ar;
    }

    String getItem_Price_en() {
        return Item_Price_en;
    }

    void setItem_Price_en(String Item_Price_en) {
        this.Item_Price_en = Item_Price_en;
    }

    int getDetail_Qty() {
        return Detail_Qty;
    }

    void setDetail_Qty(int Detail_Qty) {
        this.Detail_Qty = Detail_Qty;
    }

    String getDetail_Value() {
        return Detail_Value;
    }

    void setDetail_Value(String Detail_Value) {
        this.Detail_Value = Detail_Value;
    }

}
