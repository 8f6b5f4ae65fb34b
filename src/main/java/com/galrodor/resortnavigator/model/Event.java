/*
 * Carries one event both as a bean that Firebase fills through the no-argument constructor and
 * setters and as a Parcelable that screens pass to one another in intents. The Parcel constructor
 * and writeToParcel share one layout: eight strings, then startDate and endDateDuration as longs,
 * then five flags as one byte each. Any field added must go into both at the same position, or
 * every later field is read from the wrong slot. The end of an event is not stored; it is
 * startDate plus endDateDuration.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * An event under location-data/<location>/events-resort or events-local. The database key is the
 * start time in epoch milliseconds; readers copy it into startDate. favorite is the user's own
 * flag, set by the screens. Strings are never null and flags default to false.
 */
@IgnoreExtraProperties
public class Event implements Parcelable {

    private String title = "";
    private String description = "";
    private String location = "";
    private String resortLocationId = "";
    private String audience = "";
    private String type = "";
    private String drawable = "";
    private String rsvpComments = "";
    /**
     * Zero until a reader copies the database key in. With startDate 36000000 and endDateDuration
     * 5400000, the event ends 90 minutes later, at 41400000.
     */
    private Long startDate = 0L;
    /**
     * Length of the event in milliseconds, added to startDate to get its end.
     */
    private Long endDateDuration = 0L;
    /**
     * Each flag starts at false, so an event whose record lacks that child, or one built here, can
     * be parcelled without unboxing null.
     */
    private Boolean rsvpRequest = false;
    private Boolean displayQR = false;
    private Boolean cost = false;
    private Boolean character = false;
    private Boolean favorite = false;

    /**
     * Firebase builds events through this constructor and then sets only the children present, so
     * the field initialisers act as the defaults.
     */
    public Event() {
    }

    /**
     * Read order matches writeToParcel.
     */
    protected Event(Parcel in) {
        title = in.readString();
        description = in.readString();
        location = in.readString();
        resortLocationId = in.readString();
        audience = in.readString();
        type = in.readString();
        drawable = in.readString();
        rsvpComments = in.readString();
        startDate = in.readLong();
        endDateDuration = in.readLong();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        rsvpRequest = in.readByte() != 0;
        displayQR = in.readByte() != 0;
        cost = in.readByte() != 0;
        character = in.readByte() != 0;
        favorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(location);
        out.writeString(resortLocationId);
        out.writeString(audience);
        out.writeString(type);
        out.writeString(drawable);
        out.writeString(rsvpComments);
        // writeLong unboxes, so startDate and endDateDuration must be non-null here; their 0L
        // defaults keep that for events no setter has touched.
        out.writeLong(startDate);
        out.writeLong(endDateDuration);
        out.writeByte((byte) (rsvpRequest ? 1 : 0));
        out.writeByte((byte) (displayQR ? 1 : 0));
        out.writeByte((byte) (cost ? 1 : 0));
        out.writeByte((byte) (character ? 1 : 0));
        out.writeByte((byte) (favorite ? 1 : 0));
    }

    /**
     * Zero, since the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild events from a Parcel, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResortLocationId() {
        return resortLocationId;
    }

    public void setResortLocationId(String resortLocationId) {
        this.resortLocationId = resortLocationId;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public String getRsvpComments() {
        return rsvpComments;
    }

    public void setRsvpComments(String rsvpComments) {
        this.rsvpComments = rsvpComments;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDateDuration() {
        return endDateDuration;
    }

    public void setEndDateDuration(Long endDateDuration) {
        this.endDateDuration = endDateDuration;
    }

    public Boolean getRsvpRequest() {
        return rsvpRequest;
    }

    public void setRsvpRequest(Boolean rsvpRequest) {
        this.rsvpRequest = rsvpRequest;
    }

    public Boolean getDisplayQR() {
        return displayQR;
    }

    public void setDisplayQR(Boolean displayQR) {
        this.displayQR = displayQR;
    }

    public Boolean getCost() {
        return cost;
    }

    public void setCost(Boolean cost) {
        this.cost = cost;
    }

    public Boolean getCharacter() {
        return character;
    }

    public void setCharacter(Boolean character) {
        this.character = character;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
}
