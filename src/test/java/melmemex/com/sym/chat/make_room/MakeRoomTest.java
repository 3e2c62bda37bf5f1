/*
 * Drives the room-making screens under Robolectric against the StandIn server. signIn makes users
 * a, b and c, connects a to both others (their picker rows are later found as 비 and 씨), and signs
 * in as a. pick opens the picker, taps the named rows and presses OK. With one pick the picker
 * starts the chat room itself; with several it starts the naming screen for a result, which the
 * tests build by hand from the requested intent and hand back with receiveResult. rooms reads a
 * user's chat list from the server, so each test can check what was really made.
 */
package melmemex.com.sym.chat.make_room;

import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.Chats;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.standin.StandIn;

/** Making a room from the connections: one pick opens the room, several are named first. */
@RunWith(RobolectricTestRunner.class)
public class MakeRoomTest {
    /**
     * Tokens returned by join, made fresh before each test; id(...) turns one into a user id, and
     * a is the signed-in user.
     */
    private String a, b, c;

    @Before
    public void signIn() {
        // Started before any join so that the users and connections below are made on it.
        StandIn.start();
        a = join(nick("a"));
        b = join(nick("b"));
        c = join(nick("c"));
        Chats.connect(a, b, "비");
        Chats.connect(a, c, "씨");
        // Signed in only after both connections exist, so the picker's first load can list both
        // names.
        Chats.signIn(a);
    }

    /** The row of rv whose name is name, once the list has loaded and laid out. */
    static View row(RecyclerView rv, int nameId, String name) {
        // Waits both for no pending adapter updates and for the row to be findable, since a row
        // can be laid out before a later update rebinds it; the second lookup then returns the
        // settled view.
        idleUntil(() -> !rv.hasPendingAdapterUpdates() && Chats.named(rv, nameId, name) != null);
        return Chats.named(rv, nameId, name);
    }

    private static List<Chat_Room_List.Data> rooms(String jwt) {
        // await blocks until the call answers. The assertions on rooms(a).get(0) rely on the
        // newest room coming first.
        return await(Chats.as(jwt).chat_list()).body().data;
    }

    private static Activity_ChatRoom_Make pick(String... names) {
        // setup takes the activity through create, start and resume, so its list starts loading at
        // once.
        Activity_ChatRoom_Make make = Robolectric.buildActivity(Activity_ChatRoom_Make.class).setup().get();
        RecyclerView rv = make.findViewById(R.id.make_room_connected);
        // Rows are tapped in the order given, and each lookup waits for the list again.
        for (String n : names) row(rv, R.id.child_connected_nickname, n).performClick();
        // OK is pressed after every pick; the caller then reads what the picker started.
        make.findViewById(R.id.make_room_ok).performClick();
        return make;
    }

    @Test
    public void onePickOpensTheRoomSeveralAreNamedAndMade() {
        Activity_ChatRoom_Make one = pick("비");
        // The one-pick room opens only after a server reply, so this idles until a start is
        // queued; peeking leaves the intent in place for the get below.
        idleUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent room = shadowOf(one).getNextStartedActivity();
        assertEquals(Activity_Chat_Room.class.getName(), room.getComponent().getClassName());
        String chatId = room.getStringExtra("chat_id");
        // The item extra carries the room info, with b as its first member.
        assertEquals(id(b), ((ChatRoom_Info.Data) room.getSerializableExtra("item")).members.get(0).user_id);
        assertTrue(one.isFinishing());
        // The same chat_id in b's list shows the room was made on the server, not only opened.
        assertEquals(chatId, rooms(b).get(0).info.chat_id);

        Activity_ChatRoom_Make several = pick("비", "씨");
        // Two picks start the naming screen for a result, and do so without waiting on the server.
        ShadowActivity.IntentForResult req = shadowOf(several).getNextStartedActivityForResult();
        assertEquals(1004, req.requestCode);
        ArrayList<?> picked = req.intent.getParcelableArrayListExtra("data");
        assertEquals(2, picked.size());
        // Robolectric does not run started activities, so the naming screen is built from the
        // requested intent.
        Activity_ChatRoom_Final_Make fin = Robolectric.buildActivity(Activity_ChatRoom_Final_Make.class, req.intent).setup().get();
        ((EditText) fin.findViewById(R.id.dialog_room_edit)).setText("모임");
        fin.findViewById(R.id.dialog_room_complete).performClick();
        // Finishing follows the server's answer to the room request, so it is awaited.
        idleUntil(fin::isFinishing);
        // Hands the naming screen's result back to the picker as the system would; the picker must
        // then finish.
        shadowOf(several).receiveResult(req.intent, shadowOf(fin).getResultCode(), shadowOf(fin).getResultIntent());
        assertTrue(several.isFinishing());
        Chat_Room_List.Data made = rooms(c).get(0);
        assertEquals("모임", made.chat_title);
        assertEquals(2, made.members.size());
        // a sees the same group room first in its own list.
        assertEquals(made.info.chat_id, rooms(a).get(0).info.chat_id);
    }

