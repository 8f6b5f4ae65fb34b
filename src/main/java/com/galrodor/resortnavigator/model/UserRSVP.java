package com.galrodor.resortnavigator.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A user's answer to an event's RSVP request, stored under the user's user-rsvp node and mirrored
 * under user-written. attending stays null until the user picks an answer.
 */
@IgnoreExtraProperties
public class UserRSVP {

    private Boolean attending;
    private int numberAttending;
    private String rsvpComments;

    public UserRSVP() {
    }

    public Boolean getAttending() {
        return attending;
    }

    public void setAttending(Boolean attending) {
        this.attending = attending;
    }

    public int getNumberAttending() {
        return numberAttending;
    }

    public void setNumberAttending(int numberAttending) {
        this.numberAttending = numberAttending;
    }

    public String getRsvpComments() {
        return rsvpComments;
    }

    public void setRsvpComments(String rsvpComments) {
        this.rsvpComments = rsvpComments;
    }
}
