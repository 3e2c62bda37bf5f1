/*
 * Builds the one-place map screen from an intent with type, lat, lng and image extras, then gets
 * its GoogleMap. It checks that the only marker sits at the coordinates handed in, and that the
 * map_location button starts an activity whose path extra is the image name.
 */
package melmemex.com.sym.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.R;

/** The one-place map that a chat's position or picture opens. */
@RunWith(RobolectricTestRunner.class)
public class MapOneItemTest {

    @Test
    public void thePlaceAndPictureShownAreTheOnesHandedIn() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_Map_OneItem.class)
                .putExtra("type", "geo_image").putExtra("lat", "35.1").putExtra("lng", "129.05").putExtra("image", "7_1600000000.jpg");
        Activity a = Robolectric.buildActivity(Activity_Map_OneItem.class, in).setup().get();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        // getMapAsync delivers its callback on the main looper, so the looper is idled before
        // map.get() is read.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng at = map.get().getMarkers().get(0).getPosition();
        // The coordinates go in as strings; the tolerance allows for their parse to double.
        assertEquals(35.1, at.latitude, 1e-9);
        assertEquals(129.05, at.longitude, 1e-9);

        a.findViewById(R.id.map_location).performClick();
        assertEquals("7_1600000000.jpg", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
    }
}