    @Test
    public void aPickStaysPickedWhenASearchReloadsTheList() {
        Activity_ChatRoom_Make make = Robolectric.buildActivity(Activity_ChatRoom_Make.class).setup().get();
        RecyclerView rv = make.findViewById(R.id.make_room_connected), strip = make.findViewById(R.id.make_room_select_connected);
        row(rv, R.id.child_connected_nickname, "비").performClick();
        ((EditText) make.findViewById(R.id.make_room_edit)).setText("비");
        // Typing 비 filters the list down to that one row; the reloaded row must still show the
        // picked colour.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(make.getColor(R.color.blue_back), ((ColorDrawable) row(rv, R.id.child_connected_nickname, "비").getBackground()).getColor());
        // Tapping the reloaded row unpicks it, which empties the strip and hides it, so the pick
        // state survived the reload.
        row(rv, R.id.child_connected_nickname, "비").performClick();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void picksUndoneFromRowOrStripTurnOkOffAndBackFromNamingKeepsThePicker() {
        Activity_ChatRoom_Make make = Robolectric.buildActivity(Activity_ChatRoom_Make.class).setup().get();
        RecyclerView rv = make.findViewById(R.id.make_room_connected), strip = make.findViewById(R.id.make_room_select_connected);
        row(rv, R.id.child_connected_nickname, "비").performClick();
        row(rv, R.id.child_connected_nickname, "씨").performClick();
        // Tapping 비 in the strip unpicks it there, and its list row turns white again.
        row(strip, R.id.connected_nickname, "비").performClick();
        assertEquals(make.getColor(R.color.colorWhite), ((ColorDrawable) row(rv, R.id.child_connected_nickname, "비").getBackground()).getColor());
        row(rv, R.id.child_connected_nickname, "씨").performClick();
        // With both picks undone the strip hides, and OK starts nothing.
        assertEquals(View.GONE, strip.getVisibility());
        make.findViewById(R.id.make_room_ok).performClick();
        assertNull(shadowOf(make).peekNextStartedActivity());

        row(rv, R.id.child_connected_nickname, "비").performClick();
        row(rv, R.id.child_connected_nickname, "씨").performClick();
        make.findViewById(R.id.make_room_ok).performClick();
        ShadowActivity.IntentForResult req = shadowOf(make).getNextStartedActivityForResult();
        Activity_ChatRoom_Final_Make fin = Robolectric.buildActivity(Activity_ChatRoom_Final_Make.class, req.intent).setup().get();
        // Back leaves the naming screen without making a room: the picker stays open and a still
        // has no rooms.
        fin.findViewById(R.id.dialog_room_back).performClick();
        shadowOf(make).receiveResult(req.intent, shadowOf(fin).getResultCode(), shadowOf(fin).getResultIntent());
        assertFalse(make.isFinishing());
        assertEquals(0, rooms(a).size());
    }
}
