package com.galrodor.resortnavigator.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;
import java.util.Map;

/**
 * Firebase-mapped item with a title, a description and optional opening hours keyed by day
 * abbreviation ("Mon" to "Sun"). It is the base of CampsiteDelivery, Message and Business, which
 * assign the fields directly, so the fields are protected rather than private. It has no Parcel
 * support. hours is null until set, and SimpleAdapter shows the hours block only when it is not
 * null.
 */
@IgnoreExtraProperties
public class Simple {

    protected String title;

    protected String description;

    /**
     * Day abbreviation to that day's opening periods. A day missing from the map is shown as
     * closed.
     */
    protected Map<String, List<Hours>> hours;

    /**
     * Needed by Firebase, which builds instances through the no-argument constructor and then
     * calls the setters.
     */
    public Simple() {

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

    public Map<String, List<Hours>> getHours() {
        return hours;
    }

    public void setHours(Map<String, List<Hours>> hours) {
        this.hours = hours;
    }

}
