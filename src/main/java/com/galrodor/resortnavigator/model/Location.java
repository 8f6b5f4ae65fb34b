/*
 * Maps a location record for Firebase and flattens it into a Parcel so it can travel in an intent.
 * The Parcel constructor reads title, drawable and localDrawable in the order writeToParcel wrote
 * them, and CREATOR is how Android rebuilds it.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A place inside the campground, listed under location-data/<location>/locations and named by an
 * event's resortLocationId. drawable is a remote image, localDrawable a drawable resource name.
 */
@IgnoreExtraProperties
public class Location implements Parcelable {

    /**
     * All three are null until set, and a record missing a child leaves that field null;
     * writeString and readString carry null through unchanged.
     */
    private String title, drawable, localDrawable;

    public Location() {
    }

    /**
     * Read order matches writeToParcel.
     */
    protected Location(Parcel in) {
        title = in.readString();
        drawable = in.readString();
        localDrawable = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(drawable);
        out.writeString(localDrawable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and
     * final.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
