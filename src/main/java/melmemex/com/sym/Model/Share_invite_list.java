/*
 * Holds a status and a list of invite rows, each a flat set of string fields about a shared room,
 * its pin and its last message.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Share_invite_list implements Serializable {
    public String status;
    public ArrayList<Data> data;
    /**
     * Two separate coordinate pairs exist per row, pin_lat/pin_lng and lat/lng; they are distinct
     * fields and must not be swapped.
     */
    public class Data implements Serializable{
        public String id;
        public String user_id;
        public String share_room;
        public String _at;
        public String last_msg_at;
        public String last_msg_type;
        public String chat_profile;
        public String chat_des;
        public String share_title;
        public String pin_title;
        public String pin_des;
        public String pin_at;
        public String pin_user;
        public String pinned;
        public String pin_lat;
        public String pin_lng;
        public String bussiness_room_id;
        public String last_msg;
        public String lat;
        public String lng;
        public String invite_id;
        public String last_msg_user;
        public String pin_promise_time;
    }
}
