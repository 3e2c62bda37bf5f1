/*
 * Feeds RemoteMessage bundles straight to WayeFirebaseMessagingService.onMessageReceived and
 * checks the notifications, screens and server state that follow. signIn() runs before each test.
 * It grants the app's requested permissions, makes a user, and stores that user's jwt_new, id,
 * policy and position in the user preferences. It also makes a friend, whose token builds the 1:1
 * room and sends the messages. Notifications are read through Robolectric's
 * ShadowNotificationManager, and each one's tap target is taken from its PendingIntent's saved
 * Intent.
 */
package melmemex.com.sym.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import melmemex.com.sym.LoadingActivity;
import melmemex.com.sym.MainActivity;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.share.option.Activity_Invite_Popup;
import melmemex.com.sym.standin.StandIn;

/** Pushes, handed to the app's messaging service as the system hands them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("user", 0);
    /**
     * The shadow of the system notification manager, through which tests count or fetch posted
     * notifications.
     */
    private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private String jwt, myId, friend, friendId;

    @Before
    public void signIn() throws Exception {
        StandIn.start();
        // Grants every permission listed in the app's own PackageInfo as requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        jwt = StandIn.join(StandIn.nick("push"));
        myId = StandIn.id(jwt);
        // commit() writes synchronously, so the values are in place before any screen or service
        // reads them.
        pref.edit().putString("jwt_new", jwt).putString("id", myId).putString("policy", "complete")
                .putString("lat", "37.5").putString("lng", "127.0").commit();
        friend = StandIn.join(StandIn.nick("pal"));
        friendId = StandIn.id(friend);
    }

    /**
     * Takes alternating keys and values, e.g. ("type", "chat", "sender", id) makes a two-entry
     * bundle; kv must have an even length, or kv[i + 1] throws.
     */
    private void push(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        // A fresh service instance is set up for each push.
        Robolectric.setupService(WayeFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        StandIn.idleUntil(() -> true);
    }

    /** The friend's 1:1 room with me. */
    private String room() {
        // The friend makes it with me as the only member and an empty title. Tests parse the
        // returned chat_id as an int, because it doubles as the notification id.
        return StandIn.await(Retrofits.createService(ChatService.class, friend).chat_make(List.of(myId), "")).body().chat_id;
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewTokenIsStoredAndSentAtTheNextStart() throws Exception {
        // nick() makes the token unique within the run, so the later server check cannot match an
        // older token.
        String token = StandIn.nick("fcm-");
        // The token must be in deviceFCM immediately after onNewToken, before any screen runs.
        Robolectric.setupService(WayeFirebaseMessagingService.class).onNewToken(token);
        assertEquals(token, pref.getString("deviceFCM", null));

        // Starting LoadingActivity must send the stored token. The test polls user_info/0 with a
        // blocking OkHttp call until the JSON holds it, idling the main looper between polls.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Request info = new Request.Builder().url(Url.USER_INFO + "0").header("Authorization", jwt).build();
        StandIn.idleUntil(() -> {
            try (okhttp3.Response r = new OkHttpClient().newCall(info).execute()) {
                return r.body().string().contains("\"fcm_token\":\"" + token + "\"");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aChatPushRefreshesTheChatListAndNotifiesOnlyOfOthersMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.chat_List_rv);
        StandIn.idleUntil(() -> list.getAdapter() != null);
        // A new user's chat list starts empty.
        assertEquals(0, list.getAdapter().getItemCount());
        String room = room();

        // A push from me about the room refreshes the list to one row but posts no notification.
        push("type", "chat", "sender", myId, "chat_id", room, "title", "나", "body", "내 글");
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, notes.size());

        // The friend's push posts a notification whose id is the room number, with the body as its
        // text and a large badge icon; tapping it opens Activity_Chat_Room for that room.
        push("type", "chat", "sender", friendId, "chat_id", room, "title", "친구", "body", "안녕");
        Notification n = notes.getNotification(Integer.parseInt(room));
        assertEquals("안녕", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.BADGE_ICON_LARGE, n.getBadgeIconType());
        assertEquals(Activity_Chat_Room.class.getName(), opens(n).getComponent().getClassName());
        assertEquals(room, opens(n).getStringExtra("chat_id"));
    }

    @Test
    public void theOpenRoomReloadsOnAPushAndRaisesNoNotification() {
        String room = room();
        Intent in = new Intent(app, Activity_Chat_Room.class).putExtra("chat_id", room)
                .putExtra("item", StandIn.await(Retrofits.createService(ChatService.class, jwt).chat_room_info(Url.CHAT_INFO + room + "/")).body().data);
        Activity_Chat_Room open = Robolectric.buildActivity(Activity_Chat_Room.class, in).setup().get();
        // The open room stores its chat_id in preferences, and waiting for it confirms the screen
        // is up.
        StandIn.idleUntil(() -> room.equals(pref.getString("chat_id", "")));
        SocketManager.stopSocket(Integer.parseInt(room));   // the room hears of the message by the push alone

        // The friend sends straight over a WebSocket, and the test waits until the server lists
        // the message before closing.
        WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://socket.service.example/chat/" + room)
                .header("Authorization", friend).build(), new WebSocketListener() { });
        ws.send("{\"type\":\"msg\",\"msg\":\"안녕\",\"lat\":\"37.5\",\"lng\":\"127.0\"}");
        ChatService fs = Retrofits.createService(ChatService.class, friend);
        StandIn.idleUntil(() -> StandIn.await(fs.chat_msg_list(Url.CHAT_MSG_LIST + room)).body().data.size() == 1);
        ws.close(1000, null);

        // The same kind of push now finds the room open. Its list reloads to the one message, and
        // nothing is posted under the room's id.
        push("type", "chat", "sender", friendId, "chat_id", room, "title", "친구", "body", "안녕");
        RecyclerView rows = open.findViewById(R.id.chat_rv);
        StandIn.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertNull(notes.getNotification(Integer.parseInt(room)));
    }

    @Test
    public void anInvitationPushRaisesOneThatOpensTheInvitations() {
        // An invitation push carries no room id; its notification opens Activity_Invite_Popup.
        push("type", "chat_invite", "title", "초대", "body", "공유방에 초대했습니다.");
        assertEquals(Activity_Invite_Popup.class.getName(), opens(notes.getAllNotifications().get(0)).getComponent().getClassName());
    }
}
