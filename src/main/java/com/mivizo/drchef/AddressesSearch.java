/*
 * Holds one saved address row as loaded for AddressesAdapter, with plain getters and setters and
 * no checks.
 */
package com.mivizo.drchef;

@SuppressWarnings("unchecked")
public class AddressesSearch {
    /**
     * AddressesAdapter passes Address_ID, not Rec_ID, to the activity for modify and delete.
     */
    private int Rec_ID, Address_ID;
    /**
     * Latitude and longitude are kept as text; AddressesAdapter parses them with Double.valueOf
     * for Modify and splices them unchanged into the map query.
     */
    private String Address_Kind, Address_Lat, Address_Long, Address_Area, Address_Text;

    public int getRec_ID() {
        return Rec_ID;
    }

    public void setRec_ID(int rec_ID) {
        Rec_ID = rec_ID;
    }

    int getAddress_ID() {
        return Address_ID;
    }

    void setAddress_ID(int address_ID) {
        Address_ID = address_ID;
    }

    String getAddress_Kind() {
        return Address_Kind;
    }

    void setAddress_Kind(String address_Kind) {
        Address_Kind = address_Kind;
    }

    String getAddress_Lat() {
        return Address_Lat;
    }

    void setAddress_Lat(String address_Lat) {
        Address_Lat = address_Lat;
    }

    String getAddress_Long() {
        return Address_Long;
    }

    void setAddress_Long(String address_Long) {
        Address_Long = address_Long;
    }

    String getAddress_Area() {
        return Address_Area;
    }

    void setAddress_Area(String address_Area) {
        Address_Area = address_Area;
    }

    String getAddress_Text() {
        return Address_Text;
    }

    void setAddress_Text(String address_Text) {
        Address_Text = address_Text;
    }

}
