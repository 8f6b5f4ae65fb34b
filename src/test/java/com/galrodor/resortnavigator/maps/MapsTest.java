/*
 * Opens the maps screen from the menu and checks its two tabs, what each page's zoomable photo
 * view was asked to load, and that the pager refuses touch input. The loaded image is read from
 * the string form of the view's controller, which names the image request's URI.
 */
package com.galrodor.resortnavigator.maps;

import android.view.MotionEvent;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.helpers.LockableViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.galrodor.resortnavigator.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** What the page's photo view was given to load (Fresco's controller names its image request). */
    private static String shown(MapsActivity activity, int position) {
        // The result is the controller's toString; the assertions below depend on it holding
        // "uri=" followed by the address and a comma.
        return String.valueOf(((me.relex.photodraweeview.PhotoDraweeView) page(activity, position)
                .findViewById(R.id.photoDraweeView)).getController());
    }

    @Test
    public void eachTabShowsItsMapInTheZoomableView() {
        MapsActivity activity = TestSupport.openFromMenu(MapsActivity.class, "maps", "Maps");
        // Tab titles come back in tab order, so the resort map is page 0 and the local map is page
        // 1.
        assertEquals(Arrays.asList("Resort Map", "Local Map"), TestSupport.texts(activity.findViewById(R.id.tabs)));

        // the resort map names a local drawable, the local map only a remote URL
        int resortMap = activity.getResources().getIdentifier("hart_ranch_resort_map", "drawable", activity.getPackageName());
        assertTrue(shown(activity, 0).contains("uri=android.resource://com.galrodor.resortnavigator/" + resortMap + ","));
        // The local map page is expected to name a remote image address rather than a packaged
        // resource.
        assertTrue(shown(activity, 1).contains("uri=https://www.example.com/maps/rapid-city.png,"));

        // pages change only through the tabs
        assertFalse(((LockableViewPager) activity.findViewById(R.id.container))
                .onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
