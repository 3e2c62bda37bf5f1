/*
 * Tests the connections tab of the main screen and its long-press menu against the StandIn server,
 * and holds public helpers that the tests of other connection screens reuse. Each test makes users
 * with join, sets up links through the UserService from as, signs in by writing the prefs the
 * login would, and builds MainActivity. It waits with until or settle before tapping rows and
 * reading them back with rows and row, then checks server state through links. Contacts stands in
 * for the phone book; set replaces its rows and registers it on the contacts authority.
 */
package melmemex.com.sym.connected;

import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.Connected_List;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.Model.Recommend_item;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.mypage.Activity_NickName_Change;
import melmemex.com.sym.standin.StandIn;

/** The connections tab (tab 0 of the main screen) and its long-press menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConnectedTest {

    @Before
    public void start() {
        // Started before each test, so every user below is made on it.
        StandIn.start();
    }

    // ---- helpers, also used by the other connections screens' tests ----

    public static UserService as(String jwt) {
        // Requests through the returned service carry this jwt.
        return Retrofits.createService(UserService.class, jwt);
    }

    /** The app signed in as this user, as the login leaves the prefs. */
    public static void signIn(String jwt) {
        // commit writes at once, unlike apply, so an activity built right after reads the
        // signed-in user.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("jwt_new", jwt).putString("id", id(jwt)).putString("policy", "complete").commit();
    }

    /** A new user who blocks every other one, so that nobody made before is recommended to it. */
    public static String alone(String nickname) {
        // The block loop covers only users that exist now; people joined after this call stay
        // recommendable, which is how the tests pick who is recommended.
        String jwt = join(nickname);
        // user_search with empty text returns the other users; each is blocked through
        // connected_status.
        for (Recommend_item u : await(as(jwt).user_search("")).body().data) await(as(jwt).connected_status(Url.CONNECTED_STATUS + u.id + "/block"));
        return jwt;
    }

    /** The target ids of this user's connections of a kind (connected, hidden, block), by list. */
    public static Connected_List.Data links(String jwt, String kind) {
        // The kind goes into the path, e.g. CONNECTED_LIST + "hidden/"; favorite and normal split
        // each list.
        return await(as(jwt).getConnected_List(Url.CONNECTED_LIST + kind + "/")).body().data;
    }

    public static List<String> ids(List<Connected_item> l) {
        List<String> out = new ArrayList<>();
        // List order is kept, so the assertions compare ordered lists.
        for (Connected_item i : l) out.add(i.target_id);
        return out;
    }

    /** Idles the main looper (frames included) until cond holds. */
    public static void until(java.util.function.BooleanSupplier cond) {
        StandIn.idleUntil(() -> {
            // Each check first advances the main looper by 20 ms, so posted frames and delayed
            // work run; a condition that hangs on layout could otherwise never become true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        });
    }

    /** Idles until every request that the app sent has been answered and its callback has run. */
    public static void settle() {
        // build() makes a new client, but OkHttp clients built from one builder share its
        // Dispatcher, so these counts cover the app's calls.
        Dispatcher d = Retrofits.httpClient.build().dispatcher();
        until(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // A last 100 ms idle lets callbacks posted to the main thread after the final call ended
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * On a screen that lists people to add (recommended first): add tapped twice on one row and
     * block twice on another before any answer take only those two rows off.
     */
    public static void addAndBlockTappedTwice(Class<? extends Activity> screen) {
        // me blocks everyone already joined, so a, b and c, joined afterwards, are the only people
        // recommended.
        String me = alone(nick("me")), a = nick("find"), b = nick("find"), c = nick("find");
        for (String n : List.of(a, b, c)) join(n);
        signIn(me);
        RecyclerView rv = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.connected_search_rv);
        // Newest joined comes first under the header: c, then b, then a.
        until(() -> rows(rv).equals(List.of("추천", c, b, a)));
        // No idling inside the loop, so both taps on each row are made before any answer is
        // handled.
        for (int i = 0; i < 2; i++) {
            row(rv, c).findViewById(R.id.child_connected_add).performClick();
            row(rv, b).findViewById(R.id.child_connected_block).performClick();
        }
        settle();
        // Only a is left; a second tap on a row already going must not take off a different row.
        assertEquals(List.of("추천", a), rows(rv));
    }

    /** The main screen with the connections tab loaded. */
    public static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the adapter is set and at least one row is laid out.
        until(() -> list(a).getAdapter() != null && list(a).getChildCount() > 0);
        return a;
    }

    public static RecyclerView list(Activity a) {
        return a.findViewById(R.id.connected_rv);
    }

    /** The texts of the shown rows: a header's title, a row's name, "cards" for the recommendation row. */
    public static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView t = v.findViewById(R.id.header_connected_title);
            if (t == null) t = v.findViewById(R.id.child_connected_nickname);
            // A row reads as cards only if its recommend layout exists and is visible; otherwise
            // the header title is used, or else the nickname.
            out.add(v.findViewById(R.id.child_connected_recommend_ly) != null
                    && v.findViewById(R.id.child_connected_recommend_ly).getVisibility() == View.VISIBLE ? "cards" : t.getText().toString());
        }
        return out;
    }

    /** The row of recommendation cards. */
    public static View cards(RecyclerView rv) {
        // When no card row is shown indexOf gives -1, and getChildAt(-1) returns null.
        return rv.getChildAt(rows(rv).indexOf("cards"));
    }

    /** The shown row (its child_connected_ly) whose name is this one. */
    public static View row(RecyclerView rv, String name) {
        // Only laid-out children are searched, so a folded, hidden or scrolled-off row gives null;
        // the tests use that null to see a row gone.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.child_connected_nickname);
            // The inner child_connected_ly is returned, and the tests click and long-press on it.
            if (t != null && t.getText().toString().equals(name)) return rv.getChildAt(i).findViewById(R.id.child_connected_ly);
        }
        return null;
    }

    public static void tap(int id) {
        // Acts on the most recent dialog, so it must follow the click that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Phone contacts as the phone book gives them: number, name. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so set can fill it before Robolectric creates the provider.
         */
        static String[][] rows = {};

        public static void set(String[]... r) {
            rows = r;
            // Registering after filling rows means the next contacts query returns these.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are added in the projection's column order, so each row must give number then
            // name; selection, args and order are ignored.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows) c.addRow(r);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- jobs ----

    @Test
    public void tabShowsMeRecommendationsFavouritesConnectionsAndContacts() {
        // me is made first and blocks all earlier users; f, n, c and r join after it.
        String meNick = nick("me"), me = alone(meNick);
        String f = nick("f"), n = nick("n"), c = nick("c"), r = nick("r");
        String fJwt = join(f), nJwt = join(n), cJwt = join(c);
        join(r);
        // c's number matches the first contact, so that contact shows as the connection c and only
        // the other one is listed to invite.
        await(as(cJwt).phone_input("01011112222"));
        // n adds me, while me adds c and f below.
        await(as(nJwt).connected_add(Url.CONNECTED_ADD + id(me) + "/", ""));
        String cId = id(cJwt), fId = id(fJwt);
        await(as(me).connected_add(Url.CONNECTED_ADD + cId + "/", ""));
        await(as(me).connected_add(Url.CONNECTED_ADD + fId + "/", ""));
        // The favourite flag moves f under the favourites header, away from the other connections.
        await(as(me).connected_status(Url.CONNECTED_STATUS + fId + "/favorite"));
        Contacts.set(new String[]{"010-1111-2222", "씨"}, new String[]{"010-3333-4444", "초대할사람"});
        signIn(me);

        MainActivity a = main();
        RecyclerView rv = list(a);
        // Top to bottom: me, recommended header, cards, favourites, connections, then contacts to
        // invite.
        assertEquals(List.of(meNick, "추천", "cards", "즐겨찾기", f, "커넥티드", n, c, "연결 추가", "초대할사람"), rows(rv));
        // r is the only one left to recommend, so it fills the first card and the second is kept
        // invisible.
        assertEquals(r, ((TextView) cards(rv).findViewById(R.id.recommend_nick1)).getText().toString());
        assertEquals(View.INVISIBLE, cards(rv).findViewById(R.id.recommend_ly_2).getVisibility());

        // the favourites fold and unfold
        rv.getChildAt(3).findViewById(R.id.header_connected_expan_ly).performClick();
        until(() -> !rows(rv).contains(f));
        rv.getChildAt(3).findViewById(R.id.header_connected_expan_ly).performClick();
        until(() -> rows(rv).contains(f));

        row(rv, c).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Main_Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals("connected", profile.getStringExtra("type"));
        assertEquals(cId, profile.getStringExtra("target_id"));
        row(rv, meNick).performClick();
        assertEquals("me", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
        row(rv, "초대할사람").performClick();
        // Tapping a contact row starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void longPressMenuFavouritesRenamesHidesAndBlocks() {
        String me = join(nick("me")), x = nick("x"), y = nick("y"), z = nick("z");
        String xId = id(join(x)), yId = id(join(y)), zId = id(join(z));
        for (String t : List.of(xId, yId, zId)) await(as(me).connected_add(Url.CONNECTED_ADD + t + "/", ""));
        signIn(me);
        MainActivity a = main();
        RecyclerView rv = list(a);

        row(rv, x).performLongClick();
        // The first menu item toggles favourite: this press adds, the next press removes, each
        // with its own toast.
        tap(R.id.dialog_sub1);
        until(() -> "즐겨찾기에 추가했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(xId), ids(links(me, "connected").favorite));
        row(rv, x).performLongClick();
        tap(R.id.dialog_sub1);
        until(() -> "즐겨찾기를 해제했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), links(me, "connected").favorite);

        row(rv, x).performLongClick();
        // The second item starts the rename screen, preset with the shown name.
        tap(R.id.dialog_sub2);
        Intent rename = shadowOf(a).getNextStartedActivity();
        assertEquals(x, rename.getStringExtra("set_name"));
        Activity_NickName_Change change = Robolectric.buildActivity(Activity_NickName_Change.class, rename).setup().get();
        ((EditText) change.findViewById(R.id.dialog_room_edit)).setText("새이름");
        change.findViewById(R.id.dialog_room_save).performClick();
        until(change::isFinishing);
        assertEquals("새이름", links(me, "connected").normal.get(0).set_name);

        row(rv, y).performLongClick();
        // The third item, confirmed with the dialog's second button, hides the row; the fourth
        // below blocks it.
        tap(R.id.dialog_sub3);
        tap(R.id.dialog_select2);
        until(() -> row(rv, y) == null);
        row(rv, z).performLongClick();
        tap(R.id.dialog_sub4);
        tap(R.id.dialog_select2);
        until(() -> row(rv, z) == null);
        // Each ends up in its own server list.
        assertEquals(List.of(yId), ids(links(me, "hidden").normal));
        assertEquals(List.of(zId), ids(links(me, "block").normal));
    }

    @Test
    public void recommendedPersonAddedFromTheCards() {
        String me = alone(nick("me"));
        String r1 = nick("r"), r2 = nick("r");
        join(r1);
        join(r2);
        signIn(me);
        MainActivity a = main();
        View cards = cards(list(a));
        String shown = ((TextView) cards.findViewById(R.id.recommend_nick1)).getText().toString();
        // With two people to recommend, the third card is kept invisible and the fourth is gone.
        assertEquals(View.INVISIBLE, cards.findViewById(R.id.recommend_ly_3).getVisibility());
        assertEquals(View.GONE, cards.findViewById(R.id.recommend_ly_4).getVisibility());

        cards.findViewById(R.id.recommend_add1).performClick();
        // The confirm dialog is titled with the name on the card.
        assertEquals(shown, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        tap(R.id.dialog_select2);
        until(() -> "연결을 요청했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // After the request the name is stored as the new connection's set_name.
        assertEquals(shown, links(me, "connected").normal.get(0).set_name);
    }

    @Test
    public void contactInvitedWithTheShareText() {
        Contacts.set(new String[]{"010-5555-6666", "초대할사람"});
        signIn(join(nick("me")));
        MainActivity a = main();
        row(list(a), "초대할사람").findViewById(R.id.child_connected_invite).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its text starts with the invite line
        // that names the contact.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("웨이로 초대할사람님을 초대합니다.\n"));
    }

    // ---- rules ----

    /** With no one to recommend, new connections show, even without older ones, under a header that counts them. */
    @Test
    public void newConnectionsShowWithoutOthersOrRecommendations() {
        String meNick = nick("me"), me = alone(meNick), n = nick("n");
        await(as(join(n)).connected_add(Url.CONNECTED_ADD + id(me) + "/", ""));
        signIn(me);
        RecyclerView rv = list(main());
        assertEquals(List.of(meNick, "커넥티드", n), rows(rv));
        // The connections header counts its one row.
        assertEquals("1", ((TextView) rv.getChildAt(1).findViewById(R.id.header_connected_count)).getText().toString());
    }

    /** A long press opens the menu only: the finger lifted does not also open the profile. */
    @Test
    public void longPressDoesNotOpenTheProfile() {
        String me = join(nick("me")), c = nick("c");
        await(as(me).connected_add(Url.CONNECTED_ADD + id(join(c)) + "/", ""));
        signIn(me);
        MainActivity a = main();
        View v = row(list(a), c);
        StandIn.pressLong(v);
        // The menu must show, and lifting the finger must start no profile.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Someone who blocked me after the cards were shown cannot be added: the app says so. */
    @Test
    public void recommendedPersonWhoBlockedMeIsNotAdded() {
        String me = alone(nick("me"));
        String r = join(nick("r"));
        signIn(me);
        MainActivity a = main();
        // r blocks me after the cards were drawn, so the card still offers r.
        await(as(r).connected_status(Url.CONNECTED_STATUS + id(me) + "/block"));
        cards(list(a)).findViewById(R.id.recommend_add1).performClick();
        tap(R.id.dialog_select2);
        until(() -> "차단중입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // No connection is made.
        assertEquals(List.of(), links(me, "connected").normal);
    }

    /** With a section folded, the menu still acts on the row pressed, not on the one that was at its place. */
    @Test
    public void menuActsOnThePressedRowAfterAFold() {
        String me = join(nick("me")), c1 = nick("c"), c2 = nick("c");
        String fId = id(join(nick("f")));
        for (String t : List.of(fId, id(join(c1)), id(join(c2)))) await(as(me).connected_add(Url.CONNECTED_ADD + t + "/", ""));
        await(as(me).connected_status(Url.CONNECTED_STATUS + fId + "/favorite"));
        signIn(me);
        RecyclerView rv = list(main());
        // Folding favourites shifts every row below; the long press must still hide c1, leaving
        // c2.
        rv.getChildAt(rows(rv).indexOf("즐겨찾기")).findViewById(R.id.header_connected_expan_ly).performClick();
        row(rv, c1).performLongClick();
        tap(R.id.dialog_sub3);
        tap(R.id.dialog_select2);
        until(() -> row(rv, c1) == null);
        assertTrue(rows(rv).contains(c2));
    }

    /** Menu actions picked twice before the server answers act on their own rows, whatever the other replies moved. */
    @Test
    public void menuActionsPickedTwiceBeforeTheRepliesKeepToTheirRows() {
        String meNick = nick("me"), me = alone(meNick), c1 = nick("c"), c2 = nick("c"), c3 = nick("c");
        String c2Id = id(join(c2));
        for (String t : List.of(id(join(c1)), c2Id, id(join(c3)))) await(as(me).connected_add(Url.CONNECTED_ADD + t + "/", ""));
        signIn(me);
        RecyclerView rv = list(main());
        // No idling inside the loop, so both hide requests and both favourite requests go out
        // before any answer.
        for (int i = 0; i < 2; i++) {
            row(rv, c1).performLongClick();
            tap(R.id.dialog_sub3);
            tap(R.id.dialog_select2);
            row(rv, c2).performLongClick();
            tap(R.id.dialog_sub1);
        }
        settle();
        // c1 ends hidden and c2 stays listed with c3, whichever answer came last.
        assertEquals(List.of(meNick, "커넥티드", c2, c3), rows(rv));
        assertEquals(List.of(c2Id), ids(links(me, "connected").favorite));
    }

    /** A new connection made a favourite, with no favourite or older connection to go before, stays listed under a favourites header. */
    @Test
    public void newConnectionMadeAFavouriteStaysListed() {
        String meNick = nick("me"), me = alone(meNick), n = nick("n"), nJwt = join(n);
        await(as(nJwt).connected_add(Url.CONNECTED_ADD + id(me) + "/", ""));
        signIn(me);
        RecyclerView rv = list(main());
        row(rv, n).performLongClick();
        tap(R.id.dialog_sub1);
        // The favourites header comes after the connections header here.
        until(() -> rows(rv).equals(List.of(meNick, "커넥티드", "즐겨찾기", n)));
        assertEquals(List.of(id(nJwt)), ids(links(me, "connected").favorite));
    }

    /** Answers that arrive after the tab has been left are not drawn, and do not crash the app. */
    @Test
    public void answersAfterTheTabWasLeftAreDropped() {
        signIn(join(nick("me")));
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Fragment_main_Connected tab = new Fragment_main_Connected();
        // Added and removed at once, so its requests are answered only after it has left.
        fm.beginTransaction().add(android.R.id.content, tab).commitNow();
        fm.beginTransaction().remove(tab).commitNow();
        // The wait ends once the nickname pref is filled; getting there with no exception from the
        // late answers is the check.
        until(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("nickname", "").isEmpty());
    }
}
