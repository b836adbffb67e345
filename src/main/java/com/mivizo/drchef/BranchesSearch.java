/*
 * Holds one branch row as read from the branches table, with name, address and phone already
 * chosen for one language, and plain getters and setters with no checks.
 */
package com.mivizo.drchef;

@SuppressWarnings("unchecked")
public class BranchesSearch {
    /**
     * Rec_ID holds the table's _id column and Branch_ID the branch key; BranchesAdapter shows
     * neither but exposes both by position.
     */
    private int Rec_ID, Branch_ID;
    /**
     * Show_Image is compared with the exact text True to decide whether the row shows
     * Branch_Image, the object name fetched from storage; coordinates stay text and go unchanged
     * into the map query.
     */
    private String Branch_Name, Branch_Address, Branch_Phone, Branch_Lat, Branch_Long, Show_Image, Branch_Image;

    public int getRec_ID() {
        return Rec_ID;
    }

    public void setRec_ID(int rec_ID) {
        Rec_ID = rec_ID;
    }

    public int getBranch_ID() {
        return Branch_ID;
    }

    public void setBranch_ID(int branch_ID) {
        Branch_ID = branch_ID;
    }

    public String getBranch_Name() {
        return Branch_Name;
    }

    public void setBranch_Name(String branch_Name) {
        Branch_Name = branch_Name;
    }

    public String getBranch_Address() {
        return Branch_Address;
    }

    public void setBranch_Address(String branch_Address) {
        Branch_Address = branch_Address;
    }

    public String getBranch_Phone() {
        return Branch_Phone;
    }

    public void setBranch_Phone(String branch_Phone) {
        Branch_Phone = branch_Phone;
    }

    public String getBranch_Lat() {
        return Branch_Lat;
    }

    public void setBranch_Lat(String branch_Lat) {
        Branch_Lat = branch_Lat;
    }

    public String getBranch_Long() {
        return Branch_Long;
    }

    public void setBranch_Long(String branch_Long) {
        Branch_Long = branch_Long;
    }

    public String getShow_Image() {
        return Show_Image;
    }

    public void setShow_Image(String show_Image) {
        Show_Image = show_Image;
    }

    public String getBranch_Image() {
        return Branch_Image;
    }

    public void setBranch_Image(String branch_Image) {
        Branch_Image = branch_Image;
    }

}
