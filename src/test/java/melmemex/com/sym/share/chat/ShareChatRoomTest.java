/*
 * Robolectric tests of a share room screen and of its settings screen, against rooms made through
 * ShareRooms. `open` builds the room activity and keeps its controller, so that `close` can tear
 * it down after each test; `room` builds the intent holding the chat_id. Another member is played
 * by ChatRoomTest.Member over the room's live connection, and `shows` searches the view tree for a
 * text. The settings screen is built from the intent the room started for a result, and its result
 * is handed back with `receiveResult`.
 */
package melmemex.com.sym.share.chat;

import static melmemex.com.sym.share.ShareRooms.find;
import static melmemex.com.sym.share.ShareRooms.frame;
import static melmemex.com.sym.share.ShareRooms.make;
import static melmemex.com.sym.share.ShareRooms.place;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Invite;
import melmemex.com.sym.chat.chat_room.ChatRoomTest.Member;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.share.ShareRooms;

/** A share room: live chat with another member, joining a recommended room, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class ShareChatRoomTest {

    private final double[] here = place();
    /**
     * Null in a test that never opens a room, which is why `close` checks it.
     */
    private ActivityController<Activity_Share_Chat_Room> open;

    private Activity_Share_Chat_Room open(Intent intent) {
        open = Robolectric.buildActivity(Activity_Share_Chat_Room.class, intent).setup().visible();
        return open.get();
    }

    private static Intent room(String chatId) {
        return new Intent().putExtra("chat_id", chatId);
    }

    @After
    public void close() {
        if (open != null) open.pause().stop().destroy();
    }

    /**
     * A depth-first search: it returns true at the first TextView whose text equals `text`
     * exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aJoinedRoomChatsLiveWithAnotherMember() throws Exception {
        // Here `me` makes the room and `other` joins it through the service, so both are members
        // before the screen opens.
        String me = ShareRooms.signIn("live", here), other = join(nick("live"));
        String chatId = make(me, "산책", here);
        await(Retrofits.createService(ShareService.class, other).share_room_join(Url.SHARE_JOIN_ROOM + chatId));
        Member b = new Member(other, chatId);
        Activity_Share_Chat_Room chat = open(room(chatId));
        // Opening the room sends a "join" event that carries `me`'s id.
        assertEquals(id(me), b.next("join").user_id);

        b.send("msg", "안녕하세요", "37.5", "127.0");
        View list = chat.findViewById(R.id.chat_rv);
        // The frame runs inside the condition, so the list gets laid out again on each check.
        idleUntil(() -> {
            frame();
            return shows(list, "안녕하세요");
        });
        b.next("msg");      // its own, as the relay sends it back
        ((EditText) chat.findViewById(R.id.chat_msg_edit)).setText("반가워요");
        chat.findViewById(R.id.chat_msg_send).performClick();
        // A message typed and sent on the screen reaches the other member.
        assertEquals("반가워요", b.next("msg").msg);
        // two who are not connected: still a group room, so where/here go to the room
        assertEquals(View.GONE, chat.findViewById(R.id.chat_not_friend_des).getVisibility());
        // The second and third icons send "where" and "here" events, each carrying `me`'s id.
        chat.findViewById(R.id.chat_icon_icon2).performClick();
        assertEquals(id(me), b.next("where").user_id);
        chat.findViewById(R.id.chat_icon_icon3).performClick();
        assertEquals(id(me), b.next("here").user_id);
        // 1000 is the WebSocket code for a normal closure.
        b.ws.close(1000, null);
    }

    @Test
    public void aRecommendedRoomOpenedToJoinMakesTheUserAMember() throws Exception {
        String me = ShareRooms.signIn("join", here);
        // The room's maker is a third user, so at first `me` sees the room only among the
        // recommended rooms.
        String chatId = make(join(nick("join")), "산책", here);
        assertNotNull(find(me, chatId, here, false));
        open(room(chatId).putExtra("mode", "join"));
        // Opening the room with mode "join" is enough to make it appear among `me`'s joined rooms.
        idleUntil(() -> find(me, chatId, here, true) != null);
    }

    @Test
    public void settingsRenameSwitchTheAlarmListMembersInviteAndLeave() throws Exception {
        String me = ShareRooms.signIn("set", here), other = join(nick("set"));
        String chatId = make(me, "산책", here);
        await(Retrofits.createService(ShareService.class, other).share_room_join(Url.SHARE_JOIN_ROOM + chatId));
        Activity_Share_Chat_Room chat = open(room(chatId));
        // Waits until the room's title has loaded, before the settings are opened.
        idleUntil(() -> text(chat, R.id.titleBar_title).equals("산책"));

        chat.findViewById(R.id.titleBar_setting).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Activity_Share_Chat_Setting.class.getName(), asked.intent.getComponent().getClassName());
        // The settings screen is built from the very intent the room started for a result.
        Activity_Share_Chat_Setting setting = Robolectric.buildActivity(Activity_Share_Chat_Setting.class, asked.intent).setup().get();
        idleUntil(() -> text(setting, R.id.setting_edit).equals("산책"));
        assertEquals(1, ((ViewGroup) setting.findViewById(R.id.setting_member_ly)).getChildCount());
        ((EditText) setting.findViewById(R.id.setting_edit)).setText("저녁 산책");
        setting.findViewById(R.id.setting_switchCompat).performClick();
        // Renaming and turning the alarm off both reach the server while the settings screen stays
        // open; the condition asks the server once for each of the two values.
        idleUntil(() -> "저녁 산책".equals(find(me, chatId, here, true).chat_title) && "0".equals(find(me, chatId, here, true).info.noti));
        setting.findViewById(R.id.setting_member_invite).performClick();
        Intent invite = shadowOf(setting).getNextStartedActivity();
        assertEquals(Activity_Chat_Invite.class.getName(), invite.getComponent().getClassName());
        assertEquals(chatId, invite.getStringExtra("chat_id"));
        setting.onBackPressed();
        // Hands the settings screen's result back to the room, which then shows the new title.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("저녁 산책", text(chat, R.id.titleBar_title));

        chat.findViewById(R.id.titleBar_setting).performClick();
        asked = shadowOf(chat).getNextStartedActivityForResult();
        Activity_Share_Chat_Setting again = Robolectric.buildActivity(Activity_Share_Chat_Setting.class, asked.intent).setup().get();
        // The null check guards reading the edit box before the screen has a view with that id.
        idleUntil(() -> again.findViewById(R.id.setting_edit) != null && text(again, R.id.setting_edit).equals("저녁 산책"));
        again.findViewById(R.id.setting_exit).performClick();
        // Confirms leaving; the settings screen then finishes, and its result makes the room
        // finish as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        idleUntil(again::isFinishing);
        shadowOf(chat).receiveResult(asked.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertTrue(chat.isFinishing());
        assertNull(find(me, chatId, here, true));
    }

    @Test
    public void backFromSettingsBeforeTheRoomLoadedStillReturns() throws Exception {
        ShareRooms.signIn("back", here);
        // Only `create()` is run, with chat_id "0", so going back happens before any room data is
        // shown; the result must still be RESULT_OK.
        Activity_Share_Chat_Setting setting = Robolectric.buildActivity(Activity_Share_Chat_Setting.class, room("0")).create().get();
        setting.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }
}
