/*
 * Holds one menu item's data as plain fields with a getter and setter each, and no checks or logic
 * of its own. Every flag is a String rather than a boolean. ItemsAdapter counts a flag as set only
 * when it equals "True" exactly, so any other value, including "true", means off.
 */
package com.mivizo.drchef;

public class ItemsSearch {
    private int Rec_ID;
    /**
     * Passed to AddToFavActivity, converted to a string, when the item is ordered.
     */
    private int Menu_Item_ID;
    private String Cat_Kind;
    private String Item_Name ;
    private String Item_About ;
    /**
     * Kept as text and shown exactly as stored, next to Item_Currency. Nothing here parses or
     * checks it.
     */
    private String Item_Price ;
    private String Item_Currency ;
    /**
     * A relative path used twice: as the child of the Storage root for the download, and as the
     * file name under the app's files directory for the cached copy. Sharing reads that cached
     * copy.
     */
    private String Item_Image;
    /**
     * If not exactly "True", the adapter hides the image and the share button and starts no
     * download.
     */
    private String Show_Image;
    /**
     * Controls price, currency and the order button together.
     */
    private String Show_Basket;
    /**
     * The flags the adapter reads, such as this one, must be non-null when a row is bound, because
     * the adapter calls equals on the value itself.
     */
    private String Show_New_Meal;
    private String Show_Special;
    private String Show_Chili;
    private String Show_Light;
    private String Show_Vege;
    private String Show_Wine;
    private String Show_Nut;
    private String Show_Diary;
    private String Show_HousePouring;
    private String Show_ShellFish;
    /**
     * The add-on settings are stored as strings, like the display flags.
     */
    private String With_AddOns;
    private String AddOns_Multiple;
    private String AddOns_Mandatory;

    public int getRec_ID() {
        return Rec_ID;
    }

    public void setRec_ID(int rec_ID) {
        Rec_ID = rec_ID;
    }

    public int getMenu_Item_ID() {
        return Menu_Item_ID;
    }

    public void setMenu_Item_ID(int menu_Item_ID) {
        Menu_Item_ID = menu_Item_ID;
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

    public String getShow_New_Meal() {
        return Show_New_Meal;
    }

    public void setShow_New_Meal(String show_New_Meal) {
        Show_New_Meal = show_New_Meal;
    }

    public String getShow_Special() {
        return Show_Special;
    }

    public void setShow_Special(String show_Special) {
        Show_Special = show_Special;
    }

    public String getShow_Chili() {
        return Show_Chili;
    }

    public void setShow_Chili(String show_Chili) {
        Show_Chili = show_Chili;
    }

    public String getShow_Light() {
        return Show_Light;
    }

    public void setShow_Light(String show_Light) {
        Show_Light = show_Light;
    }

    public String getShow_Vege() {
        return Show_Vege;
    }

    public void setShow_Vege(String show_Vege) {
        Show_Vege = show_Vege;
    }

    public String getShow_Wine() {
        return Show_Wine;
    }

    public void setShow_Wine(String show_Wine) {
        Show_Wine = show_Wine;
    }

    public String getShow_Nut() {
        return Show_Nut;
    }

    public void setShow_Nut(String show_Nut) {
        Show_Nut = show_Nut;
    }

    public String getShow_Diary() {
        return Show_Diary;
    }

    public void setShow_Diary(String show_Diary) {
        Show_Diary = show_Diary;
    }

    public String getShow_HousePouring() {
        return Show_HousePouring;
    }

    public void setShow_HousePouring(String show_HousePouring) {
        Show_HousePouring = show_HousePouring;
    }

    public String getShow_ShellFish() {
        return Show_ShellFish;
    }

    public void setShow_ShellFish(String show_ShellFish) {
        Show_ShellFish = show_ShellFish;
    }

    public String getWith_AddOns() {
        return With_AddOns;
    }

    public void setWith_AddOns(String with_AddOns) {
        With_AddOns = with_AddOns;
    }

    public String getAddOns_Multiple() {
        return AddOns_Multiple;
    }

    public void setAddOns_Multiple(String addOns_Multiple) {
        AddOns_Multiple = addOns_Multiple;
    }

    public String getAddOns_Mandatory() {
        return AddOns_Mandatory;
    }

    public void setAddOns_Mandatory(String addOns_Mandatory) {
        AddOns_Mandatory = addOns_Mandatory;
    }
}
