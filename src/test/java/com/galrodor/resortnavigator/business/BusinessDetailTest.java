/*
 * Tests the business detail screen reached by a tap on a row of the attractions list: the fields
 * it shows, the map, call, website and menu buttons and the intents they send, a location opened
 * as its own detail, and when the special dialog pops up. A dialer is registered before every test
 * so the call button has an app to hand its intent to. The special helper reads back the HTML the
 * dialog's WebView was given and decodes it as a WebView would.
 */
package com.galrodor.resortnavigator.business;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.attractions.AttractionsActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.Charset;
import java.util.Arrays;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Registers an activity that takes ACTION_DIAL for tel: URIs, so a call button has an app
        // to start.
        TestSupport.installApp(Intent.ACTION_DIAL, "tel");
    }

    /** The detail screen of the attraction at row, opened by a tap on that row. */
    private static BusinessDetailActivity openRow(int row) {
        // Each call opens a fresh list and a fresh detail; only what persists outside the
        // activities, such as the record that a special was already shown, carries from one call
        // to the next.
        AttractionsActivity list = TestSupport.openFromMenu(AttractionsActivity.class, "attractions", "Attractions");
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Runs what the new detail left due on the main looper before the caller reads it.
        idle();
        return detail;
    }

    private static Intent tap(BusinessDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        // null when the click started no activity.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static String text(BusinessDetailActivity detail, int id) {
        // trim drops the whitespace around the text, so assertions need not match any padding in
        // the layout.
        return ((TextView) detail.findViewById(id)).getText().toString().trim();
    }

    /** The HTML of the special dialog on screen (then closed), read as a WebView reads it, or null. */
    private static String special(BusinessDetailActivity detail) {
        // Idle first, so a dialog shown through a pending fragment transaction is already added
        // when the tag is looked up.
        idle();
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("Special Dialog");
        // No fragment under the tag means no dialog is on screen; callers take null as no pop-up.
        if (dialog == null) {
            return null;
        }
        WebView web = dialog.getView().findViewById(R.id.special_description_web_view);
        // Dismissed before the read, so a later check on the same screen starts with no dialog
        // under the tag.
        dialog.dismissAllowingStateLoss();
        idle();
        // getLastLoadData holds what the WebView's loadData last received: the data string and its
        // encoding.
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        // base64, or else percent-encoded text that ends at a '#'.
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT),
                Charset.forName("UTF-8")) : Uri.decode(load.data.split("#")[0]);
    }

    @Test
    public void detailShowsTheBusinessAndItsButtonsOpenTheirIntents() {
        BusinessDetailActivity detail = openRow(0);
        assertEquals("Mount Rushmore National Memorial", detail.getTitle());
        assertEquals("Mon - Fri\nSaturday\nSunday", text(detail, R.id.days));
        assertEquals("8:00 AM - 5:00 PM\n8:00 AM - 9:00 PM\nClosed", text(detail, R.id.hours));
        assertEquals(Arrays.asList("13000 SD-244", "Keystone,", "SD", "57751"),
                texts(detail.findViewById(R.id.address_container)));
        assertEquals("Four presidents carved in granite. Evening lighting in summer.", text(detail, R.id.description));
        assertEquals(View.GONE, detail.findViewById(R.id.menu_button).getVisibility());

        // With coordinates the map searches for "latitude, longitude" URL-encoded: the comma
        // becomes %2C and the space becomes +.
        assertEquals("https://www.google.com/maps/search/?api=1&query=43.8791%2C+-103.4591",
                tap(detail, R.id.map_button).getDataString());
        // ACTION_DIAL with a tel: URI fills the number into the dialer without placing the call.
        Intent call = tap(detail, R.id.call_button);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:605-574-2523", call.getDataString());
        assertEquals("https://www.nps.gov/moru", tap(detail, R.id.website_button).getDataString());
    }

    @Test
    public void menuReplacesTheWebsiteAndButtonsWithoutDataAreHidden() {
        // Row 1 has a menu link, so the menu button shows and the website button is gone.
        BusinessDetailActivity withMenu = openRow(1);
        assertEquals(View.GONE, withMenu.findViewById(R.id.website_button).getVisibility());
        assertEquals("https://www.reptilegardens.com/cafe-menu", tap(withMenu, R.id.menu_button).getDataString());
        // no coordinates: the map searches the address
        assertEquals("https://www.google.com/maps/search/?api=1&query=8955+S+Highway+16+Rapid+City%2C+SD+57702",
                tap(withMenu, R.id.map_button).getDataString());

        // Row 2, the chapel, has no phone, website, menu or hours, so every one of those views is
        // expected gone.
        BusinessDetailActivity bare = openRow(2);
        for (int view : new int[]{R.id.call_button, R.id.website_button, R.id.menu_button, R.id.days}) {
            assertEquals(View.GONE, bare.findViewById(view).getVisibility());
        }
        // no image: the header stays collapsed
        assertFalse(((NestedScrollView) bare.findViewById(R.id.nested_scroll_view)).isNestedScrollingEnabled());
    }

    @Test
    public void aBusinessOnlyLocationOpensAsItsOwnDetail() {
        // the intent of the location selector for a business-only location
        BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class, new Intent(TestSupport.app(),
                BusinessDetailActivity.class).putExtra("currentLocationParcel", TestSupport.chooseLocation("hart-ranch")))
                .setup().get();
        // A detail built only from the location parcel dials the location's own phone number.
        assertEquals("tel:605-399-2582", tap(detail, R.id.call_button).getDataString());
    }

    @Test
    public void specialPopsUpPerItsBehaviorAndTheButtonAlwaysShowsIt() {
        // 1: once per special
        assertEquals("<p>Free ranger talk at <b>10 AM</b></p>", special(openRow(0)));
        // The same row opened a second time: with behaviour 1 it does not pop up again, yet the
        // special button still shows it.
        BusinessDetailActivity again = openRow(0);
        assertNull(special(again));
        again.findViewById(R.id.special_button).performClick();
        assertEquals("<p>Free ranger talk at <b>10 AM</b></p>", special(again));

        // 2: every time
        assertEquals("<p>Kids under 4 free</p>", special(openRow(1)));
        // Behaviour 2 pops up again on a second opening of the same row.
        assertEquals("<p>Kids under 4 free</p>", special(openRow(1)));
        // a percent sign and a hash come through whole
        FirebaseDatabase.getInstance().getReference("resortnavigator/location-data/hart-ranch/attractions/a2")
                .child("specialDescription").setValue("<p>20% off, 50%-75% on pass #2</p>");
        // special cuts percent-encoded data at the first '#', as a WebView reads the rest as a
        // fragment, so this HTML only comes back whole if the screen encodes the '#' and leaves
        // '%' standing for itself.
        assertEquals("<p>20% off, 50%-75% on pass #2</p>", special(openRow(1)));

        // 0: never on its own
        BusinessDetailActivity never = openRow(2);
        // Behaviour 0: nothing pops up on opening, only after a tap on the special button.
        assertNull(special(never));
        never.findViewById(R.id.special_button).performClick();
        assertEquals("<p>Summer vespers every evening</p>", special(never));
    }
}
