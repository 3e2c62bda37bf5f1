/*
 * Tests the share-room invitation popup over real HTTP calls through the app's Retrofit client. A
 * host user makes rooms at one fixed place and invites the signed-in user. The popup is reached
 * either from MainActivity's start-up check or from the notification that a chat_invite push
 * raises. Accepted and refused rooms are then checked with find(), and the remaining invitations
 * with share_room_invite_list, all with me's token.
 */
package melmemex.com.sym.share.option;

import static melmemex.com.sym.share.ShareRooms.find;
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
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.share.ShareRooms;
import melmemex.com.sym.support.WayeFirebaseMessagingService;
import okhttp3.Interceptor;

/** Share-room invitations, one after another: accept joins the room, refuse drops the invitation. */
@RunWith(RobolectricTestRunner.class)
public class InvitePopupTest {

    /**
     * One place per test instance, so every room is made at there and find() later looks from the
     * same spot.
     */
    private final double[] there = place();
    private String me, host;

    /**
     * Runs before each test, so each test has a fresh me and host and sees no earlier invitations.
     */
    @Before
    public void signIn() throws Exception {
        me = ShareRooms.signIn("pop", place());
        host = join(nick("pop"));
    }

    /**
     * Makes a room owned by host and invites me through share_invite, whose path is SHARE_INVITE +
     * room + "/" + my id. The answer's status must be "200" before the test goes on.
     */
    private String invitedTo(String title) {
        String room = make(host, title, there);
        assertEquals("200", await(Retrofits.createService(ShareService.class, host).share_invite(Url.SHARE_INVITE + room + "/" + id(me))).body().status);
        return room;
    }

    /**
     * The popup shows the current invitation's room title here; tests wait on this text to know
     * which invitation is up.
     */
    private String shown(Activity_Invite_Popup popup) {
        return ((TextView) popup.findViewById(R.id.orient_pop_des1)).getText().toString();
    }

    @Test
    public void theMainScreensCheckShowsEachInvitationToAcceptOrRefuse() {
        String walk = invitedTo("산책"), run = invitedTo("달리기");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<Intent> asked = new AtomicReference<>();
        // getNextStartedActivity consumes each started Intent, so any other activity MainActivity
        // starts is read off and ignored until the popup's Intent shows up.
        idleUntil(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(Activity_Invite_Popup.class.getName())) asked.set(i);
            return asked.get() != null;
        });
        // The popup is built from the very Intent the main screen started, so its extras are kept.
        Activity_Invite_Popup popup = Robolectric.buildActivity(Activity_Invite_Popup.class, asked.get()).setup().get();
        assertEquals("산책", shown(popup));

        // Accepting walk moves on to run; refusing run then leaves nothing to show, and the popup
        // finishes.
        popup.findViewById(R.id.orient_pop_ok).performClick();
        idleUntil(() -> shown(popup).equals("달리기"));
        popup.findViewById(R.id.orient_pop_cancel).performClick();
        idleUntil(popup::isFinishing);
        // me is found in the accepted room but not in the refused one. The invite list is then
        // polled until it is empty.
        assertNotNull(find(me, walk, there, true));
        assertNull(find(me, run, there, true));
        idleUntil(() -> await(Retrofits.createService(ShareService.class, me).share_room_invite_list()).body().data.isEmpty());
    }

    @Test
    public void anInvitationPushOpensThePopupThatFetchesTheInvitations() {
        // The push carries only type, title and body, with no room id, so the popup opened from it
        // must fetch the invitation itself.
        String walk = invitedTo("산책");
        Bundle data = new Bundle();
        data.putString("type", "chat_invite");
        data.putString("title", "초대");
        data.putString("body", "산책 공유방에 초대되었습니다");
        Robolectric.setupService(WayeFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads the Intent held by the notification's PendingIntent, so no tap has
        // to be simulated.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Activity_Invite_Popup.class.getName(), tap.getComponent().getClassName());

        Activity_Invite_Popup popup = Robolectric.buildActivity(Activity_Invite_Popup.class, tap).setup().get();
        idleUntil(() -> shown(popup).equals("산책"));
        popup.findViewById(R.id.orient_pop_ok).performClick();
        idleUntil(popup::isFinishing);
        assertNotNull(find(me, walk, there, true));
    }

    @Test
    public void aPopupWhoseInvitationsCannotBeFetchedCloses() {
        invitedTo("산책");
        // Throws for any request whose path contains share_room_invited, so only the popup's list
        // fetch fails as if offline.
        Interceptor offline = chain -> {
            if (chain.request().url().encodedPath().contains("share_room_invited")) throw new IOException("offline");
            return chain.proceed(chain.request());
        };
        Retrofits.httpClient.addNetworkInterceptor(offline);
        // The interceptor is removed in finally, so a failed wait cannot leave the shared client
        // offline for later tests.
        try {
            Activity_Invite_Popup popup = Robolectric.buildActivity(Activity_Invite_Popup.class).setup().get();
            idleUntil(popup::isFinishing);
        } finally {
            Retrofits.httpClient.networkInterceptors().remove(offline);
        }

        // a session the server no longer knows: it refuses the list
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("jwt_new", "JWT expired").commit();
        // Like the first popup, this one is built with no Intent; finishing is the only outcome
        // checked.
        Activity_Invite_Popup refused = Robolectric.buildActivity(Activity_Invite_Popup.class).setup().get();
        idleUntil(refused::isFinishing);
    }
}
