/*
 * Checks the chat relay end to end with two users from join(), who share a 1:1 room from
 * chat_make_profile. Each user connects a Client whose WebSocket carries that user's JWT, and each
 * sends join and waits for its echo before any message. A msg from a must reach both with one id
 * and be listed with unread_cnt "1". b's read is relayed to a and lowers that to "0", and a third
 * user's connect is refused with HTTP 403.
 */
package melmemex.com.sym.standin;

import static melmemex.com.sym.standin.StandIn.await;
import static melmemex.com.sym.standin.StandIn.id;
import static melmemex.com.sym.standin.StandIn.join;
import static melmemex.com.sym.standin.StandIn.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import melmemex.com.sym.Model.Chat_Sentence_List;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.ChatService;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat relay, with two members of one room as two plain OkHttp WebSocket clients. */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayTest {

    /** One client's socket and what it received (a failed connect's HTTP code arrives as "failed <code>"). */
    private static final class Client extends WebSocketListener {
        /**
         * OkHttp's listener thread fills this queue and next() drains it on the test thread, hence
         * a blocking queue.
         */
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        WebSocket ws;

        /**
         * Connects at once. The JWT, as join() returns it ("JWT <token>"), goes unchanged into the
         * Authorization header, and the room id is the last path segment.
         */
        Client(String jwt, String chatId) {
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://socket.service.example/chat/" + chatId)
                    .header("Authorization", jwt).build(), this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) { got.add(text); }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Failures go on the same queue, so a refused connect is what next() or a direct poll
            // reads. response is null when no HTTP answer came, and then the Throwable is shown
            // instead.
            got.add("failed " + (response == null ? t : response.code()));
        }

        void send(String type, String msg) {
            // The JSON is built by concatenation with no escaping, so type and msg must hold no
            // quote or backslash. lat and lng are fixed.
            ws.send("{\"type\":\"" + type + "\",\"msg\":\"" + msg + "\",\"lat\":\"37.5\",\"lng\":\"127.0\"}");
        }

        /** The next event of this type (others are skipped). */
        Chat_Sentence_List.Data next(String type) throws InterruptedException {
            while (true) {
                // The 10 s limit applies to each event read, so every skipped event starts a new
                // wait.
                String text = got.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + type + " event", text);
                assertFalse(text, text.startsWith("failed"));
                // Every event is parsed as Chat_Sentence_List.Data and returned only if its type
                // matches; join or read events in between are dropped.
                Chat_Sentence_List.Data d = Retrofits.gson.fromJson(text, Chat_Sentence_List.Data.class);
                if (type.equals(d.type)) return d;
            }
        }
    }

    @Test
    public void textReachesBothIsListedAndReadLowersUnread() throws Exception {
        StandIn.start();
        String a = join(nick("a")), b = join(nick("b"));
        String aId = id(a);
        String chatId = await(Retrofits.createService(ChatService.class, a).chat_make_profile(List.of(id(b)))).body().chat_id;
        Client ca = new Client(a, chatId), cb = new Client(b, chatId);
        // Each side waits for its own join echo, so both members are in the room before the msg is
        // sent.
        ca.send("join", "");
        ca.next("join");
        cb.send("join", "");
        cb.next("join");

        ca.send("msg", "안녕");
        // a also gets its own message back, and the same id at both ends shows one stored message
        // was relayed.
        Chat_Sentence_List.Data atA = ca.next("msg"), atB = cb.next("msg");
        assertEquals(atA.id, atB.id);
        assertEquals(aId, atB.user_id);
        assertEquals("안녕", atB.msg);
        assertEquals("1", atB.unread_cnt);
        ChatService bs = Retrofits.createService(ChatService.class, b);
        Chat_Sentence_List.Data listed = await(bs.chat_msg_list(Url.CHAT_MSG_LIST + chatId)).body().data.get(0);
        assertEquals(atB.id, listed.id);
        assertEquals("1", listed.unread_cnt);

        cb.send("read", "");
        // a is told of b's read, with b's id as user_id. After that, the listed message's
        // unread_cnt is "0".
        assertEquals(id(b), ca.next("read").user_id);
        assertEquals("0", await(bs.chat_msg_list(Url.CHAT_MSG_LIST + chatId)).body().data.get(0).unread_cnt);

        // someone outside the room is refused
        assertEquals("failed 403", new Client(join(nick("c")), chatId).got.poll(10, TimeUnit.SECONDS));
    }
}
