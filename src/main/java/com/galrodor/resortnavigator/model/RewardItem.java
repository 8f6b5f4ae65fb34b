package com.galrodor.resortnavigator.model;

/**
 * One reward entry filed under a guest's user node when a staff member scans the guest's QR code:
 * the points earned, the scan type (for example "event-scan") and the key of the scanned item.
 */
public class RewardItem {

    private int points;

    private String type;

    private String key;

    public RewardItem(int points, String type, String key) {
        this.points = points;
        this.type = type;
        this.key = key;
    }

    public int getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

}
