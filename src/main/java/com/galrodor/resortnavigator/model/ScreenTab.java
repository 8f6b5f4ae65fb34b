/*
 * Carries a tab's name, activity, id and database context as four strings through an Android
 * Parcel. The shown code has no getters, so the fields are set and read only by the parcel
 * methods.
 */
package com.galrodor.resortnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenTab implements Parcelable {

    private String name, activity, id, dbContext;

    public static final Creator<ScreenTab> CREATOR = new Creator<ScreenTab>() {
        @Override
        public ScreenTab createFromParcel(Parcel in) {

            // Fields are read in the same order writeToParcel writes them; swapping lines on
            // either side would mix up the values.
            ScreenTab screenTab = new ScreenTab();

            screenTab.name = in.readString();
            screenTab.activity = in.readString();
            screenTab.id = in.readString();
            screenTab.dbContext = in.readString();

            return screenTab;
        }

        @Override
        public ScreenTab[] newArray(int size) {
            return new ScreenTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings in the order createFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.name);
        out.writeString(this.activity);
        out.writeString(this.id);
        out.writeString(this.dbContext);
    }

}
