package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable like its inner classes, which reach this enclosing instance when serialized; a map
 * page keeps its room in its arguments this way.
 */
public class Share_main_item implements Serializable {
    public Info info;
    public String chat_title;
    public ArrayList<Member> members;
    /**
     * Holds plain Strings, unlike members.
     */
    public ArrayList<String> interest_arr;

    public class Info implements Serializable {
        public String id;
        public String user_id;
        public String type;
        public String chat_id;
        public String chat_title;
        public String chat_des;
        public String chat_profile;
        public String last_msg;
        public String last_msg_at;
        public String _at;
        public String lat;
        public String lng;
        public String pin_lat;
        public String pin_lng;
        public String noti;
        public String pinned;
        public String last_msg_type;
        public String last_msg_user;
    }

    public class Member implements Serializable {
        public String user_id;
    }
}
