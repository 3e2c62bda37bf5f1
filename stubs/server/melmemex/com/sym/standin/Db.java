package melmemex.com.sym.standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in (see StandInServer): the state that the app's backend would keep,
 * in memory, and the reply pieces that the REST routes and the chat relay share. Callers hold the
 * Db's lock. Users and connections keep their columns in maps named as the app's models name them.
 */
final class Db {

    static final DateTimeFormatter AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Message types that chat lists show; the relay stores these as rows. */
    static final List<String> ROW_TYPES = List.of("msg", "where", "here", "image", "geo_image", "pin-insert");

    static final class User {
        final int id;
        final String token = UUID.randomUUID().toString().replace("-", "");
        /** Columns of UserInfo.Info, plus password and sns_token (never sent back). */
        final Map<String, String> f = new LinkedHashMap<>();
        /** notis_checker's switches: connected, chatting, soc. */
        final Map<String, String> notis = new LinkedHashMap<>();
        /** My connections by target id. */
        final Map<Integer, Link> links = new LinkedHashMap<>();
        int alarmsSeen;

        User(int id) { this.id = id; }
        String get(String k) { return f.get(k); }
    }

    /** One user's connection to another: the columns of Connected_do.Data. */
    static final class Link {
        final Map<String, String> f = new LinkedHashMap<>();
        /** Made only by a block, not by a connect: unblocking removes it. */
        boolean byBlock;
        boolean is(String k) { return "1".equals(f.get(k)); }
    }

    static final class Room {
        int id, owner;
        boolean share;
        String title = "", des = "", profile = "", profile_thumb = "", lat, lng, _at;
        List<String> interest = new ArrayList<>();
        String pinned = "0", pin_lat = "0", pin_lng = "0", pin_user;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final List<Row> rows = new ArrayList<>();

        int lastRowId() { return rows.isEmpty() ? 0 : rows.get(rows.size() - 1).id; }
    }

    /** A user's place in a room: own title, alarm switch and the last row read. */
    static final class Member {
        int id, user, lastRead;
        String title = "", noti = "1", _at;
    }

    /** One chat event; stored when its type is in ROW_TYPES (then id > 0). */
    static final class Row {
        int id, user;
        String type, msg, lat, lng, _at;
        /** user id -> "1" like / "0" dislike */
        final Map<Integer, String> likes = new HashMap<>();
    }

    static final class Invite {
        int id, room, from, to;
        String _at;
    }

    int seq;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    /** More_alarm rows: id, user_id, _at, des. */
    final List<Map<String, Object>> alarms = new ArrayList<>();
    /** Invitation pushes asked for on the socket host: to, from, _at. */
    final List<Map<String, Object>> pushes = new ArrayList<>();
    /** Uploaded files by name. */
    final Map<String, byte[]> files = new HashMap<>();

    /** One counter for every id, so an id names one thing only. */
    int next() { return ++seq; }

    static String now() { return LocalDateTime.now().format(AT); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void put(Map<String, String> m, String... kv) {
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    }

    /** The user that an Authorization value "JWT <token>" names, or null. */
    User byAuth(String authorization) {
        if (authorization == null || !authorization.startsWith("JWT ")) return null;
        String token = authorization.substring(4);
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    User byField(String k, String v) {
        if (v == null) return null;
        for (User u : users.values()) if (v.equals(u.get(k))) return u;
        return null;
    }

    User user(String id) {
        try {
            return users.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Room room(String id) {
        try {
            return rooms.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The columns the app may see: all but the password and the sign-in id. */
    static Map<String, Object> pub(User u) {
        Map<String, Object> m = new LinkedHashMap<>(u.f);
        m.remove("password");
        m.remove("sns_token");
        m.put("id", String.valueOf(u.id));
        return m;
    }

    /** Whether a blocks b. */
    static boolean blocks(User a, User b) {
        Link l = a.links.get(b.id);
        return l != null && l.is("blocked");
    }

    /** The name that viewer gave of, or null. */
    static String setName(User viewer, User of) {
        Link l = viewer.links.get(of.id);
        String n = l == null ? null : l.f.get("set_name");
        return n == null || n.isEmpty() ? null : n;
    }

    static String name(User viewer, User of) {
        String n = setName(viewer, of);
        return n != null ? n : of.get("nickname");
    }

    void alarm(User to, String des) {
        alarms.add(map("id", String.valueOf(next()), "user_id", String.valueOf(to.id), "_at", now(), "des", des));
    }

    /** Members who have not read the row yet. */
    static int unread(Room r, Row w) {
        if (w.id == 0) return 0;
        int n = 0;
        for (Member m : r.members.values()) if (m.lastRead < w.id) n++;
        return n;
    }

    /** Rows of others that the user has not read. */
    static int unreadFor(Room r, User u) {
        Member m = r.members.get(u.id);
        int n = 0;
        if (m != null) for (Row w : r.rows) if (w.id > m.lastRead && w.user != u.id) n++;
        return n;
    }

    /** A Chat_Sentence_List.Data as the viewer sees it. */
    Map<String, Object> row(Room r, Row w, User viewer) {
        User s = users.get(w.user);
        int like = 0, dislike = 0;
        for (String v : w.likes.values()) if (v.equals("1")) like++; else dislike++;
        return map("id", w.id > 0 ? String.valueOf(w.id) : null, "chat_id", String.valueOf(r.id),
                "user_id", String.valueOf(w.user), "type", w.type, "msg", w.msg, "lat", w.lat, "lng", w.lng,
                "_at", w._at, "unread_cnt", String.valueOf(unread(r, w)), "like_msg", w.likes.get(viewer.id),
                "like", String.valueOf(like), "dislike", String.valueOf(dislike), "deleted", "0",
                "set_name", setName(viewer, s), "nickname", s.get("nickname"), "lv", s.get("lv"),
                "profile", s.get("profile"), "profile_thumb", s.get("profile_thumb"));
    }
}
