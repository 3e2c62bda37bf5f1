/*
 * Holds a status and a list of message rows, each a flat set of string fields with no logic.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Chat_Sentence_List implements Serializable {
    public String status;
    public ArrayList<Data> data;
    /**
     * Non-static inner class, so each row refers back to its Chat_Sentence_List, and serializing
     * one row also writes that list.
     */
    public class Data implements Serializable {
        public String id;
        public String user_id;
        public String unread_cnt;
        public String type;
        public String msg;
        public String like_msg;
        public String set_name;
        public String _at;
        public String lat;
        public String lng;
        public String nickname;
        public String lv;
        public String profile;
        public String profile_thumb;
        public String chat_id;
        public String like;
        public String dislike;
        public String deleted;
        public String deleted_at;
        public String deleted_by;
    }
}
