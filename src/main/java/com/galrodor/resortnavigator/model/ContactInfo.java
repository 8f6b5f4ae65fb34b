package com.galrodor.resortnavigator.model;

/**
 * One row of a location's contact list: who, their position and the number to dial.
 */
public class ContactInfo {

    private String name, position, phone;

    public ContactInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
