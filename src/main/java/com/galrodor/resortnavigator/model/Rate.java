/*
 * Models one price line (title, description, unit, type, rate description, amount and pet fee) and
 * parcels it through CREATOR and writeToParcel in matching order. The two Double amounts are
 * written as primitives, so a null becomes -1 on the way out. ID is kept only in memory and is not
 * written to the parcel.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Rate implements Parcelable {

    private String type;

    private String rateDescription;

    /**
     * Starts at -1, the same value writeToParcel emits when this is null.
     */
    private Double rate = Double.parseDouble("-1");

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

    /**
     * Private, so in the shown code instances are built only by CREATOR.
     */
    private Rate() {
    }

    private String title;

    private String description, unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public static final Creator<Rate> CREATOR = new Creator<Rate>() {
        @Override
        public Rate createFromParcel(Parcel in) {

            Rate rate = new Rate();

            rate.setTitle(in.readString());
            rate.setDescription(in.readString());
            rate.setUnit(in.readString());
            rate.setType(in.readString());
            rate.setRateDescription(in.readString());
            // readDouble returns a primitive that is boxed back, so a rate sent as null returns as
            // -1, not null.
            rate.setRate(in.readDouble());
            rate.setPetFee(in.readDouble());

            return rate;
        }

        @Override
        public Rate[] newArray(int size) {
            return new Rate[size];
        }
    };

    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.getTitle());
        out.writeString(this.getDescription());
        out.writeString(this.getUnit());
        out.writeString(this.getType());
        out.writeString(this.getRateDescription());
        // writeDouble takes a primitive and unboxing a null Double would throw, so null is
        // replaced by -1.
        if (rate == null) {
            out.writeDouble(Double.parseDouble("-1"));
        } else {
            out.writeDouble(this.getRate());
        }
        if (petFee == null) {
            out.writeDouble(Double.parseDouble("-1"));
        } else {
            out.writeDouble(this.getPetFee());
        }
    }

    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRateDescription() {
        return rateDescription;
    }

    public void setRateDescription(String rateDescription) {
        this.rateDescription = rateDescription;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getPetFee() {
        return petFee;
    }

    public void setPetFee(Double petFee) {
        this.petFee = petFee;
    }

    /**
     * Defaults to 0, while a null pet fee is parcelled as -1.
     */
    private Double petFee = Double.parseDouble("0");

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    private Long ID;

}
