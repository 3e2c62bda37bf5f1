/*
 * Checks the main screen as user a. User b first sends a one-to-one message and invites a to a
 * newly made share room, so that after sign-in the chat tab shows an unread badge of 1 and the
 * invitation popup is started. The test then checks the tab icons and text colors. Finally it
 * checks that the first back press keeps the activity running and the second finishes it.
 */
package melmemex.com.sym;

import static melmemex.com.sym.connected.ConnectedTest.until;
import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melmemex.com.sym.Model.Share_invite_list;
import melmemex.com.sym.connected.ConnectedTest;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.share.option.Activity_Invite_Popup;
import melmemex.com.sym.standin.StandIn;

/** The main screen: tabs, the chat badge, pending share invitations, back twice. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static RequestBody text(String s) {
        // Wraps a string as a multipart form body for the ShareService calls.
        return RequestBody.create(MultipartBody.FORM, s);
    }

    /** b writes one message in its 1:1 room with a, over the chat relay. */
    private static void message(String b, String aId) throws InterruptedException {
        // chat_make_profile with a's id gives the id of b's 1:1 room, which the socket path then
        // uses.
        String chatId = await(Retrofits.createService(ChatService.class, b).chat_make_profile(List.of(aId))).body().chat_id;
        CountDownLatch stored = new CountDownLatch(1);
        WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://socket.service.example/chat/" + chatId)
                .header("Authorization", b).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket w, String t) { if (t.contains("\"id\"")) stored.countDown(); }
                });
        ws.send("{\"chat_id\":\"" + chatId + "\",\"type\":\"msg\",\"msg\":\"안녕\",\"lat\":\"0\",\"lng\":\"0\"}");
        // Waits up to ten seconds, so the badge later counts a message the server has already
        // saved.
        assertTrue(stored.await(10, TimeUnit.SECONDS));
        ws.close(1000, null);
    }

    @Test
    public void tabsBadgeInvitationAndBackTwice() throws Exception {
        StandIn.start();
        // join returns a token that serves as an Authorization value, and aId is a's user id.
        String a = join(nick("a")), b = join(nick("b")), aId = id(a);
        message(b, aId);
        ShareService bs = Retrofits.createService(ShareService.class, b);
        String room = await(bs.share_make(text("산책"), text("같이"), text("#산책"), MultipartBody.Part.createFormData("file", "p",
                RequestBody.create(MediaType.parse("image/*"), StandIn.png())), text("37.5"), text("127.0"))).body().chat_id;
        // The invitation targets a, so a has one pending invite when the main screen starts.
        await(bs.share_invite(Url.SHARE_INVITE + room + "/" + aId));
        ConnectedTest.signIn(a);
        MainActivity main = ConnectedTest.main();

        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        int[] icons = {R.drawable.ic_gnb_mypage_on, R.drawable.ic_gnb_chat_off, R.drawable.ic_gnb_local_off, R.drawable.ic_gnb_more_off};
        for (int i = 0; i < 4; i++) {
            ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.customTabImg);
            // Only the first tab starts selected, so only its icon is the on variant.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        TextView badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.customTab_cnt);
        // The badge is filled in after an asynchronous load, so the test waits for it to appear
        // before reading the count.
        until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        tabs.getTabAt(1).select();
        // After selecting tab 1, the selected tab's text takes the primary color and the
        // previously selected tab turns gray.
        assertEquals(main.getColor(R.color.colorPrimary), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.customTabText)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.textColor_gray), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.customTabText)).getCurrentTextColor());

        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Invite_Popup.class.getName(), popup.getComponent().getClassName());
        // The popup receives the pending invites as a serializable list under "ask", and its first
        // entry is the room just created.
        assertEquals(room, ((ArrayList<Share_invite_list.Data>) popup.getSerializableExtra("ask")).get(0).share_room);

        main.onBackPressed();
        // The first press leaves the activity running, and the second, made at once, finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
