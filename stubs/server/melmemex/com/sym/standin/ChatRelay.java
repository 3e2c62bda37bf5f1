package melmemex.com.sym.standin;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.ServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.ServerUpgradeResponse;
import org.eclipse.jetty.websocket.server.ServerWebSocketContainer;

/**
 * Stand-in for the chat relay on the app's socket host (socket.service.example; the hosts file
 * maps it to 127.0.0.2, where StandInServer's Jetty answers on :443 with the same certificate,
 * together with the host's plain HTTPS GET invitepush/&lt;id&gt;). Part of the server stand-in.
 *
 * <p>Protocol (the app's support.SocketManager follows it):
 * <ul>
 * <li>Connect: {@code wss://socket.service.example/chat/<chat_id>}, one socket per room, with the
 *   header {@code Authorization: JWT <token>} as the REST calls send it. An unknown token is
 *   refused with HTTP 401; a user who is not a member of the room (or no such room) with 403,
 *   except for a share room, which anyone may open (only members' frames count and reach them).</li>
 * <li>Client to relay, one JSON text frame per event:
 *   {@code {"chat_id":"12","type":"msg","msg":"hi","lat":"37.5","lng":"127.0"}}. {@code type} is
 *   the mode that the app sends (join, read, location, out, typing, msg, where, here, image,
 *   geo_image, pin-insert, pin-del); lat and lng may be strings or numbers; the socket's room
 *   counts, whatever chat_id says. A frame that does not parse or has no type is dropped.</li>
 * <li>Relay to client: every event goes to each open socket of the room, the sender's included,
 *   as one JSON object with the fields of Model/Chat_Sentence_List.Data: type, chat_id, user_id
 *   (the sender, from the token), nickname, lv, profile, profile_thumb, set_name (the receiver's
 *   own name for the sender, where one is set), msg ("" when none came), lat, lng,
 *   _at ("yyyy-MM-dd HH:mm:ss"), unread_cnt, like, dislike, deleted; a stored row also has id.</li>
 * <li>Stored rows: msg, where, here, image, geo_image and pin-insert are kept with id, _at and
 *   unread_cnt (the members who have not read them), and REST chat_msg_list, chat_list (last
 *   message, unread count) and new_check report them. Sending one reads the room up to it.</li>
 * <li>read: the sender has read every row of the room, so unread counts fall; it is relayed, and
 *   the others reload the list. pin-insert also sets the room's pin (its lat/lng) and pin-del
 *   clears it. join, location, out and typing are only relayed.</li>
 * <li>A member with no open socket gets nothing live; the rows they have not read stay unread.</li>
 * </ul>
 */
public final class ChatRelay {

    /** A frame from the app. */
    static final class Frame {
        String chat_id, type, msg, lat, lng;
    }

    private final Db db;
    private final Gson gson = new Gson();
    /** Open sockets by room id; guarded by db. */
    private final Map<Integer, List<Conn>> open = new HashMap<>();

    ChatRelay(Db db) { this.db = db; }

    void install(ServerWebSocketContainer container) {
        container.setIdleTimeout(Duration.ofHours(1));
        container.addMapping("/chat/*", this::accept);
    }

    private Object accept(ServerUpgradeRequest rq, ServerUpgradeResponse rs, Callback callback) {
        String room = Request.getPathInContext(rq).substring("/chat/".length()).replaceAll("/+$", "");
        synchronized (db) {
            Db.User u = db.byAuth(rq.getHeaders().get("Authorization"));
            Db.Room r = db.room(room);
            // A share room is open to anyone, as its REST info is: a visitor who joins (mode=join) may
            // connect before the join lands; only members' frames count.
            if (u != null && r != null && (r.members.containsKey(u.id) || r.share)) return new Conn(r.id, u.id);
            Response.writeError(rq, rs, callback, u == null ? 401 : 403);
            return null;
        }
    }

    private void receive(Conn c, String text) {
        Frame f;
        try {
            f = gson.fromJson(text, Frame.class);
        } catch (JsonParseException e) {
            return;
        }
        if (f == null || f.type == null) return;
        synchronized (db) {
            Db.Room r = db.rooms.get(c.room);
            Db.Member m = r == null ? null : r.members.get(c.user);
            if (m == null) return;
            Db.Row w = new Db.Row();
            w.user = c.user;
            w.type = f.type;
            w.msg = f.msg == null ? "" : f.msg;
            w.lat = f.lat;
            w.lng = f.lng;
            w._at = Db.now();
            if (Db.ROW_TYPES.contains(f.type)) {
                w.id = db.next();
                r.rows.add(w);
                m.lastRead = w.id;
            } else if (f.type.equals("read")) {
                m.lastRead = r.lastRowId();
            }
            if (f.type.equals("pin-insert")) {
                r.pinned = "1";
                r.pin_lat = f.lat;
                r.pin_lng = f.lng;
                r.pin_user = String.valueOf(c.user);
            } else if (f.type.equals("pin-del")) {
                r.pinned = "0";
                r.pin_lat = "0";
                r.pin_lng = "0";
                r.pin_user = null;
            }
            for (Conn o : open.getOrDefault(r.id, List.of())) {
                if (r.members.containsKey(o.user)) {
                    o.session.sendText(gson.toJson(db.row(r, w, db.users.get(o.user))), org.eclipse.jetty.websocket.api.Callback.NOOP);
                }
            }
        }
    }

    /** One open socket: a user in a room (public: Jetty calls it through public method handles). */
    public final class Conn implements Session.Listener.AutoDemanding {
        final int room, user;
        Session session;

        Conn(int room, int user) {
            this.room = room;
            this.user = user;
        }

        @Override
        public void onWebSocketOpen(Session s) {
            synchronized (db) {
                session = s;
                open.computeIfAbsent(room, k -> new ArrayList<>()).add(this);
            }
        }

        @Override
        public void onWebSocketText(String text) { receive(this, text); }

        @Override
        public void onWebSocketClose(int code, String reason, org.eclipse.jetty.websocket.api.Callback callback) {
            drop();
            callback.succeed();
        }

        @Override
        public void onWebSocketError(Throwable t) { drop(); }

        private void drop() {
            synchronized (db) {
                List<Conn> l = open.get(room);
                if (l != null) l.remove(this);
            }
        }
    }
}
