/*
 * Robolectric tests of the reservations flow: the two-tab list (lodging as section 1, misc as
 * section 2), the detail screen a row tap opens, and the request form behind the reserve button,
 * which writes a request under REQUESTS and sends an email. The helpers chain: reservations()
 * opens the list for the chosen location, tab() finds and lays out one tab, tap() clicks a row and
 * returns the started intent, and detail() starts the detail screen from it. Several tests edit
 * the Reservation in that intent, or database fields, before the next screen opens, to reach cases
 * the stored data lacks.
 */
package com.galrodor.resortnavigator.reservations;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Reservation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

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
public class ReservationsTest {

    /**
     * Database path where a submitted request lands; tests read it through TestSupport.value, and
     * a null read means nothing was written.
     */
    private static final String REQUESTS = "user-written/hart-ranch/reservations";

    /**
     * Set in setUp and passed into each menu intent, so every screen opened here belongs to this
     * location.
     */
    private CampgroundLocation location;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        location = TestSupport.chooseLocation(TestSupport.LOCATION);
        // Handlers for ACTION_DIAL on tel and ACTION_SENDTO on mailto are installed so the call
        // and email intents the screens start can be resolved.
        TestSupport.installApp(Intent.ACTION_DIAL, "tel");
        TestSupport.installApp(Intent.ACTION_SENDTO, "mailto");
    }

    private ReservationsActivity reservations() {
        return start(ReservationsActivity.class, TestSupport.menuIntent(ReservationsActivity.class,
                location, "reservations", "Reservations"));
    }

    /** The list of a tab (1 lodging, 2 misc), laid out. */
    private static View tab(ReservationsActivity activity, int section) {
        // Tabs are matched by the section_number argument, 1 for lodging and 2 for misc; a section
        // with no fragment fails the test with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == section) {
                // Laying out the view makes the RecyclerView create its row views, which texts()
                // and findViewHolderForAdapterPosition need.
                layout(fragment.getView());
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + section);
    }

    /** The intent a tap on a row of a tab sends. */
    private Intent tap(int section, int row) {
        // Each call opens a new reservations screen, so a tap after a database edit reads the
        // edited data.
        ReservationsActivity activity = reservations();
        RecyclerView list = tab(activity, section).findViewById(R.id.recycler_view);
        // The holder exists only because tab() laid the list out; the intent the click starts is
        // recorded by the activity's shadow and returned.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The detail of a row of a tab, as a tap opens it. */
    private ReservationDetailActivity detail(int section, int row) {
        return start(ReservationDetailActivity.class, tap(section, row));
    }

    @Test
    public void tabsListTypeTitleSleepsAndLowestRateAndOpenTheDetail() {
        ReservationsActivity activity = reservations();
        assertEquals("Reservations", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Lodging", tabs.getTabAt(0).getText());
        assertEquals("Other", tabs.getTabAt(1).getText());
        String note = app().getString(R.string.rates_vary);
        // Each tab opens with the rates_vary note. A lodging row then shows type and title joined
        // by " - ", the Sleeps label and count, and the lowest rate with two decimals: the cabin's
        // $129.00 nightly rather than its $749.00 weekly. Misc rows carry no sleeps, and the
        // paddle boat's price reads "No charge".
        assertEquals(Arrays.asList(note, "Cabin - Lakeside", "Sleeps", "6", "$129.00",
                "Yurt - Prairie View", "Sleeps", "4", "$89.00"), texts(tab(activity, 1)));
        assertEquals(Arrays.asList(note, "Rental - Paddle Boat", "No charge",
                "Pavilion - Group Shelter", "$75.00"), texts(tab(activity, 2)));

        // Tapping the first lodging row starts ReservationDetailActivity with the tab name under
        // ReservationTab and the Reservation as a Parcelable under reservationParcel.
        Intent detail = tap(1, 0);
        assertEquals(ReservationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("lodging", detail.getStringExtra("ReservationTab"));
        assertEquals("cabin", ((Reservation) detail.getParcelableExtra("reservationParcel")).getKey());
    }

    @Test
    public void tabsStopListeningWithTheirViewsAndListenAgainWithTheNewOnes() {
        ActivityController<ReservationsActivity> controller = Robolectric.buildActivity(ReservationsActivity.class,
                TestSupport.menuIntent(ReservationsActivity.class, location, "reservations", "Reservations")).setup();
        idle();
        RecyclerView.Adapter<?> lodging = ((RecyclerView) tab(controller.get(), 1).findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(2, lodging.getItemCount());
        // Rotating the device recreates the fragments' views.
        controller.recreate();
        idle();
        // The first adapter, tied to the destroyed views, drops to 0 rows, while the recreated
        // tab's adapter holds both rows again: each view set listens only for its own lifetime.
        assertEquals(0, lodging.getItemCount());
        assertEquals(2, ((RecyclerView) tab(controller.get(), 1).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aMiscRowWithoutTypeShowsItsTitleAloneAndARecycledRowItsSleeps() {
        DatabaseReference pavilion = FirebaseDatabase.getInstance()
                .getReference("resortnavigator/location-data/hart-ranch/reservations-misc/pavilion");
        // With its type removed and a sleeps value of 40, the pavilion becomes a misc row with a
        // title alone and a sleeps count, unlike the paddle boat at row 0.
        pavilion.child("type").setValue(null);
        pavilion.child("sleeps").setValue(40);
        RecyclerView list = tab(reservations(), 2).findViewById(R.id.recycler_view);
        // The paddle boat's row (no sleeps: hidden, title centred) rebound to the pavilion's, as scrolling does.
        ReservationsAdapter.MyHolder row = (ReservationsAdapter.MyHolder) list.findViewHolderForAdapterPosition(0);
        // Binding item 1 into the holder made for item 0 copies what scrolling does. The row must
        // show the sleeps views again and drop the vertical centring the boat's binding set;
        // getRule returns 0 for a rule that is not set.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(Arrays.asList("Group Shelter", "Sleeps", "40", "$75.00"), texts(row.itemView));
        assertEquals(0, ((RelativeLayout.LayoutParams) row.titleTextView.getLayoutParams())
                .getRule(RelativeLayout.CENTER_VERTICAL));

        // The detail and the emailed request carry the title alone too.
        ReservationDetailActivity detail = detail(2, 1);
        assertEquals("Group Shelter", detail.getTitle().toString());
        Intent intent = click(detail, R.id.reserve_button);
        // The form is opened by a user signed in with an email address.
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        AddReservationActivity form = start(AddReservationActivity.class, intent);
        // Start 5 days ahead and end 6 days ahead is a valid range, so submit goes on to the
        // email.
        pickDate(form, R.id.startdate, 5);
        pickDate(form, R.id.enddate, 6);
        form.findViewById(R.id.submit).performClick();
        assertEquals("Reservation request: Group Shelter",
                shadowOf(form).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // A type without a title stands alone as well.
        pavilion.child("type").setValue("Pavilion");
        pavilion.child("title").setValue(null);
        // detail() reopens the list, so this detail reads the pavilion with a type and no title.
        assertEquals("Pavilion", detail(2, 1).getTitle().toString());
    }

    @Test
    public void detailShowsRowsWithDataRatesAndStepsThroughThePhotos() {
        ReservationDetailActivity cabin = detail(1, 0);
        assertEquals("Cabin - Lakeside", cabin.getTitle().toString());
        View content = cabin.findViewById(R.id.nested_scroll_view);
        layout(content);
        List<String> shown = texts(content);
        // containsAll rather than equality, because the content holds other texts as well. The
        // weekly rate shows "No pets" where the nightly one shows its $15.00 pet fee.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Call", "Reserve", "Photos",
                "Bedrooms", "2 - 1 queen, 1 bunk room", "Sleeps", "6 - plus a futon",
                "Pets", "Dogs welcome, 2 at most", "Kitchen", "Full kitchen",
                "Weekly", "$749.00", "per week", "No pets",
                "Nightly", "$129.00", "per night", "$15.00", "per pet, per night")));
        assertTrue(shown.toString().contains("A log cabin a short walk from the lake"));
        assertEquals("tel:605-399-2582", click(cabin, R.id.call_button).getDataString());

        cabin.findViewById(R.id.photos_button).performClick();
        idle();
        DialogFragment photos = (DialogFragment) cabin.getSupportFragmentManager().findFragmentByTag("Photos Dialog");
        SimpleDraweeView photo = photos.getView().findViewById(R.id.drawee);
        // The photo shown is identified by its file name appearing in the controller's string
        // form.
        assertTrue(photo.getController().toString().contains("cabin-porch.jpg"));
        photos.getView().findViewById(R.id.button_right).performClick();
        assertTrue(photo.getController().toString().contains("cabin-kitchen.jpg"));
        // From the kitchen, the first left goes back to the porch and the second ends on the lake
        // photo rather than stopping, so stepping left from the first photo moves on to another
        // one.
        photos.getView().findViewById(R.id.button_left).performClick();
        photos.getView().findViewById(R.id.button_left).performClick();
        assertTrue(photo.getController().toString().contains("cabin-lake.jpg"));

        // The yurt has no bedrooms, pets, kitchen or photos.
        ReservationDetailActivity yurt = detail(1, 1);
        // The ids mix labels and values: both bedroom views, the pets label, the kitchen value and
        // the photos button must all be GONE.
        for (int id : new int[]{R.id.label_bedrooms, R.id.value_bedrooms, R.id.label_pets,
                R.id.value_kitchen, R.id.photos_button}) {
            assertEquals(View.GONE, yurt.findViewById(id).getVisibility());
        }
        assertEquals("4", ((TextView) yurt.findViewById(R.id.value_sleeps)).getText().toString());
    }

    @Test
    public void aRateRowRecycledForOneWithAPetFeeShowsThePetFee() {
        Intent intent = tap(1, 0);
        // The weekly rate without a pet fee: its row hides the pets views.
        ((Reservation) intent.getParcelableExtra("reservationParcel")).getRates().get(0).setPetFee(0.0);
        ReservationDetailActivity cabin = start(ReservationDetailActivity.class, intent);
        layout(cabin.findViewById(R.id.nested_scroll_view));
        RecyclerView rates = cabin.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = rates.findViewHolderForAdapterPosition(0);
        // Rebinding row 0's holder, whose pets views the weekly rate hid, with rate 1, the nightly
        // rate with a $15.00 fee, checks that binding shows those views again.
        rates.getAdapter().bindViewHolder(row, 1);
        assertEquals(Arrays.asList("Nightly", "$129.00", "per night", app().getString(R.string.rates_label_pet_fee),
                "$15.00", "per pet, per night"), texts(row.itemView));
    }

    @Test
    public void withoutAStoredLocationOrRatesTheDetailOpensAndTheRequestIsFiled() {
        // Unfavoriting the current location in the selector drops its stored JSON, not its ID.
        app().getSharedPreferences("resort_navigator", Context.MODE_PRIVATE).edit()
                .remove("currentLocationJson").commit();
        // The second misc row is the pavilion; its detail must open even though the location JSON
        // is gone from preferences.
        ReservationDetailActivity pavilion = detail(2, 1);
        // No phone of its own and no location's: nothing to call.
        assertEquals(View.GONE, pavilion.findViewById(R.id.call_button).getVisibility());
        Intent intent = click(pavilion, R.id.reserve_button);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        AddReservationActivity form = start(AddReservationActivity.class, intent);
        pickDate(form, R.id.startdate, 5);
        pickDate(form, R.id.enddate, 6);
        form.findViewById(R.id.submit).performClick();
        idle();
        assertEquals(app().getString(R.string.reservation_submitted), ShadowToast.getTextOfLatestToast());
        // One request stored under REQUESTS shows the submit completed without the stored
        // location.
        assertEquals(1, ((Map<?, ?>) TestSupport.value(REQUESTS)).size());

        // A reservation listed without rates.
        Intent noRates = tap(2, 0);
        ((Reservation) noRates.getParcelableExtra("reservationParcel")).setRates(null);
        // The title still comes from type and title, so a null rates list does not stop the detail
        // from opening.
        ReservationDetailActivity boat = start(ReservationDetailActivity.class, noRates);
        assertEquals("Rental - Paddle Boat", boat.getTitle().toString());
    }

    @Test
    public void reserveFollowsTheReservationActionUrlEmailAndNetwork() {
        // Only an email, default action: the request form, told that this is lodging.
        Intent form = click(detail(1, 0), R.id.reserve_button);
        assertEquals(AddReservationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("cabin", ((Reservation) form.getParcelableExtra("reservationParcel")).getKey());
        // The lodging flag reaches the form as RESERVATION_LODGING; the read defaults to false, so
        // only an explicit true passes.
        assertTrue(form.getBooleanExtra("RESERVATION_LODGING", false));

        // A url with the website action: the web page.
        assertEquals("https://www.example.com/reserve/yurt", click(detail(1, 1), R.id.reserve_button).getDataString());

        // The custom action: the class the url names.
        Intent custom = tap(1, 1);
        Reservation reservation = custom.getParcelableExtra("reservationParcel");
        // With the action switched to the custom value and the url naming an activity class, the
        // reserve button starts an explicit intent to that class.
        reservation.setReservationAction(2);
        reservation.setUrl(ReservationsActivity.class.getName());
        assertEquals(ReservationsActivity.class.getName(), click(start(ReservationDetailActivity.class,
                custom), R.id.reserve_button).getComponent().getClassName());

        // Neither url nor email: reserved by phone, on its own number.
        ReservationDetailActivity boat = detail(2, 0);
        assertEquals(View.GONE, boat.findViewById(R.id.reserve_button).getVisibility());
        assertEquals("Call to reserve", ((TextView) boat.findViewById(R.id.call_text)).getText().toString());
        assertEquals("tel:605-555-0190", click(boat, R.id.call_button).getDataString());

        // Clearing the active network info makes the device look offline; the lodging detail then
        // hides reserve and asks the user to call.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ReservationDetailActivity offline = detail(1, 0);
        assertEquals(View.GONE, offline.findViewById(R.id.reserve_button).getVisibility());
        assertEquals(app().getString(R.string.no_network_connection_please_call), ShadowToast.getTextOfLatestToast());
    }

    /** Midnight (the lodging default) of the day {@code days} from today, to the second. */
    private static long midnight(int days) {
        // Same day arithmetic as pickDate, so both name the same calendar day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Setting hour, minute and second to zero leaves the milliseconds from getInstance in
        // place.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Dividing and then multiplying by 1000 drops those milliseconds: 1500123456789 becomes
        // 1500123456000.
        return day.getTimeInMillis() / 1000 * 1000;
    }

    /** Answers the date picker that the button opens with the day {@code days} from today. */
    private static void pickDate(AddReservationActivity form, int button, int days) {
        form.findViewById(button).performClick();
        idle();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("Date Picker");
        // The fragment tagged "Date Picker" wraps a DatePickerDialog; updateDate takes the
        // zero-based Calendar.MONTH as it is.
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // A positive-button click makes the dialog report the date to its listener, as a user's OK
        // would.
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
        idle();
    }

    @Test
    public void requestPushesTheUserReservationAndEmailsTheResort() {
        Intent intent = click(detail(1, 0), R.id.reserve_button);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        AddReservationActivity form = start(AddReservationActivity.class, intent);

        // For lodging the start-time button is INVISIBLE, keeping its space, and check-in and
        // check-out texts are shown instead.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.starttime).getVisibility());
        assertEquals("Check-in after 3:00 PM", ((TextView) form.findViewById(R.id.starttimetext)).getText().toString());
        assertEquals("Check-out by 11:00 AM", ((TextView) form.findViewById(R.id.endtimetext)).getText().toString());
        pickDate(form, R.id.startdate, 10);
        pickDate(form, R.id.enddate, 12);
        ((SwitchCompat) form.findViewById(R.id.petsValue)).setChecked(true);
        ((EditText) form.findViewById(R.id.additionalComments)).setText("Two dogs");
        form.findViewById(R.id.submit).performClick();
        idle();

        assertEquals(app().getString(R.string.reservation_submitted), ShadowToast.getTextOfLatestToast());
        // A successful submit finishes the form.
        assertTrue(form.isFinishing());
        Map<?, ?> requests = (Map<?, ?>) TestSupport.value(REQUESTS);
        assertEquals(1, requests.size());
        // The test takes the only stored value rather than looking up a known key.
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        assertEquals("cabin", request.get("reservationKey"));
        assertEquals(true, request.get("petsSection"));
        assertEquals("Two dogs", request.get("additionalComments"));
        // The stored dates are cut to whole seconds like midnight(), so differing milliseconds
        // between the two Calendars cannot fail the check. For lodging the stored time is midnight
        // of the picked day.
        assertEquals(midnight(10), (Long) request.get("startDate") / 1000 * 1000);
        assertEquals(midnight(12), (Long) request.get("endDate") / 1000 * 1000);

        Intent email = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:reservations@example.com", email.getDataString());
        assertEquals("Reservation request: Cabin - Lakeside", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must hold the pets line and the comments line next to each other, joined by a
        // newline.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Pet section: Yes\nComments: Two dogs"));
    }

    @Test
    public void requestRefusesAPastStartAndAnEndBeforeTheStart() {
        // Misc, with an email: the form with its time buttons.
        Intent intent = click(detail(2, 1), R.id.reserve_button);
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        ActivityController<AddReservationActivity> controller =
                Robolectric.buildActivity(AddReservationActivity.class, intent).setup();
        // A misc reservation shows the start-time button, unlike lodging; it must stay VISIBLE
        // after the recreate below.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.starttime).getVisibility());
        // Rotating the device recreates the form.
        AddReservationActivity form = controller.recreate().get();
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.starttime).getVisibility());

        // Submitting before any date is picked is refused with time_past.
        form.findViewById(R.id.submit).performClick();
        assertEquals(app().getString(R.string.time_past), ShadowToast.getTextOfLatestToast());

        pickDate(form, R.id.startdate, 5);
        // End 4 days ahead and start 5 puts the end before the start, so the form stays open;
        // after both refusals REQUESTS was never written.
        pickDate(form, R.id.enddate, 4);
        form.findViewById(R.id.submit).performClick();
        assertEquals(app().getString(R.string.end_time_before_start), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(TestSupport.value(REQUESTS));
    }
}
