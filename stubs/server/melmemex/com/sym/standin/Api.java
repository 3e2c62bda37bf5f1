/*
 * Routes each request on its first two path segments. user/login_by_token, user/check_nickname and
 * user/login work without a signed-in user; user/login signs up or signs in by its third segment.
 * Any other route goes to the user, chat or common handler by its first segment, and a null from
 * that handler becomes NO_ROUTE. The handlers change the Db's users, connections, rooms, members,
 * invites, alarms and files in place. New users, connections, rooms, members and invites, and the
 * names of uploaded files, take their numbers from db.next().
 */
package melmemex.com.sym.standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static melmemex.com.sym.standin.Db.map;

/**
 * Part of the server stand-in (see StandInServer): the REST routes under …/index.php/ that the
 * app's screens call (user/*, chat/* with the share rooms, common/*), and the socket host's
 * invitepush. Every reply is built from the state that earlier requests left in the Db, in the
 * shape that the app's models read: status "200", or "400" with a reason or data.
 */
final class Api {

    /** Returned for a path that no route takes (HTTP 404). */
    static final Object NO_ROUTE = new Object();

    /** Share rooms farther than this from the asking position are not recommended. */
    static final double SHARE_RADIUS_KM = 10;

    /** Connected_item columns taken from the connected user. */
    private static final List<String> ITEM = List.of("lv", "profile", "background", "phone", "des", "profile_thumb", "background_thumb");

    record Part(String filename, byte[] bytes) { }

    /** One call: the path segments after index.php, the form fields and files, the signed-in user. */
    record Req(List<String> seg, Map<String, List<String>> form, Map<String, Part> parts, Db.User me) {
        String arg(int i) { return i < seg.size() ? seg.get(i) : ""; }
        List<String> all(String k) { return form.getOrDefault(k, List.of()); }
        String f(String k) { List<String> v = all(k); return v.isEmpty() ? null : v.get(0); }
    }

    private final Db db;

    Api(Db db) { this.db = db; }

