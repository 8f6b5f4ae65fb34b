/*
 * Holds filter settings as string pairs and carries them through a Parcel between the events list
 * and the filter dialog. writeToParcel writes the entry count and then each key and value; the
 * private constructor, called by CREATOR, reads them back in that order.
 */
package com.galrodor.resortnavigator.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class FilterItems implements Parcelable {

    //Filter settings passed between the events list and the filter dialog
    HashMap<String,String> filterMap;

    public FilterItems() {
        filterMap = new HashMap<>();
        // A new filter starts with one entry, "hidden" set to "false"; the events list's query
        // building reads only the audience and type keys.
        filterMap.put("hidden","false");
    }

    private FilterItems(Parcel in) {
        filterMap = new HashMap<>();
        // Reads the count first and then that many key and value pairs, in writeToParcel's order;
        // a count of 0 leaves the map empty.
        int size = in.readInt();
        for (int i = 0; i<size; i++) {
            String key = in.readString();
            String value = in.readString();
            filterMap.put(key,value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = filterMap.size();
        dest.writeInt(size);
        // Pairs follow HashMap iteration order, which the reader does not depend on because it
        // puts each pair back by key.
        if (size>0) {
            for (Map.Entry<String,String> entry : filterMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    public static final Creator<FilterItems> CREATOR = new Creator<FilterItems>() {
        @Override
        public FilterItems createFromParcel(Parcel in) {
            return new FilterItems(in);
        }

        @Override
        public FilterItems[] newArray(int size) {
            return new FilterItems[size];
        }
    };
}
