/*
 * Tests the full recommendation screen, opened from the fourth card in the connected tab's list,
 * which must be visible for a user with no connections. A recommended row is added and another is
 * blocked, then a nickname search is run on the same screen. The tall h1600dp screen keeps every
 * row attached, so row() and rows() can see them. Results are checked on screen by polling, and
 * against the server's link lists.
 */
package melmemex.com.sym.connected.recommend;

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

/** The full recommendation list, reached from the tab's fourth card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecommendMoreTest {

    @Test
    public void recommendationsAddedBlockedAndSearched() {
        StandIn.start();
        String me = alone(nick("me"));
        String a = nick("ra"), b = nick("rb"), c = nick("rc");
        String aId = id(join(a)), bId = id(join(b));
        // c and a fourth user join without their ids being kept, only so that they appear as
        // recommendations.
        join(c);
        join(nick("rd"));
        ConnectedTest.signIn(me);
        MainActivity main = ConnectedTest.main();
        View more = ConnectedTest.cards(ConnectedTest.list(main)).findViewById(R.id.recommend_ly_4);
        // The card must be visible before the click; a click on a hidden view would still fire
        // here and prove nothing.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();

        Activity_Recommend_More act = Robolectric.buildActivity(Activity_Recommend_More.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = act.findViewById(R.id.connected_search_rv);
        // The list loads asynchronously, so the test waits for a's row before tapping it.
        until(() -> row(rv, a) != null);
        row(rv, a).findViewById(R.id.child_connected_add).performClick();
        // The row must leave the list once the add succeeds, not merely show a new state.
        until(() -> row(rv, a) == null);
        row(rv, b).findViewById(R.id.child_connected_block).performClick();
        until(() -> row(rv, b) == null);
        assertEquals(List.of(aId), ids(links(me, "connected").normal));
        assertTrue(ids(links(me, "block").normal).contains(bId));

        ((EditText) act.findViewById(R.id.connected_search_edit)).setText(c);
        // Trace: c and the fourth user remain under the first label, which makes three rows; the
        // search adds a second label and c, which makes five.
        until(() -> rows(rv).size() == 5);
        // Rows 3 and 4 are the search section: its label, then c alone.
        assertEquals(List.of("전체", c), rows(rv).subList(3, 5));
    }

    /** Add or block tapped twice on a row before the server answers takes only that row off. */
    @Test
    public void rowTappedTwiceTakesOnlyItselfOff() {
        StandIn.start();
        ConnectedTest.addAndBlockTappedTwice(Activity_Recommend_More.class);
    }
}