    static Map<String, Object> st(String status) { return map("status", status); }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = st("200");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> bad(String reason) { return map("status", "400", "reason", reason); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static boolean has(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /** The reply, NO_ROUTE, or null when the route needs a signed-in user and there is none. */
    Object handle(Req q) {
        String route = q.arg(0) + "/" + q.arg(1);
        switch (route) {
            case "user/login_by_token": {
                Db.User u = db.byField("sns_token", q.f("sns_token"));
                return u == null ? st("400") : login(u);
            }
            case "user/check_nickname":
                return st(db.byField("nickname", q.f("nickname")) == null ? "200" : "400");
            case "user/login":
                return q.arg(2).equals("join") ? join(q) : signIn(q);
            default:
        }
        if (q.me() == null) return null;
        Object r = route.startsWith("user/") ? user(q, q.me()) : route.startsWith("chat/") ? chat(q, q.me()) : common(q, q.me());
        return r != null ? r : NO_ROUTE;
    }

    // ---- sign-up and sign-in ----

    private Map<String, Object> login(Db.User u) { return ok("token", u.token); }

    private Object join(Req q) {
        String nick = q.f("nickname"), by = q.f("join_by"), sns = q.f("sns_token");
        if (nick == null || nick.isEmpty()) return bad("nickname");
        if (db.byField("nickname", nick) != null) return bad("nickname_overlap");
        boolean byNick = "nickname".equals(by);
        if (!byNick && (sns == null || sns.isEmpty() || db.byField("sns_token", sns) != null)) return bad("sns_token");
        Db.User u = new Db.User(db.next());
        String at = Db.now();
        Db.put(u.f, "nickname", nick, "join_by", by, "sns_token", byNick ? null : sns, "password", byNick ? q.f("password") : null,
                "phone", "", "_at", at, "lv", "1", "soc", "0", "profile", nz(q.f("profile")), "profile_thumb", nz(q.f("profile")),
                "background", "", "background_thumb", "", "des", "", "lat", q.f("lat"), "lng", q.f("lng"), "alarm", "1",
                "recommender", q.f("recommender"), "profile_recommend", "1", "marketing_confirm", "0", "last_income", at);
        Db.put(u.notis, "connected", "1", "chatting", "1", "soc", "1");
        db.users.put(u.id, u);
        return login(u);
    }

    private Object signIn(Req q) {
        Db.User u = db.byField("nickname", q.f("nickname"));
        if (u == null) return bad("nickname");
        if (u.get("password") == null || !u.get("password").equals(q.f("password"))) return bad("password");
        u.f.put("last_income", Db.now());
        return login(u);
    }

    // ---- user/* ----

    private Object user(Req q, Db.User me) {
        switch (q.arg(1)) {
            case "user_info": {
                Db.User u = q.arg(2).equals("0") ? me : db.user(q.arg(2));
                if (u == null) return st("400");
                Db.Link l = u == me ? null : me.links.get(u.id);
                return ok("data", map("info", Db.pub(u), "blocked", Db.blocks(u, me) ? "1" : "0", "connected", l == null ? null : l.f));
            }
            case "phone_input":
                me.f.put("phone", nz(q.f("phone")));
                return ok();
            case "tel_list_checker":
                me.f.put("last_contact_sync", Db.now());
                // fall through: both report how many of the numbers belong to users
            case "incomming": {
                int n = 0;
                for (String p : q.all("numbers[]")) {
                    Db.User u = p.isEmpty() ? null : db.byField("phone", p);
                    if (u != null && u != me) n++;
                }
                return ok("connected", String.valueOf(n));
            }
            case "new_check": {
                int news = 0, unread = 0, alarms = 0;
                for (Db.Link l : me.links.values()) if (l.is("_new") && !l.is("blocked") && !l.is("hidden")) news++;
                for (Db.Room r : db.rooms.values()) if (!r.share) unread += Db.unreadFor(r, me);
                for (Map<String, Object> a : db.alarms) {
                    if (a.get("user_id").equals(String.valueOf(me.id)) && Integer.parseInt((String) a.get("id")) > me.alarmsSeen) alarms++;
                }
                return ok("connected", String.valueOf(news), "chat", String.valueOf(unread), "more", String.valueOf(alarms));
            }
            case "connect_list":
                return connectList(me, q.arg(2));
            case "recommend_user_list": {
                List<Object> out = new ArrayList<>();
                for (Db.User u : db.users.values()) {
                    if (u != me && "1".equals(u.get("profile_recommend")) && !me.links.containsKey(u.id) && !Db.blocks(u, me)) out.add(0, found(me, u));
                }
                return ok("data", out);
            }
            case "user_finder": {
                List<Object> out = new ArrayList<>();
                for (Db.User u : db.users.values()) {
                    if (u != me && has(u.get("nickname"), q.f("text")) && !Db.blocks(u, me) && !Db.blocks(me, u)) out.add(found(me, u));
                }
                return ok("data", out);
            }
            case "connect":
                return connect(me, db.user(q.arg(2)), q.f("set_name"));
            case "connect_status":
                return status(me, db.user(q.arg(2)), q.arg(3));
            case "connect_set_name": {
                Db.User t = db.user(q.arg(2));
                Db.Link l = t == null ? null : me.links.get(t.id);
                if (l == null) return st("400");
                Db.put(l.f, "set_name", nz(q.f("set_name")), "update_at", Db.now());
                return ok();
            }
            case "connect_find": {
                List<Object> out = new ArrayList<>();
                for (Db.Link l : me.links.values()) {
                    if (!l.is("blocked") && (has(l.f.get("set_name"), q.f("text")) || has(db.user(l.f.get("target_id")).get("nickname"), q.f("text")))) out.add(item(l));
                }
                return ok("data", out);
            }
            case "profile_recommend_toggle":
                me.f.put("profile_recommend", q.arg(2));
                return ok();
            case "maketing_toggle":
                me.f.put("marketing_confirm", q.arg(2));
                return ok();
            case "user_fcm_save":
                me.f.put("fcm_token", q.f("token"));
                return ok();
            case "location_update":
                Db.put(me.f, "lat", q.f("lat"), "lng", q.f("lng"), "last_location_update", Db.now());
                return ok();
            case "profile_change":
                return profileChange(q, me);
            case "use_alarm": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> a : db.alarms) {
                    if (!a.get("user_id").equals(String.valueOf(me.id))) continue;
                    out.add(0, a);
                    me.alarmsSeen = Math.max(me.alarmsSeen, Integer.parseInt((String) a.get("id")));
                }
                return ok("data", out);
            }
            case "notis_checker": {
                Map<String, Object> d = map("id", String.valueOf(me.id), "user_id", String.valueOf(me.id), "alarm", me.get("alarm"));
                d.putAll(me.notis);
                return ok("data", d);
            }
            case "notis_toggle":
                if (!me.notis.containsKey(q.arg(2))) return st("400");
                me.notis.put(q.arg(2), q.arg(3));
                return ok();
            case "gender_insert":
                me.f.put("gender", q.f("gender"));
                return ok();
            case "birth_insert":
                me.f.put("birth", q.f("birth"));
                return ok();
            default:
                return null;
        }
    }

