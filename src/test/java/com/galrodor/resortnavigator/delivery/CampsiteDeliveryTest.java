package com.galrodor.resortnavigator.delivery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.CampsiteDelivery;
import com.galrodor.resortnavigator.user.AuthUIActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampsiteDeliveryTest {

    private static final String EXTRA = "com.galrodor.resortnavigator.model.CampsiteDelivery";
    private static final String ORDERS = "user-written/hart-ranch/campsite-deliveries";

    private CampgroundLocation location;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        location = TestSupport.chooseLocation(TestSupport.LOCATION);
        // The device has a phone app.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(dialer, filter);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The delivery list from its menu tile; returns the intent a tap on row {@code row} sends. */
    private Intent tapDelivery(int row) {
        CampsiteDeliveryActivity list = Robolectric.buildActivity(CampsiteDeliveryActivity.class,
                TestSupport.menuIntent(CampsiteDeliveryActivity.class, location,
                        "campsite-deliveries", "Campsite Delivery")).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        layout(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void listShowsTitlesAndLowestRatesAndOpensTheDetail() {
        CampsiteDeliveryActivity list = Robolectric.buildActivity(CampsiteDeliveryActivity.class,
                TestSupport.menuIntent(CampsiteDeliveryActivity.class, location,
                        "campsite-deliveries", "Campsite Delivery")).setup().get();
        idle();
        assertEquals("Campsite Delivery", list.getSupportActionBar().getTitle());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        layout(rows);
        assertEquals("[Firewood Bundle, $7.50, Pizza from the Grill, $14.00, Propane Refill, $19.95,"
                + " Trash Pickup, No charge]", texts(rows).toString());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CampsiteDeliveryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("firewood", ((CampsiteDelivery) detail.getParcelableExtra(EXTRA)).getKey());
    }

    @Test
    public void detailShowsTheDeliveryCallsTheResortAndOpensTheOrderForm() {
        Intent intent = tapDelivery(0).putExtra("currentLocationParcel", location);
        CampsiteDeliveryDetailActivity detail = start(CampsiteDeliveryDetailActivity.class, intent);
        View content = detail.findViewById(R.id.nested_scroll_view);
        layout(content);
        List<String> shown = texts(content);

        assertEquals("Firewood Bundle", detail.getSupportActionBar().getTitle());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Call", "Order",
                "Mon - Sun", "0:00 - 24:00", "Three bundles", "$12.00", "One bundle", "$7.50",
                "Wood", "Pine", "Oak", "(+$2.50/bundle)", "Burns longer")));
        assertTrue(shown.toString().contains("Seasoned, split firewood brought to your site.\n\nPine lights"
                + " fast; oak burns longer."));

        detail.findViewById(R.id.call_button).performClick();
        assertEquals("tel:605-399-2582", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.order_button).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CampsiteDeliveryOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("firewood", ((CampsiteDelivery) order.getParcelableExtra(EXTRA)).getKey());
    }

    @Test
    public void orderButtonFollowsHoursActionUrlAndNetwork() {
        // Pizza: open, action 1 (web page), its own phone.
        CampsiteDeliveryDetailActivity pizza = start(CampsiteDeliveryDetailActivity.class, tapDelivery(1));
        pizza.findViewById(R.id.call_button).performClick();
        assertEquals("tel:605-555-0142", shadowOf(pizza).getNextStartedActivity().getDataString());
        pizza.findViewById(R.id.order_button).performClick();
        Intent web = shadowOf(pizza).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/order-pizza", web.getDataString());

        // Propane: an email to order by, but closed all day.
        CampsiteDeliveryDetailActivity propane = start(CampsiteDeliveryDetailActivity.class, tapDelivery(2));
        assertEquals(View.GONE, propane.findViewById(R.id.order_button).getVisibility());

        // Trash: open, but no url or email, so it is ordered by phone.
        CampsiteDeliveryDetailActivity trash = start(CampsiteDeliveryDetailActivity.class, tapDelivery(3));
        assertEquals(View.GONE, trash.findViewById(R.id.order_button).getVisibility());
        assertEquals("Call to order", ((TextView) trash.findViewById(R.id.call_text)).getText().toString());

        // Action 2 starts the class the url names.
        Intent custom = tapDelivery(1);
        CampsiteDelivery delivery = custom.getParcelableExtra(EXTRA);
        delivery.setDeliveryAction(2);
        delivery.setDeliveryURL(CampsiteDeliveryActivity.class.getName());
        CampsiteDeliveryDetailActivity other = start(CampsiteDeliveryDetailActivity.class, custom);
        other.findViewById(R.id.order_button).performClick();
        assertEquals(CampsiteDeliveryActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());

        // Offline: no order button, and a hint to call.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CampsiteDeliveryDetailActivity offline = start(CampsiteDeliveryDetailActivity.class, tapDelivery(0));
        assertEquals(View.GONE, offline.findViewById(R.id.order_button).getVisibility());
        assertEquals(app().getString(R.string.no_network_connection_please_call), ShadowToast.getTextOfLatestToast());
    }

    /** The order form for the firewood delivery, as its Order button opens it. */
    private CampsiteDeliveryOrderActivity orderForm(CampsiteDelivery delivery) {
        Intent intent = new Intent(app(), CampsiteDeliveryOrderActivity.class).putExtra(EXTRA, delivery);
        return start(CampsiteDeliveryOrderActivity.class, intent);
    }

    private static DialogFragment picker(AppCompatActivity activity, String tag) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void orderPushesTheGuestsDeliveryWithTheDefaultTime() {
        CampsiteDelivery firewood = tapDelivery(0).getParcelableExtra(EXTRA);
        TestSupport.signInAnonymously();
        CampsiteDeliveryOrderActivity guest = orderForm(firewood);
        assertEquals(AuthUIActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        FirebaseAuth.standInSignInWithEmail("guest@example.com");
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
        assertTrue(form.isFinishing());
        Map<?, ?> orders = (Map<?, ?>) TestSupport.value(ORDERS);
        assertEquals(1, orders.size());
        Map<?, ?> order = (Map<?, ?>) orders.values().iterator().next();
        assertEquals("uid-guest-example-com", order.get("uid"));
        assertEquals("B12", order.get("siteNumber"));
        assertEquals(2L, order.get("quantity"));
        assertEquals("Oak", order.get("selection"));
        assertEquals(2.5, order.get("selectionPrice"));
        assertEquals("Three bundles", order.get("packageLabel"));
        assertEquals(12L, order.get("price"));
        assertEquals("By the fire ring", order.get("additionalComments"));
        assertEquals("firewood", order.get("campsiteDeliveryKey"));
        long due = (Long) order.get("deliveryTime");
        // The default: 30 minutes (minDeliveryTime) from now, to the minute.
        assertTrue(Math.abs(due - (opened + 30 * 60 * 1000)) < 61 * 1000);
    }

    @Test
    public void orderRefusesPastTimesAndAMissingSiteAndPicksIn24Hours() {
        CampsiteDelivery firewood = tapDelivery(0).getParcelableExtra(EXTRA);
        // A default in the afternoon of today: 12 hours on in the morning, a minute on after noon.
        firewood.setMinDeliveryTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 12 * 60 : 1);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        CampsiteDeliveryOrderActivity form = orderForm(firewood);

        TextView shown = form.findViewById(R.id.starttimetext);
        String byDefault = shown.getText().toString();
        assertTrue(byDefault, byDefault.endsWith("PM"));
        shown.performClick();
        TimePickerDialog time = (TimePickerDialog) picker(form, "Time Picker").getDialog();
        assertEquals(Integer.parseInt(byDefault.split(":")[0]) % 12 + 12, shadowOf(time).getHourOfDay());
        // A refused time (midnight today is past) leaves the shown default in force.
        time.updateTime(0, 0);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals(byDefault, shown.getText().toString());

        form.findViewById(R.id.submit).performClick();
        assertEquals(app().getString(R.string.provide_delivery_location), ShadowToast.getTextOfLatestToast());

        // The picker answers with yesterday (the form was opened before midnight).
        ((EditText) form.findViewById(R.id.site_number)).setText("B12");
        form.findViewById(R.id.startdatetext).performClick();
        DatePickerDialog date = (DatePickerDialog) picker(form, "Date Picker").getDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(),
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        form.findViewById(R.id.submit).performClick();
        assertEquals(app().getString(R.string.time_past), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.value(ORDERS));
    }
}
