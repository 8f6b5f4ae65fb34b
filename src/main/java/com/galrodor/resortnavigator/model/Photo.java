/*
 * Wraps one photo URL for the database and for passing as a parcel, whose single string is written
 * and read back from the same slot.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a reservation, read from the database and handed to PhotoDialog as a parcel.
 */
public class Photo implements Parcelable {

    private String url;

    public Photo() {
    }

    /**
     * Private, so parcels become photos only through CREATOR; Firebase uses the public no-argument
     * constructor instead.
     */
    private Photo(Parcel in) {
        this.url = in.readString();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