    /** A Connected_item: my connection with the connected user's picture, level and intro. */
    private Map<String, Object> item(Db.Link l) {
        Map<String, Object> m = new java.util.LinkedHashMap<>(l.f);
        Db.User t = db.user(l.f.get("target_id"));
        for (String k : ITEM) m.put(k, t.get(k));
        return m;
    }

    /** A Recommend_item: the user (id = user id) with my connection's columns where there is one. */
    private static Map<String, Object> found(Db.User me, Db.User u) {
        Map<String, Object> m = Db.pub(u);
        Db.Link l = me.links.get(u.id);
        if (l != null) for (String k : List.of("target_id", "set_name", "_new", "favorite", "blocked", "hidden")) m.put(k, l.f.get(k));
        m.put("connected", l != null && !l.is("blocked") ? "1" : "0");
        return m;
    }

    private Object connectList(Db.User me, String kind) {
        if (!List.of("connected", "hidden", "block").contains(kind)) return st("400");
        List<Object> news = new ArrayList<>(), normal = new ArrayList<>(), favorite = new ArrayList<>();
        for (Db.Link l : me.links.values()) {
            boolean blocked = l.is("blocked"), hidden = l.is("hidden");
            if (kind.equals("connected") && !blocked && !hidden) {
                (l.is("favorite") ? favorite : l.is("_new") ? news : normal).add(item(l));
            } else if (kind.equals("hidden") && hidden && !blocked || kind.equals("block") && blocked) {
                normal.add(item(l));
            }
        }
        return ok("data", map("_new", news, "normal", normal, "favorite", favorite));
    }

    /** a's connection to b, made when missing (named by b's nickname). */
    private Db.Link link(Db.User a, Db.User b) {
        Db.Link l = a.links.get(b.id);
        if (l == null) {
            l = new Db.Link();
            String at = Db.now();
            Db.put(l.f, "id", String.valueOf(db.next()), "user_id", String.valueOf(a.id), "target_id", String.valueOf(b.id),
                    "set_name", b.get("nickname"), "_new", "0", "favorite", "0", "blocked", "0", "hidden", "0", "_at", at, "update_at", at);
            a.links.put(b.id, l);
        }
        return l;
    }

    /** I connect to t; t gets me as a new connection and an alarm. Refused when t blocks me. */
    private Object connect(Db.User me, Db.User t, String setName) {
        if (t == null || t == me) return st("400");
        if (Db.blocks(t, me)) return map("status", "400", "data", "blocked");
        Db.Link old = me.links.get(t.id);
        boolean fresh = old == null || old.is("_new") || old.byBlock;
        Db.Link l = link(me, t);
        l.byBlock = false;
        if (setName != null && !setName.isEmpty()) l.f.put("set_name", setName);
        Db.put(l.f, "_new", "0", "hidden", "0", "blocked", "0", "update_at", Db.now());
        if (!t.links.containsKey(me.id)) link(t, me).f.put("_new", "1");
        if (fresh) db.alarm(t, "<b>" + me.get("nickname") + "</b>님이 회원님과 연결되었습니다.");
        return ok();
    }

