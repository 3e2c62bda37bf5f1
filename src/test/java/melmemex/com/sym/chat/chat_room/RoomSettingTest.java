/*
 * Exercises the room settings screen, its member rows and the invite screen against the server,
 * with A signed in and owning the room with B and C, where A is connected to B and D but not to C.
 * Screens are built with Robolectric; a finished screen's result is handed to the room by hand
 * through receiveResult. Server state is read through info, one user's view of the room, and
 * lists, whether a user's chat list holds it. Interceptors on the shared Retrofits.httpClient slow
 * down, count or fail chosen calls, and each is removed in finally.
 */
package melmemex.com.sym.chat.chat_room;

import static melmemex.com.sym.chat.Chats.as;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.Chats;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.standin.StandIn;
import okhttp3.Interceptor;

/** A room's settings (title, alarm, members, leave) and inviting connections into the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingTest {
    /**
     * JWTs of the five users; e is set only by inviteWithE, and the two nicknames are kept for
     * finding member rows.
     */
    private String a, b, c, d, e, bNick, cNick;
    private String chatId;

    @Before
    public void roomOfThree() {
        StandIn.start();
        a = join(nick("a"));
        b = join(bNick = nick("b"));
        c = join(cNick = nick("c"));
        d = join(nick("d"));
        Chats.connect(a, b, "비");
        Chats.connect(a, d, "디");
        // The room holds A, B and C under its title; C is not a connection of A, and D is a
        // connection but not a member.
        chatId = await(as(a).chat_make(List.of(id(b), id(c)), "모임")).body().chat_id;
        // Signs in only after setup, since the calls above pass tokens directly and do not use the
        // stored session.
        Chats.signIn(a);
    }

    private ChatRoom_Info.Data info(String jwt) {
        return await(as(jwt).chat_room_info(Url.CHAT_INFO + chatId + "/")).body().data;
    }

    private boolean lists(String jwt) {
        return Chats.room(jwt, chatId) != null;
    }

    /** The room screen as the chat list opens it. */
    private Activity_Chat_Room room() {
        // Passes A's room info as item, as the chat list does; a listener on the settings button
        // marks the room as ready.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_Chat_Room.class)
                .putExtra("item", info(a)).putExtra("chat_id", chatId);
        Activity_Chat_Room room = Robolectric.buildActivity(Activity_Chat_Room.class, i).setup().get();
        idleUntil(() -> room.findViewById(R.id.titleBar_setting).hasOnClickListeners());
        return room;
    }

    private static Activity_ChatRoom_Setting settings(Intent i) {
        Activity_ChatRoom_Setting s = Robolectric.buildActivity(Activity_ChatRoom_Setting.class, i).setup().get();
        // Member rows are filled asynchronously, so the screen counts as loaded once the first row
        // exists.
        idleUntil(() -> ((LinearLayout) s.findViewById(R.id.setting_member_ly)).getChildCount() > 0);
        return s;
    }

    private Activity_Chat_Invite invite(Activity_ChatRoom_Setting s) {
        s.findViewById(R.id.setting_member_invite).performClick();
        // The invite screen must receive the room's chat id.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(chatId, i.getStringExtra("chat_id"));
        return Robolectric.buildActivity(Activity_Chat_Invite.class, i).setup().get();
    }

    /** The shown row of the connection named name in the invite list, or null. */
    private static View row(Activity_Chat_Invite inv, String name) {
        RecyclerView rv = inv.findViewById(R.id.make_room_connected);
        // Waits until rows are laid out and no adapter update is pending, so named sees the
        // current list.
        idleUntil(() -> rv.getChildCount() > 0 && !rv.hasPendingAdapterUpdates());
        return Chats.named(rv, R.id.child_connected_nickname, name);
    }

    @Test
    public void settingsRenameMuteInviteAndLeaveClosingTheRoom() {
        Activity_Chat_Room room = room();
        room.findViewById(R.id.titleBar_setting).performClick();
        ShadowActivity.IntentForResult req = shadowOf(room).getNextStartedActivityForResult();
        Activity_ChatRoom_Setting s = settings(req.intent);
        assertEquals("모임", ((EditText) s.findViewById(R.id.setting_edit)).getText().toString());
        // The count reads "2" for the room of A, B and C, and the alarm starts on.
        assertEquals("2", ((TextView) s.findViewById(R.id.setting_member_count)).getText().toString());
        SwitchCompat alarm = s.findViewById(R.id.setting_switchCompat);
        assertTrue(alarm.isChecked());

        ((EditText) s.findViewById(R.id.setting_edit)).setText("우리 모임");
        // Neither the title nor the alarm needs a save step: both reach the server, and B's title
        // stays as before, since the rename is A's own.
        alarm.performClick();
        idleUntil(() -> info(a).info.noti.equals("0") && info(a).chat_title.equals("우리 모임"));
        assertEquals("모임", info(b).chat_title);

        Activity_Chat_Invite inv = invite(s);
        // B is already a member and is not offered; D is.
        assertNull(row(inv, "비"));
        row(inv, "디").performClick();
        inv.findViewById(R.id.make_room_ok).performClick();
        idleUntil(inv::isFinishing);
        assertTrue(lists(d));

        s.findViewById(R.id.setting_exit).performClick();
        // Confirming exit finishes settings, and its result, handed to the room, closes the room;
        // A's list drops it while B's keeps it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select2).performClick();
        idleUntil(s::isFinishing);
        shadowOf(room).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(room.isFinishing());
        assertFalse(lists(a));
        assertTrue(lists(b));
    }

    /** The settings' member row of the user named nickname. */
    private static View member(Activity_ChatRoom_Setting s, String nickname) {
        return Chats.named(s.findViewById(R.id.setting_member_ly), R.id.member_nickName, nickname);
    }

    @Test
    public void membersOpenTheirProfilesAndBackHandsTheTitleToTheRoom() {
        Activity_Chat_Room room = room();
        room.findViewById(R.id.titleBar_setting).performClick();
        ShadowActivity.IntentForResult req = shadowOf(room).getNextStartedActivityForResult();
        Activity_ChatRoom_Setting s = settings(req.intent);
        // C, who is not a connection, is marked with the "non" view and opens as type "non"; B
        // opens as "connected".
        assertEquals(View.VISIBLE, member(s, cNick).findViewById(R.id.member_profile_non).getVisibility());
        member(s, cNick).performClick();
        Intent profile = shadowOf(s).getNextStartedActivity();
        assertEquals(Activity_Main_Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals("non", profile.getStringExtra("type"));
        assertEquals(id(c), profile.getStringExtra("target_id"));
        member(s, bNick).performClick();
        assertEquals("connected", shadowOf(s).getNextStartedActivity().getStringExtra("type"));

        ((EditText) s.findViewById(R.id.setting_edit)).setText("새 이름");
        // Back returns the edited title in the result, and the room shows it without finishing.
        s.findViewById(R.id.titleBar_back).performClick();
        shadowOf(room).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertFalse(room.isFinishing());
        assertEquals("새 이름", ((TextView) room.findViewById(R.id.titleBar_title)).getText().toString());
    }

    @Test
    public void aTitleTypedFastEndsAsTypedWhicheverRenameAnswersFirst() throws Exception {
        Activity_ChatRoom_Setting s = settings(new Intent(RuntimeEnvironment.getApplication(), Activity_ChatRoom_Setting.class).putExtra("chat_id", chatId));
        // the first rename answers only after the ones typed after it could have
        AtomicBoolean first = new AtomicBoolean(true);
        CountDownLatch answered = new CountDownLatch(1);
        Interceptor slowFirst = chain -> {
            // getAndSet makes only the first rename request slow, by 300 ms, while the later ones
            // go straight through.
            boolean slow = chain.request().url().encodedPath().contains("change_chat_title") && first.getAndSet(false);
            if (slow) LockSupport.parkNanos(300_000_000);
            okhttp3.Response r = chain.proceed(chain.request());
            if (slow) answered.countDown();
            return r;
        };
        Retrofits.httpClient.addNetworkInterceptor(slowFirst);
        try {
            EditText title = s.findViewById(R.id.setting_edit);
            title.setText("가");
            title.setText("가나");
            title.setText("가나다");
            // Waits until the slow first rename has returned, so its late answer is already in
            // before the title is checked.
            answered.await();
            // The server must end with the last text typed, not the one whose answer came last.
            idleUntil(() -> info(a).chat_title.equals("가나다"));
        } finally {
            Retrofits.httpClient.networkInterceptors().remove(slowFirst);
        }
    }

    @Test
    public void aResumeSendsNoRenameAndTypingAfterItStillRenames() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_ChatRoom_Setting.class).putExtra("chat_id", chatId);
        ActivityController<Activity_ChatRoom_Setting> ctl = Robolectric.buildActivity(Activity_ChatRoom_Setting.class, i).setup();
        EditText title = ctl.get().findViewById(R.id.setting_edit);
        idleUntil(() -> title.getText().toString().equals("모임"));
        // Renames the room behind the open screen, so the pause and resume below reload the new
        // title into the box.
        await(as(a).chat_room_title_change(Url.CHAT_TITLE_CHANGE + chatId + "/", "새 이름"));
        AtomicInteger sent = new AtomicInteger();
        Interceptor renames = chain -> {
            if (chain.request().url().encodedPath().contains("change_chat_title")) sent.incrementAndGet();
            return chain.proceed(chain.request());
        };
        Retrofits.httpClient.addNetworkInterceptor(renames);
        try {
            ctl.pause().resume();
            idleUntil(() -> title.getText().toString().equals("새 이름"));
            title.setText("우리 모임");
            idleUntil(() -> info(a).chat_title.equals("우리 모임"));
        } finally {
            Retrofits.httpClient.networkInterceptors().remove(renames);
        }
        // The reload on resume must not send a rename, so only the one typed afterwards is
        // counted.
        assertEquals("renames sent", 1, sent.get());
    }

    /** The invite screen of the room, with a connection E (named 이) besides D. */
    private Activity_Chat_Invite inviteWithE() {
        // E exists only in the invite tests, as a second connection besides D.
        e = join(nick("e"));
        Chats.connect(a, e, "이");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_Chat_Invite.class)
                .putExtra("chat_id", chatId).putExtra("item", info(a));
        return Robolectric.buildActivity(Activity_Chat_Invite.class, i).setup().get();
    }

    @Test
    public void invitePicksSurviveASearchAndAFailedInviteKeepsTheScreen() {
        Activity_Chat_Invite inv = inviteWithE();
        RecyclerView rv = inv.findViewById(R.id.make_room_connected), strip = inv.findViewById(R.id.make_room_select_connected);
        row(inv, "디").performClick();
        ((EditText) inv.findViewById(R.id.make_room_edit)).setText("디");
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        // After a search narrows the list to D, D is still picked: tapping again unpicks D, and
        // the strip of picks hides.
        row(inv, "디").performClick();
        assertEquals(View.GONE, strip.getVisibility());

        row(inv, "디").performClick();
        AtomicBoolean tried = new AtomicBoolean();
        Interceptor down = chain -> {
            if (!chain.request().url().encodedPath().contains("invite_chat")) return chain.proceed(chain.request());
            tried.set(true);
            // Throwing an IOException makes the invite call fail as without a network, and tried
            // records that it was attempted.
            throw new IOException("no network");
        };
        Retrofits.httpClient.addNetworkInterceptor(down);
        try {
            inv.findViewById(R.id.make_room_ok).performClick();
            idleUntil(tried::get);
            // Gives the failure callback time to reach the main looper before the screen and toast
            // are checked.
            LockSupport.parkNanos(200_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Retrofits.httpClient.networkInterceptors().remove(down);
        }
        assertFalse(inv.isFinishing());
        // A failed invite keeps the screen open and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitePicksStayShownAndOneDroppedFromTheStripIsPickedAgain() {
        Activity_Chat_Invite inv = inviteWithE();
        row(inv, "디").performClick();
        row(inv, "이").performClick();
        RecyclerView strip = inv.findViewById(R.id.make_room_select_connected);
        idleUntil(() -> strip.getChildCount() == 2 && !strip.hasPendingAdapterUpdates());
        // Picks appear in the strip in the order chosen, so child 1 is E; tapping it drops E from
        // the picks.
        strip.getChildAt(1).performClick();
        // D stays shown in the list, and tapping E picks it again, so both are invited.
        assertNotNull(row(inv, "디"));
        row(inv, "이").performClick();
        inv.findViewById(R.id.make_room_ok).performClick();
        idleUntil(inv::isFinishing);
        assertTrue(lists(d));
        assertTrue(lists(e));
    }
}
