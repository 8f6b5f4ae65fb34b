/*
 * Stores one opening window (open and close text plus a description), parcelled as three strings
 * in fixed order, and offers a static helper that compares two lists of these windows.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Hours implements Parcelable {

    /**
     * Lets callers create an empty instance and fill it through setters, since the parcel
     * constructor is private.
     */
    public Hours () {

    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; reordering either side
     * swaps values.
     */
    private Hours (Parcel in) {
        this.open = in.readString();
        this.close = in.readString();
        this.hoursDescription = in.readString();
    }

    public static final Creator<Hours> CREATOR = new Creator<Hours>() {
        @Override
        public Hours createFromParcel(Parcel in) {
            return new Hours(in);
        }

        @Override
        public Hours[] newArray(int size) {
            return new Hours[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.open);
        dest.writeString(this.close);
        dest.writeString(this.hoursDescription);
    }

    private String open, close, hoursDescription;

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getHoursDescription() {
        return hoursDescription;
    }

    public void setHoursDescription(String hoursDescription) {
        this.hoursDescription = hoursDescription;
    }

    /**
     * Two null lists count as equal and a single null as unequal, and lists of different size are
     * unequal. Otherwise entries are compared position by position on open and close only, so
     * hoursDescription is ignored. Example: [09:00–17:00] against [09:00–18:00] returns false at
     * index 0, while two lists that differ only in their descriptions return true.
     */
    public static boolean hoursListEqual(List<Hours> hoursList1, List<Hours> hoursList2) {
        boolean equal = true;
        if (hoursList1 != null && hoursList2 != null) {
            if (hoursList1.size() == hoursList2.size()) {
                for (int i = 0; i < hoursList1.size(); i++) {
                    if ( !hoursList1.get(i).getOpen().equals(hoursList2.get(i).getOpen()) || !hoursList1.get(i).getClose().equals(hoursList2.get(i).getClose())) {
                        equal = false;
                        break;
                    }
                }
            } else {
                equal = false;
            }
        } else if (hoursList1 != null || hoursList2 != null) {
            equal = false;
        }
        return equal;
    }

}
