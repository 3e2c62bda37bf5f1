/*
 * Tests the search over the user's own connections, opened from the main activity's first title
 * button. Two users are connected through direct calls before sign-in. Typing part of one nickname
 * must narrow the list to that user, and tapping the row must open Activity_Main_Profile with
 * extras naming the connection.
 */
package melmemex.com.sym.connected.search;

import static melmemex.com.sym.connected.ConnectedTest.as;
import static melmemex.com.sym.connected.ConnectedTest.rows;
import static melmemex.com.sym.connected.ConnectedTest.until;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.ConnectedTest;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.standin.StandIn;

/** Searching one's own connections, from the tab's first title button. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedSearchTest {

    @Test
    public void connectionFoundAndOpened() {
        StandIn.start();
        String me = join(nick("me")), s = nick("찾는사람"), o = nick("other");
        String sId = id(join(s));
        // Both connections are made with an empty second argument, so the search has two
        // candidates to filter.
        await(as(me).connected_add(Url.CONNECTED_ADD + sId + "/", ""));
        await(as(me).connected_add(Url.CONNECTED_ADD + id(join(o)) + "/", ""));
        ConnectedTest.signIn(me);
        MainActivity main = ConnectedTest.main();
        main.findViewById(R.id.title_icon1).performClick();
        Activity_Connected_search act = Robolectric.buildActivity(Activity_Connected_search.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) act.findViewById(R.id.connected_search_edit)).setText("찾는");
        RecyclerView rv = act.findViewById(R.id.connected_search_rv);
        // Polled, because the filtered list arrives asynchronously; the exact list check also
        // rules out o.
        until(() -> rows(rv).equals(List.of(s)));
        // Row 0 is s, the only row left.
        rv.getChildAt(0).performClick();
        Intent profile = shadowOf(act).getNextStartedActivity();
        assertEquals(Activity_Main_Profile.class.getName(), profile.getComponent().getClassName());
        // The profile screen is told that the person is a connection.
        assertEquals("connected", profile.getStringExtra("type"));
        // The target is identified by the server id of s, not by its nickname.
        assertEquals(sId, profile.getStringExtra("target_id"));
    }
}