    private Object status(Db.User me, Db.User t, String mode) {
        if (t == null) return st("400");
        Db.Link l = me.links.get(t.id);
        if (mode.equals("block") && l == null) {
            l = link(me, t);
            l.byBlock = true;
        }
        if (l == null) return st("400");
        switch (mode) {
            case "favorite": Db.put(l.f, "favorite", "1", "_new", "0"); break;
            case "favorite_ressolve": l.f.put("favorite", "0"); break;
            case "hidden": Db.put(l.f, "hidden", "1", "_new", "0"); break;
            case "hidden_resolve": l.f.put("hidden", "0"); break;
            case "block": Db.put(l.f, "blocked", "1", "favorite", "0", "_new", "0"); break;
            case "block_resolve":
                if (l.byBlock) me.links.remove(t.id);
                l.f.put("blocked", "0");
                break;
            case "del": me.links.remove(t.id); break;
            default: return st("400");
        }
        l.f.put("update_at", Db.now());
        return ok();
    }

    private Object profileChange(Req q, Db.User me) {
        String kind = q.arg(2);
        if (kind.equals("des")) {
            me.f.put("des", nz(q.f("des")));
        } else if (kind.equals("profile") || kind.equals("background")) {
            Part p = q.parts().get("file");
            if (p == null) return st("400");
            String[] names = store(p);
            Db.put(me.f, kind, names[0], kind + "_thumb", names[1]);
        } else {
            return st("400");
        }
        return ok("data", map("profile", me.get("profile"), "profile_thumb", me.get("profile_thumb"), "background", me.get("background"),
                "background_thumb", me.get("background_thumb"), "des", me.get("des")));
    }

    // ---- chat/* and the share rooms ----

