package com.galrodor.resortnavigator.model;

/**
 * One tile of a grid menu (main-menu or staff-menu): its label, the icon name within the location's
 * icon set and the fully qualified class of the activity it starts.
 */
public class GridMenuItem {

    private String id, name, icon, activity;

    public GridMenuItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
