/*
 * A plain bean with no declared constructor, whose fields are set from the reservation form and
 * read back through the getters when it is written.
 */
package com.galrodor.resortnavigator.model;

/**
 * A guest's reservation request, pushed under user-written/<location ID>/reservations. The
 * public getters are what the database stores.
 */
public class UserReservation {

    private String additionalComments, reservationKey;
    private boolean petsSection;
    /**
     * Both start at 0 until set.
     */
    private long startDate, endDate;

    public String getAdditionalComments() {
        return additionalComments;
    }

    public void setAdditionalComments(String additionalComments) {
        this.additionalComments = additionalComments;
    }

    /**
     * Named isPetsSection because the field is a primitive boolean; bean mapping accepts
     * is-getters for boolean properties, so the stored child is petsSection.
     */
    public boolean isPetsSection() {
        return petsSection;
    }

    public void setPetsSection(boolean petsSection) {
        this.petsSection = petsSection;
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

    public String getReservationKey() {
        return reservationKey;
    }

    public void setReservationKey(String reservationKey) {
        this.reservationKey = reservationKey;
    }
}
