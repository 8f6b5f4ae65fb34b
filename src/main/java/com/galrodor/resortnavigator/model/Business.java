package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase-mapped restaurant, attraction or service shown in the business lists and on the
 * business detail screen. Title, description and hours are inherited from Simple. Unlike Simple,
 * hours is never null here: it starts as an empty map and setHours(null) stores an empty map. id
 * is the database key, which the list adapter sets after mapping.
 */
@IgnoreExtraProperties
public class Business extends Simple implements Parcelable {

    private String id;

    private String drawable, address, city, state, zip, phone, website, menu, category,
            specialDescription;

    /**
     * Boxed so that a missing coordinate or distance stays null. Callers check for null before
     * using them.
     */
    private Double latitude, longitude, distance;

    private boolean hasSpecial;

    /**
     * 0 never opens the special automatically, 1 opens it once per id and description, 2 opens it
     * every time the screen is shown.
     */
    private int specialPopupBehavior;

    /**
     * Needed by Firebase, which builds instances through the no-argument constructor and then
     * calls the setters.
     */
    public Business() {
        this.hours = new HashMap<>();
    }

    /**
     * Wraps a business-only campground location, so the detail screen can show it: the name
     * becomes the title and the address, phone, coordinates, image and ID are copied. Description
     * and hours stay empty (not null: the detail screen renders the description as HTML).
     */
    public Business(CampgroundLocation location) {
        this();
        if (location != null) {
            this.id = location.getID();
            this.title = location.getName();
            this.address = location.getAddress();
            this.city = location.getCity();
            this.state = location.getState();
            this.zip = location.getZip();
            this.phone = location.getPhone();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.drawable = location.getDrawable();
            this.description = "";
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    private Business(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.drawable = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zip = in.readString();
        this.phone = in.readString();
        this.website = in.readString();
        this.menu = in.readString();
        this.category = in.readString();
        this.specialDescription = in.readString();
        this.hasSpecial = in.readByte() != 0;
        this.specialPopupBehavior = in.readInt();
        // readValue gives back the null that writeValue wrote for a missing value.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        // A count followed by that many day and list pairs. A count of 0 still yields an empty
        // map, so hours is never null after unparcelling.
        int hoursSize = in.readInt();
        this.hours = new HashMap<>();
        for (int i = 0; i < hoursSize; i++) {
            String key = in.readString();
            List<Hours> dayHours = in.createTypedArrayList(Hours.CREATOR);
            this.hours.put(key, dayHours);
        }
    }

    public static final Creator<Business> CREATOR = new Creator<Business>() {
        @Override
        public Business createFromParcel(Parcel in) {
            return new Business(in);
        }

        @Override
        public Business[] newArray(int size) {
            return new Business[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: id, title, description, drawable, address, city, state, zip, phone, website,
     * menu, category, specialDescription, hasSpecial, specialPopupBehavior, latitude, longitude,
     * distance, hours. It must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.drawable);
        out.writeString(this.address);
        out.writeString(this.city);
        out.writeString(this.state);
        out.writeString(this.zip);
        out.writeString(this.phone);
        out.writeString(this.website);
        out.writeString(this.menu);
        out.writeString(this.category);
        out.writeString(this.specialDescription);
        out.writeByte((byte) (this.hasSpecial ? 1 : 0));
        out.writeInt(this.specialPopupBehavior);
        out.writeValue(this.latitude);
        out.writeValue(this.longitude);
        out.writeValue(this.distance);
        // hours is written last, as a count followed by the day and list pairs.
        if (this.hours != null && !this.hours.isEmpty()) {
            out.writeInt(this.hours.size());
            for (Map.Entry<String, List<Hours>> entry : this.hours.entrySet()) {
                out.writeString(entry.getKey());
                out.writeTypedList(entry.getValue());
            }
        } else {
            out.writeInt(0);
        }
    }

    /**
     * A null map is stored as an empty map, so getHours never returns null.
     */
    @Override
    public void setHours(Map<String, List<Hours>> hours) {
        this.hours = hours != null ? hours : new HashMap<String, List<Hours>>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSpecialDescription() {
        return specialDescription;
    }

    public void setSpecialDescription(String specialDescription) {
        this.specialDescription = specialDescription;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean getHasSpecial() {
        return hasSpecial;
    }

    public void setHasSpecial(boolean hasSpecial) {
        this.hasSpecial = hasSpecial;
    }

    public int getSpecialPopupBehavior() {
        return specialPopupBehavior;
    }

    public void setSpecialPopupBehavior(int specialPopupBehavior) {
        this.specialPopupBehavior = specialPopupBehavior;
    }

}
