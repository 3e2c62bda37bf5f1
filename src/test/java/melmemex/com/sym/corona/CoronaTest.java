/*
 * Hosts Fragment_main_Corona in a bare AppCompatActivity and records the encoded path of every
 * request that the shared HTTP client sends. Before each test, a token and a fixed location are
 * stored, the recording interceptor is added and the fragment is attached; after each test the
 * interceptor is removed again. The tests tap the tabs and the refresh button, and pass once the
 * expected path shows up in the recording.
 */
package melmemex.com.sym.corona;

import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.standin.StandIn;
import okhttp3.Interceptor;

/** The corona tab: its tabs and the refresh button, and what each asks the server for. */
@RunWith(RobolectricTestRunner.class)
public class CoronaTest {

    /**
     * Written on the HTTP client's threads and read on the test thread, which is why a
     * copy-on-write list is used.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final Interceptor record = chain -> {
        sent.add(chain.request().url().encodedPath());
        // Records the path only, then sends the request on unchanged.
        return chain.proceed(chain.request());
    };
    private AppCompatActivity host;

    @Before
    public void openTab() {
        StandIn.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("jwt_new", join(nick("corona"))).putString("lat", "37.5").putString("lng", "127.0").commit();
        // Added to a client shared across tests, which is why @After removes it again.
        Retrofits.httpClient.addNetworkInterceptor(record);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up
        // immediately.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_main_Corona()).commitNow();
    }

    @After
    public void stopRecording() {
        Retrofits.httpClient.networkInterceptors().remove(record);
    }

    @Test
    public void tabsAndButtonsTappedBeforeTheMapIsReadyDoNotCrash() {
        // These taps come before the main looper is idled, while the fragment's setup may still be
        // pending, and none of them may throw.
        host.findViewById(R.id.corona_tab2).performClick();
        host.findViewById(R.id.title_icon1).performClick();
        host.findViewById(R.id.my_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.corona_tab2).performClick();
        // Polls until the second tab's request has gone out; idleUntil keeps the looper running
        // while it waits.
        idleUntil(() -> sent.contains("/index.php/common/corona_list_call_web/corona"));
    }

    @Test
    public void refreshOnTheFirstTabLoadsItsCoronaDataAgain() {
        // Idles first, so the taps below reach a fully set-up fragment.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.corona_tab1).performClick();
        idleUntil(() -> sent.contains("/index.php/common/corona_list_call_web/all"));
        // Clears the recording, so the next match can only come from the refresh.
        sent.clear();
        host.findViewById(R.id.title_icon1).performClick();
        idleUntil(() -> sent.contains("/index.php/common/corona_list_call_web/all"));
    }
}
