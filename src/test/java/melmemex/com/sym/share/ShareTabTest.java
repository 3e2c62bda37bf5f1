/*
 * Robolectric tests of the main screen's share tab, run against rooms made over the share service.
 * Before each test a new user `me` signs in at a random place, and a second user `other` is made.
 * Each test makes rooms for one or both users, then opens the tab with `openTab`, which waits
 * until the list holds a given number of rows, headers included. The helpers `row`, `menu` and
 * `menuTitle` reach rows by adapter position after running the main looper. `map()` and `page()`
 * read the map and its pager. The tests check the UI (intents started, dialogs, markers) and also
 * the server's list through `find`.
 */
package melmemex.com.sym.share;

import static melmemex.com.sym.share.ShareRooms.find;
import static melmemex.com.sym.share.ShareRooms.frame;
import static melmemex.com.sym.share.ShareRooms.make;
import static melmemex.com.sym.share.ShareRooms.place;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static melmemex.com.sym.standin.StandIn.pressLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.Activity_Chat_RoomTitle_Change;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;
import melmemex.com.sym.standin.StandIn;
import okhttp3.Interceptor;

/** The share tab of the main screen: rooms near the stored position as a list and on the map. */
@RunWith(RobolectricTestRunner.class)
public class ShareTabTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own random place.
     */
    private final double[] here = place();
    private String me, other;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private RecyclerView list;

    /**
     * Runs before each test: `me` signs the app in at `here`, while `other` only makes rooms,
     * which then show in `me`'s list as recommended ones.
     */
    @Before
    public void signIn() throws Exception {
        me = ShareRooms.signIn("tab", here);
        other = join(nick("tab"));
    }

    /**
     * Moves only the latitude; for example, with `here` {10, 20}, `near(0.01)` gives {10.01, 20}.
     */
    private double[] near(double dLat) {
        return new double[] {here[0] + dLat, here[1]};
    }

    /** The main screen on the share tab, once its list holds this many rows. */
    private void openTab(int rows) {
        // `setup()` runs the activity through resume, and `visible()` attaches its window so that
        // views get laid out; pager item 2 is the share tab.
        screen = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = screen.get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        list = main.findViewById(R.id.share_rv);
        // The count includes group headers. For example, 4 means a header, my room, a header and
        // the nearby room.
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        // Runs the main looper so the rows are laid out and have view holders.
        frame();
    }

    private View row(int position) {
        // `findViewHolderForAdapterPosition` gives null for a position that has not been laid out
        // yet, so the looper runs first.
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.child_share_ly);
    }

    private String menuTitle(int position) {
        // A long click opens a dialog whose title names the row's room, which shows which room a
        // position leads to.
        row(position).performLongClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    private void menu(int position, int item) {
        // After the long press, the test checks that no activity was started, so the press did not
        // also act as a click that opens the room. Only then does it pick the menu item.
        pressLong(row(position));
        assertNull("a long press opened the room", shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private GoogleMap map() {
        // `getMapAsync` hands over the map in a later callback, so the reference stays empty until
        // the looper runs that callback.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) main.findViewById(R.id.map)).getMapAsync(map::set);
        idleUntil(() -> map.get() != null);
        return map.get();
    }

    /**
     * The index of the page the map's pager shows; with the rooms in these tests, 1 is the page of
     * the second room.
     */
    private int page() {
        return ((ViewPager) main.findViewById(R.id.share_main_viewpager)).getCurrentItem();
    }

    @Test
    public void joinedAndNearRoomsShowAsRowsAndMarkersAndOpen() {
        // `mine` is joined by its maker, so it is listed under the joined header; `theirs` lies
        // 0.01 north and is listed as recommended.
        String mine = make(me, "내 방", here), theirs = make(other, "옆 방", near(0.01));
        openTab(4);     // header, my room, header, the room nearby

        GoogleMap map = map();
        // One marker for each room.
        idleUntil(() -> map.getMarkers().size() == 2);
        // `LatLng.equals` compares exact doubles, so the expected position is built by the same
        // sum that `near(0.01)` uses.
        for (Marker m : map.getMarkers()) if (m.getPosition().equals(new LatLng(here[0] + 0.01, here[1]))) map.performMarkerClick(m);
        assertEquals(1, page());

        row(3).performClick();      // a recommended row shows its page on the map, where it is joined
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_ly).getVisibility());
        assertEquals(1, page());
        frame();
        // The loop looks at every page view in the pager and joins through the one titled "옆 방",
        // rather than relying on a child index.
        ViewGroup pager = main.findViewById(R.id.share_main_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.a_child_share_title)).getText().toString().equals("옆 방")) p.findViewById(R.id.a_child_share_join).performClick();
        }
        // Confirms the join dialog; the intent it starts carries the room's chat_id and mode
        // "join".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        Intent joining = shadowOf(main).getNextStartedActivity();
        assertEquals(theirs, joining.getStringExtra("chat_id"));
        assertEquals("join", joining.getStringExtra("mode"));

        main.findViewById(R.id.title_icon1).performClick();     // back to the list, where a joined row opens the room
        // Row 1 is my own room under the joined header.
        row(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Share_Chat_Room.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine, opened.getStringExtra("chat_id"));
    }

    @Test
    public void longPressMenuTurnsTheAlarmOffRenamesAndLeaves() {
        // A single joined room gives two rows: its header and the room.
        String mine = make(me, "내 방", here);
        openTab(2);
        // Waits for the map's single marker, so the checks at the end can see it drop to zero.
        idleUntil(() -> map().getMarkers().size() == 1);

        // The first menu item turns the alarm off; once its toast shows, the server reports `noti`
        // "0".
        menu(1, R.id.dialog_sub1);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0", find(me, mine, here, true).info.noti);

        menu(1, R.id.dialog_sub2);
        Intent rename = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Chat_RoomTitle_Change.class.getName(), rename.getComponent().getClassName());
        assertEquals("내 방", rename.getStringExtra("title"));
        // The result sends back the "position" extra it was given, along with the new title; the
        // list uses it to rename that row.
        shadowOf(main).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("title", "산책 모임").putExtra("position", rename.getStringExtra("position")));
        idleUntil(() -> "산책 모임".equals(((TextView) row(1).findViewById(R.id.child_share_title)).getText().toString()));
        assertEquals("산책 모임", find(me, mine, here, true).chat_title);

        // The third item leaves the room after a confirm. The list then empties completely, header
        // included, the server no longer lists the room as joined, and its marker is gone.
        menu(1, R.id.dialog_sub3);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertNull(find(me, mine, here, true));
        assertEquals(0, map().getMarkers().size());
    }

    @Test
    public void eachRowReachesItsOwnRoomWhateverHeadersStandBeforeIt() {
        make(me, "내 방", here);
        make(other, "옆 방", near(0.01));
        openTab(4);
        // Tapping the first header folds the joined group, so the nearby room moves from position
        // 3 to position 2.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header_connected_expan_ly).performClick();
        assertEquals("옆 방", menuTitle(2));     // the joined group is folded away: header, header, the room nearby
        // Dismisses the menu dialog, so that it is not mistaken for a later dialog.
        ShadowDialog.getLatestDialog().dismiss();
        row(2).performClick();
        assertEquals(1, page());
    }

    @Test
    public void withNoJoinedRoomTheSecondNearRoomShowsItsOwnPage() {
        make(other, "옆 방", near(0.01));
        make(other, "먼 방", near(0.02));
        // With no joined room, the list holds one header and the two nearby rooms.
        openTab(3);
        row(2).performClick();
        assertEquals(1, page());
        assertEquals("먼 방", menuTitle(2));
    }

    /** Shows the tab's map with its pages; true once the first page shows the room of that title. */
    private static boolean mapShows(View tab, String title) {
        // Toggles the map on only while it is hidden, so calling this again from a polling
        // condition does not toggle it back off.
        if (tab.findViewById(R.id.map_ly).getVisibility() != View.VISIBLE) tab.findViewById(R.id.title_icon1).performClick();
        frame();
        ViewGroup pager = tab.findViewById(R.id.share_main_viewpager);
        // True only when the pager has at least one page and the first page's title matches.
        return pager.getChildCount() > 0 && ((TextView) pager.getChildAt(0).findViewById(R.id.a_child_share_title)).getText().toString().equals(title);
    }

    private View tab() {
        // Returns null when the share fragment is not among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Fragment_main_share) return f.getView();
        return null;
    }

    @Test
    public void theMapPageComesBackWhenTheScreenIsMadeAgain() {
        make(other, "옆 방", near(0.01));
        openTab(2);
        idleUntil(() -> mapShows(tab(), "옆 방"));
        // `recreate` destroys the activity and builds a new one, so `main` must be taken again
        // from the controller.
        screen.recreate();
        main = screen.get();
        idleUntil(() -> mapShows(tab(), "옆 방"));
    }

    @Test
    public void thePagesStayWithTheTabWhoseViewIsMadeAgain() {
        make(other, "옆 방", near(0.01));
        // The tab fragment is hosted alone on a plain AppCompatActivity, with no MainActivity
        // around it.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Fragment tab = new Fragment_main_share();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idleUntil(() -> mapShows(tab.getView(), "옆 방"));
        // Detaching drops the fragment's view but keeps the fragment. After the host is recreated,
        // the restored fragment is found by its container id and attached again, which builds a
        // new view whose pages must still show the room.
        host.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.recreate();
        FragmentManager fm = host.get().getSupportFragmentManager();
        Fragment again = fm.findFragmentById(android.R.id.content);
        fm.beginTransaction().attach(again).commitNow();
        idleUntil(() -> mapShows(again.getView(), "옆 방"));
    }

    @Test
    public void leavingWhileTheListLoadsDoesNotCrash() throws Exception {
        make(me, "내 방", here);
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The interceptor lets the list request reach the server, but holds its response until the
        // latch opens or 10 seconds pass; `answered` records that the response was let through.
        Interceptor slow = chain -> {
            okhttp3.Response r = chain.proceed(chain.request());
            if (chain.request().url().encodedPath().contains("share_room_list")) {
                try {
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interceptor may only throw IOException, so an interruption is turned into
                    // `InterruptedIOException`.
                    throw new java.io.InterruptedIOException();
                }
                answered.set(true);
            }
            return r;
        };
        // The interceptor is added to the shared client and removed in `finally`, so later tests
        // get no delay.
        Retrofits.httpClient.addNetworkInterceptor(slow);
        try {
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_main_share()).commitNow();
            shadowOf(Looper.getMainLooper()).idle();        // the map is ready: the list is asked for
            // The host is destroyed before the held list response is let through.
            host.pause().stop().destroy();
            left.countDown();
            idleUntil(answered::get);
            StandIn.id(me);     // a later answer: the list's own has had its turn on the main thread by then
        } finally {
            Retrofits.httpClient.networkInterceptors().remove(slow);
        }
    }
}
