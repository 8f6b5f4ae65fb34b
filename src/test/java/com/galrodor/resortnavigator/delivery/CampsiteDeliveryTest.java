/*
 * Tests the campsite delivery flow on the seeded location: the list of deliveries, the detail
 * screen with its call and order buttons, and the order form that writes to the user-written part
 * of the database. Before each test the seed is restored, the location chosen and a dialer
 * installed; list and tap reproduce the menu tile and a tap on a row. Many tests edit the delivery
 * carried in the tapped row's intent before starting the detail or the form from it. Order tests
 * sign a guest in by email, fill the form, and read the stored order back under ORDERS.
 */
package com.galrodor.resortnavigator.delivery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.CampsiteDelivery;
import com.galrodor.resortnavigator.model.Hours;
import com.galrodor.resortnavigator.user.AuthUIActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.click;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.layout;
import static com.galrodor.resortnavigator.TestSupport.start;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampsiteDeliveryTest {

    /**
     * Extra key under which the list, the detail and the order form pass a CampsiteDelivery along.
     */
    private static final String EXTRA = "com.galrodor.resortnavigator.model.CampsiteDelivery";
    /**
     * Path under the app's database root where placed orders are written; TestSupport.value
     * returns it as a map with one entry per order, or null when none exists.
     */
    private static final String ORDERS = "user-written/hart-ranch/campsite-deliveries";

    /**
     * The seeded location, chosen again before each test and handed to screens that take a
     * location parcel.
     */
    private CampgroundLocation location;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Chosen before any screen opens, so the preferences and the location reference it sets
        // are in place for all of them.
        location = TestSupport.chooseLocation(TestSupport.LOCATION);
        TestSupport.installApp(Intent.ACTION_DIAL, "tel");
    }

    /** The list as its menu tile opens it, laid out. */
    private CampsiteDeliveryActivity list() {
        CampsiteDeliveryActivity list = start(CampsiteDeliveryActivity.class, TestSupport.menuIntent(
                CampsiteDeliveryActivity.class, location, "campsite-deliveries", "Campsite Delivery"));
        // Only the RecyclerView is laid out: that is enough for it to create the holders that
        // findViewHolderForAdapterPosition returns.
        layout(list.findViewById(R.id.recycler_view));
        return list;
    }

    /** The intent a tap on a row of the list sends. */
    private Intent tap(int row) {
        // A new list for every tap, so each call returns a new intent whose parcelable a test can
        // change and then start a screen from.
        CampsiteDeliveryActivity list = list();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(row)
                .itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listShowsTitlesAndLowestRatesAndOpensTheDetail() {
        CampsiteDeliveryActivity list = list();
        assertEquals("Campsite Delivery", list.getSupportActionBar().getTitle());
        // Four rows in order, each title followed by its lowest rate; a delivery that costs
        // nothing shows "No charge" where a price would be.
        assertEquals("[Firewood Bundle, $7.50, Pizza from the Grill, $14.00, Propane Refill, $19.95,"
                + " Trash Pickup, No charge]", texts(list.findViewById(R.id.recycler_view)).toString());

        Intent detail = tap(0);
        assertEquals(CampsiteDeliveryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The key is the delivery's child name in the database, here firewood for row 0.
        assertEquals("firewood", ((CampsiteDelivery) detail.getParcelableExtra(EXTRA)).getKey());
    }

    @Test
    public void listStopsListeningWhenItCloses() {
        ActivityController<CampsiteDeliveryActivity> controller = Robolectric.buildActivity(
                CampsiteDeliveryActivity.class, TestSupport.menuIntent(CampsiteDeliveryActivity.class,
                        location, "campsite-deliveries", "Campsite Delivery")).setup();
        idle();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter();
        // Four deliveries once the database callbacks have run.
        assertEquals(4, adapter.getItemCount());
        controller.pause().stop().destroy();
        // 0 after destroy: the adapter let go of the database's rows when the screen closed.
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void selectionRowsRecycledForAnotherRowShowOnlyTheirOwnTexts() {
        CampsiteDeliveryDetailActivity detail = start(CampsiteDeliveryDetailActivity.class, tap(0));
        RecyclerView selections = detail.findViewById(R.id.selections);
        layout(selections);
        // Rows: "Wood", Pine (no price), Oak (+$2.50/bundle, a description); rebound as scrolling does.
        RecyclerView.ViewHolder oak = selections.findViewHolderForAdapterPosition(2);
        // Pine, which has no price and no description, bound into the holder Oak used: Oak's extra
        // texts must not linger.
        selections.getAdapter().bindViewHolder(oak, 1);
        assertEquals(Arrays.asList("Pine"), texts(oak.itemView));
        selections.getAdapter().bindViewHolder(oak, 2);
        // Oak and then the heading row, so the heading too is checked right after the holder has
        // carried Oak's texts.
        selections.getAdapter().bindViewHolder(oak, 0);
        assertEquals(Arrays.asList("Wood"), texts(oak.itemView));
        selections.getAdapter().bindViewHolder(oak, 2);
        // Rebound after the others, Oak shows all three of its texts again: name, surcharge and
        // description.
        assertEquals(Arrays.asList("Oak", "(+$2.50/bundle)", "Burns longer"), texts(oak.itemView));
    }

    @Test
    public void withoutAStoredLocationOrARemoteImageTheDetailOpensAndTheOrderIsPlaced() {
        // Unfavoriting the current location in the selector drops its stored JSON, not its ID.
        app().getSharedPreferences("resort_navigator", Context.MODE_PRIVATE).edit()
                .remove("currentLocationJson").commit();
        // Even with no stored JSON left, the detail opens and takes its title from the delivery.
        CampsiteDeliveryDetailActivity detail = start(CampsiteDeliveryDetailActivity.class, tap(0));
        assertEquals("Firewood Bundle", detail.getSupportActionBar().getTitle());
        // No phone of its own and no location's: nothing to call.
        assertEquals(View.GONE, detail.findViewById(R.id.call_button).getVisibility());
        // Pizza, row 1, has a phone of its own, so its call button dials that number.
        assertEquals("tel:605-555-0142", click(start(CampsiteDeliveryDetailActivity.class, tap(1)),
                R.id.call_button).getDataString());

        // Only a local image: the header stays closed, as with none.
        Intent intent = tap(0);
        CampsiteDelivery firewood = intent.getParcelableExtra(EXTRA);
        // Removes the remote image from the delivery the intent carries before the detail is
        // started from that same intent.
        firewood.setDrawable(null);
        CampsiteDeliveryDetailActivity local = start(CampsiteDeliveryDetailActivity.class, intent);
        assertFalse(local.findViewById(R.id.nested_scroll_view).isNestedScrollingEnabled());

        // Signed in by email, which the order form accepts; an anonymous user is sent to sign in
        // instead, as orderPushesTheGuestsDeliveryWithTheDefaultTime shows.
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        CampsiteDeliveryOrderActivity form = orderForm(firewood);
        ((EditText) form.findViewById(R.id.site_number)).setText("B12");
        // Only the site number is filled in; quantity and time keep the form's defaults, and one
        // order is expected under ORDERS.
        form.findViewById(R.id.submit).performClick();
        idle();
        assertEquals(app().getString(R.string.order_placed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) TestSupport.value(ORDERS)).size());
    }

    @Test
    public void detailShowsTheDeliveryCallsTheResortAndOpensTheOrderForm() {
        // Unlike the other taps, this intent also carries the location parcel, and the call button
        // dials that location's phone.
        Intent intent = tap(0).putExtra("currentLocationParcel", location);
        CampsiteDeliveryDetailActivity detail = start(CampsiteDeliveryDetailActivity.class, intent);
        View content = detail.findViewById(R.id.nested_scroll_view);
        layout(content);
        String shown = texts(content).toString();

        assertEquals("Firewood Bundle", detail.getSupportActionBar().getTitle());
        // containsAll leaves other texts in the content unchecked; shown, the full text list, is
        // the message on failure.
        assertTrue(shown, texts(content).containsAll(Arrays.asList("Call", "Order", "Mon - Sun",
                "0:00 - 24:00", "Three bundles", "$12.00", "One bundle", "$7.50", "Wood", "Pine",
                "Oak", "(+$2.50/bundle)", "Burns longer")));
        // The description keeps a blank line between its paragraphs.
        assertTrue(shown.contains("Seasoned, split firewood brought to your site.\n\nPine lights fast;"));

        assertEquals("tel:605-399-2582", click(detail, R.id.call_button).getDataString());
        Intent order = click(detail, R.id.order_button);
        assertEquals(CampsiteDeliveryOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order form receives the same delivery under EXTRA.
        assertEquals("firewood", ((CampsiteDelivery) order.getParcelableExtra(EXTRA)).getKey());
    }

    @Test
    public void orderButtonFollowsHoursActionUrlAndNetwork() {
        // Pizza: open, action 1 (web page), its own phone.
        CampsiteDeliveryDetailActivity pizza = start(CampsiteDeliveryDetailActivity.class, tap(1));
        assertEquals("tel:605-555-0142", click(pizza, R.id.call_button).getDataString());
        // Action 1 opens the delivery's URL with ACTION_VIEW.
        Intent web = click(pizza, R.id.order_button);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/order-pizza", web.getDataString());

        // Propane: an email to order by, but closed all day.
        CampsiteDeliveryDetailActivity propane = start(CampsiteDeliveryDetailActivity.class, tap(2));
        assertEquals(View.GONE, propane.findViewById(R.id.order_button).getVisibility());

        // Trash: open, but no url or email, so it is ordered by phone.
        CampsiteDeliveryDetailActivity trash = start(CampsiteDeliveryDetailActivity.class, tap(3));
        assertEquals(View.GONE, trash.findViewById(R.id.order_button).getVisibility());
        // The call label takes over ordering: it reads "Call to order" while the order button is
        // hidden.
        assertEquals("Call to order", ((TextView) trash.findViewById(R.id.call_text)).getText().toString());

        // Action 2 starts the class the url names.
        Intent custom = tap(1);
        CampsiteDelivery delivery = custom.getParcelableExtra(EXTRA);
        // With action 2 the URL is read as a class name and that activity is started; the list
        // class is used because it exists in the app.
        delivery.setDeliveryAction(2);
        delivery.setDeliveryURL(CampsiteDeliveryActivity.class.getName());
        assertEquals(CampsiteDeliveryActivity.class.getName(), click(start(CampsiteDeliveryDetailActivity.class,
                custom), R.id.order_button).getComponent().getClassName());

        // A null active network: the detail hides the order button and asks by toast for a call.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CampsiteDeliveryDetailActivity offline = start(CampsiteDeliveryDetailActivity.class, tap(0));
        assertEquals(View.GONE, offline.findViewById(R.id.order_button).getVisibility());
        assertEquals(app().getString(R.string.no_network_connection_please_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryOpenFromTwelveAMTakesOrdersInTheMorning() {
        // The device's zone is one where it is now about 6 AM.
        int offset = 6 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone zone = TimeZone.getDefault();
        // offset is 6 minus the current UTC hour: at 14:00 UTC it is -8, giving GMT-08:00, where
        // it is 6 AM; at 02:00 UTC it is 4, GMT+04:00. Below -12 (UTC hours 19 to 23) 24 is added:
        // at 20:00 UTC, -14 becomes 10, GMT+10:00, 6 AM of the next day. %+03d writes the sign and
        // two digits, so -8 becomes "-08".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        // finally restores the device's zone, so later tests in the same JVM do not run in the
        // shifted one.
        try {
            Intent intent = tap(2);
            Hours allDay = new Hours();
            // 12:00 AM to 11:59 PM: at about 6 AM the button shows only if 12:00 AM is read as
            // midnight; read as noon, the window 12:00 PM to 11:59 PM would leave 6 AM out.
            allDay.setOpen("12:00 AM");
            allDay.setClose("11:59 PM");
            Map<String, List<Hours>> hours = new HashMap<>();
            // One entry per three-letter day name, Mon to Sun, each holding the same all-day
            // Hours.
            for (String day : "Mon Tue Wed Thu Fri Sat Sun".split(" ")) {
                hours.put(day, Collections.singletonList(allDay));
            }
            ((CampsiteDelivery) intent.getParcelableExtra(EXTRA)).setHours(hours);
            assertEquals(View.VISIBLE, start(CampsiteDeliveryDetailActivity.class, intent)
                    .findViewById(R.id.order_button).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private CampsiteDeliveryOrderActivity orderForm(CampsiteDelivery delivery) {
        // Opened directly with only the delivery; no location parcel is passed along.
        return start(CampsiteDeliveryOrderActivity.class,
                new Intent(app(), CampsiteDeliveryOrderActivity.class).putExtra(EXTRA, delivery));
    }

    private static DialogFragment picker(CampsiteDeliveryOrderActivity form, int field, String tag) {
        // The click shows the picker as a DialogFragment; idle commits the transaction so the
        // fragment can be found by its tag.
        form.findViewById(field).performClick();
        idle();
        return (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void orderPushesTheGuestsDeliveryWithTheDefaultTime() {
        CampsiteDelivery firewood = tap(0).getParcelableExtra(EXTRA);
        TestSupport.signInAnonymously();
        // An anonymous user is sent on to AuthUIActivity as soon as the form opens.
        assertEquals(AuthUIActivity.class.getName(),
                shadowOf(orderForm(firewood)).getNextStartedActivity().getComponent().getClassName());

        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        // Taken before the form opens; the default delivery time is counted from about this
        // moment.
        long opened = System.currentTimeMillis();
        CampsiteDeliveryOrderActivity form = orderForm(firewood);
        assertEquals("Firewood Bundle", form.getSupportActionBar().getTitle());
        ((EditText) form.findViewById(R.id.site_number)).setText("B12");
        ((EditText) form.findViewById(R.id.quantitytext)).setText("2");
        ((Spinner) form.findViewById(R.id.selectionSpinner)).setSelection(1);
        ((EditText) form.findViewById(R.id.additionalComments)).setText("By the fire ring");
        form.findViewById(R.id.submit).performClick();
        idle();

        assertEquals(app().getString(R.string.order_placed), ShadowToast.getTextOfLatestToast());
        // Placing the order finishes the form.
        assertTrue(form.isFinishing());
        Map<?, ?> orders = (Map<?, ?>) TestSupport.value(ORDERS);
        assertEquals(1, orders.size());
        // A TreeMap sorts the fields by name, so toString has a fixed order to compare. The 61 s
        // tolerance on deliveryTime covers the default being cut to the minute plus the time the
        // test itself takes.
        Map<Object, Object> order = new TreeMap<Object, Object>((Map<?, ?>) orders.values().iterator().next());
        // The default: 30 minutes (minDeliveryTime) from now, to the minute.
        assertTrue(Math.abs((Long) order.remove("deliveryTime") - (opened + 30 * 60 * 1000)) < 61 * 1000);
        // price 12 is the chosen package, Three bundles; selectionPrice 2.5 is Oak's surcharge,
        // picked at spinner position 1; uid is the signed-in guest's.
        assertEquals("{additionalComments=By the fire ring, campsiteDeliveryKey=firewood, packageLabel="
                + "Three bundles, price=12, quantity=2, selection=Oak, selectionPrice=2.5, siteNumber=B12,"
                + " uid=uid-guest-example-com}", order.toString());
    }

    @Test
    public void orderRefusesPastTimesAMissingSiteOrQuantityAndPicksIn24Hours() {
        CampsiteDelivery firewood = tap(0).getParcelableExtra(EXTRA);
        // A default in the afternoon of today: 12 hours on in the morning, a minute on after noon.
        firewood.setMinDeliveryTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 12 * 60 : 1);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        CampsiteDeliveryOrderActivity form = orderForm(firewood);

        TextView shown = form.findViewById(R.id.starttimetext);
        String byDefault = shown.getText().toString();
        // byDefault itself is the failure message.
        assertTrue(byDefault, byDefault.endsWith("PM"));
        TimePickerDialog time = (TimePickerDialog) picker(form, R.id.starttimetext, "Time Picker").getDialog();
        // The picker opens at the shown hour in 24-hour form: "9:00 PM" gives 9 % 12 + 12 = 21,
        // and "12:05 PM" gives 0 + 12 = 12.
        assertEquals(Integer.parseInt(byDefault.split(":")[0]) % 12 + 12, shadowOf(time).getHourOfDay());
        // A refused time (midnight today is past) leaves the shown default in force.
        time.updateTime(0, 0);
        // Pressing OK with 00:00 offers a time already past today.
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals(byDefault, shown.getText().toString());

        form.findViewById(R.id.submit).performClick();
        // The site number is still empty, so the location is the first check to fail.
        assertEquals(app().getString(R.string.provide_delivery_location), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.site_number)).setText("B12");
        ((EditText) form.findViewById(R.id.quantitytext)).setText("");
        form.findViewById(R.id.submit).performClick();
        // Site filled but quantity empty: now the quantity check fails.
        assertEquals(app().getString(R.string.provide_quantity), ShadowToast.getTextOfLatestToast());

        // The picker answers with yesterday (the form was opened before midnight).
        ((EditText) form.findViewById(R.id.quantitytext)).setText("1");
        // The date picker is opened through its field, and its listener is called directly with
        // yesterday's date.
        DatePickerDialog date = (DatePickerDialog) picker(form, R.id.startdatetext, "Date Picker").getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        form.findViewById(R.id.submit).performClick();
        // time_past: the picked day with the shown time lies before now.
        assertEquals(app().getString(R.string.time_past), ShadowToast.getTextOfLatestToast());
        // null: none of the refused submits wrote anything under ORDERS.
        assertNull(TestSupport.value(ORDERS));
    }

    @Test
    public void timePickedAfterARotationStillReachesTheForm() {
        CampsiteDelivery firewood = tap(0).getParcelableExtra(EXTRA);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        // A controller instead of start, so that the form can be recreated below.
        ActivityController<CampsiteDeliveryOrderActivity> controller = Robolectric.buildActivity(
                CampsiteDeliveryOrderActivity.class,
                new Intent(app(), CampsiteDeliveryOrderActivity.class).putExtra(EXTRA, firewood)).setup();
        idle();
        picker(controller.get(), R.id.starttimetext, "Time Picker");
        // recreate destroys and rebuilds the activity as a rotation does; the time picker fragment
        // comes back with it, and its answer must reach the new form, not the destroyed one.
        controller.recreate();
        idle();

        CampsiteDeliveryOrderActivity form = controller.get();
        // Tomorrow, so that 11:59 PM is never past.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) picker(form, R.id.startdatetext, "Date Picker").getDialog();
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(),
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // The restored picker is found by its tag on the rebuilt form, not opened again.
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("Time Picker")).getDialog();
        time.updateTime(23, 59);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // 23:59 comes back in 12-hour form on the new form's field.
        assertEquals("11:59 PM", ((TextView) form.findViewById(R.id.starttimetext)).getText().toString());
    }

    @Test
    public void orderTakesAnHourBeforeNowOnALaterDay() {
        CampsiteDelivery firewood = tap(0).getParcelableExtra(EXTRA);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        CampsiteDeliveryOrderActivity form = orderForm(firewood);
        ((EditText) form.findViewById(R.id.site_number)).setText("B12");

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) picker(form, R.id.startdatetext, "Date Picker").getDialog();
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(),
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePickerDialog time = (TimePickerDialog) picker(form, R.id.starttimetext, "Time Picker").getDialog();
        // 00:00 on tomorrow's date is still later than now, so unlike today's midnight it is
        // accepted.
        time.updateTime(0, 0);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.submit).performClick();
        idle();

        // Placed even though 00:00 is hours before the current clock time, because the day is
        // tomorrow.
        assertEquals(app().getString(R.string.order_placed), ShadowToast.getTextOfLatestToast());
        Map<?, ?> order = (Map<?, ?>) ((Map<?, ?>) TestSupport.value(ORDERS)).values().iterator().next();
        // Midnight at the start of tomorrow; set leaves the milliseconds as they were, which is
        // why the comparison allows up to 1000 ms.
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertTrue(Math.abs((Long) order.get("deliveryTime") - tomorrow.getTimeInMillis()) < 1000);
    }
}
