/*
 * Describes one message record: its creator, the location and user group it targets, its category,
 * link and images, an effective, end and delivery time, and flags for QR display, giveaway status,
 * notification sending and sending via CF. It extends Simple and, unlike the other models here, is
 * not Parcelable. It is only a set of getters and setters with starting defaults.
 */
package com.galrodor.resortnavigator.model;

public class Message extends Simple {

    /**
     * Boxed Boolean, so a record can hold null; a new instance starts false.
     */
    private Boolean displayQR = false;

    private String creator, resortLocationId, userGroup, category, url, drawable, localDrawable;

    /**
     * Boxed Long, so null marks an unset time instead of 0.
     */
    private Long effectiveTime, endTime, deliveryTime;

    /**
     * Exposed through getGiveaway and setGiveaway, so bean-style mapping sees the property as
     * giveaway rather than isGiveaway.
     */
    private Boolean isGiveaway = false;

    /**
     * Defaults to true, the only flag here that starts on.
     */
    private Boolean sendNotification = true;

    private Boolean needsSentViaCF = false;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getResortLocationId() {
        return resortLocationId;
    }

    public void setResortLocationId(String resortLocationId) {
        this.resortLocationId = resortLocationId;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public Long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDrawable() {
        return drawable;
    }

    public String getLocalDrawable() {
        return localDrawable;
    }

    public void setLocalDrawable(String localDrawable) {
        this.localDrawable = localDrawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public Boolean getDisplayQR() {
        return displayQR;
    }

    public void setDisplayQR(Boolean displayQR) {
        this.displayQR = displayQR;
    }

    public Boolean getGiveaway() {
        return isGiveaway;
    }

    public void setGiveaway(Boolean giveaway) {
        isGiveaway = giveaway;
    }

    public Boolean getSendNotification() {
        return sendNotification;
    }

    public void setSendNotification(Boolean sendNotification) {
        this.sendNotification = sendNotification;
    }

    public Boolean getNeedsSentViaCF() {
        return needsSentViaCF;
    }

    public void setNeedsSentViaCF(Boolean needsSentViaCF) {
        this.needsSentViaCF = needsSentViaCF;
    }
}