    private Object chat(Req q, Db.User me) {
        String a2 = q.arg(2);
        switch (q.arg(1)) {
            case "create_chat":
                return a2.equals("1") ? makeShare(q, me) : makeChat(q, me);
            case "chat_list":
            case "change_chat_search": {
                List<Object> out = new ArrayList<>();
                for (Db.Room r : byActivity(me, false)) if (q.arg(1).equals("chat_list") || matches(r, me, q.f("text"))) out.add(roomData(r, me));
                return ok("data", out);
            }
            case "share_room_list": {
                double lat, lng;
                try {
                    lat = Double.parseDouble(q.f("lat"));
                    lng = Double.parseDouble(q.f("lng"));
                } catch (RuntimeException e) {
                    return st("400");
                }
                List<Object> joined = new ArrayList<>();
                for (Db.Room r : byActivity(me, true)) joined.add(shareItem(r, me));
                List<Db.Room> near = new ArrayList<>();
                for (Db.Room r : db.rooms.values()) {
                    if (r.share && !r.members.containsKey(me.id) && km(lat, lng, r) <= SHARE_RADIUS_KM) near.add(r);
                }
                near.sort(Comparator.comparingDouble(r -> km(lat, lng, r)));
                List<Object> recos = new ArrayList<>();
                for (Db.Room r : near) recos.add(shareItem(r, me));
                return map("status", "200", "joined", joined, "recos", recos);
            }
            case "share_room_invited": {
                List<Object> out = new ArrayList<>();
                for (Db.Invite i : db.invites.values()) if (i.to == me.id && db.rooms.containsKey(i.room)) out.add(invite(i));
                return ok("data", out);
            }
            case "share_room_join": {
                Db.Invite i = db.invites.get(parse(a2));
                Db.Room r = i != null && i.to == me.id ? db.rooms.get(i.room) : db.room(a2);
                if (r == null || !r.share) return st("400");
                if (!r.members.containsKey(me.id)) enter(r, me);
                return ok("chat_id", String.valueOf(r.id));
            }
            case "share_room_invite_del": {
                Db.Invite i = db.invites.get(parse(a2));
                if (i == null || i.to != me.id) return st("400");
                db.invites.remove(i.id);
                return ok();
            }
            default:
        }
        Db.Room r = db.room(a2);
        Db.Member m = r == null ? null : r.members.get(me.id);
        boolean open = r != null && (m != null || r.share);
        switch (q.arg(1)) {
            case "chat_info":
                if (!open) return st("400");
                return ok("data", map("info", info(r, me), "chat_title", title(r, me), "share_room_info", r.share ? "1" : "0",
                        "members", members(r, me, me.id)));
            case "chat_msg_list": {
                if (!open) return st("400");
                List<Object> out = new ArrayList<>();
                for (Db.Row w : r.rows) out.add(db.row(r, w, me));
                return ok("data", out);
            }
            case "share_room_invite": {
                Db.User t = db.user(q.arg(3));
                if (m == null || !r.share || t == null || r.members.containsKey(t.id) || Db.blocks(t, me)) return st("400");
                for (Db.Invite i : db.invites.values()) if (i.room == r.id && i.to == t.id) return ok();
                Db.Invite i = new Db.Invite();
                i.id = db.next();
                i.room = r.id;
                i.from = me.id;
                i.to = t.id;
                i._at = Db.now();
                db.invites.put(i.id, i);
                db.alarm(t, "<b>" + me.get("nickname") + "</b>님이 <b>" + r.title + "</b> 공유방에 초대했습니다.");
                return ok();
            }
            default:
        }
        if (m == null) return q.arg(1).matches("change_chat_title|share_room_title_change|invite_chat|leave_chat|chat_alarm_toggle|msg_like|geo_pin_insert|geo_pin_del") ? st("400") : null;
        switch (q.arg(1)) {
            case "change_chat_title":
                m.title = nz(q.f("chat_title"));
                return ok();
            case "share_room_title_change":
                m.title = nz(q.f("title"));
                return ok();
            case "invite_chat":
                for (String id : q.all("targets[]")) {
                    Db.User t = db.user(id);
                    if (t == null || r.members.containsKey(t.id)) continue;
                    enter(r, t);
                    db.alarm(t, "<b>" + me.get("nickname") + "</b>님이 대화방에 초대했습니다.");
                }
                return ok();
            case "leave_chat":
                r.members.remove(me.id);
                if (r.members.isEmpty()) db.rooms.remove(r.id);
                return ok();
            case "chat_alarm_toggle":
                m.noti = q.arg(3);
                return ok();
            case "msg_like": {
                String mode = q.arg(4);
                for (Db.Row w : r.rows) {
                    if (String.valueOf(w.id).equals(q.arg(3)) && (mode.equals("1") || mode.equals("0"))) {
                        if (mode.equals(w.likes.get(me.id))) w.likes.remove(me.id); else w.likes.put(me.id, mode);
                        return ok();
                    }
                }
                return st("400");
            }
            case "geo_pin_insert":
                r.pinned = "1";
                r.pin_lat = q.f("lat");
                r.pin_lng = q.f("lng");
                r.pin_user = String.valueOf(me.id);
                return ok();
            case "geo_pin_del":
                r.pinned = "0";
                r.pin_lat = "0";
                r.pin_lng = "0";
                r.pin_user = null;
                return ok();
            default:
                return null;
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Db.Room newRoom(Db.User owner, boolean share) {
        Db.Room r = new Db.Room();
        r.id = db.next();
        r.owner = owner.id;
        r.share = share;
        r._at = Db.now();
        db.rooms.put(r.id, r);
        enter(r, owner);
        return r;
    }

    /** u becomes a member; rows from before count as read. */
    private void enter(Db.Room r, Db.User u) {
        Db.Member m = new Db.Member();
        m.id = db.next();
        m.user = u.id;
        m.lastRead = r.lastRowId();
        m._at = Db.now();
        r.members.put(u.id, m);
    }

    /** One target: the 1:1 room of the two, made when missing. More: a new group room for all. */
    private Object makeChat(Req q, Db.User me) {
        List<Db.User> targets = new ArrayList<>();
        for (String id : q.all("targets[]")) {
            Db.User t = db.user(id);
            if (t != null && t != me && !targets.contains(t)) targets.add(t);
        }
        if (targets.isEmpty()) return st("400");
        String title = nz(q.f("chat_title"));
        Db.Room r = null;
        if (targets.size() == 1) {
            Db.User t = targets.get(0);
            for (Db.Room o : db.rooms.values()) {
                if (!o.share && o.members.size() == 2 && o.members.containsKey(me.id) && o.members.containsKey(t.id)) r = o;
            }
            if (r == null) {
                r = newRoom(me, false);
                enter(r, t);
            }
            // the caller's own name for the other person: the caller's title only
            if (!title.isEmpty()) r.members.get(me.id).title = title;
        } else {
            r = newRoom(me, false);
            r.title = title;
            for (Db.User t : targets) {
                enter(r, t);
                db.alarm(t, "<b>" + me.get("nickname") + "</b>님이 대화방에 초대했습니다.");
            }
        }
        return ok("chat_id", String.valueOf(r.id));
    }

    private Object makeShare(Req q, Db.User me) {
        Part p = q.parts().get("file");
        String title = q.f("chat_title"), lat = q.f("lat"), lng = q.f("lng");
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lng);
        } catch (RuntimeException e) {
            return st("400");
        }
        if (p == null || title == null || title.isEmpty()) return st("400");
        Db.Room r = newRoom(me, true);
        r.title = title;
        r.des = nz(q.f("des"));
        r.lat = lat;
        r.lng = lng;
        for (String tag : nz(q.f("interest")).split("[#\\s]+")) if (!tag.isEmpty()) r.interest.add(tag);
        String[] names = store(p);
        r.profile = names[0];
        r.profile_thumb = names[1];
        return ok("chat_id", String.valueOf(r.id));
    }

