/*
 * Collects a delivery order as a plain bean: the form sets its fields, and the database writer
 * reads the public getters, so each getter becomes a stored child. No constructor is declared, so
 * Java's default no-argument one is the only one available.
 */
package com.galrodor.resortnavigator.model;

/**
 * A guest's delivery order, pushed under user-written/<location ID>/campsite-deliveries. The
 * public getters are what the database stores.
 */
public class UserCampsiteDelivery {

    /**
     * The strings are null until set.
     */
    private String uid, siteNumber, selection, packageLabel, additionalComments, campsiteDeliveryKey;
    /**
     * Primitives start at 0, so an order whose quantity or deliveryTime was never set is stored
     * with 0 rather than left out.
     */
    private int quantity;
    private long deliveryTime;
    /**
     * Boxed, so a price that was never set stays null, unlike the primitive fields above.
     */
    private Double selectionPrice, price;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSiteNumber() {
        return siteNumber;
    }

    public void setSiteNumber(String siteNumber) {
        this.siteNumber = siteNumber;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public Double getSelectionPrice() {
        return selectionPrice;
    }

    public void setSelectionPrice(Double selectionPrice) {
        this.selectionPrice = selectionPrice;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getCampsiteDeliveryKey() {
        return campsiteDeliveryKey;
    }

    public void setCampsiteDeliveryKey(String campsiteDeliveryKey) {
        this.campsiteDeliveryKey = campsiteDeliveryKey;
    }
}
