/*
 * Holds one location's contact details, theme colours, image names, time zone, coordinates and
 * flags as plain fields, each with a getter and a setter. Instances are built empty by the
 * no-argument constructor and filled through the setters, or rebuilt from a parcel by CREATOR,
 * which reads the fields back in the exact order writeToParcel writes them. The six Boolean flags
 * are boxed, so a null can be stored, but their getters fold null to false, and the parcel writes
 * each flag as one byte through those getters. Coordinates and the fence radius are primitives
 * that default to zero.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A campground or resort listed under campground-locations. It is read from the database, cached
 * as JSON by Gson and passed between screens as a parcel. ID is the database key and is set by
 * the reader; favorite is the user's own flag. favorite, active and displayName are never null.
 */
@IgnoreExtraProperties
public class CampgroundLocation implements Parcelable {

    /**
     * Carried in the parcel like the other fields, so it survives passing between screens once the
     * reader has set it.
     */
    private String ID;
    private String name, address, city, state, zip, phone, email;
    private String colorAccent, colorBackground, colorPrimary, iconSet, timeZone;
    private String drawable, localDrawable, drawerLogo, localDrawerLogo, regulationsURL;
    /**
     * Primitives, so a location without coordinates reads back as 0.0 rather than null.
     */
    private double latitude, longitude;
    private float fenceRadius;
    /**
     * Each flag starts false but can be set to null through its setter; the getters below turn a
     * null into false.
     */
    private Boolean listed = false;
    private Boolean active = false;
    private Boolean favorite = false;
    private Boolean displayName = false;
    private Boolean businessOnly = false;
    private Boolean allowMemberHosted = false;
    /**
     * Starts as an empty list, so a freshly built location parcels an empty list rather than null.
     */
    private List<SocialMedia> socialMedia = new ArrayList<>();

    /**
     * Used by the database mapper and by Gson, which then fill the fields; the field initialisers
     * run first, so unset flags stay false.
     */
    public CampgroundLocation() {
    }

    /**
     * Read order matches writeToParcel.
     */
    protected CampgroundLocation(Parcel in) {
        ID = in.readString();
        name = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        email = in.readString();
        colorAccent = in.readString();
        colorBackground = in.readString();
        colorPrimary = in.readString();
        iconSet = in.readString();
        timeZone = in.readString();
        drawable = in.readString();
        localDrawable = in.readString();
        drawerLogo = in.readString();
        localDrawerLogo = in.readString();
        regulationsURL = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        fenceRadius = in.readFloat();
        // Each flag was written as one byte, 1 or 0, so any nonzero byte reads back as true, and
        // the field is never null after unparcelling.
        listed = in.readByte() != 0;
        active = in.readByte() != 0;
        favorite = in.readByte() != 0;
        displayName = in.readByte() != 0;
        businessOnly = in.readByte() != 0;
        allowMemberHosted = in.readByte() != 0;
        // Reads the count and items that writeTypedList wrote, building each item with
        // SocialMedia.CREATOR.
        socialMedia = in.createTypedArrayList(SocialMedia.CREATOR);
    }

    /**
     * The write order must stay in step with the Parcel constructor: the 18 strings first, then
     * the two doubles, the float, six flag bytes and the social media list. A new field has to go
     * at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ID);
        out.writeString(name);
        out.writeString(address);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zip);
        out.writeString(phone);
        out.writeString(email);
        out.writeString(colorAccent);
        out.writeString(colorBackground);
        out.writeString(colorPrimary);
        out.writeString(iconSet);
        out.writeString(timeZone);
        out.writeString(drawable);
        out.writeString(localDrawable);
        out.writeString(drawerLogo);
        out.writeString(localDrawerLogo);
        out.writeString(regulationsURL);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(fenceRadius);
        // The flags go through the getters, so a null field is written as 0 and comes back as
        // false.
        out.writeByte((byte) (getListed() ? 1 : 0));
        out.writeByte((byte) (getActive() ? 1 : 0));
        out.writeByte((byte) (getFavorite() ? 1 : 0));
        out.writeByte((byte) (getDisplayName() ? 1 : 0));
        out.writeByte((byte) (getBusinessOnly() ? 1 : 0));
        out.writeByte((byte) (getAllowMemberHosted() ? 1 : 0));
        out.writeTypedList(socialMedia);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances from a parcel, as getParcelableExtra
     * does.
     */
    public static final Creator<CampgroundLocation> CREATOR = new Creator<CampgroundLocation>() {
        @Override
        public CampgroundLocation createFromParcel(Parcel in) {
            return new CampgroundLocation(in);
        }

        @Override
        public CampgroundLocation[] newArray(int size) {
            return new CampgroundLocation[size];
        }
    };

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getColorAccent() {
        return colorAccent;
    }

    public void setColorAccent(String colorAccent) {
        this.colorAccent = colorAccent;
    }

    public String getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(String colorBackground) {
        this.colorBackground = colorBackground;
    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public String getIconSet() {
        return iconSet;
    }

    public void setIconSet(String iconSet) {
        this.iconSet = iconSet;
    }

    /**
     * An ID string that AddEventActivity passes to Joda's DateTimeZone.forID, placing event start
     * times on the campground's clock.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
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

    public String getDrawerLogo() {
        return drawerLogo;
    }

    public void setDrawerLogo(String drawerLogo) {
        this.drawerLogo = drawerLogo;
    }

    public String getLocalDrawerLogo() {
        return localDrawerLogo;
    }

    public void setLocalDrawerLogo(String localDrawerLogo) {
        this.localDrawerLogo = localDrawerLogo;
    }

    public String getRegulationsURL() {
        return regulationsURL;
    }

    public void setRegulationsURL(String regulationsURL) {
        this.regulationsURL = regulationsURL;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getFenceRadius() {
        return fenceRadius;
    }

    public void setFenceRadius(float fenceRadius) {
        this.fenceRadius = fenceRadius;
    }

    /**
     * Declared as Boolean but never returns null: a null or false field gives false, and only a
     * stored true gives true.
     */
    public Boolean getListed() {
        return listed != null && listed;
    }

    /**
     * Stores the value as given, null included; only the getter folds it to false.
     */
    public void setListed(Boolean listed) {
        this.listed = listed;
    }

    public Boolean getActive() {
        return active != null && active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getFavorite() {
        return favorite != null && favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getDisplayName() {
        return displayName != null && displayName;
    }

    public void setDisplayName(Boolean displayName) {
        this.displayName = displayName;
    }

    public Boolean getBusinessOnly() {
        return businessOnly != null && businessOnly;
    }

    public void setBusinessOnly(Boolean businessOnly) {
        this.businessOnly = businessOnly;
    }

    /**
     * Same null-to-false folding as the other flags; writeToParcel relies on it to write a byte
     * without unboxing a null.
     */
    public Boolean getAllowMemberHosted() {
        return allowMemberHosted != null && allowMemberHosted;
    }

    public void setAllowMemberHosted(Boolean allowMemberHosted) {
        this.allowMemberHosted = allowMemberHosted;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this location.
     */
    public List<SocialMedia> getSocialMedia() {
        return socialMedia;
    }

    /**
     * Accepts null; writeTypedList then writes a null list, and the Parcel constructor reads it
     * back as null.
     */
    public void setSocialMedia(List<SocialMedia> socialMedia) {
        this.socialMedia = socialMedia;
    }
}