    /** My rooms of one kind, the latest activity first. */
    private List<Db.Room> byActivity(Db.User me, boolean share) {
        List<Db.Room> out = new ArrayList<>();
        for (Db.Room r : db.rooms.values()) if (r.share == share && r.members.containsKey(me.id)) out.add(r);
        out.sort(Comparator.comparingInt((Db.Room r) -> Math.max(r.id, r.lastRowId())).reversed());
        return out;
    }

    private boolean matches(Db.Room r, Db.User me, String text) {
        if (has(title(r, me), text)) return true;
        for (int id : r.members.keySet()) if (id != me.id && has(Db.name(me, db.users.get(id)), text)) return true;
        return false;
    }

    /** My own title, else the room's, else the other members' names. */
    private String title(Db.Room r, Db.User me) {
        Db.Member m = r.members.get(me.id);
        if (m != null && !m.title.isEmpty()) return m.title;
        if (!r.title.isEmpty()) return r.title;
        List<String> names = new ArrayList<>();
        for (int id : r.members.keySet()) if (id != me.id) names.add(Db.name(me, db.users.get(id)));
        return String.join(", ", names);
    }

    /** The room as I see it: the columns of the models' Info classes. */
    private Map<String, Object> info(Db.Room r, Db.User me) {
        Db.Member m = r.members.get(me.id);
        Db.Row last = r.rows.isEmpty() ? null : r.rows.get(r.rows.size() - 1);
        return map("id", String.valueOf(m != null ? m.id : r.id), "user_id", String.valueOf(m != null ? me.id : r.owner),
                "chat_id", String.valueOf(r.id), "chat_title", title(r, me), "chat_des", r.des,
                "chat_profile", r.profile, "chat_profile_thumb", r.profile_thumb, "lat", r.lat, "lng", r.lng,
                "last_msg", last == null ? null : last.msg, "last_msg_type", last == null ? null : last.type,
                "last_msg_at", last == null ? null : last._at, "last_msg_user", last == null ? null : String.valueOf(last.user),
                "_at", m != null ? m._at : r._at, "noti", m != null ? m.noti : "1", "pinned", r.pinned, "pin_user", r.pin_user,
                "pin_lat", r.pin_lat, "pin_lng", r.pin_lng, "unread_cnt", String.valueOf(Db.unreadFor(r, me)));
    }

    /** The members but one, with what I know of each. */
    private List<Object> members(Db.Room r, Db.User me, int except) {
        List<Object> out = new ArrayList<>();
        for (int id : r.members.keySet()) {
            if (id == except) continue;
            Db.User u = db.users.get(id);
            Db.Link l = me.links.get(id);
            out.add(map("user_id", String.valueOf(id), "nickname", u.get("nickname"), "lv", u.get("lv"), "phone", u.get("phone"),
                    "profile", u.get("profile"), "profile_thumb", u.get("profile_thumb"),
                    "connected", l != null && !l.is("blocked") ? "1" : "0", "block", Db.blocks(me, u) ? "1" : "0",
                    "blocked", Db.blocks(u, me) ? "1" : "0"));
        }
        return out;
    }

