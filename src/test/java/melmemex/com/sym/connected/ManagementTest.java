/*
 * Drives the management screen under Robolectric after StandIn.start, signing in with the token
 * that join returns. The first test reaches the screen from the main activity's third title
 * button, then checks contact sync, the recommendation switch and the link to the hidden and
 * blocked lists. The second test checks that the switch state holds when the screen is reopened.
 * Server-side results are read back through info() and polled with until, because the screen's
 * requests finish asynchronously.
 */
package melmemex.com.sym.connected;

import static melmemex.com.sym.connected.ConnectedTest.as;
import static melmemex.com.sym.connected.ConnectedTest.until;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.hidden_block.Activity_Hidden_Block;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.standin.StandIn;

/** The management screen, from the tab's third title button. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

    private static UserInfo.Info info(String jwt) {
        // Blocks on a user_info call made with the given token, using Url.USER_INFO plus "0" as
        // its path, and keeps only the info part of the response body.
        return await(as(jwt).user_info(Url.USER_INFO + "0")).body().data.info;
    }

    @Test
    public void phoneBookSyncedRecommendationSwitchedAndListsReached() {
        StandIn.start();
        String me = join(nick("me"));
        // Sets one contact entry, a number and a name, before sign-in, so the sync runs over a
        // non-empty contact list.
        ConnectedTest.Contacts.set(new String[]{"010-7777-8888", "친구"});
        ConnectedTest.signIn(me);
        MainActivity main = ConnectedTest.main();
        main.findViewById(R.id.title_icon3).performClick();
        // The screen is built from the intent that the main activity actually started, so it gets
        // whatever extras the title button put in it.
        Activity_Management act = Robolectric.buildActivity(Activity_Management.class, shadowOf(main).getNextStartedActivity()).setup().get();

        act.findViewById(R.id.manage_sync).performClick();
        assertEquals("연락처 동기화가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // The label must be a four-digit year and two-digit month, day, hour and minute, in the
        // pattern yyyy-MM-dd HH:mm.
        assertTrue(((TextView) act.findViewById(R.id.manage_sync_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The toast alone does not show that the server stored the sync, so the user record is
        // polled until last_contact_sync is set.
        until(() -> info(me).last_contact_sync != null);

        act.findViewById(R.id.manage_switch).performClick();
        // One click from the initial, unchecked state is expected to store "0" in
        // profile_recommend.
        until(() -> "0".equals(info(me).profile_recommend));

        act.findViewById(R.id.manage_hidden_block).performClick();
        assertEquals(Activity_Hidden_Block.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** The recommendation switch, once the server has taken it, shows the same state when the screen opens again. */
    @Test
    public void recommendationSwitchKeepsItsStateWhenReopened() {
        StandIn.start();
        ConnectedTest.signIn(join(nick("me")));
        Activity_Management act = Robolectric.buildActivity(Activity_Management.class).setup().get();
        SwitchCompat sw = act.findViewById(R.id.manage_switch);
        // A freshly joined user starts with the switch off, so the single click below turns it on.
        assertFalse(sw.isChecked());
        sw.performClick();
        // Lets the switch's request finish before the screen is rebuilt; without this the second
        // screen could load the old state.
        ConnectedTest.settle();
        // A new activity instance shares no views with the first one, so a checked switch here
        // must come from the stored state.
        Activity_Management again = Robolectric.buildActivity(Activity_Management.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.manage_switch)).isChecked());
    }
}
