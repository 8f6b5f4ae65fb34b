/*
 * Tests the contacts screen two ways: reached through the last tile of the main menu with a dialer
 * installed, and opened straight from its menu intent without one. With a dialer each row with a
 * number shows a phone icon that dials it; without one the icon is gone and the number is shown as
 * text.
 */
package com.galrodor.resortnavigator.contactinfo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.menu.GridMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void theMenuTileListsTheContactsAndTheIconDials() throws Exception {
        TestSupport.installApp(Intent.ACTION_DIAL, "tel");
        // An anonymous user is signed in first, as the splash screen does on a first start.
        TestSupport.signInAnonymously();
        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class, new Intent(TestSupport.app(),
                GridMenuActivity.class).putExtra("currentLocationParcel", TestSupport.chooseLocation(TestSupport.LOCATION)))
                .setup().get();
        idle();
        RecyclerView grid = menu.findViewById(R.id.gridview);
        TestSupport.layout(grid);
        // The last tile of the laid-out grid opens the contacts; the click goes to its icon view.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.menu_icon).performClick();
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Contacts", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.layout(list);

        // Row 0 shows only the name and the role: while a dialer can take the number, the number
        // itself is not in the texts.
        assertEquals(Arrays.asList("Front Desk", "Check-in and reservations"), texts(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.list_phone_icon).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:605-399-2582", dial.getDataString());
        // no number: no icon either
        assertEquals(Arrays.asList("Security", "Ask at the gate"), texts(list.getChildAt(2)));
        // Row 2 has no number, so it shows no icon even with a dialer installed.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.list_phone_icon).getVisibility());
    }

    @Test
    public void withoutADialerTheNumberIsShownInstead() {
        // No installApp in this test, so no app on the device takes a tel: dial.
        View row = ((RecyclerView) TestSupport.openFromMenu(ContactInfoActivity.class, "contacts", "Contacts")
                .findViewById(R.id.recycler_view)).getChildAt(1);
        // Without a dialer the icon is gone and the number appears as the row's third text.
        assertEquals(View.GONE, row.findViewById(R.id.list_phone_icon).getVisibility());
        assertEquals(Arrays.asList("Jane Miller", "Activities Director", "605-399-2583"), texts(row));
    }
}
