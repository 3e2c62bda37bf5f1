/*
 * Drives the chat tab and the room search screen as user a, in rooms that b creates with a and c
 * and talks in through SocketManager. The tests check row contents, opening a room, the long-press
 * menu (alarm, rename, leave) against the server, a push that reloads the list, and rows built
 * from partial data. A network interceptor on Retrofits' shared client can hold one chosen
 * request. While it is held, a test can detach the tab, change the search text or reorder the
 * list, then check that the late reply neither revives a gone screen nor changes the wrong row.
 */
package melmemex.com.sym.chat;

import static melmemex.com.sym.chat.Chats.as;
import static melmemex.com.sym.chat.Chats.room;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.chat.chat_search.Activity_ChatRoom_Search;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.standin.StandIn;
import melmemex.com.sym.support.SocketManager;
import melmemex.com.sym.support.WayeFirebaseMessagingService;
import okhttp3.Interceptor;

/** The chat tab's room list and the room search: rows, opening a room, the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    /**
     * Tokens for three users who join fresh before each test, with a signed in.
     */
    private String a, b, c;

    @Before
    public void signIn() {
        StandIn.start();
        a = join(nick("a"));
        b = join(nick("b"));
        c = join(nick("c"));
        Chats.signIn(a);
    }

    /** B makes a room with A and C and says something in it through the relay. */
    private String roomWithMessage(String title, String text) throws InterruptedException {
        // The room has b, a and c, so the rows later show three members and one unread message for
        // a.
        String chatId = await(as(b).chat_make(List.of(id(a), id(c)), title)).body().chat_id;
        say(chatId, text);
        return chatId;
    }

    /** B says text in the room through the relay; returns once the server has stored it. */
    private void say(String chatId, String text) throws InterruptedException {
        // rows gives how many messages the server lists for the room before sending, so the loop
        // can tell when the new one is stored.
        int room = Integer.parseInt(chatId), before = rows(chatId);
        SocketManager.getSocket(room, b);
        SocketManager.sendMessage(room, "msg", text, "37.5", "127.0");
        // Polls every 20 ms up to 200 times, about four seconds, and then stops waiting whether or
        // not the count changed.
        for (int i = 0; i < 200 && rows(chatId) == before; i++) Thread.sleep(20);
        SocketManager.stopSocket(room);
    }

    private int rows(String chatId) {
        return await(as(b).chat_msg_list(Url.CHAT_MSG_LIST + chatId)).body().data.size();
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static View row(RecyclerView rv) {
        // Rows are bound after an asynchronous load, so this waits for the first child instead of
        // reading an empty list.
        idleUntil(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    private static Dialog longPress(RecyclerView rv) {
        StandIn.pressLong(row(rv));
        // The menu is the dialog Robolectric recorded last, the one the long press opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The long-press menu on the first row of rv in host: alarm off, rename through the title
     * screen, then leave; each checked on the server and in the row.
     */
    private void menu(Activity host, RecyclerView rv, String chatId) {
        longPress(rv).findViewById(R.id.dialog_sub1).performClick();
        // The first menu entry turns notifications off: the row shows the alarm icon and the
        // server reports noti "0".
        idleUntil(() -> row(rv).findViewById(R.id.chat_List_alarm).getVisibility() == View.VISIBLE);
        assertEquals("0", room(a, chatId).info.noti);

        rename(host, rv, "우리 모임");
        idleUntil(() -> text(row(rv), R.id.chat_List_Roomname).getText().toString().equals("우리 모임"));
        // The rename applies only to a: a sees the new title while b keeps the original one.
        assertEquals("우리 모임", room(a, chatId).chat_title);
        assertEquals("모임", room(b, chatId).chat_title);

        longPress(rv).findViewById(R.id.dialog_sub3).performClick();
        // dialog_select2 confirms the leave in a second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertNull(room(a, chatId));
        // Leaving removes the room only for a, and c still has it under its original title.
        assertEquals("모임", room(c, chatId).chat_title);
        // The long presses must have started no activity, because opens() already took the intent
        // its tap started.
        assertNull("a long press opened the room", shadowOf(host).getNextStartedActivity());
    }

    /** Renames the first row of rv in host to title through the title screen, which shows its title. */
    private static void rename(Activity host, RecyclerView rv, String title) {
        // Read before the rename so the test can check that the title screen opens with the
        // current name.
        String was = text(row(rv), R.id.chat_List_Roomname).getText().toString();
        longPress(rv).findViewById(R.id.dialog_sub2).performClick();
        Intent req = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_Chat_RoomTitle_Change.class.getName(), req.getComponent().getClassName());
        Activity_Chat_RoomTitle_Change t = Robolectric.buildActivity(Activity_Chat_RoomTitle_Change.class, req).setup().get();
        assertEquals(was, ((EditText) t.findViewById(R.id.dialog_room_edit)).getText().toString());
        ((EditText) t.findViewById(R.id.dialog_room_edit)).setText(title);
        t.findViewById(R.id.dialog_room_save).performClick();
        // Robolectric does not pass results between separately built activities, so the title
        // screen's result is handed back to host here.
        shadowOf(host).receiveResult(req, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
    }

    /** Tapping the first row opens the room with its info and id. */
    private static void opens(Activity host, RecyclerView rv, String chatId) {
        row(rv).performClick();
        // The room may be started by a later looper task, so the test waits until some intent is
        // pending.
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent room = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_Chat_Room.class.getName(), room.getComponent().getClassName());
        assertEquals(chatId, room.getStringExtra("chat_id"));
        // The room info travels as a serializable extra whose chat_id must match the string extra.
        assertEquals(chatId, ((ChatRoom_Info.Data) room.getSerializableExtra("item")).info.chat_id);
    }

    private static RecyclerView chatTab(MainActivity main) {
        // The chat tab is found by type among the main activity's fragments, and get() throws if
        // it is not there.
        Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_main_Chat).findFirst().get();
        return tab.getView().findViewById(R.id.chat_List_rv);
    }

    @Test
    public void chatTabListsRoomsOpensThemAndOffersTheMenu() throws Exception {
        String chatId = roomWithMessage("모임", "안녕");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = chatTab(main);
        View row = row(rv);
        assertEquals("모임", text(row, R.id.chat_List_Roomname).getText().toString());
        assertEquals("안녕", text(row, R.id.chat_List_LastMsg).getText().toString());
        // For a yyyy-MM-dd HH:mm:ss timestamp, substring(11, 16) is the HH:mm part, which is how a
        // message from today is shown.
        assertEquals(room(a, chatId).info.last_msg_at.substring(11, 16), text(row, R.id.chat_List_Time).getText().toString());
        // a has not read b's message, so the unread count is 1, and the member count of 3 includes
        // b.
        assertEquals("1", text(row, R.id.chat_List_unreadCount).getText().toString());
        assertEquals("3", text(row, R.id.chat_List_member_cnt).getText().toString());
        // The alarm icon stays hidden while notifications are on.
        assertEquals(View.GONE, row.findViewById(R.id.chat_List_alarm).getVisibility());

        opens(main, rv, chatId);
        menu(main, rv, chatId);
    }

    @Test
    public void searchFindsRoomsAsOneTypesAndOffersTheSameMenu() throws Exception {
        String chatId = roomWithMessage("모임", "안녕");
        roomWithMessage("산책", "가자");
        Activity_ChatRoom_Search s = Robolectric.buildActivity(Activity_ChatRoom_Search.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.chat_search_rv);
        ((EditText) s.findViewById(R.id.chat_search_edit)).setText("모");
        assertEquals("모임", text(row(rv), R.id.chat_List_Roomname).getText().toString());
        assertEquals(1, rv.getAdapter().getItemCount());

        opens(s, rv, chatId);
        menu(s, rv, chatId);
    }

    @Test
    public void aChatPushReloadsTheListShown() throws Exception {
        String chatId = roomWithMessage("모임", "안녕");
        RecyclerView rv = chatTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits for the first load, so any later change must come from the push.
        row(rv);
        say(chatId, "또");
        Bundle push = new Bundle();
        for (String[] kv : new String[][] {{"type", "chat"}, {"chat_id", chatId}, {"sender", id(b)}, {"title", "모임"}, {"body", "또"}}) {
            push.putString(kv[0], kv[1]);
        }
        // A data-only push of type chat, delivered straight to the messaging service, must make
        // the visible list reload.
        Robolectric.setupService(WayeFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        idleUntil(() -> text(row(rv), R.id.chat_List_LastMsg).getText().toString().equals("또"));
        // Two messages are now unread, since b has spoken twice.
        assertEquals("2", text(row(rv), R.id.chat_List_unreadCount).getText().toString());
    }

    @Test
    public void rowsTellTheKindOfMessageTheDayAndHideWhatIsMissing() {
        // Yesterday, 86,400,000 ms back, in the server's date format, to check the date form of
        // the time column.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L));
        // Gson reads this single-quoted JSON leniently. The three rows are a "here" message with
        // empty text and one member, a room with info but no last message, and a room with no info
        // object.
        Chat_Room_List l = Retrofits.gson.fromJson("{'data':[{'chat_title':'1:1','members':[{}],'info':{'last_msg':'',"
                + "'last_msg_type':'here','last_msg_at':'" + yesterday + " 09:30:00','unread_cnt':'0','noti':'0'}},"
                + "{'chat_title':'new','members':[],'info':{'unread_cnt':'0','noti':'1'}},{'chat_title':'no info','members':[]}]}", Chat_Room_List.class);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        Adapter_Chat_List adapter = new Adapter_Chat_List(l.data);
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Rows are bound straight through the adapter, with no RecyclerView or layout pass.
            Adapter_Chat_List.CustomViewHolder h = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(h, i);
            rows[i] = h.itemView;
        }
        Context app = RuntimeEnvironment.getApplication();
        // A "here" message shows the waye_here string in place of its empty text.
        assertEquals(app.getString(R.string.waye_here), text(rows[0], R.id.chat_List_LastMsg).getText().toString());
        // A message from an earlier day shows its date with dots in place of dashes, and no time.
        assertEquals(yesterday.replace("-", "."), text(rows[0], R.id.chat_List_Time).getText().toString());
        // An unread count of "0" hides the count but keeps its space, since it is INVISIBLE and
        // not GONE.
        assertEquals(View.INVISIBLE, rows[0].findViewById(R.id.chat_List_unreadCount).getVisibility());
        // A room with a single member shows an empty member count.
        assertEquals("", text(rows[0], R.id.chat_List_member_cnt).getText().toString());
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.chat_List_alarm).getVisibility());
        // With no last message, the text and time are removed from the layout, and an empty member
        // list still shows the first profile layout.
        assertEquals(View.GONE, rows[1].findViewById(R.id.chat_List_LastMsg).getVisibility());
        assertEquals(View.GONE, rows[1].findViewById(R.id.chat_List_Time).getVisibility());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.chat_List_profile_ly1).getVisibility());
        // With no info object, the time is hidden and the unread count keeps its space.
        assertEquals(View.GONE, rows[2].findViewById(R.id.chat_List_Time).getVisibility());
        assertEquals(View.INVISIBLE, rows[2].findViewById(R.id.chat_List_unreadCount).getVisibility());
    }

    /**
     * Shared by hold, answer and the interceptor. reached opens when the held request arrives,
     * release lets it go on to the network, and answered opens once its response is back.
     */
    private CountDownLatch release, answered, reached;
    private Interceptor held;

    /** Holds the first request whose path has part until answer() lets it through. */
    private void hold(String part) {
        // Removes the interceptor from any earlier hold, so only one is installed at a time.
        letGo();
        release = new CountDownLatch(1);
        answered = new CountDownLatch(1);
        reached = new CountDownLatch(1);
        AtomicBoolean first = new AtomicBoolean(true);
        held = chain -> {
            // Only the first matching request is held, and every other request passes straight
            // through.
            if (!chain.request().url().encodedPath().contains(part) || !first.getAndSet(false)) return chain.proceed(chain.request());
            reached.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interruption while held becomes an InterruptedIOException, an IOException
                // that OkHttp accepts from an interceptor.
                throw new InterruptedIOException();
            }
            okhttp3.Response r = chain.proceed(chain.request());
            answered.countDown();
            return r;
        };
        // Holds only calls made through Retrofits.httpClient.
        Retrofits.httpClient.addNetworkInterceptor(held);
    }

    /** Lets the held request through, then runs what its reply posts to the main looper. */
    private void answer() throws InterruptedException {
        release.countDown();
        // answered opens once the server has replied, but the reply still has to reach Retrofit's
        // callback, which is posted to the main looper.
        answered.await();
        // The 200 ms pause gives that callback time to be posted before the looper is idled.
        LockSupport.parkNanos(200_000_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void letGo() {
        // Also runs after each test, so a held interceptor does not stay on the shared client for
        // the next test.
        if (held != null) Retrofits.httpClient.networkInterceptors().remove(held);
    }

    @Test
    public void aListReplyAfterTheChatTabWasDetachedIsDropped() throws Exception {
        roomWithMessage("모임", "안녕");
        // The hold is set before the activity is built, so the tab's first list request is the one
        // held.
        hold("chat_list");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_main_Chat).findFirst().get();
        // The tab is removed while its list request is held, so the reply arrives for a detached
        // fragment.
        main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        answer();
        // After the reply the fragment must still have no activity.
        assertNull(tab.getActivity());
    }

    @Test
    public void aLateReplyForEarlierSearchTextReplacesNothing() throws Exception {
        roomWithMessage("모임", "안녕");
        roomWithMessage("모래", "놀자");
        hold("chat_search");
        Activity_ChatRoom_Search s = Robolectric.buildActivity(Activity_ChatRoom_Search.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.chat_search_rv);
        EditText edit = s.findViewById(R.id.chat_search_edit);
        edit.setText("모");        // answered last
        // "모임" is typed only once the held request has reached the interceptor, so the two
        // searches surely overlap.
        reached.await();
        edit.setText("모임");
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        answer();
        // Still one row: the late reply for "모", which matches both rooms, must not replace the
        // newer result.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsNoMatchAndBlankTextEmpty() throws Exception {
        roomWithMessage("모임", "안녕");
        Activity_ChatRoom_Search s = Robolectric.buildActivity(Activity_ChatRoom_Search.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.chat_search_rv);
        View empty = s.findViewById(R.id.chat_empty_tx);
        EditText edit = s.findViewById(R.id.chat_search_edit);
        edit.setText("모임");
        // A match is shown first, so the empty state that follows has to replace rows already
        // shown.
        row(rv);
        edit.setText("없는 방");
        idleUntil(() -> empty.getVisibility() == View.VISIBLE && rv.getVisibility() == View.GONE);
        edit.setText("모임");
        idleUntil(() -> rv.getVisibility() == View.VISIBLE);
        // Whitespace-only text is treated as blank and checked at once, with no idling, so it
        // clears the list without waiting for the server.
        edit.setText(" \n");
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Rooms 모래 and 모임 (first) in rv of host: alarm, rename and leave on the first row, each
     * answered only after reload() has put the other room first; each changes the room pressed.
     */
    private void menuOverAReload(Activity host, RecyclerView rv, String sand, String meet, Runnable reload) throws Exception {
        // Each step holds the menu's request, lets overtake move the other room to the top, and
        // only then releases the reply.
        hold("chat_alarm_toggle");
        longPress(rv).findViewById(R.id.dialog_sub1).performClick();
        overtake(rv, sand, "모래", reload);
        // Alarm off was pressed on 모임 before the reorder, so only 모임 may show the alarm icon.
        idleUntil(() -> Chats.named(rv, R.id.chat_List_Roomname, "모임").findViewById(R.id.chat_List_alarm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Chats.named(rv, R.id.chat_List_Roomname, "모래").findViewById(R.id.chat_List_alarm).getVisibility());

        hold("change_chat_title");
        // 모래 is first now, so the rename targets it, and its reply lands after 모임 has moved back
        // to the top.
        rename(host, rv, "모래성");
        overtake(rv, meet, "모임", reload);
        idleUntil(() -> Chats.named(rv, R.id.chat_List_Roomname, "모래성") != null);
        assertEquals("모임", text(row(rv), R.id.chat_List_Roomname).getText().toString());

        hold("leave_chat");
        // Leave is pressed on 모임, which is first again, and after 모래성 overtakes it only 모래성 must
        // remain.
        longPress(rv).findViewById(R.id.dialog_sub3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        overtake(rv, sand, "모래성", reload);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("모래성", text(row(rv), R.id.chat_List_Roomname).getText().toString());
    }

    /** While the held request waits, B speaks in chatId and reload() puts that room (title) first. */
    private void overtake(RecyclerView rv, String chatId, String title, Runnable reload) throws InterruptedException {
        // b's new message makes this room the most recent one, which the reload is expected to
        // place first.
        say(chatId, "또");
        reload.run();
        // The reordered list must be on screen before the held reply is released.
        idleUntil(() -> text(row(rv), R.id.chat_List_Roomname).getText().toString().equals(title));
        answer();
    }

    @Test
    public void chatTabMenuRepliesChangeTheRoomPressedAfterAReload() throws Exception {
        String sand = roomWithMessage("모래", "놀자"), meet = roomWithMessage("모임", "안녕");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = chatTab(main);
        idleUntil(() -> rv.getChildCount() == 2);
        // Broadcasting the "noti" action to the app's own package makes the chat tab reload its
        // list.
        menuOverAReload(main, rv, sand, meet, () -> main.sendBroadcast(new Intent("noti").setPackage(main.getPackageName())));
    }

    @Test
    public void searchMenuRepliesChangeTheRoomPressedAfterASearch() throws Exception {
        String sand = roomWithMessage("모래", "놀자"), meet = roomWithMessage("모임", "안녕");
        Activity_ChatRoom_Search s = Robolectric.buildActivity(Activity_ChatRoom_Search.class).setup().get();
        RecyclerView rv = s.findViewById(R.id.chat_search_rv);
        EditText edit = s.findViewById(R.id.chat_search_edit);
        edit.setText("모");
        idleUntil(() -> rv.getChildCount() == 2);
        // Setting the same text again reruns the search, which is how this screen reloads.
        menuOverAReload(s, rv, sand, meet, () -> edit.setText("모"));
    }
}
