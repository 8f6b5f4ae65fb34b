/*
 * Holds one campsite delivery option (contact details, images, rate lists and named groups of
 * rates) and flattens it into an Android Parcel and back. Title, description and the hours map
 * come from the Simple superclass and are written alongside this class's own fields. writeToParcel
 * and CREATOR.createFromParcel must walk the fields in the same order, and each map is sent as a
 * count followed by key and list pairs. The Firebase annotation lets records that carry unknown
 * properties still map onto this class.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase's mapper skips stored properties that have no matching getter, setter or field here,
 * instead of warning about them.
 */
@IgnoreExtraProperties
public class CampsiteDelivery extends Simple implements Parcelable {

    private String drawable, localDrawable, phone, key, deliveryURL, deliveryEmail;

    /**
     * Plain ints, so a record or parcel without these values leaves them at 0.
     */
    private int deliveryAction, minDeliveryTime;

    private List<Rate> rates;
    /**
     * Each key names a group of Rate entries; in a parcel the map becomes a count plus key and
     * list pairs.
     */
    private Map<String, List<Rate>> selections;

    public List<Rate> getRates() {
        return rates;
    }

    public void setRates(List<Rate> rates) {
        this.rates = rates;
    }

    public Map<String, List<Rate>> getSelections() {
        return selections;
    }

    public void setSelections(Map<String, List<Rate>> selections) {
        this.selections = selections;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDeliveryURL() {
        return deliveryURL;
    }

    public void setDeliveryURL(String deliveryURL) {
        this.deliveryURL = deliveryURL;
    }

    public String getDeliveryEmail() {
        return deliveryEmail;
    }

    public void setDeliveryEmail(String deliveryEmail) {
        this.deliveryEmail = deliveryEmail;
    }

    public int getDeliveryAction() {
        return deliveryAction;
    }

    public void setDeliveryAction(int deliveryAction) {
        this.deliveryAction = deliveryAction;
    }

    public int getMinDeliveryTime() {
        return minDeliveryTime;
    }

    public void setMinDeliveryTime(int minDeliveryTime) {
        this.minDeliveryTime = minDeliveryTime;
    }

    public static final Creator<CampsiteDelivery> CREATOR = new Creator<CampsiteDelivery>() {
        @Override
        public CampsiteDelivery createFromParcel(Parcel in) {

            // Uses the implicit public no-argument constructor, then fills every field in the
            // exact order writeToParcel wrote it, so moving one line on either side shifts all
            // later reads.
            CampsiteDelivery campsiteDelivery = new CampsiteDelivery();

            campsiteDelivery.title = in.readString();
            campsiteDelivery.description = in.readString();
            // A list written as null comes back null from createTypedArrayList, not as an empty
            // list.
            campsiteDelivery.setRates(in.createTypedArrayList(Rate.CREATOR));
            campsiteDelivery.setDrawable(in.readString());
            campsiteDelivery.setKey(in.readString());
            campsiteDelivery.setPhone(in.readString());
            campsiteDelivery.setDeliveryEmail(in.readString());
            campsiteDelivery.setDeliveryURL(in.readString());
            campsiteDelivery.setDeliveryAction(in.readInt());
            campsiteDelivery.setMinDeliveryTime(in.readInt());
            // The writer puts 0 here for both a null and an empty map, so the loop is skipped and
            // selections ends up as an empty HashMap rather than null.
            int selectionsSize = in.readInt();
            campsiteDelivery.selections = new HashMap<>();
            for (int i = 0; i < selectionsSize; i++) {
                String key = in.readString();
                List<Rate> rates = in.createTypedArrayList(Rate.CREATOR);
                campsiteDelivery.selections.put(key, rates);
            }
            int hoursSize = in.readInt();
            campsiteDelivery.hours = new HashMap<>();
            // Same count-then-pairs layout as selections: a count of 2 means key, list, key, list
            // follow.
            for (int i = 0; i < hoursSize; i++) {
                String key = in.readString();
                List<Hours> hours = in.createTypedArrayList(Hours.CREATOR);
                campsiteDelivery.hours.put(key, hours);
            }

            return campsiteDelivery;
        }

        @Override
        public CampsiteDelivery[] newArray(int size) {
            return new CampsiteDelivery[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        CampsiteDelivery campsiteDelivery = new CampsiteDelivery();

        out.writeString(this.title);
        out.writeString(this.description);
        out.writeTypedList(this.getRates());
        out.writeString(this.getDrawable());
        out.writeString(this.getKey());
        out.writeString(this.getPhone());
        out.writeString(this.getDeliveryEmail());
        out.writeString(this.getDeliveryURL());
        out.writeInt(this.getDeliveryAction());
        out.writeInt(this.getMinDeliveryTime());
        // Example: selections with keys "a" and "b" writes 2, then "a" and its list, then "b" and
        // its list, in the map's iteration order.
        if (selections != null && !selections.isEmpty()) {
            int size = selections.size();
            out.writeInt(size);
            for (Map.Entry<String, List<Rate>> entry : selections.entrySet()) {
                out.writeString(entry.getKey());
                out.writeTypedList(entry.getValue());
            }
        } else {
            out.writeInt(0);
        }
        // hours is the superclass map from string keys to lists of Hours, written in the same
        // layout as selections.
        if (this.hours != null && !this.hours.isEmpty()) {
            int size = this.hours.size();
            out.writeInt(size);
            for (Map.Entry<String, List<Hours>> entry : this.hours.entrySet()) {
                out.writeString(entry.getKey());
                out.writeTypedList(entry.getValue());
            }
        } else {
            out.writeInt(0);
        }
    }

}
