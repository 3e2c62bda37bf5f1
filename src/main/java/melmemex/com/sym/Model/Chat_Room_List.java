/*
 * Holds a status and a list of room entries, where each Data pairs one Info record with a title
 * and a list of Member records. It mirrors the shape of ChatRoom_Info but declares its own inner
 * classes, so instances of the two are not interchangeable. All nested classes are non-static and
 * carry a reference to their enclosing object.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Chat_Room_List implements Serializable {

   public String status;
   /**
    * Stays null unless assigned; an empty result and a missing list are different states to a
    * caller.
    */
   public ArrayList<Data> data;

    public class Data implements Serializable {
        public Info info;
        public String chat_title;
        public ArrayList<Member> members;
    }


    public class Member implements Serializable {
        public String user_id;
        public String nickname;
        public String lv;
        public String profile;
        public String profile_thumb;
        public String connected;

        public String blocked;
    }

    /**
     * Unlike ChatRoom_Info.Info, this carries last_msg_type and has no pin_user field.
     */
    public class Info implements Serializable {
        public String id;
        public String user_id;
        public String chat_id;
        public String chat_title;

        public String last_msg_at;
        public String last_msg_type;
        public String last_msg;
        public String _at;

        public String noti;
        public String pinned;
        public String pin_lat;
        public String pin_lng;

        public String chat_profile;
        public String chat_profile_thumb;

        public String unread_cnt;
    }



}
