/*
 * Describes one bookable unit: type, title, description, bedroom and sleeping details, kitchen and
 * pet notes, member type, images, rates, photos, contact details, key and an action code. It moves
 * that unit across an Android Parcel. CREATOR.createFromParcel and writeToParcel list the same
 * nineteen values in the same order, sending rates and photos as typed lists through Rate.CREATOR
 * and Photo.CREATOR. A new field must go at the same position in both methods, or every later read
 * lands on the wrong value.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Reservation implements Parcelable  {

    private String type;
    private String title;
    private String description;
    /**
     * Plain int, so an unset count reads as 0.
     */
    private int bedrooms;
    private String bedroomsDescription;
    private int sleeps;
    private String sleepingDescription;
    private String kitchen;
    private String pets;
    private String memberType;
    /**
     * Parcelled as a typed list; a null list is written as null and read back as null.
     */
    private List<Rate> rates;
    private String drawable, localDrawable;
    private String url, email, key, phone;
    /**
     * Each Photo is parcelled through Photo.CREATOR, right after the rates list.
     */
    private List<Photo> photos;
    /**
     * Int code that stays 0 when never set; in the parcel it sits between key and phone.
     */
    private int reservationAction;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(int bedrooms) {
        this.bedrooms = bedrooms;
    }

    public String getBedroomsDescription() {
        return bedroomsDescription;
    }

    public void setBedroomsDescription(String bedroomsDescription) {
        this.bedroomsDescription = bedroomsDescription;
    }

    public int getSleeps() {
        return sleeps;
    }

    public void setSleeps(int sleeps) {
        this.sleeps = sleeps;
    }

    public String getSleepingDescription() {
        return sleepingDescription;
    }

    public void setSleepingDescription(String sleepingDescription) {
        this.sleepingDescription = sleepingDescription;
    }

    public String getKitchen() {
        return kitchen;
    }

    public void setKitchen(String kitchen) {
        this.kitchen = kitchen;
    }

    public String getPets() {
        return pets;
    }

    public void setPets(String pets) {
        this.pets = pets;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public List<Rate> getRates() {
        return rates;
    }

    public void setRates(List<Rate> rates) {
        this.rates = rates;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getReservationAction() {
        return reservationAction;
    }

    public void setReservationAction(int reservationAction) {
        this.reservationAction = reservationAction;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public static final Creator<Reservation> CREATOR = new Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel in) {

            // Uses the implicit public no-argument constructor, then assigns every value through
            // setters in writing order.
            Reservation reservation = new Reservation();

            reservation.setType(in.readString());
            reservation.setTitle(in.readString());
            reservation.setDescription(in.readString());
            // Ints and strings are interleaved, so each readInt must sit exactly where writeInt
            // sits in writeToParcel, or a string would be read as an int.
            reservation.setBedrooms(in.readInt());
            reservation.setBedroomsDescription(in.readString());
            reservation.setSleeps(in.readInt());
            reservation.setSleepingDescription(in.readString());
            reservation.setKitchen(in.readString());
            reservation.setPets(in.readString());
            reservation.setMemberType(in.readString());
            // Both image strings come before the two lists, matching the writer.
            reservation.setDrawable(in.readString());
            reservation.setLocalDrawable(in.readString());
            // createTypedArrayList returns null when the writer got a null list, so callers cannot
            // assume a non-null list here.
            reservation.setRates(in.createTypedArrayList(Rate.CREATOR));
            reservation.setPhotos(in.createTypedArrayList(Photo.CREATOR));
            reservation.setUrl(in.readString());
            reservation.setEmail(in.readString());
            reservation.setKey(in.readString());
            reservation.setReservationAction(in.readInt());
            // Phone is the last value on both sides, after reservationAction.
            reservation.setPhone(in.readString());

            return reservation;
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nineteen values in the order CREATOR reads them back, so this order may change
     * only together with createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.getType());
        out.writeString(this.getTitle());
        out.writeString(this.getDescription());
        out.writeInt(this.getBedrooms());
        out.writeString(this.getBedroomsDescription());
        out.writeInt(this.getSleeps());
        out.writeString(this.getSleepingDescription());
        out.writeString(this.getKitchen());
        out.writeString(this.getPets());
        out.writeString(this.getMemberType());
        out.writeString(this.getDrawable());
        out.writeString(this.getLocalDrawable());
        // writeTypedList writes the element count and then each Rate through its own
        // writeToParcel.
        out.writeTypedList(this.getRates());
        out.writeTypedList(this.getPhotos());
        out.writeString(this.getUrl());
        out.writeString(this.getEmail());
        out.writeString(this.getKey());
        out.writeInt(this.getReservationAction());
        out.writeString(this.getPhone());
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public String getLocalDrawable() {
        return localDrawable;
    }

    public void setLocalDrawable(String localDrawable) {
        this.localDrawable = localDrawable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
