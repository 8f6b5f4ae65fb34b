/*
 * Shows the detail screen for one Business, taken either from a CampgroundLocation parcel wrapped
 * in a Business or from a Business parcel. onCreate fills the header image, the map, call,
 * website, menu and special buttons, the hours, the address and the description. Each button click
 * logs a "view_item" analytics event and then starts an ACTION_VIEW intent or the SpecialDialog.
 * Website, menu and special buttons are hidden when their data is missing. The special popup may
 * open on its own, depending on the business's popup behaviour and a SharedPreferences flag, and
 * up navigation acts as back.
 */
package com.galrodor.resortnavigator.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Business;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class BusinessDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StyleUtils styleUtils = new StyleUtils(this);
        styleUtils.setCollapsableToolbarAndBackground((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));

        // Stored before any listener is created, because the click listeners use it to start
        // activities and onCreate uses it to read preferences.
        mContext = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle;
        Business business;
        LinearLayout callButtonLayout = findViewById(R.id.call_button);
        callButtonLayout.setBackgroundColor(styleUtils.getColorAccent());
        final LinearLayout mapButtonLayout = findViewById(R.id.map_button);
        mapButtonLayout.setBackgroundColor(styleUtils.getColorAccent());
        LinearLayout websiteButtonLayout = findViewById(R.id.website_button);
        websiteButtonLayout.setBackgroundColor(styleUtils.getColorAccent());
        LinearLayout menuButtonLayout = findViewById(R.id.menu_button);
        menuButtonLayout.setBackgroundColor(styleUtils.getColorAccent());
        LinearLayout specialButtonLayout = findViewById(R.id.special_button);
        specialButtonLayout.setBackgroundColor(styleUtils.getColorAccent());

        bundle = getIntent().getExtras();

        // Extras must be present. If neither key is set, getParcelable yields null and the whole
        // screen stays unfilled.
        if (getIntent().hasExtra("currentLocationParcel")) {
            business = new Business((CampgroundLocation) bundle.getParcelable("currentLocationParcel"));

        } else {
            business = bundle.getParcelable("com.galrodor.resortnavigator.model.Recreation");
        }

        if (business != null) {
            setTitle(business.getTitle());


            // With no image, the app bar is collapsed and nested scrolling is turned off, so
            // scrolling cannot pull open an empty header.
            if (business.getDrawable() == null || business.getDrawable().equals("")) {

                AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
                appBarLayout.setExpanded(false);

                NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
                nestedScrollView.setNestedScrollingEnabled(false);

            } else if (business.getDrawable() != null) {
                try {
                    // Throws if the drawable is not a URL, then it is treated as a resource name
                    new URL(business.getDrawable());
                    // A value that parses as a URL is loaded remotely by the Fresco view; anything
                    // else is looked up by name among this package's drawables.
                    Uri uri = Uri.parse(business.getDrawable());
                    SimpleDraweeView draweeView = findViewById(R.id.expandedImage);
                    draweeView.setImageURI(uri);
                } catch (MalformedURLException e) {
                    ((SimpleDraweeView) findViewById(R.id.expandedImage))
                            .setImageResource(getResources()
                                    .getIdentifier(business.getDrawable(), "drawable", getPackageName()));
                }
            }

            // The listener is attached only when some location data exists; otherwise the button
            // stays visible but does nothing.
            if (business.getAddress() != null ||
                    business.getCity() != null ||
                    (business.getLatitude() != null && business.getLongitude() != null)) {
                mapButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("map_click", business.getTitle());
                        mFirebaseAnalytics.logEvent("view_item", bundle);

                        String address = null;
                        try {
                            StringBuilder addressBuilder = new StringBuilder();
                            // Coordinates take precedence over the address parts. For example,
                            // latitude 44.5 and longitude -110.8 give "44.5, -110.8", which is
                            // encoded as "44.5%2C+-110.8" in the search query.
                            if (business.getLatitude() != null && business.getLongitude() != null) {
                                addressBuilder.append(business.getLatitude());
                                addressBuilder.append(", ");
                                addressBuilder.append(business.getLongitude());
                            } else {
                                // The parts are joined with fixed separators, so an address "12
                                // Main St" with city "Town" and no state or zip yields "12 Main St
                                // Town, ".
                                if (business.getAddress() != null) {
                                    addressBuilder.append(business.getAddress());
                                    addressBuilder.append(" ");
                                }
                                if (business.getCity() != null) {
                                    addressBuilder.append(business.getCity());
                                    addressBuilder.append(", ");
                                }
                                if (business.getState() != null) {
                                    addressBuilder.append(business.getState());
                                    addressBuilder.append(" ");
                                }
                                if (business.getZip() != null) {
                                    addressBuilder.append(business.getZip());
                                }
                            }
                            address = String.format(Locale.ENGLISH,
                                    "https://www.google.com/maps/search/?api=1&query=%s",
                                    URLEncoder.encode(addressBuilder.toString(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                        mContext.startActivity(mapIntent);

                    }
                });
            }

            // Showing, hiding and the click behaviour of the call button are delegated to the
            // helper, which receives the phone, the title and the analytics instance.
            ResortNavigatorUtils.manageCallButton(
                    business.getPhone(),
                    this,
                    callButtonLayout,
                    business.getTitle(),
                    mFirebaseAnalytics);

            // trim makes a website made only of spaces count as missing.
            if (business.getWebsite() == null || business.getWebsite().trim().equals("")) {
                websiteButtonLayout.setVisibility(View.GONE);
            } else {
                websiteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("website_click", business.getTitle());
                        mFirebaseAnalytics.logEvent("view_item", bundle);

                        String address = business.getWebsite();
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                        mContext.startActivity(webIntent);

                    }
                });
            }

            if (business.getMenu() == null || business.getMenu().trim().equals("")) {
                menuButtonLayout.setVisibility(View.GONE);
            } else {
                menuButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("menu_click", business.getTitle());
                        mFirebaseAnalytics.logEvent("view_item", bundle);

                        String address = business.getMenu();
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                        mContext.startActivity(webIntent);

                    }
                });
                // When a menu link exists, the website button is hidden, so the menu takes its
                // place.
                websiteButtonLayout.setVisibility(View.GONE);
            }

            if (!business.getHasSpecial()) {
                specialButtonLayout.setVisibility(View.GONE);
            } else {
                // A behaviour of 0 never opens the popup on its own. A behaviour of 1 opens it
                // once per stored key, and 2 opens it every time the screen opens, whether or not
                // the key is stored.
                if (business.getSpecialPopupBehavior() != 0) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
                    // For id "abc" and a description whose hash is 12345 the key is "abc_12345".
                    // Editing the description changes the hash, so a behaviour-1 special pops up
                    // again.
                    String key = business.getId() + "_" + business.getSpecialDescription().hashCode();
                    if (!sharedPreferences.contains(key) || business.getSpecialPopupBehavior() == 2) {

                        Bundle bundleSpecial = new Bundle();
                        bundleSpecial.putString("special_display", business.getTitle());
                        mFirebaseAnalytics.logEvent("view_item", bundleSpecial);

                        openSpecialAlert(business);
                        if (business.getSpecialPopupBehavior() == 1) {
                            // Only behaviour 1 records the key; apply writes it in the background.
                            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                            prefsEditor.putBoolean(key, true);
                            prefsEditor.apply();
                        }
                    }
                }

                // The button always opens the dialog, whatever the popup behaviour, and logs both
                // the click and the display under one event.
                specialButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("special_click", business.getTitle());
                        bundle.putString("special_display", business.getTitle());
                        mFirebaseAnalytics.logEvent("view_item", bundle);

                        openSpecialAlert(business);
                    }
                });
            }

            TextView hours = findViewById(R.id.hours);
            TextView days = findViewById(R.id.days);
            // Hours and days start hidden; buildHoursText is called only when the hours collection
            // is non-empty.
            hours.setVisibility(View.GONE);
            days.setVisibility(View.GONE);

            if (!business.getHours().isEmpty()) {
                styleUtils.buildHoursText(business.getHours(), hours, days, false);
            }

            styleUtils.buildAddress(business, findViewById(R.id.address_container));

            styleUtils.htmlToTextView((TextView) findViewById(R.id.description), business.getDescription());

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Several screens open this one, so the toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Set to this activity in onCreate.
     */
    private Context mContext;

    private static int dateIndex;

    /**
     * Shared by all button listeners to log their "view_item" events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The business is passed under the argument key that SpecialDialog reads in onCreateView, and
     * the dialog is shown through the support fragment manager with the tag "Special Dialog".
     */
    private void openSpecialAlert(Business business) {
        FragmentManager fm = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.galrodor.resortnavigator.business", business);

        SpecialDialog specialDialog = new SpecialDialog();
        specialDialog.setArguments(bundle);
        specialDialog.show(fm, "Special Dialog");
    }

}
