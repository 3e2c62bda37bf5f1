/*
 * Tests Activity_Permission_New and the older Activity_Permission. Tapping OK raises the system's
 * permission request; the tests feed answers back through onRequestPermissionsResult and record
 * grants in the shadow application, so later permission checks agree with those answers. They
 * check which screen opens next: login, main or the app settings. Some answers go to a screen
 * rebuilt by recreate(), and each screen must still move on when they do.
 */
package melmemex.com.sym.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;

/** The permission screen: OK asks for what is missing, and the answers lead on or to the settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Built when the test instance is made, so each test starts with a fresh screen.
     */
    private final Activity_Permission_New screen = Robolectric.buildActivity(Activity_Permission_New.class).setup().get();

    /** Taps OK and answers the system's dialog: every permission granted but the given ones. */
    private void answer(String... denied) {
        screen.findViewById(R.id.permission_ok).performClick();
        // Takes the request that the OK tap raised, with its code and permission order, so the
        // answers match it item by item.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Only the names passed in are denied; called with none, every permission is granted.
            boolean no = Arrays.asList(denied).contains(asked.requestedPermissions[i]);
            results[i] = no ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // Grants also go to the shadow application, so the screen's own permission checks
            // agree with the answers given.
            if (!no) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
        }
        // The answer uses the request's own code; a different code could be ignored by the screen.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void okAsksForTheAppsPermissionsThenOpensLogin() {
        answer();
        // All seven permissions are asked for in one request, in this order.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // With no token stored, granting everything leads to login.
        assertEquals(LoginActivity_new.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedBackgroundLocationGoesThroughTheSettingsAndOn() {
        // With a token stored, the same path is expected to end on MainActivity instead of login.
        screen.getSharedPreferences("user", 0).edit().putString("jwt_new", "JWT signed-in").commit();
        answer(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // A denied background location opens the app's details page in the system settings.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI carries the package name as its scheme-specific part.
        assertEquals(screen.getPackageName(), settings.getData().getSchemeSpecificPart());

        // the user allows location all the time in the settings, comes back and taps OK
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Settings hands back RESULT_CANCELED, so the screen must not depend on the result code.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.permission_ok).performClick();
        // Once background location is granted, OK moves straight on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps OK, recreates the screen (as a rotation does) and hands the new one the grants. */
    private static <T extends Activity> T grantedAfterRecreate(Class<T> kind) {
        ActivityController<T> c = Robolectric.buildActivity(kind).setup();
        c.get().findViewById(R.id.permission_ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        // Answers go to the new instance, which never raised the request itself.
        T again = c.recreate().get();
        // An all-zero array means every entry equals PERMISSION_GRANTED, which is 0.
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Grants are recorded after the answer, so any later checks agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        return again;
    }

    @Test
    public void anAnswerThatReachesTheRecreatedScreenMovesOn() {
        Activity again = grantedAfterRecreate(Activity_Permission_New.class);
        assertEquals(LoginActivity_new.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldScreenOpensMainOnceAllIsGrantedAlsoAfterARecreateOrWithNothingToAsk() {
        // The old screen opens MainActivity for answers that reach its recreated instance.
        Activity again = grantedAfterRecreate(Activity_Permission.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // With everything granted, a second OK has nothing left to ask for and must still open
        // MainActivity.
        again.findViewById(R.id.permission_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldScreenMovesOnWhenTheOnlyPermissionItAskedIsDenied() {
        // Everything but READ_CONTACTS is granted, so the old screen has exactly one permission
        // left to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity_Permission old = Robolectric.buildActivity(Activity_Permission.class).setup().get();
        old.findViewById(R.id.permission_ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(old).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        // Denying that last one must not keep the user on the screen.
        old.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }
}
