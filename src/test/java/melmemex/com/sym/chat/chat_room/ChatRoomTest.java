/*
 * Drives Activity_Chat_Room under Robolectric with user A signed into the app and user B talking
 * through a Member socket on the room's relay, after StandIn.start() and two fresh accounts from
 * join. Each test builds a 1:1 room with roomWithB, opens the screen with open(), then taps views
 * or sends events as B and waits with idleUntil until the app or server shows the result. Some
 * tests put a network interceptor on the shared Retrofits.httpClient to delay or fail chosen
 * endpoints, removing it in finally. The fields ctl and other hold what a test opened, and close
 * tears both down after every test.
 */
package melmemex.com.sym.chat.chat_room;

import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Chat_Sentence_List;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.where.Activity_Where_Are_We;
import melmemex.com.sym.common.Activity_ImageDetail;
import melmemex.com.sym.common.Activity_Map_OneItem;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.standin.StandIn;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A chat room (Activity_Chat_Room): one member in the app, the other on a plain socket of the relay. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /** The other member: a socket of the room and the events it got. */
    public static final class Member extends WebSocketListener {
        /**
         * Filled on OkHttp's socket thread and drained by next on the test thread, so it must be a
         * thread-safe queue.
         */
        final BlockingQueue<Chat_Sentence_List.Data> got = new LinkedBlockingQueue<>();
        public final WebSocket ws;

        public Member(String jwt, String chatId) {
            // The socket opens at construction, so events can queue up in got before send is ever
            // called; the chat id goes in the path and the JWT goes in the Authorization header.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://socket.service.example/chat/" + chatId)
                    .header("Authorization", jwt).build(), this);
        }

        /**
         * Each text frame becomes one event, parsed with the app's own Gson.
         */
        @Override
        public void onMessage(WebSocket webSocket, String text) { got.add(Retrofits.gson.fromJson(text, Chat_Sentence_List.Data.class)); }

        public void send(String type, String msg, String lat, String lng) {
            // The JSON is built by plain concatenation with no escaping, so the arguments must not
            // hold quotes or backslashes; send("read", "", "37.6", "127.1") yields
            // {"type":"read","msg":"","lat":"37.6","lng":"127.1"}.
            ws.send("{\"type\":\"" + type + "\",\"msg\":\"" + msg + "\",\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}");
        }

        /** The next event of this type (others are skipped), idling the app's main looper meanwhile. */
        public Chat_Sentence_List.Data next(String type) {
            while (true) {
                // There is no timeout here of its own; the wait lasts as long as idleUntil allows.
                idleUntil(() -> !got.isEmpty());
                Chat_Sentence_List.Data d = got.poll();
                // Events of other types are removed from the queue for good, so a later next for
                // them will not find them.
                if (type.equals(d.type)) return d;
            }
        }
    }

    /** The phone book: one contact, the other member's number. */
    public static final class Book extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor's columns are whatever projection the caller asks for, and the one row
            // has two values, so only a two-column projection fits; selection and sort are
            // ignored, and every query returns this same row.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"+82 10-1234-5678", "비"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        /**
         * Read-only: nothing is ever stored.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so these start unset each time and are filled by
     * twoMembers and roomWithB.
     */
    String a, b, aId, bId, chatId;
    ActivityController<Activity_Chat_Room> ctl;
    Member other;

    @Before
    public void twoMembers() throws Exception {
        StandIn.start();
        // Grants every permission the manifest requests, so the activity's runtime permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        a = join(nick("room_a"));
        b = join(nick("room_b"));
        aId = id(a);
        bId = id(b);
        // The app reads its session from the "user" preferences; the position 37.5,127.0 stored
        // here is the one later asserted for the here marker and the camera photo.
        app.getSharedPreferences("user", 0).edit().putString("jwt_new", a).putString("id", aId).putString("policy", "complete")
                .putString("nickname", "에이").putString("lat", "37.5").putString("lng", "127.0").commit();
    }

    /** A's 1:1 room with B (A connected to B first, or not), and B's socket of it. */
    void roomWithB(boolean connected) {
        // Whether A has connected to B decides whether the room shows the not-connected banner;
        // someoneNotConnected… and addingSomeone… pass false.
        if (connected) await(Retrofits.createService(UserService.class, a).connected_add(Url.CONNECTED_ADD + bId + "/", ""));
        chatId = await(Retrofits.createService(ChatService.class, a).chat_make_profile(List.of(bId))).body().chat_id;
        other = new Member(b, chatId);
        // B joins and waits for its own join to echo back, so the relay has B in the room before
        // the app connects; open then waits for a second join, the app's.
        other.send("join", "", "37.6", "127.1");
        other.next("join");
    }

    @After
    public void close() {
        // Either may be null when a test fails before roomWithB or open; the socket is closed with
        // the normal closure code 1000.
        if (ctl != null) ctl.pause().stop().destroy();
        if (other != null) other.ws.close(1000, null);
    }

    Activity_Chat_Room open() {
        // setup runs create, start and resume; only the chat id is passed, so the room has to load
        // its info itself.
        ctl = Robolectric.buildActivity(Activity_Chat_Room.class, new Intent(app, Activity_Chat_Room.class).putExtra("chat_id", chatId)).setup();
        Activity_Chat_Room room = ctl.get();
        // These are set asynchronously by the activity; all three are needed before the adapter,
        // input box and first load can be used.
        idleUntil(() -> room.m_Adapter_list != null && room.msg_edit != null && room.firstLoad);
        other.next("join");   // the room's own socket is open at the relay
        return room;
    }

    static GoogleMap map(Activity activity, int id) {
        GoogleMap[] m = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMapAsync(g -> m[0] = g);
        idleUntil(() -> m[0] != null);
        return m[0];
    }

    /** A view of the row at pos, scrolled into sight. */
    static View row(Activity_Chat_Room room, int pos, int id) {
        // RecyclerView binds only rows near the visible range, so the row is scrolled to first,
        // then the holder is awaited and looked up again.
        room.m_Chat_rv.scrollToPosition(pos);
        idleUntil(() -> room.m_Chat_rv.findViewHolderForAdapterPosition(pos) != null);
        return room.m_Chat_rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** Where the room's map shows that user's marker, or null. */
    static LatLng marker(Activity_Chat_Room room, String userId) {
        for (Activity_Chat_Room.UserMarker m : room.m_UserMarkers) {
            // Entries whose user_marker is still null are skipped, since an entry can exist before
            // its map marker does.
            if (m.userId.equals(userId) && m.user_marker != null) return m.user_marker.getPosition();
        }
        return null;
    }

    ChatRoom_Info.Member bAsSeenByA() {
        // Takes the first member entry of A's view of the room, which in these 1:1 rooms is B.
        return await(Retrofits.createService(ChatService.class, a).chat_room_info(Url.CHAT_INFO + chatId + "/")).body().data.members.get(0);
    }

    @Test
    public void aRoomOpensBeforeAnyPositionIsKnown() {
        // With no stored position the map has nothing to center on; the assertion below pins the
        // fallback camera target at exactly 36,127.
        app.getSharedPreferences("user", 0).edit().remove("lat").remove("lng").commit();
        roomWithB(true);
        Activity_Chat_Room room = open();
        assertEquals(new LatLng(36, 127), map(room, R.id.chat_map).getCameraPosition().target);
    }

    @Test
    public void textTypingReadsAndPositionsGoLiveBothWays() {
        roomWithB(true);
        Activity_Chat_Room room = open();

        room.msg_edit.setText("안녕");
        // Only setting the text, before any send, must reach B as a typing event carrying A's id.
        assertEquals(aId, other.next("typing").user_id);
        room.findViewById(R.id.chat_msg_send).performClick();
        assertEquals("안녕", other.next("msg").msg);
        idleUntil(() -> room.m_Adapter_Data.size() == 1);
        // Right after sending, the read count reads "1"; once B sends a read event, the same row's
        // count becomes empty.
        assertEquals("1", ((TextView) row(room, 0, R.id.my_Item_read)).getText().toString());
        other.send("read", "", "37.6", "127.1");
        // The row is looked up inside the condition, since a rebind can replace the view.
        idleUntil(() -> ((TextView) row(room, 0, R.id.my_Item_read)).getText().toString().isEmpty());

        other.send("typing", "", "37.6", "127.1");
        idleUntil(() -> room.findViewById(R.id.typing_ly).getVisibility() == View.VISIBLE);
        other.send("msg", "반가워", "37.6", "127.1");
        idleUntil(() -> room.m_Adapter_Data.size() == 2);
        assertEquals("반가워", ((TextView) row(room, 1, R.id.item_msg)).getText().toString());
        // B's list from the server comes back oldest first: index 0 is A's message, index 1 is
        // B's.
        List<Chat_Sentence_List.Data> listed = await(Retrofits.createService(ChatService.class, b).chat_msg_list(Url.CHAT_MSG_LIST + chatId)).body().data;
        assertEquals("안녕", listed.get(0).msg);
        assertEquals("반가워", listed.get(1).msg);

        other.send("location", "", "37.7", "127.2");
        // The first location creates B's marker; the second, 37.7 to 37.8, must move that same
        // marker.
        idleUntil(() -> marker(room, bId) != null && marker(room, bId).latitude == 37.7);
        other.send("location", "", "37.8", "127.2");
        idleUntil(() -> marker(room, bId).latitude == 37.8);
    }

    @Test
    public void messagesLoadInOrderWhicheverLoadAnswersFirst() {
        roomWithB(true);
        // Both messages are stored through the relay before the room opens, so they arrive only
        // through the room's initial load.
        other.send("msg", "하나", "37.6", "127.1");
        other.next("msg");
        other.send("msg", "둘", "37.6", "127.1");
        other.next("msg");
        // the room's info answers only after its messages did
        CountDownLatch listed = new CountDownLatch(1);
        // Network interceptors run on OkHttp's threads, so parking here delays only that call; the
        // getCount check makes only the first chat_info call wait.
        Interceptor late = chain -> {
            if (chain.request().url().encodedPath().contains("chat_info") && listed.getCount() > 0) {
                while (listed.getCount() > 0) LockSupport.parkNanos(1_000_000);
                LockSupport.parkNanos(300_000_000);
            }
            okhttp3.Response r = chain.proceed(chain.request());
            // Counted down only after proceed returns, meaning after the message list response has
            // come back.
            if (chain.request().url().encodedPath().contains("chat_msg_list")) listed.countDown();
            return r;
        };
        Retrofits.httpClient.addNetworkInterceptor(late);
        Activity_Chat_Room room;
        try {
            room = open();
        } finally {
            // Removed in finally so a failing open cannot leave the delay on the shared client for
            // later tests.
            Retrofits.httpClient.networkInterceptors().remove(late);
        }
        assertEquals("하나", ((TextView) row(room, 0, R.id.item_msg)).getText().toString());
        assertEquals("둘", ((TextView) row(room, 1, R.id.item_msg)).getText().toString());
    }

    @Test
    public void aMarkerTapPassesOverAMemberWhosePictureDidNotLoad() {
        // B's picture is uploaded as bytes that are not an image, so loading B's picture in the
        // app fails.
        await(Retrofits.createService(UserService.class, b).updateProfile_Image(Url.PROFILE_CHANGE + "profile",
                MultipartBody.Part.createFormData("file", "b.jpg", RequestBody.create(MediaType.parse("image/jpeg"), "no picture".getBytes()))));
        roomWithB(true);
        Activity_Chat_Room room = open();
        other.send("location", "", "37.6", "127.1");
        // Waits until both A's own marker and B's entry are in place before tapping.
        idleUntil(() -> marker(room, aId) != null && room.m_UserMarkers.stream().anyMatch(m -> m.userId.equals(bId)));
        Marker mine = room.m_UserMarkers.stream().filter(m -> m.userId.equals(aId)).findFirst().get().user_marker;
        map(room, R.id.chat_map).performMarkerClick(mine);
        // Reaching this line shows the tap completed despite B's broken picture; the distance
        // panel must stay hidden.
        assertEquals(View.GONE, room.findViewById(R.id.chat_distance_ly).getVisibility());
    }

    @Test
    public void whereAndHereAsTheSettingsViewSays() {
        // With the default view set to "map", the room opens with its text area hidden.
        app.getSharedPreferences("user", 0).edit().putString("chat_default_view", "map").commit();
        roomWithB(true);
        Activity_Chat_Room room = open();
        assertEquals(View.GONE, room.findViewById(R.id.chat_text).getVisibility());

        room.findViewById(R.id.chat_icon_icon2).performClick();
        // icon2 sends a where event whose msg is the waye_where string; icon3 sends a here event
        // carrying A's id.
        assertEquals(app.getString(R.string.waye_where), other.next("where").msg);
        room.findViewById(R.id.chat_icon_icon3).performClick();
        assertEquals(aId, other.next("here").user_id);
        other.send("msg", "여기", "37.6", "127.1");
        // Three rows: A's where at 0, A's here at 1, and B's message at 2.
        idleUntil(() -> room.m_Adapter_Data.size() == 3);
        // the own rows brought the text back
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_text).getVisibility());

        // Tapping B's message opens Activity_Where_Are_We with the latitude B sent, 37.6.
        row(room, 2, R.id.item_msg).performClick();
        Intent where = shadowOf(room).getNextStartedActivity();
        assertEquals(Activity_Where_Are_We.class.getName(), where.getComponent().getClassName());
        assertEquals("37.6", where.getStringExtra("lat"));

        // Tapping where on A's own here row hides the text again and puts the here marker at A's
        // stored 37.5,127.0.
        row(room, 1, R.id.my_item_where).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.chat_text).getVisibility());
        assertEquals(new LatLng(37.5, 127.0), room.m_Here_Marker.getPosition());
    }

    @Test
    public void geoPinIsPlacedMeasuredAndDeleted() {
        roomWithB(true);
        Activity_Chat_Room room = open();
        other.send("location", "", "37.6", "127.1");
        idleUntil(() -> marker(room, bId) != null);

        // Pin mode first, then a map tap chooses the point, and pin_add sends it; the relay
        // carries the latitude as the string "37.55".
        room.findViewById(R.id.chat_map_pin).performClick();
        GoogleMap map = map(room, R.id.chat_map);
        map.performMapClick(new LatLng(37.55, 127.05));
        room.findViewById(R.id.chat_pin_add).performClick();
        assertEquals("37.55", other.next("pin-insert").lat);
        idleUntil(() -> room.m_GeoPin_Marker != null && map.getMarkers().contains(room.m_GeoPin_Marker));

        map.performMarkerClick(room.m_GeoPin_Marker);
        // dialog_sub1 opens the distance panel, which must then hold exactly two rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sub1).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_distance_ly).getVisibility());
        assertEquals(2, room.chat_distance_item_ly.getChildCount());

        map.performMarkerClick(room.m_GeoPin_Marker);
        // dialog_sub3 deletes the pin: B gets pin-del, the marker leaves the map, and the server's
        // pinned flag becomes "0".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sub3).performClick();
        other.next("pin-del");
        idleUntil(() -> !map.getMarkers().contains(room.m_GeoPin_Marker));
        assertEquals("0", await(Retrofits.createService(ChatService.class, b).chat_room_info(Url.CHAT_INFO + chatId + "/")).body().data.info.pinned);
    }

    @Test
    public void picturesFromTheAlbumAndTheCameraAreSentAndOpen() throws Exception {
        roomWithB(true);
        Activity_Chat_Room room = open();
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), StandIn.png());
        room.findViewById(R.id.chat_album).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        // The album result carries a file Uri; the image event's msg is what the room sends, and
        // tapping the row must open that same path.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String image = other.next("image").msg;
        idleUntil(() -> room.m_Adapter_Data.size() == 1);
        row(room, 0, R.id.my_Item_image).performClick();
        assertEquals(image, shadowOf(room).getNextStartedActivity().getStringExtra("path"));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Without an activity registered for ACTION_IMAGE_CAPTURE, nothing resolves the capture
        // intent under Robolectric.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Sets the external storage root to the parent of Pictures, so the public Pictures folder
        // lies under it as it does on a phone.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());   // as on a phone
        room.findViewById(R.id.chat_picture).performClick();
        Intent capture = shadowOf(room).getNextStartedActivityForResult().intent;
        // The app has already made its output file in Pictures, and the test writes PNG bytes into
        // the first file there as the camera would; this needs Pictures to hold only that file.
        Files.write(pictures.listFiles()[0].toPath(), StandIn.png());
        shadowOf(room).receiveResult(capture, Activity.RESULT_OK, null);
        // A camera photo is sent as geo_image, and its row opens Activity_Map_OneItem with one
        // marker at A's stored position.
        String photo = other.next("geo_image").msg;
        idleUntil(() -> room.m_Adapter_Data.size() == 2);
        row(room, 1, R.id.my_Item_image).performClick();
        Intent place = shadowOf(room).getNextStartedActivity();
        assertEquals(Activity_Map_OneItem.class.getName(), place.getComponent().getClassName());

        Activity_Map_OneItem one = Robolectric.buildActivity(Activity_Map_OneItem.class, place).setup().get();
        idleUntil(() -> !map(one, R.id.map).getMarkers().isEmpty());
        assertEquals(new LatLng(37.5, 127.0), map(one, R.id.map).getMarkers().get(0).getPosition());
        one.findViewById(R.id.map_location).performClick();
        Intent detail = shadowOf(one).getNextStartedActivity();
        assertEquals(Activity_ImageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(photo, detail.getStringExtra("path"));
    }

    @Test
    public void theOthersMessageIsLikedAndTheirProfileAndPhoneOpen() {
        // B's number is stored on the server, and Book answers contact lookups under the contacts
        // authority; the dial intent must use the server's digits.
        await(Retrofits.createService(UserService.class, b).phone_input("01012345678"));
        Robolectric.buildContentProvider(Book.class).create(ContactsContract.AUTHORITY);
        roomWithB(true);
        other.send("msg", "좋아?", "37.6", "127.1");
        other.next("msg");
        Activity_Chat_Room room = open();

        row(room, 0, R.id.item_like_img_ly).performClick();
        idleUntil(() -> "1".equals(room.m_Adapter_Data.get(0).like_msg));
        // with a reaction shown, a tap opens both buttons again
        row(room, 0, R.id.item_like_img_ly).performClick();
        row(room, 0, R.id.item_unlike_img_ly).performClick();
        idleUntil(() -> "0".equals(room.m_Adapter_Data.get(0).like_msg));
        assertEquals("1", await(Retrofits.createService(ChatService.class, b).chat_msg_list(Url.CHAT_MSG_LIST + chatId)).body().data.get(0).dislike);

        row(room, 0, R.id.item_profile).performClick();
        Intent profile = shadowOf(room).getNextStartedActivity();
        assertEquals(Activity_Main_Profile.class.getName(), profile.getComponent().getClassName());
        // The profile opens as "connected" because roomWithB(true) connected A to B.
        assertEquals("connected", profile.getStringExtra("type"));
        assertEquals(bId, profile.getStringExtra("target_id"));

        room.findViewById(R.id.titleBar_phone).performClick();
        Intent dial = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());
    }

    @Test
    public void someoneNotConnectedIsBlockedOrAddedFromTheRoom() {
        roomWithB(false);
        Activity_Chat_Room room = open();
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_not_friend_des).getVisibility());

        room.findViewById(R.id.chat_icon_icon3).performClick();
        // icon3 on a not-connected room opens a dialog whose second choice blocks B, confirmed by
        // the result_block toast and block "1" on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        idleUntil(() -> app.getString(R.string.result_block).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", bAsSeenByA().block);

        room.findViewById(R.id.chat_icon_icon2).performClick();
        // icon2 adds B: the banner hides, connected becomes "1", and the block is cleared.
        idleUntil(() -> room.findViewById(R.id.chat_not_friend_des).getVisibility() == View.GONE);
        assertEquals("1", bAsSeenByA().connected);
        assertEquals("0", bAsSeenByA().block);
    }

    @Test
    public void addingSomeoneWhoBlockedMeSaysSo() {
        roomWithB(false);
        // B blocks A before the room opens, so A's add must show waye_blocked and leave connected
        // at "0".
        await(Retrofits.createService(UserService.class, b).connected_status(Url.CONNECTED_STATUS + aId + "/block"));
        Activity_Chat_Room room = open();
        room.findViewById(R.id.chat_icon_icon2).performClick();
        idleUntil(() -> app.getString(R.string.waye_blocked).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", bAsSeenByA().connected);
    }

    @Test
    public void awayFromTheRoomNothingComesLiveAndReturningLoadsIt() {
        roomWithB(true);
        Activity_Chat_Room room = open();
        ctl.pause();
        other.send("msg", "없을 때", "37.6", "127.1");
        other.next("msg");
        // Gives any live delivery 200 ms to arrive and then runs the looper, so a message wrongly
        // applied while paused would show up in the count.
        LockSupport.parkNanos(200_000_000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, room.m_Adapter_Data.size());

        ctl.resume();
        // Resuming rejoins the relay; the message missed while away comes from loading, and live
        // messages flow again after it.
        other.next("join");
        idleUntil(() -> room.m_Adapter_Data.size() == 1);
        other.send("msg", "왔네", "37.6", "127.1");
        idleUntil(() -> room.m_Adapter_Data.size() == 2);
        assertEquals("왔네", room.m_Adapter_Data.get(1).msg);
    }
}
