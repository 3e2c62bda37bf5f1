package melmemex.com.sym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.login.LoginActivity_new;
import melmemex.com.sym.standin.StandIn;

/** The start: the splash screen routes by the stored token and terms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grantPermissions() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private Intent splash() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void withoutTokenTheLoginScreenOpens() {
        assertEquals(LoginActivity_new.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void knownUserWithTermsDoneReachesTheFourTabs() {
        String jwt = StandIn.join(StandIn.nick("start"));
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("jwt_new", jwt).putString("policy", "complete").commit();
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabCount());
    }
}
