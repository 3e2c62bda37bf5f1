/*
 * Hosts Fragment_main_More in a plain AppCompatActivity and checks its rows: the first five each
 * start a screen, and the sixth is the version row, which starts nothing when tapped. The version
 * row compares the installed version with a store version that a test sets through the
 * "standin.store.version" system property; storeBack clears the property after each test so later
 * ones see the default. The tests call host.pause().resume() to make the tab check again. The last
 * test removes the fragment while a check is in flight, and only ends once that check's result has
 * been delivered.
 */
package melmemex.com.sym.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import melmemex.com.sym.R;
import melmemex.com.sym.more.alarm.Activity_More_Alarm;
import melmemex.com.sym.more.commercial.Activity_More_Commercial;
import melmemex.com.sym.more.guide.Activity_More_Guide;
import melmemex.com.sym.more.notice.Activity_More_Notice;
import melmemex.com.sym.more.setting.Activity_More_Setting;
import melmemex.com.sym.standin.StandIn;

/** The More tab: its rows and the version row. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private ActivityController<AppCompatActivity> host;
    private RecyclerView rows;

    @Before
    public void openTab() {
        StandIn.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow adds the fragment synchronously, so its list can be looked up on the very next
        // line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_main_More()).commitNow();
        rows = host.get().findViewById(R.id.more_List_rv);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void storeBack() {
        // Runs after every test, since a property left set would change the next test's version
        // row.
        System.clearProperty("standin.store.version");
    }

    private View row(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // Fails with a NullPointerException if the row is not bound, so callers use it only once
        // the list has laid out.
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    private String des() {
        // Position 5 is the version row, and this reads its description.
        return ((TextView) row(5).findViewById(R.id.more_adapter_des)).getText().toString();
    }

    @Test
    public void rowsOpenTheirScreens() {
        Class<?>[] screens = {Activity_More_Alarm.class, Activity_More_Setting.class, Activity_More_Notice.class,
                Activity_More_Commercial.class, Activity_More_Guide.class};
        for (int i = 0; i < screens.length; i++) {
            row(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        }
        row(5).performClick();
        // The version row starts no activity when tapped.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void versionRowShowsTheInstalledVersionAndOffersTheStoresNewerOne() {
        // With no store version set, the row reports the installed 1.0 as the latest and hides the
        // update button.
        StandIn.idleUntil(() -> des().equals("최신 버전 Ver.1.0"));
        assertEquals(View.GONE, row(5).findViewById(R.id.more_adapter_update).getVisibility());

        // A store version of 1.1 is newer than the installed 1.0, so the next check offers an
        // update.
        System.setProperty("standin.store.version", "1.1");
        host.pause().resume();
        StandIn.idleUntil(() -> des().equals("현재 버전 Ver.1.0"));
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.more_adapter_update).getVisibility());
        row(5).findViewById(R.id.more_update_btn).performClick();
        Intent market = shadowOf(host.get()).getNextStartedActivity();
        // The update button opens the store page for the app's package.
        assertEquals("market://details?id=melmemex.com.sym", market.getDataString());
    }

    @Test
    public void aVersionCheckThatEndsAfterTheTabIsGoneIsDropped() throws Exception {
        // Starts another check and then removes the fragment at once, so the check ends with no
        // tab to show it in.
        host.pause().resume();
        host.get().getSupportFragmentManager().beginTransaction()
                .remove(host.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // the checks run one after another: this one ends once theirs have handed over their results
        CountDownLatch checked = new CountDownLatch(1);
        // The latch's countdown is queued behind the checks on the same serial executor.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        // Delivers the late results posted to the main thread; the test passes if dropping them
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
