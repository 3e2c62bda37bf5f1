/*
 * Tests the add-connection screen, reached from the main activity's second title button: it shows
 * recommendations and nickname search results, and each row has add and block buttons. The tall
 * h1600dp screen lets every row be laid out as a RecyclerView child, which rows() and row() need
 * in order to see them. Each button's effect is checked twice: through the row count, which is
 * polled because the requests are asynchronous, and through the server's link lists.
 */
package melmemex.com.sym.connected.invite;

import static melmemex.com.sym.connected.ConnectedTest.alone;
import static melmemex.com.sym.connected.ConnectedTest.ids;
import static melmemex.com.sym.connected.ConnectedTest.links;
import static melmemex.com.sym.connected.ConnectedTest.row;
import static melmemex.com.sym.connected.ConnectedTest.rows;
import static melmemex.com.sym.connected.ConnectedTest.until;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.ConnectedTest;
import melmemex.com.sym.standin.StandIn;

/** Adding a connection by nickname, from the tab's second title button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConnectedAddTest {

    @Test
    public void userFoundByNicknameIsAddedOrBlocked() {
        StandIn.start();
        String me = alone(nick("me"));
        String t = nick("find"), u = nick("find");
        // Both users join before sign-in, so both can appear among the recommendations.
        String tId = id(join(t)), uId = id(join(u));
        ConnectedTest.signIn(me);
        MainActivity main = ConnectedTest.main();
        main.findViewById(R.id.title_icon2).performClick();
        Activity_Connected_Add act = Robolectric.buildActivity(Activity_Connected_Add.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = act.findViewById(R.id.connected_search_rv);
        // Expected rows: the first section label, then u before t.
        until(() -> rows(rv).equals(List.of("추천", u, t)));

        EditText search = act.findViewById(R.id.connected_search_edit);
        search.setText(t);
        // Typing t's nickname adds a second section label and a second row for t, so t now shows
        // twice.
        until(() -> rows(rv).equals(List.of("추천", u, t, "전체", t)));
        // Index 4 is t's row in the search section, after the label, u, t and the second label.
        rv.getChildAt(4).findViewById(R.id.child_connected_add).performClick();
        // Adding t takes one row away, leaving four.
        until(() -> rows(rv).size() == 4);
        row(rv, u).findViewById(R.id.child_connected_block).performClick();
        // Blocking u takes one more row away, leaving three.
        until(() -> rows(rv).size() == 3);
        assertEquals(List.of(tId), ids(links(me, "connected").normal));
        assertTrue(ids(links(me, "block").normal).contains(uId));

        search.setText("없는사람");
        // A search with no match shows the empty text and hides the list, rather than leaving the
        // old rows visible.
        until(() -> act.findViewById(R.id.connected_empty_tx).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
    }

    /** Add or block tapped twice on a row before the server answers takes only that row off. */
    @Test
    public void rowTappedTwiceTakesOnlyItselfOff() {
        StandIn.start();
        // Shares a helper with RecommendMoreTest so both screens keep the same double-tap rule.
        ConnectedTest.addAndBlockTappedTwice(Activity_Connected_Add.class);
    }
}
