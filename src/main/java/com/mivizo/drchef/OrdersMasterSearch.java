/*
 * Holds one order's values for the adapter and is filled through package-private setters. Most
 * values are strings kept as received, including amounts, points and date-times, so nothing is
 * parsed or formatted here. Unset strings stay null, ints 0 and the flag false. The adapter trims
 * the delivery address and the branch name, so both must be set before a record is shown.
 */
package com.mivizo.drchef;

public class OrdersMasterSearch {

    private int Rec_ID;
    private String Order_DateTime, Order_Items;
    /**
     * Amounts are held as text and shown without any arithmetic or currency formatting.
     */
    private String Order_Value, Discount_Equivalent, Order_Total;
    /**
     * The only int the adapter reads; it turns it into text for the row and for the details intent
     * extra.
     */
    private int Master_ID;
    /**
     * Order_Status and Status_Desc differ in use: the adapter shows Status_Desc and sends
     * Order_Status to the driver lookup.
     */
    private String Order_Status, Status_Desc, Order_Kind, Delivery_Address, Branch_Name;
    /**
     * Points and both delivery times are strings and are placed into format strings as they are.
     */
    private String Rewarded_Points, Planned_Delivery_DateTime, Actual_Delivery_DateTime;
    /**
     * Chooses between the two payment labels in the adapter; false when never set.
     */
    private boolean Payment_Received;
    private String Master_Remarks;
    /**
     * Passed unchanged to OrdersMasterActivity.GetDriverDetails, and may still be null there if
     * never set.
     */
    private String Driver_ID;

    int getRec_ID() {
        return Rec_ID;
    }

    void setRec_ID(int Rec_ID) {
        this.Rec_ID = Rec_ID;
    }

    int getMaster_ID() {
        return Master_ID;
    }

    void setMaster_ID(int Master_ID) {
        this.Master_ID = Master_ID;
    }

    String getOrder_DateTime() {
        return Order_DateTime;
    }

    void setOrder_DateTime(String Order_DateTime) {
        this.Order_DateTime = Order_DateTime;
    }

    String getOrder_Items() {
        return Order_Items;
    }

    void setOrder_Items(String Order_Items) {
        this.Order_Items = Order_Items;
    }
    String getOrder_Value() {
        return Order_Value;
    }

    void setOrder_Value(String Order_Value) {
        this.Order_Value = Order_Value;
    }
    String getDiscount_Equivalent() {
        return Discount_Equivalent;
    }

    void setDiscount_Equivalent(String Discount_Equivalent) {
        this.Discount_Equivalent = Discount_Equivalent;
    }

    String getOrder_Total() {
        return Order_Total;
    }

    void setOrder_Total(String Order_Total) {
        this.Order_Total = Order_Total;
    }

    String getOrder_Kind() {
        return Order_Kind;
    }

    void setOrder_Kind(String OrderKind) {
        this.Order_Kind = OrderKind;
    }

    String getOrder_Status() {
        return Order_Status;
    }

    void setOrder_Status(String OrderStatus) {
        this.Order_Status = OrderStatus;
    }

    String getStatus_Desc() {
        return Status_Desc;
    }

    void setStatus_Desc(String StatusDesc) {
        this.Status_Desc = StatusDesc;
    }

    String getDelivery_Address() {
        return Delivery_Address;
    }

    /**
     * Set before display, since the adapter calls trim() on the value.
     */
    void setDelivery_Address(String Delivery_Address) { this.Delivery_Address = Delivery_Address;    }

    String getBranch_Name() {
        return Branch_Name;
    }

    /**
     * Set before display, since the adapter calls trim() on the value.
     */
    void setBranch_Name(String Branch_Name) {
        this.Branch_Name = Branch_Name;
    }

    String getRewarded_Points() {
        return Rewarded_Points;
    }

    void setRewarded_Points(String Rewarded_Points) {
        this.Rewarded_Points = Rewarded_Points;
    }

    String getPlanned_Delivery_DateTime() {
        return Planned_Delivery_DateTime;
    }

    void setPlanned_Delivery_DateTime(String Planned_Delivery_DateTime) {
        this.Planned_Delivery_DateTime = Planned_Delivery_DateTime;
    }

    String getActual_Delivery_DateTime() {
        return Actual_Delivery_DateTime;
    }

    void setActual_Delivery_DateTime(String Actual_Delivery_DateTime) {
        this.Actual_Delivery_DateTime = Actual_Delivery_DateTime;
    }

    boolean getPayment_Received() {
        return Payment_Received;
    }

    void setPayment_Received(boolean Payment_Received) {
        this.Payment_Received = Payment_Received;
    }

    String getMaster_Remarks() {
        return Master_Remarks;
    }

    void setMaster_Remarks(String Master_Remarks) {
        this.Master_Remarks = Master_Remarks;
    }

    String getDriver_ID() {
        return Driver_ID;
    }

    /**
     * The value is not checked here; an empty or null id goes on to the driver lookup as it is.
     */
    void setDriver_ID(String Driver_ID) {
        this.Driver_ID = Driver_ID;
    }
}