    private Map<String, Object> roomData(Db.Room r, Db.User me) {
        return map("info", info(r, me), "chat_title", title(r, me), "members", members(r, me, me.id));
    }

    /** A Share_main_item; its members leave out the room's maker, whom the screens count in. */
    private Map<String, Object> shareItem(Db.Room r, Db.User me) {
        return map("info", info(r, me), "chat_title", title(r, me), "members", members(r, me, r.owner), "interest_arr", r.interest);
    }

    private Map<String, Object> invite(Db.Invite i) {
        Db.Room r = db.rooms.get(i.room);
        Db.Row last = r.rows.isEmpty() ? null : r.rows.get(r.rows.size() - 1);
        return map("id", String.valueOf(i.id), "invite_id", String.valueOf(i.id), "user_id", String.valueOf(i.from),
                "share_room", String.valueOf(r.id), "share_title", r.title, "chat_des", r.des, "chat_profile", r.profile,
                "lat", r.lat, "lng", r.lng, "pinned", r.pinned, "pin_lat", r.pin_lat, "pin_lng", r.pin_lng, "pin_user", r.pin_user,
                "last_msg", last == null ? null : last.msg, "last_msg_type", last == null ? null : last.type,
                "last_msg_at", last == null ? null : last._at, "last_msg_user", last == null ? null : String.valueOf(last.user),
                "_at", i._at);
    }

    private static double km(double lat, double lng, Db.Room r) {
        double la = Math.toRadians(Double.parseDouble(r.lat) - lat), lo = Math.toRadians(Double.parseDouble(r.lng) - lng);
        double h = Math.pow(Math.sin(la / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(r.lat))) * Math.pow(Math.sin(lo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- common/* and the socket host ----

    private Object common(Req q, Db.User me) {
        switch (q.arg(1)) {
            case "file_upload": {
                Part p = q.parts().get("file");
                if (p == null) return st("400");
                String[] names = store(p);
                return ok("image", names[0], "image_thumb", names[1]);
            }
            case "notice_list":
                return notices();
            default:
                return null;
        }
    }

    /** Notices from the data file beside the stand-in: id, _at, title, des per line, tab-separated. */
    static Object notices() {
        Path file = Paths.get(System.getProperty("standin.notices", "stubs/server/melmemex/com/sym/standin/notices.tsv"));
        List<Object> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] c = line.split("\t");
                if (c.length == 4 && !line.startsWith("#")) out.add(map("id", c[0], "_at", c[1], "title", c[2], "des", c[3]));
            }
        } catch (IOException e) {
            return st("400");
        }
        return ok("data", out);
    }

    /** GET invitepush/<id> on the socket host: an invitation push recorded for that user. */
    Object push(String to, Db.User from) {
        Db.User t = db.user(to);
        if (t == null) return st("400");
        db.pushes.add(map("to", String.valueOf(t.id), "from", from == null ? null : String.valueOf(from.id), "_at", Db.now()));
        return ok();
    }

    /** Keeps an upload under a new name, with a small copy; returns {name, thumbnail name}. */
    private String[] store(Part p) {
        byte[] b = p.bytes();
        String ext = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "png" : b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "gif" : "jpg";
        String name = db.next() + "_" + System.currentTimeMillis() / 1000 + "." + ext;
        db.files.put(name, b);
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
            if (img == null) return new String[] {name, name};
            double s = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            BufferedImage t = new BufferedImage(Math.max(1, (int) (img.getWidth() * s)), Math.max(1, (int) (img.getHeight() * s)),
                    ext.equals("jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, ext, out);
            db.files.put("thumb_" + name, out.toByteArray());
            return new String[] {name, "thumb_" + name};
        } catch (IOException | RuntimeException e) {
            return new String[] {name, name};
        }
    }
}
