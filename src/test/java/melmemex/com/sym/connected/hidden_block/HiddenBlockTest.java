/*
 * Tests the two pages of Activity_Hidden_Block, which lists hidden connections and blocked
 * connections. Before signing in, each test uses direct calls as "me" to connect four users, hide
 * two of them and block the other two. status() finds a row's menu button by nickname on one
 * fragment page. act() runs the row's menu, dialog item and confirm button, and then waits for the
 * row to go. Results are checked against the server's link lists, or against the rows that remain
 * on screen.
 */
package melmemex.com.sym.connected.hidden_block;

import static melmemex.com.sym.connected.ConnectedTest.as;
import static melmemex.com.sym.connected.ConnectedTest.ids;
import static melmemex.com.sym.connected.ConnectedTest.links;
import static melmemex.com.sym.connected.ConnectedTest.tap;
import static melmemex.com.sym.connected.ConnectedTest.until;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmemex.com.sym.R;
import melmemex.com.sym.connected.ConnectedTest;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.standin.StandIn;

/** The hidden and blocked lists (reached from the management screen). */
@RunWith(RobolectricTestRunner.class)
public class HiddenBlockTest {

    /** The menu button of the row with this name on the page of this fragment class, or null. */
    private static View status(Activity_Hidden_Block a, Class<?> page, String name) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Skips fragments of other page classes, and any page whose view has not been created
            // yet, such as a tab that has not been shown.
            if (!page.isInstance(f) || f.getView() == null) continue;
            RecyclerView rv = f.getView().findViewById(R.id.common_rv);
            // Only attached children are searched, so a row that is not laid out counts as absent.
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (((TextView) row.findViewById(R.id.item_nickname)).getText().toString().equals(name)) return row.findViewById(R.id.item_status);
            }
        }
        // Null means no visible row on that page has this name; callers use this both to wait for
        // a row to appear and to wait for it to go.
        return null;
    }

    /** Opens the row's menu, picks its item and confirms. */
    private static void act(Activity_Hidden_Block a, Class<?> page, String name, int item) {
        // The row must be showing; if it is not, status returns null and this call throws.
        status(a, page, name).performClick();
        tap(item);
        // The menu item only opens the confirmation; the dialog's second button commits it.
        tap(R.id.dialog_select2);
        // Returns only once the row has left its list, so the next step sees the updated page.
        until(() -> status(a, page, name) == null);
    }

    @Test
    public void unhiddenBlockedUnblockedAndDeleted() {
        StandIn.start();
        String me = join(nick("me")), h1 = nick("h"), h2 = nick("h"), b1 = nick("b"), b2 = nick("b");
        String h1Id = id(join(h1)), h2Id = id(join(h2)), b1Id = id(join(b1)), b2Id = id(join(b2));
        // Connects each of the four users with an empty second argument, then gives each pair its
        // status, all before the UI opens.
        for (String t : List.of(h1Id, h2Id, b1Id, b2Id)) await(as(me).connected_add(Url.CONNECTED_ADD + t + "/", ""));
        for (String t : List.of(h1Id, h2Id)) await(as(me).connected_status(Url.CONNECTED_STATUS + t + "/hidden"));
        for (String t : List.of(b1Id, b2Id)) await(as(me).connected_status(Url.CONNECTED_STATUS + t + "/block"));
        ConnectedTest.signIn(me);
        Activity_Hidden_Block a = Robolectric.buildActivity(Activity_Hidden_Block.class).setup().get();
        // Waiting for the second name of each pair ensures that both pages have loaded their
        // lists.
        until(() -> status(a, Fragment_Hidden.class, h2) != null && status(a, Fragment_Block.class, b2) != null);

        // On the hidden page, item 1 is expected to restore h1 as a plain connection and item 2 to
        // move h2 to the blocked list.
        act(a, Fragment_Hidden.class, h1, R.id.dialog_sub1);
        act(a, Fragment_Hidden.class, h2, R.id.dialog_sub2);
        ((TabLayout) a.findViewById(R.id.hidden_tab)).getTabAt(1).select();
        // After switching tabs, the block page must show h2, which was just blocked from the
        // hidden page; this proves the page reloaded.
        until(() -> status(a, Fragment_Block.class, h2) != null);
        // On the block page, item 1 is expected to unblock b1 and item 2 to delete b2 outright.
        act(a, Fragment_Block.class, b1, R.id.dialog_sub1);
        act(a, Fragment_Block.class, b2, R.id.dialog_sub2);

        // Trace: h1 was unhidden and b1 unblocked, so only those two remain connected, in this
        // order; h2 is the only one left blocked and b2 is in no list.
        assertEquals(List.of(h1Id, b1Id), ids(links(me, "connected").normal));
        assertEquals(List.of(), links(me, "hidden").normal);
        assertEquals(List.of(h2Id), ids(links(me, "block").normal));
    }

    /** A row confirmed twice before the server answers takes only itself off its list. */
    @Test
    public void rowConfirmedTwiceTakesOnlyItselfOff() {
        StandIn.start();
        String me = join(nick("me")), h1 = nick("h"), h2 = nick("h"), b1 = nick("b"), b2 = nick("b");
        for (String n : List.of(h1, h2, b1, b2)) {
            String t = id(join(n));
            await(as(me).connected_add(Url.CONNECTED_ADD + t + "/", ""));
            // The status is chosen by the name's first letter: names made from "h" are hidden and
            // the rest are blocked.
            await(as(me).connected_status(Url.CONNECTED_STATUS + t + (n.startsWith("h") ? "/hidden" : "/block")));
        }
        ConnectedTest.signIn(me);
        Activity_Hidden_Block a = Robolectric.buildActivity(Activity_Hidden_Block.class).setup().get();
        until(() -> status(a, Fragment_Hidden.class, h2) != null && status(a, Fragment_Block.class, b2) != null);
        // Each pass confirms unhide on h1 and unblock on b1 without waiting, so the second pass
        // acts on the same rows before any answer comes back.
        for (int i = 0; i < 2; i++) {
            status(a, Fragment_Hidden.class, h1).performClick();
            tap(R.id.dialog_sub1);
            tap(R.id.dialog_select2);
            status(a, Fragment_Block.class, b1).performClick();
            tap(R.id.dialog_sub1);
            tap(R.id.dialog_select2);
        }
        // Lets all four requests finish and the lists redraw before the neighbouring rows are
        // checked.
        ConnectedTest.settle();
        // A repeated confirm must remove only its own row, so h2 and b2 must still be showing.
        assertNotNull(status(a, Fragment_Hidden.class, h2));
        assertNotNull(status(a, Fragment_Block.class, b2));
    }
}
