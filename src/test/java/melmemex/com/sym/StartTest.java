/*
 * Runs the splash activity for three simulated seconds and reads the intent it started, once for
 * each stored state. The states are no token, a token with terms complete, the same with fine
 * location denied, and a token with terms pending. Every test starts with StandIn running and all
 * requested permissions granted. The terms case also waits for later effects: the nickname stored
 * in preferences and the push token on the server.
 */
package melmemex.com.sym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.http.Url;
import melmemex.com.sym.login.Activity_Permission_New;
import melmemex.com.sym.login.Activity_PolicyMain;
import melmemex.com.sym.login.LoginActivity_new;
import melmemex.com.sym.standin.StandIn;
import melmemex.com.sym.support.WayeFirebaseMessagingService;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The start: the splash screen routes by the stored token and terms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grantPermissions() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        // Grants what the manifest requests, and a test that needs a permission missing denies it
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private Intent splash() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Lets main-looper posts delayed up to three seconds run. getNextStartedActivity gives
        // null if nothing was started in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void withoutTokenTheLoginScreenOpens() {
        // Fresh preferences hold no jwt_new, so the splash routes to login.
        assertEquals(LoginActivity_new.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void knownUserWithTermsDoneReachesTheFourTabs() {
        String jwt = StandIn.join(StandIn.nick("start"));
        // commit writes synchronously, so the splash sees these values as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("jwt_new", jwt).putString("policy", "complete").commit();
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main activity is built from the splash's own intent, so any extras the splash set
        // reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabCount());
    }

    @Test
    public void withoutFineLocationASignedInUserGetsThePermissionScreenAndNoGpsUpdates() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("jwt_new", StandIn.join(StandIn.nick("perm"))).putString("policy", "complete").commit();
        // Denied after the grant made before each test, so only fine location is missing while the
        // other requested permissions stay granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Activity_Permission_New.class.getName(), splash().getComponent().getClassName());
        // approximate location only: network updates, none from GPS (a device refuses GPS without fine location)
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Listeners on the network provider and none on GPS show that location updates are still
        // requested with only approximate location.
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void termsPendingOpensTheTermsAfterLoadingMyInfoAndSendingThePushToken() {
        String nick = StandIn.nick("terms"), jwt = StandIn.join(nick);
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        // No policy key is stored here, so the terms count as pending, and the user id is stored
        // next to the token.
        pref.edit().putString("jwt_new", jwt).putString("id", StandIn.id(jwt)).commit();
        // Delivers a push token the way the messaging service receives one, before the splash
        // starts.
        Robolectric.setupService(WayeFirebaseMessagingService.class).onNewToken("push-" + nick);

        Intent next = splash();
        assertEquals(Activity_PolicyMain.class.getName(), next.getComponent().getClassName());
        assertEquals("none", next.getStringExtra("join_by"));
        // Both effects finish after the splash has routed, so the test idles until each appears
        // instead of asserting at once.
        StandIn.idleUntil(() -> nick.equals(pref.getString("nickname", "")));
        StandIn.idleUntil(() -> myInfoJson(jwt).contains("\"fcm_token\":\"push-" + nick + "\""));
    }

    /** user_info/0 as the server sends it (the app's model has no field for the push token). */
    private static String myInfoJson(String jwt) {
        try {
            // Sent outside Retrofit with an empty POST body, so the whole JSON comes back as text
            // for the substring check.
            return new OkHttpClient().newCall(new Request.Builder().url(Url.USER_INFO + "0").header("Authorization", jwt)
                    .post(RequestBody.create(null, new byte[0])).build()).execute().body().string();
        } catch (IOException e) {
            // The checked IOException becomes an AssertionError so the idleUntil lambda can call
            // this.
            throw new AssertionError(e);
        }
    }
}
