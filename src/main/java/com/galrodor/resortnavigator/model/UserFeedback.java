/*
 * A plain bean with no declared constructor: the setters take the form's values, and the public
 * getters are what gets written, one child per getter.
 */
package com.galrodor.resortnavigator.model;

/**
 * A guest's feedback, filled in by the two pages of FeedbackActivity and pushed to the location's
 * user-feedback list. Ratings are the rating bars' values, 0 meaning not rated; the dates are
 * epoch millis.
 */
public class UserFeedback {

    /**
     * Null until set, like the other strings; the primitive fields start at 0.
     */
    private String uid;

    private String name;

    private String siteNumber;

    private long startDate;

    /**
     * With startDate 0 and endDate 172800000, the stay spans 2 days of 86400000 milliseconds each.
     */
    private long endDate;

    /**
     * Floats, so half steps such as 3.5 keep their fraction when stored.
     */
    private float cleanliness;

    private float staff;

    private float amenities;

    private String additionalComments;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteNumber() {
        return siteNumber;
    }

    public void setSiteNumber(String siteNumber) {
        this.siteNumber = siteNumber;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public float getCleanliness() {
        return cleanliness;
    }

    public void setCleanliness(float cleanliness) {
        this.cleanliness = cleanliness;
    }

    public float getStaff() {
        return staff;
    }

    public void setStaff(float staff) {
        this.staff = staff;
    }

    public float getAmenities() {
        return amenities;
    }

    public void setAmenities(float amenities) {
        this.amenities = amenities;
    }

    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

}
