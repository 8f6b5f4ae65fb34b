/*
 * Shows one reservation from the "reservationParcel" extra: a title built from its type and title,
 * an HTML description, bedroom, sleeps, pets and kitchen fields, a header image, call, reserve and
 * photos buttons, and a list of rates. Empty fields are hidden together with their labels. The
 * campground location comes from an intent parcel or from saved JSON, and it supplies the phone
 * number when the reservation has none. The reserve button opens a request form, a website or a
 * named activity, depending on the reservation's action and url. The "ReservationTab" extra is
 * passed on to the form, the photo dialog and the rate adapter.
 */
package com.galrodor.resortnavigator.reservations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.StringConstants;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Rate;
import com.galrodor.resortnavigator.model.Reservation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class ReservationDetailActivity extends AppCompatActivity {

    private final static String TAG = "ReservationDetailAct";

    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CampgroundLocation mLocation;
    private StyleUtils styleUtils;
    /**
     * Holds the "ReservationTab" extra. The value "lodging" marks the reservation as lodging for
     * the request form.
     */
    private String tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservations_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        styleUtils = new StyleUtils(this);
        styleUtils.setCollapsableToolbarAndBackground((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));

        final LinearLayout callButton = (LinearLayout) findViewById(R.id.call_button);
        callButton.setBackgroundColor(styleUtils.getColorAccent());

        final LinearLayout reserveButton = (LinearLayout) findViewById(R.id.reserve_button);
        reserveButton.setBackgroundColor(styleUtils.getColorAccent());

        final LinearLayout photosButton = (LinearLayout) findViewById(R.id.photos_button);
        photosButton.setBackgroundColor(styleUtils.getColorAccent());

        // Set before the preferences lookup and the click listeners, all of which use it.
        mContext = this;

        FirebaseUtils.getDatabaseLocationRef(this);
        FirebaseUtils.getDatabaseRef(this);

        // The location comes from the intent parcel when present. Otherwise it comes from JSON
        // under "currentLocationJson" in the "resort_navigator" preferences. If neither exists,
        // mLocation stays null and offers no phone.
        if (getIntent().getExtras () != null && getIntent().hasExtra("currentLocationParcel")) {
            mLocation = getIntent().getParcelableExtra("currentLocationParcel");
        }
        else {
            SharedPreferences settings = mContext.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
            String currentLocationJson = settings.getString("currentLocationJson", null);
            if (currentLocationJson != null)
                mLocation = new Gson().fromJson(currentLocationJson, CampgroundLocation.class);
        }

        //Get extras
        Bundle b = getIntent().getExtras();
        // The extras are read without a null check, so this activity must be started with an
        // intent that carries extras.
        final Reservation reservation = b.getParcelable("reservationParcel");
        tab = b.getString("ReservationTab");

        // With no reservation, the screen keeps its layout defaults and no button listeners are
        // set.
        if (reservation != null) {

            // Builds the screen title. Type "Cabin" with title "Lakeview" gives "Cabin -
            // Lakeview". Type alone gives "Cabin", title alone gives "Lakeview", and with neither
            // the title is empty.
            String type = reservation.getType() != null ? reservation.getType() : "";

            if (!(reservation.getTitle() == null || reservation.getTitle().equals("")) &&
                    !(reservation.getType() == null || reservation.getType().equals("")))
                type += " - ";

            type += reservation.getTitle() != null ? reservation.getTitle() : "";

            setTitle(type);
            // A non-empty phone number on the reservation replaces the location's number. The
            // built title text is passed along with the number to the call button helper.
            String phone = mLocation != null ? mLocation.getPhone() : null;

            if (!(reservation.getPhone() == null || reservation.getPhone().equals("")))
                phone = reservation.getPhone();

            ResortNavigatorUtils.manageCallButton(phone, this, callButton, type, mFirebaseAnalytics);

            TextView descTextView = (TextView) findViewById(R.id.description);
            // The description is rendered as HTML by styleUtils, not set as plain text.
            styleUtils.htmlToTextView(descTextView, reservation.getDescription());

            // 2 bedrooms described as "Queen beds" shows "2 - Queen beds", and 2 without a
            // description shows "2". The first else pairs with the description check and the
            // braced else pairs with the count check, so a count of 0 or less hides the label and
            // the value.
            if (reservation.getBedrooms() > 0)
                //noinspection ResourceType
                if (!(reservation.getBedroomsDescription() == null || reservation.getBedroomsDescription().equals("")))
                    ((TextView) findViewById(R.id.value_bedrooms)).setText(String.format(Locale.US, "%d - %s", reservation.getBedrooms(), reservation.getBedroomsDescription()));
                else
                    ((TextView) findViewById(R.id.value_bedrooms)).setText(String.format(Locale.US, "%d", reservation.getBedrooms()));
            else {
                findViewById(R.id.label_bedrooms).setVisibility(View.GONE);
                findViewById(R.id.value_bedrooms).setVisibility(View.GONE);
            }

            // Follows the same rules as bedrooms: 4 with "Two queens" shows "4 - Two queens", 4
            // alone shows "4", and a count of 0 or less hides the label and the value.
            if (reservation.getSleeps() > 0)
                //noinspection ResourceType
                if (!(reservation.getSleepingDescription() == null || reservation.getSleepingDescription().equals("")))
                    ((TextView) findViewById(R.id.value_sleeps)).setText(String.format(Locale.US, "%d - %s", reservation.getSleeps(), reservation.getSleepingDescription()));
                else
                    ((TextView) findViewById(R.id.value_sleeps)).setText(String.format(Locale.US, "%d", reservation.getSleeps()));
            else {
                findViewById(R.id.label_sleeps).setVisibility(View.GONE);
                findViewById(R.id.value_sleeps).setVisibility(View.GONE);
            }

            // The pets and kitchen texts are shown as given. A null or empty value hides that
            // row's label and value.
            if (reservation.getPets() != null && !reservation.getPets().equals(""))
                ((TextView) findViewById(R.id.value_pets)).setText(reservation.getPets());
            else {
                findViewById(R.id.label_pets).setVisibility(View.GONE);
                findViewById(R.id.value_pets).setVisibility(View.GONE);
            }

            if (reservation.getKitchen() != null && !reservation.getKitchen().equals(""))
                ((TextView) findViewById(R.id.value_kitchen)).setText(reservation.getKitchen());
            else {
                findViewById(R.id.label_kitchen).setVisibility(View.GONE);
                findViewById(R.id.value_kitchen).setVisibility(View.GONE);
            }

            // With a drawable name, the header image is loaded through ResortNavigatorUtils.
            // Without one, the app bar is collapsed and nested scrolling is turned off, so
            // scrolling the content does not drive the empty header.
            if (reservation.getDrawable() != null && !reservation.getDrawable().equals(""))
                ResortNavigatorUtils.setLocalOrRemoteDrawable((SimpleDraweeView)findViewById(R.id.expandedImage),
                    (Activity)mContext, reservation.getLocalDrawable(), reservation.getDrawable());
            else
            {
                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
                appBarLayout.setExpanded(false);
                NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.nested_scroll_view);
                scrollView.setNestedScrollingEnabled(false);
            }


            reserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The request form is the default target. With a non-empty url, the website
                    // action opens it and the custom action starts the class it names.
                    Intent intent = new Intent(mContext, AddReservationActivity.class);
                    intent.putExtra("reservationParcel", reservation);
                    // This is true only when tab equals "lodging". Calling equals on the constant
                    // makes a null tab give false.
                    intent.putExtra("RESERVATION_LODGING", "lodging".equals(tab));

                    //Reservation url or class name?
                    boolean hasUrl = reservation.getUrl() != null && !reservation.getUrl().equals("");
                    if (hasUrl && reservation.getReservationAction() == StringConstants.TRANSACTION_PROCESS_WEBSITE) {
                        // The url must parse as a java.net.URL and is then opened with
                        // ACTION_VIEW. If parsing fails, the click does nothing.
                        try {
                            //URL is remote
                            new URL(reservation.getUrl());
                            // A website action replaces the form intent, so the form extras set
                            // above are not carried.
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(reservation.getUrl()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else if (hasUrl && reservation.getReservationAction() == StringConstants.TRANSACTION_PROCESS_CUSTOM) {
                        try {
                            intent = new Intent(mContext, Class.forName(reservation.getUrl()));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    mContext.startActivity(intent);

                }
            });

            // The reserve button is made visible only when the reservation has a url or an email
            // and the network is available. Without a network, a toast asks the user to call
            // instead. With neither a url nor an email, the call text changes to call_to_reserve.
            if ((reservation.getUrl() != null && !reservation.getUrl().equals("")) ||
                    (reservation.getEmail() != null && !reservation.getEmail().equals(""))) {

                if (ResortNavigatorUtils.isNetworkAvailable(mContext))
                    reserveButton.setVisibility(View.VISIBLE);
                else
                    Toast.makeText(mContext, R.string.no_network_connection_please_call, Toast.LENGTH_LONG).show();

            } else {
                TextView callText = (TextView) findViewById(R.id.call_text);
                callText.setText(getString(R.string.call_to_reserve));
            }

            // The listener is set only when there is at least one photo, which PhotoDialog needs.
            // Otherwise the button is hidden.
            if (reservation.getPhotos() != null && reservation.getPhotos().size() > 0) {
                photosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentManager fm = getSupportFragmentManager();
                        Bundle b = new Bundle();
                        // The photos are copied into an ArrayList because putParcelableArrayList
                        // accepts only that type.
                        b.putParcelableArrayList("photos", new ArrayList<>(reservation.getPhotos()));
                        b.putString("ReservationTab", tab);

                        PhotoDialog photoDialog = new PhotoDialog();
                        photoDialog.setArguments(b);
                        photoDialog.show(fm, "Photos Dialog");


                    }
                });
            } else {
                photosButton.setVisibility(View.GONE);
            }

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The rates are copied into an ArrayList; a reservation without rates lists none.
            RateAdapter adapter = new RateAdapter(this, reservation.getRates() != null
                    ? new ArrayList<>(reservation.getRates()) : new ArrayList<Rate>(), tab);
            recyclerView.setAdapter(adapter);

        }
    }


    /**
     * Returns true without inflating any menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_favorite) {
            // mutate() gives this icon its own drawable state, so the accent tint does not spread
            // to other users of the same drawable. Every item, including this one, then goes on to
            // the superclass handler.
            item.getIcon().mutate().setColorFilter(styleUtils.getColorAccent(), PorterDuff.Mode.SRC_ATOP);

            String message = getString(R.string.add_favorite_reservation);
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }

        return super.onOptionsItemSelected(item);
    }
}
