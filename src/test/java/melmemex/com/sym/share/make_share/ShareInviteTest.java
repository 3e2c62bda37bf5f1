/*
 * Drives the share-room invite screen under Robolectric, with real HTTP calls made through the
 * app's Retrofit client, and checks what each row's buttons send and start. A network interceptor
 * added in open() records each request's path and response code into sent. Tests can then wait on
 * a request having been answered rather than on the screen, and stopRecording() removes the
 * interceptor after every test. Each test signs a user in at a place, makes a room there, signs up
 * other users with join(), and opens the invite screen once its list holds them all.
 */
package melmemex.com.sym.share.make_share;

import static melmemex.com.sym.share.ShareRooms.frame;
import static melmemex.com.sym.share.ShareRooms.make;
import static melmemex.com.sym.share.ShareRooms.place;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.idleUntil;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melmemex.com.sym.Model.Share_invite_list;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.share.ShareRooms;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;
import okhttp3.Interceptor;

/** Inviting people into a new share room: invite (with its push), block, a profile, on to the room. */
@RunWith(RobolectricTestRunner.class)
public class ShareInviteTest {

    /**
     * Each entry is "<encoded path> <code>", e.g. "/invitepush/<id> 200". It is a copy-on-write
     * list because enqueued OkHttp calls run their interceptors on dispatcher threads while the
     * test thread reads the list.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * It proceeds first and records afterwards, so an entry means the server has answered; a
     * request that throws is never recorded.
     */
    private final Interceptor record = chain -> {
        okhttp3.Response r = chain.proceed(chain.request());
        sent.add(chain.request().url().encodedPath() + " " + r.code());
        return r;
    };

    /**
     * Runs after each test, passed or failed. Retrofits.httpClient is static and shared, so a
     * left-over interceptor would keep recording into a finished test's list.
     */
    @After
    public void stopRecording() {
        Retrofits.httpClient.networkInterceptors().remove(record);
    }

    /** The invite screen for the room, recording each request and its answer, once its list holds more than this many rows. */
    private Activity_Share_Invite open(String room, int rows) {
        // Added before the activity is built, so the screen's first list request is recorded too.
        Retrofits.httpClient.addNetworkInterceptor(record);
        Activity_Share_Invite invite = Robolectric.buildActivity(Activity_Share_Invite.class,
                new Intent().putExtra("chat_id", room)).setup().visible().get();
        RecyclerView list = invite.findViewById(R.id.connected_search_rv);
        // Position 0 is a header (see the loop in the second test), so n joined users give n + 1
        // items, which is more than n.
        idleUntil(() -> list.getAdapter().getItemCount() > rows);
        frame();
        return invite;
    }

    @Test
    public void inviteWithPushBlockOpenAProfileAndGoToTheRoom() throws Exception {
        double[] here = place();
        String me = ShareRooms.signIn("inv", here);
        String room = make(me, "공원 산책", here);
        // b joins before c, and the list puts the newest first. After the header at 0, c sits at
        // position 1 and b at position 2.
        String bNick = nick("inv"), b = join(bNick), c = join(nick("inv")), bId = id(b);   // the newest come first: c, b
        Activity_Share_Invite invite = open(room, 2);
        RecyclerView list = invite.findViewById(R.id.connected_search_rv);
        // Position 2 should be b; the nickname check guards that ordering before any click relies
        // on it.
        View rowB = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(bNick, ((TextView) rowB.findViewById(R.id.child_connected_nickname)).getText().toString());

        // The wait is on the recorded "/invitepush/<bId> 200" answer. After that, b's own invite
        // list, fetched with b's token, must name this room first.
        rowB.findViewById(R.id.child_connected_add).performClick();
        idleUntil(() -> sent.contains("/invitepush/" + bId + " 200"));
        Share_invite_list.Data asked = await(Retrofits.createService(ShareService.class, b).share_room_invite_list()).body().data.get(0);
        assertEquals(room, asked.share_room);

        // Robolectric records the started Intent without launching Activity_Main_Profile, so the
        // check is on its class and its target_id extra.
        rowB.findViewById(R.id.child_connected_profile_ly).performClick();
        Intent profile = shadowOf(invite).getNextStartedActivity();
        assertEquals(Activity_Main_Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(bId, profile.getStringExtra("target_id"));

        // The count is taken before blocking row 1, which is c, so the wait can require exactly
        // one row fewer.
        int rows = list.getAdapter().getItemCount();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.child_connected_block).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == rows - 1);
        // Checked from c's side: user_info for me, fetched with c's token, reports blocked as "1".
        assertEquals("1", await(Retrofits.createService(UserService.class, c).user_info(Url.USER_INFO + id(me))).body().data.blocked);

        // share_go_chat must start Activity_Share_Chat_Room with the same chat_id extra the invite
        // screen was opened with.
        invite.findViewById(R.id.share_go_chat).performClick();
        Intent go = shadowOf(invite).getNextStartedActivity();
        assertEquals(Activity_Share_Chat_Room.class.getName(), go.getComponent().getClassName());
        assertEquals(room, go.getStringExtra("chat_id"));
    }

    /** Waits, with the main looper left alone, until the request has had its answer (its callback is then queued). */
    private void answered(String path) throws InterruptedException {
        // Unlike idleUntil, this only sleeps and never idles the main looper, so the answered
        // call's callback stays queued. It polls every 5 ms and fails after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !sent.contains(path + " 200"); Thread.sleep(5)) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void blockingTwoRowsBeforeTheFirstAnswerRemovesThoseTwo() throws Exception {
        double[] here = place();
        String me = ShareRooms.signIn("blk", here);
        String room = make(me, "공원 산책", here);
        String bNick = nick("blk"), b = join(bNick), cNick = nick("blk"), c = join(cNick), bId = id(b), cId = id(c);
        // After the header, the rows are d at 1, c at 2 and b at 3.
        join(nick("blk"));      // the newest comes first: d, c, b
        // open(room, 3) waits until the header plus d, c and b are in the adapter.
        RecyclerView list = open(room, 3).findViewById(R.id.connected_search_rv);
        int rows = list.getAdapter().getItemCount();
        // c's block is answered but its callback has not run, so c's row is still there and
        // position 3 still holds b for the second click.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.child_connected_block).performClick();
        answered("/index.php/user/connect_status/" + cId + "/block");
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.child_connected_block).performClick();
        answered("/index.php/user/connect_status/" + bId + "/block");

        // Only now does idling run both queued callbacks. The count must fall by two, e.g. from 4
        // items to 2.
        idleUntil(() -> list.getAdapter().getItemCount() == rows - 2);
        frame();
        // Each row on screen after the header must show neither b's nor c's nickname.
        for (int i = 1; i < list.getChildCount(); i++) {      // row 0 is the header
            String shown = ((TextView) list.getChildAt(i).findViewById(R.id.child_connected_nickname)).getText().toString();
            assertTrue(shown, !shown.equals(bNick) && !shown.equals(cNick));
        }
    }
}
