/*
 * Detail screen for one campsite delivery that the list passes in as a parcelable extra. It
 * resolves the campground location, from the intent or from saved JSON, only to supply a fallback
 * phone for the call button. It then fills in the title, the header image or a collapsed app bar,
 * the HTML description, the rates and an optional selections list. The order button starts hidden
 * and is shown only if today's hours contain the current time or have an open-ended "?" close. Its
 * click opens the order screen, a named activity or a viewer, depending on the delivery's URL and
 * action. Without a delivery extra, only the toolbar and button colours are set.
 */
package com.galrodor.resortnavigator.delivery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.StringConstants;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.CampsiteDelivery;
import com.galrodor.resortnavigator.model.Hours;
import com.galrodor.resortnavigator.reservations.RateAdapter;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CampsiteDeliveryDetailActivity extends AppCompatActivity {

    private CampgroundLocation mLocation;
    private Context mContext;
    private SharedPreferences sharedPref;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campsite_delivery_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StyleUtils styleUtils = new StyleUtils(this);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        styleUtils.setCollapsableToolbarAndBackground(collapsingToolbarLayout);

        mContext = this;
        // The same preferences file also supplies "currentLocationJson" and "campgroundTimeZone",
        // both read further down.
        sharedPref = mContext.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        LinearLayout callButtonLayout = findViewById(R.id.call_button);
        // Both buttons take the accent colour from StyleUtils.
        callButtonLayout.setBackgroundColor(styleUtils.getColorAccent());
        LinearLayout orderButtonLayout = findViewById(R.id.order_button);
        orderButtonLayout.setBackgroundColor(styleUtils.getColorAccent());

        // The location comes from the intent's parcel, or otherwise from the JSON saved in
        // preferences. It stays null if neither is present, and then has no phone to offer.
        Bundle extras = getIntent().getExtras();
        if (extras != null && getIntent().hasExtra("currentLocationParcel")) {
            mLocation = getIntent().getParcelableExtra("currentLocationParcel");
        } else {
            String currentLocationJson = sharedPref.getString("currentLocationJson", null);
            if (currentLocationJson != null)
                mLocation = new Gson().fromJson(currentLocationJson, CampgroundLocation.class);
        }

        final CampsiteDelivery campsiteDelivery;
        // The list adapter writes the delivery under this same key.
        if (getIntent().hasExtra("com.galrodor.resortnavigator.model.CampsiteDelivery")) {
            campsiteDelivery = getIntent().getExtras().getParcelable("com.galrodor.resortnavigator.model.CampsiteDelivery");
        } else {
            campsiteDelivery = null;
        }

        if (campsiteDelivery != null) {
            String locationPhone = mLocation != null ? mLocation.getPhone() : null;
            String phone;
            // The delivery's own phone wins when it is non-empty. For example, a delivery phone of
            // "" with a location phone set makes the call button use the location phone. If both
            // are missing, null goes to manageCallButton.
            if (campsiteDelivery.getPhone() != null && !campsiteDelivery.getPhone().equals("")) {
                phone = campsiteDelivery.getPhone();
            } else {
                phone = locationPhone;
            }
            ResortNavigatorUtils.manageCallButton(phone, this, callButtonLayout,
                    campsiteDelivery.getTitle(), mFirebaseAnalytics);
            getSupportActionBar().setTitle(campsiteDelivery.getTitle());
            SimpleDraweeView expandedImage;

            // The header image is shown only when the remote or the local drawable name is
            // non-empty. Otherwise the app bar is collapsed and nested scrolling is turned off, so
            // scrolling the content does not drive the app bar.
            if ((campsiteDelivery.getDrawable() != null && !campsiteDelivery.getDrawable().equals(""))
                    || (campsiteDelivery.getLocalDrawable() != null && !campsiteDelivery.getLocalDrawable().equals(""))) {
                expandedImage = findViewById(R.id.expandedImage);
                ResortNavigatorUtils.setLocalOrRemoteDrawable(expandedImage, this, campsiteDelivery.getLocalDrawable(),
                        campsiteDelivery.getDrawable());

                // The URL is built only to test parsing. A valid URL is loaded as a URI, and
                // anything else is treated as a drawable resource name in this package. Without a
                // remote drawable the helper's choice above stands.
                if (campsiteDelivery.getDrawable() != null && !campsiteDelivery.getDrawable().equals("")) {
                    try {
                        new URL(campsiteDelivery.getDrawable());
                        expandedImage.setImageURI(Uri.parse(campsiteDelivery.getDrawable()));
                    } catch (MalformedURLException e) {
                        expandedImage.setImageResource(getResources().getIdentifier(campsiteDelivery.getDrawable(), "drawable", getPackageName()));
                    }
                }
            } else {
                AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
                appBarLayout.setExpanded(false);
                NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
                nestedScrollView.setNestedScrollingEnabled(false);
            }

            TextView description = findViewById(R.id.description);
            styleUtils.htmlToTextView(description, campsiteDelivery.getDescription());

            RecyclerView ratesRecyclerView = findViewById(R.id.rates_view);
            ratesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The rates are copied into a new list before they are handed to RateAdapter.
            RateAdapter rateAdapter = new RateAdapter(this, new ArrayList<>(campsiteDelivery.getRates()),
                    "delivery");
            ratesRecyclerView.setAdapter(rateAdapter);

            RecyclerView selections = findViewById(R.id.selections);
            // The selections list is hidden when it is null or empty.
            if (campsiteDelivery.getSelections() != null && !campsiteDelivery.getSelections().isEmpty()) {
                selections.setLayoutManager(new LinearLayoutManager(this));
                SelectionAdapter selectionAdapter = new SelectionAdapter(campsiteDelivery.getSelections());
                selections.setAdapter(selectionAdapter);
                selections.setVisibility(View.VISIBLE);
            } else {
                selections.setVisibility(View.GONE);
            }

            // The button is hidden by default, and only the hours loop below can make it visible
            // again.
            orderButtonLayout.setVisibility(View.GONE);
            //Convert the date to a formatted string with only 3 char day name
            DateTimeFormatter dtf = DateTimeFormat.forPattern("EEE");
            //If a campground time zone has been set, use it
            String campgroundTimeZone = sharedPref.getString("campgroundTimeZone", "");
            // With no zone stored, the formatter prints in the device's default time zone.
            if (!campgroundTimeZone.equals(""))
                dtf = dtf.withZone(DateTimeZone.forID(campgroundTimeZone));

            TextView hoursTextView = findViewById(R.id.hours);
            TextView daysTextView = findViewById(R.id.days);
            hoursTextView.setVisibility(View.GONE);
            daysTextView.setVisibility(View.GONE);
            if (campsiteDelivery.getHours() != null) {
                styleUtils.buildHoursText(campsiteDelivery.getHours(), hoursTextView, daysTextView, true);
                // One instant is used for both the day lookup and the time-window test, so they
                // cannot disagree across midnight.
                long currentTime = System.currentTimeMillis();
                //Build the 3 char day String
                String dayName = dtf.print(currentTime);

                // This is null when the map has no entry for today's day name, and then the button
                // stays hidden.
                List<Hours> today = campsiteDelivery.getHours().get(dayName);

                if (today != null) {
                    for (int i = 0; i < today.size(); i++) {
                        String close = today.get(i).getClose();
                        // A window matches when now is strictly between the open and close times
                        // converted to today's milliseconds, or when close is "?". The loop never
                        // hides the button. With two windows where only the first matches, the
                        // button stays visible.
                        if ((ResortNavigatorUtils.getTodayMillisForTime(today.get(i).getOpen()) < currentTime &&
                                currentTime < ResortNavigatorUtils.getTodayMillisForTime(close))
                                || (close.equals("?"))) {
                            orderButtonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // && binds tighter than ||, so this reads as: URL non-empty, or email non-empty.
            if (campsiteDelivery.getDeliveryURL() != null && !campsiteDelivery.getDeliveryURL().equals("")
                    || campsiteDelivery.getDeliveryEmail() != null && !campsiteDelivery.getDeliveryEmail().equals("")) {
                // Network availability is checked once when the screen is created, not when the
                // button is clicked.
                if (ResortNavigatorUtils.isNetworkAvailable(CampsiteDeliveryDetailActivity.this)) {
                    orderButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Send Order click event to Firebase Analytics
                            Bundle order = new Bundle();
                            order.putString("order_click", campsiteDelivery.getTitle());
                            mFirebaseAnalytics.logEvent("view_item", order);
                            // The order screen with the delivery is the default target. It is
                            // replaced only when a URL is set and the action equals one of the two
                            // constants. For example, a delivery with only an email always opens
                            // CampsiteDeliveryOrderActivity.
                            Intent intent = new Intent(mContext, CampsiteDeliveryOrderActivity.class);
                            intent.putExtra("com.galrodor.resortnavigator.model.CampsiteDelivery", campsiteDelivery);
                            if (campsiteDelivery.getDeliveryURL() != null && !campsiteDelivery.getDeliveryURL().equals("")) {
                                if (campsiteDelivery.getDeliveryAction() == StringConstants.TRANSACTION_PROCESS_CUSTOM) {
                                    //If the action is to do another activity in the current app...
                                    try {
                                        // Here the URL field holds a class name. If that class is
                                        // not found, the stack trace is printed and the default
                                        // order intent is used.
                                        intent = new Intent(mContext, Class.forName(campsiteDelivery.getDeliveryURL()));
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else if (campsiteDelivery.getDeliveryAction() == StringConstants.TRANSACTION_PROCESS_WEBSITE) {
                                    //If the action is to do open a link in a web browser or an installed app...
                                    intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(campsiteDelivery.getDeliveryURL()));
                                }
                            }
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    orderButtonLayout.setVisibility(View.GONE);
                    // The toast is shown whether or not the hours check made the button visible.
                    Toast.makeText(mContext, R.string.no_network_connection_please_call,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                orderButtonLayout.setVisibility(View.GONE);
                // With no URL or email, the call button's label changes to call-to-order, so
                // ordering happens by phone.
                TextView callText = findViewById(R.id.call_text);
                callText.setText(getString(R.string.call_to_order));
            }
        }
    }
}
