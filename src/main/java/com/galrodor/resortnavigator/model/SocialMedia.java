/*
 * Holds one social media link of a location for the database and flattens it into a Parcel;
 * CREATOR rebuilds it by calling the Parcel constructor.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A social media link of a location: the site name picks the icon "ic_<site>" unless a drawable
 * URL is given.
 */
public class SocialMedia implements Parcelable {

    private String site, url, drawable;

    /**
     * Used by Firebase, which then sets only the children present, so any field left unset stays
     * null.
     */
    public SocialMedia() {
    }

    /**
     * Reads site, url and drawable in the order writeToParcel writes them; changing one side
     * without the other shifts every field.
     */
    protected SocialMedia(Parcel in) {
        site = in.readString();
        url = in.readString();
        drawable = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(site);
        out.writeString(url);
        out.writeString(drawable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SocialMedia> CREATOR = new Creator<SocialMedia>() {
        @Override
        public SocialMedia createFromParcel(Parcel in) {
            return new SocialMedia(in);
        }

        @Override
        public SocialMedia[] newArray(int size) {
            return new SocialMedia[size];
        }
    };

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }
}
