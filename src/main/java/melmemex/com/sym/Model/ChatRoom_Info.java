/*
 * Holds a status and one Data, which nests one Info record, a chat title, a share-room string and
 * a list of Member records, all as public String fields with no logic. Every nested class is an
 * inner (non-static) class, so each instance keeps a reference to the enclosing object, and Java
 * serialization writes that outer object along with it.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoom_Info implements Serializable {
    public String status;
    public Data data;


    /**
     * Fields left unset by whatever fills this object stay null, including the members list, so
     * callers must check before iterating.
     */
    public class Data implements Serializable {
        public Info info;
        public String chat_title;
        public String share_room_info;
        public ArrayList<Member> members;
    }

    /**
     * Flags such as block, blocked and connected are plain strings, so any comparison or parsing
     * happens at the point of use.
     */
    public class Member implements Serializable {
        public String user_id;
        public String nickname;
        public String lv;
        public String block;
        public String blocked;
        public String connected;
        public String phone;
        public String profile;
        public String profile_thumb;
    }

    /**
     * Counts and coordinates here (unread_cnt, pin_lat, pin_lng) are strings, so a caller must
     * parse them and handle a null or non-numeric value itself.
     */
    public class Info implements Serializable {
        public String id;
        public String user_id;
        public String chat_id;
        public String chat_title;

        public String last_msg_at;
        public String last_msg;
        public String _at;

        public String noti;
        public String pinned;
        public String pin_user;
        public String pin_lat;
        public String pin_lng;

        public String chat_profile;
        public String chat_profile_thumb;

        public String unread_cnt;

    }
}
