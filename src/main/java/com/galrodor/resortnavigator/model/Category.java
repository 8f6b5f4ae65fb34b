package com.galrodor.resortnavigator.model;

/**
 * A category tile of the local recreation and services grids: id is the child node holding the
 * category's businesses, icon the drawable name within the location's icon set.
 */
public class Category {

    private String id, name, icon;

    public Category() {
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
}
