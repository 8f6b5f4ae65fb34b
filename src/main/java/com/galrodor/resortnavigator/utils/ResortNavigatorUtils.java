package com.galrodor.resortnavigator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.helpers.LockableViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

/**
 * Contains methods used on multiple activities
 *
 */
public class ResortNavigatorUtils {

    /**
     * Generate a QR code from the given String, and set it as the image in the given ImageView.
     * This will create the QR code after a 500ms delay.
     *
     * @param content String to encodeAsBitmap into a QR code
     * @param imageView ImageView to hold the resulting QR code
     * @param activity the current activity
     */
    public static void getQRCode(final String content, final ImageView imageView,
                                 final Activity activity) {
        // The runnable runs on the main thread after 500 ms, so the ImageView is only touched from
        // the UI thread.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                getQRCode(content, imageView);
            }
        }, 500);
    }

    /**
     * Generate a QR code from the given String, and set it as the image in the given ImageView.
     * Called by the public overload after its delay.
     * @param content String to encodeAsBitmap into a QR code
     * @param imageView ImageView to hold the resulting QR code
     */
    private static void getQRCode(String content, ImageView imageView) {// Create the writer and
        // encodeAsBitmap the bit matrix
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Requests a 512 x 512 matrix, and the bitmap is sized from the matrix it returns.
            // Only WriterException is caught below; any other exception from encode escapes the
            // posted runnable.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha and uses 2 bytes per pixel, so 512 x 512 takes 524,288 bytes.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // One setPixel call per module pixel, which is 262,144 calls for a 512 x 512 matrix.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y,
                            bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imageView.setImageBitmap(bmp);
        } catch (WriterException e) {
            // When encoding fails, the ImageView keeps whatever image it already had.
            e.printStackTrace();
        }

    }

    /**
     *
     * Scroll a recycler view to a given item
     * @param textView the text view that contains the list item (used to get the offset)
     * @param recyclerView the recycler view to scroll
     * @param pos the position of the item to scroll to
     */
    public static void scrollToItem(TextView textView, RecyclerView recyclerView, int pos) {
        int offset = textView.getOffsetForPosition(0, 0);
        // The cast requires the RecyclerView to use a LinearLayoutManager; any other manager
        // throws ClassCastException.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView
                .getLayoutManager());
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView
                .getContext()) {
            // 75 ms per inch of travel. At 480 dpi that is 75 / 480 = 0.15625 ms per pixel, so
            // 1000 px scroll in about 156 ms.
            private static final float MILLISECONDS_PER_INCH = 75f;

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target item with the top of the list instead of stopping once it is
                // merely visible.
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / (float) displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(pos);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Display a drawable in the specified SimpleDraweeView given the supplied source string.
     * If the source String is a URL, then we will display the Uri loaded from that url.
     * Otherwise, we are looking for a resource identifier, at which point we will use getIdentifier
     * to get the resource and display it in the simpleDraweeView.
     *
     * @param source String representing a URL or drawable identifier to be assigned to the
     *               simpleDraweeView
     * @param simpleDraweeView SimpleDraweeView to hold the image
     */
    public static void insertDrawable(String source, SimpleDraweeView simpleDraweeView) {
        // A null or empty source hides the view (GONE), so no stale image is left showing.
        if (source != null && !source.equals("")) {
            simpleDraweeView.setVisibility(View.VISIBLE);
            try {
                // The URL is built only to test the syntax. Strings with a recognised protocol
                // load as a URI; anything else is treated as a drawable resource name, and
                // getIdentifier gives 0 when no such drawable exists.
                URL url = new URL(source);
                simpleDraweeView.setImageURI(Uri.parse(source));
            } catch (MalformedURLException e) {
                simpleDraweeView.setImageResource(simpleDraweeView.getResources().getIdentifier
                        (source, "drawable", simpleDraweeView.getContext().getPackageName()));
            }
        } else {
            simpleDraweeView.setVisibility(View.GONE);
        }

    }

    /**
     * Display an advertisement underneath the passed in viewObject. Chooses a random ad from the set
     * that applies to this pageId. Only ads that are set to be active within
     * the startDate and endDate range will qualify for display.
     *
     * If the passed in viewObject is a NestedScrollView, ViewPager, RecyclerView or
     * LockableViewPager, it will grow its bottom margin (and that of the fab, if any) to
     * accommodate the banner ad.
     *
     * This method is the same as the five argument displayAd, with resize set to true.
     *
     * @param viewObject the scrollable view that needs to be resized
     * @param pageId the pageId of the current activity to display the correct ad(s)
     * @param myDataRef the reference to the firebase data model
     * @param context the current activity
     */
    public static void displayAd(Object viewObject, final String pageId, DatabaseReference myDataRef,
                                 Activity context) {
        displayAd(viewObject, pageId, myDataRef, context, true);
    }

    /**
     * Display an advertisement underneath the passed in viewObject. Chooses a random ad from the set
     * that applies to this pageId. Only ads that are set to be active within
     * the startDate and endDate range will qualify for display.
     *
     * If resize is set and the passed in viewObject is a NestedScrollView, ViewPager,
     * RecyclerView or LockableViewPager, it will grow its bottom margin (and that of the fab,
     * if any) to accommodate the banner ad.
     *
     * @param viewObject the scrollable view that needs to be resized
     * @param pageId the pageId of the current activity to display the correct ad(s)
     * @param myDataRef the reference to the firebase data model
     * @param context the current activity
     * @param resize resize viewObject if needed
     */
    public static void displayAd(final Object viewObject, final String pageId, DatabaseReference
            myDataRef, final Activity context, final Boolean resize) {
        // The calling activity's layout must contain R.id.ad_drawee.
        final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) context.findViewById(R.id.ad_drawee);
        DatabaseReference pages = myDataRef.child("ads/pages");
        DatabaseReference myPageRef = pages.child(pageId);
        // Reads the page's ads once rather than keeping a live listener, so later database changes
        // do not swap the ad.
        myPageRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                int count = (int) dataSnapshot.getChildrenCount();
                // With no ads for the page the ad view is left exactly as it was.
                if (count == 0) {
                    //no ads for this page!
                    return;
                }
                Random randomGenerator = new Random();
                int selectedAd = 0;
                if (count > 1) {
                    // nextInt(count) is uniform over 0..count-1.
                    selectedAd = randomGenerator.nextInt(count);
                }
                for (int i = 0; i < count; i++) {
                    DataSnapshot incomingAd = it.next();
                    // Only the randomly chosen child is examined. If it falls outside its date
                    // window, no other ad is tried and nothing is shown for this call. startDate
                    // and endDate must be present and hold base-10 epoch milliseconds; a missing
                    // or non-numeric value throws.
                    if (i == selectedAd) { //select a random ad
                        // get startDate, endDate and continue if it's valid for this ad
                        long startDate = Long.parseLong(incomingAd.child("startDate").getValue()
                                .toString(), 10);
                        long endDate = Long.parseLong(incomingAd.child("endDate").getValue()
                                .toString(), 10);
                        long now = Calendar.getInstance().getTimeInMillis();
                        // The start is exclusive, and endDate 0 means no end. For example, with
                        // startDate 1000 and endDate 0 the ad qualifies for every now greater than
                        // 1000.
                        if (startDate < now && (endDate == 0 || now < endDate)) {
                            /*
                             * FirebaseAnalytics
                             * Log view item Basic Item data Click analytic
                             */
                            final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance
                                    (context);
                            // The drawable, url and title children must all exist, because each
                            // getValue() result is dereferenced.
                            final Uri drawableURI = Uri.parse(incomingAd.child("drawable")
                                    .getValue().toString());
                            final String urlString = incomingAd.child("url").getValue().toString();
                            final String title = incomingAd.child("title").getValue().toString();
                            simpleDraweeView.setImageURI(drawableURI);
                            simpleDraweeView.setVisibility(View.VISIBLE);
                            Bundle viewBundle = new Bundle();
                            viewBundle.putString("banner_ad", title);
                            firebaseAnalytics.logEvent("view_item", viewBundle);

                            if (urlString != null && !urlString.equals("")) {
                                try {
                                    // The URL is built only as a syntax check. A malformed url
                                    // gets no click listener from this call.
                                    URL url = new URL(urlString);
                                    simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle viewBundle = new Bundle();
                                            viewBundle.putString("banner_ad_clicked", title);
                                            firebaseAnalytics.logEvent("view_item", viewBundle);
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(urlString));
                                            context.startActivity(intent);
                                        }
                                    });
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The 50 dp ad height is converted to pixels (150 px at density 3.0).
                            // Each branch adds to the existing bottom margin, so calling this
                            // twice on the same view adds 100 dp. The casts require the view's
                            // parent to be a CoordinatorLayout.
                            if (resize) {
                                //Grow the bottom margin of the scrollable element by the ad height of
                                // 50dp
                                int marginPx = (int) TypedValue.applyDimension(TypedValue
                                        .COMPLEX_UNIT_DIP, 50, context.getResources()
                                        .getDisplayMetrics());
                                if (viewObject instanceof NestedScrollView) {
                                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                                            ((NestedScrollView) viewObject).getLayoutParams();
                                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                            layoutParams.rightMargin, layoutParams.bottomMargin + marginPx);
                                    ((NestedScrollView) viewObject).setLayoutParams(layoutParams);
                                } else if (viewObject instanceof ViewPager) {
                                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                                            ((ViewPager) viewObject).getLayoutParams();
                                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                            layoutParams.rightMargin, layoutParams.bottomMargin + marginPx);
                                    ((ViewPager) viewObject).setLayoutParams(layoutParams);
                                } else if (viewObject instanceof RecyclerView) {
                                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                                            ((RecyclerView) viewObject).getLayoutParams();
                                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                            layoutParams.rightMargin, layoutParams.bottomMargin + marginPx);
                                    ((RecyclerView) viewObject).setLayoutParams(layoutParams);
                                } else if (viewObject instanceof LockableViewPager) {
                                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                                            ((LockableViewPager) viewObject).getLayoutParams();
                                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                            layoutParams.rightMargin, layoutParams.bottomMargin + marginPx);
                                    ((LockableViewPager) viewObject).setLayoutParams(layoutParams);
                                }
                                // The fab is optional and is raised by the same amount so the
                                // banner does not cover it.
                                FloatingActionButton fab = (FloatingActionButton) context.findViewById
                                        (R.id.fab);
                                if (fab != null) {
                                    CoordinatorLayout.LayoutParams layoutParams =
                                            (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                            layoutParams.rightMargin, layoutParams.bottomMargin + marginPx);
                                    fab.setLayoutParams(layoutParams);
                                }
                            }
                            // Stops after the first ad is shown.
                            return;
                        } else if (now < endDate) {
                            continue;
                        } else {
                            continue;
                        }
                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     *
     * @return true if there is currently network connectivity, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // True only when there is an active network and it reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String getLocationID(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        // Returns null when no location has been stored. This reads the same "resort_navigator"
        // prefs file that StyleUtils uses.
        return prefs.getString("currentLocationID", null);
    }

    public static void setLocalOrRemoteDrawable(SimpleDraweeView draweeView, Activity activity, String
            localDrawable, String remoteURL) {
        String drawable = null;
        // The local drawable is preferred only when it names an existing resource (id > 0) and the
        // campground_selector_enable string is not "true"; otherwise the remote URL is used.
        if(localDrawable != null && activity.getResources().getIdentifier(localDrawable, "drawable", activity.getPackageName()) > 0
                && !activity.getString(R.string.campground_selector_enable).equals("true")) {//Check local first
            drawable = localDrawable;
        } else {
            drawable = remoteURL;
        }
        // When neither source yields a non-empty value, the app bar is collapsed and nested
        // scrolling is disabled. The activity must contain both views.
        if (drawable != null && !drawable.equals("")) {
            try {
                URL url = new URL(drawable);
                draweeView.setImageURI(Uri.parse(drawable));
            } catch (MalformedURLException e) {
                draweeView.setImageResource(activity.getResources().getIdentifier
                        (drawable, "drawable", activity.getPackageName()));
            }
        } else {
            ((AppBarLayout) activity.findViewById(R.id.app_bar_layout)).setExpanded(false);
            ((NestedScrollView) activity.findViewById(R.id.nested_scroll_view))
                    .setNestedScrollingEnabled(false);
        }
    }

    /**
     * Manage the call button that launches the phone dialer from certain activities,
     * @param phone the number to call
     * @param context application context
     * @param callButton button that initiates the call
     * @param analyticsData data send to analytics on button click
     * @param firebaseAnalytics analytics instance
     * @return false if a phone number is set but no app can dial it, true otherwise
     */
    public static Boolean manageCallButton(final String phone, final Context context, View callButton, final String analyticsData, final FirebaseAnalytics firebaseAnalytics) {
        boolean canDial = true;
        // A blank phone hides the button and still returns true.
        if (phone == null || phone.trim().equals("")) {
            callButton.setVisibility(View.GONE);
        } else {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            callIntent.setData(Uri.parse("tel:" + phone));
            // When no installed app handles the dial intent, the button is hidden and the method
            // returns false.
            if (callIntent.resolveActivity(context.getPackageManager()) == null) {
                callButton.setVisibility(View.GONE);
                canDial = false;
            } else {

                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Fire off google analytics
                        Bundle bundle = new Bundle();
                        bundle.putString("phone_click", analyticsData);
                        firebaseAnalytics.logEvent("view_item", bundle);

                        context.startActivity(callIntent);
                    }
                });

            }
        }
        return canDial;
    }

    /**
     * Gets the epoch milliseconds for the given time of day today
     *
     * @param time a time string formatted as h:mm AM/PM
     * @return a long value representative of the time string, or -1 if the hour is not numeric
     */
    public static long getTodayMillisForTime(String time) {
        long millis = -1;
        // "9:30 PM" splits into ["9:30", "PM"], giving hours 21 and mm 30. Minutes that are not
        // all digits stay 0.
        String[] mma = time.split(" ");
        String[] hhmm = mma[0].split(":");
        String hh = hhmm[0];
        int mm = 0;
        //very short pattern  [0]:[?]
        if (hhmm.length > 1) {
            if (TextUtils.isDigitsOnly(hhmm[1])) {
                mm = Integer.parseInt(hhmm[1]);
            }
        }

        if (TextUtils.isDigitsOnly(hh)) {
            int hours = Integer.parseInt(hh, 10);
            if (mma.length > 1) {
                String AMPM = mma[1];
                // Only an upper-case "PM" or "AM" is recognised. "12 PM" stays 12 because of the
                // hours < 12 check, and "12 AM" is midnight, hour 0.
                if (AMPM.equals("PM") && hours < 12) {
                    hours += 12;
                } else if (AMPM.equals("AM") && hours == 12) {
                    hours = 0;
                }
            }
            Calendar cal = Calendar.getInstance();
            // Seconds and milliseconds are zeroed, so the same time always gives the same result.
            cal.set(cal.get((Calendar.YEAR)), cal.get((Calendar.MONTH)), cal.get((Calendar.DATE)),
                    hours, mm, 0);
            cal.set(Calendar.MILLISECOND, 0);
            millis = cal.getTimeInMillis();
        }
        return millis;
    }
}
