package com.galrodor.resortnavigator;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts Fresco once for the process: the drawer header, the menu grid and most screens inflate
 * SimpleDraweeViews.
 */
public class ResortNavigatorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
