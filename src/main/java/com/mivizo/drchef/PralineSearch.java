/*
 * Holds one menu item as ViewItems fills it from a database row: the row id, the kind, the texts
 * for the chosen language, the image file name and two flag strings. The price is kept as display
 * text, and the adapter compares Show_Basket with "True".
 */
package com.mivizo.drchef;

public class PralineSearch {
    /**
     * The "_id" of the item row. The adapter passes it to the quantity dialog to look up the item.
     */
    private int Rec_ID;
    private String Cat_Kind;
    private String Item_Name;
    private String Item_About;
    private String Item_Price;
    /**
     * Shown as text only. The basket price is read again from the English price column when an
     * item is added.
     */
    private String Item_Currency;
    /**
     * File name used both under the storage reference and in the app's files directory.
     */
    private String Item_Image;
    private String Show_Image;
    /**
     * Only "True" shows the order button in the item dialog.
     */
    private String Show_Basket;

    public int getRec_ID() {
        return Rec_ID;
    }

    public void setRec_ID(int rec_ID) {
        Rec_ID = rec_ID;
    }

    public String getCat_Kind() {
        return Cat_Kind;
    }

    public void setCat_Kind(String cat_Kind) {
        Cat_Kind = cat_Kind;
    }

    public String getItem_Name() {
        return Item_Name;
    }

    public void setItem_Name(String item_Name) {
        Item_Name = item_Name;
    }

    public String getItem_About() {
        return Item_About;
    }

    public void setItem_About(String item_About) {
        Item_About = item_About;
    }

    public String getItem_Price() {
        return Item_Price;
    }

    public void setItem_Price(String item_Price) {
        Item_Price = item_Price;
    }

    public String getItem_Currency() {
        return Item_Currency;
    }

    public void setItem_Currency(String item_Currency) {
        Item_Currency = item_Currency;
    }

    public String getItem_Image() {
        return Item_Image;
    }

    public void setItem_Image(String item_Image) {
        Item_Image = item_Image;
    }

    public String getShow_Image() {
        return Show_Image;
    }

    public void setShow_Image(String show_Image) {
        Show_Image = show_Image;
    }

    public String getShow_Basket() {
        return Show_Basket;
    }

    public void setShow_Basket(String show_Basket) {
        Show_Basket = show_Basket;
    }
}
