/*
 * Holds a status and one Data that groups a user's Info, a blocked string and a Connected record
 * describing the relation to that user. All nested classes are non-static inner classes, so each
 * keeps a reference to its enclosing UserInfo and serializes it along with itself.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String status;
    public Data data;

    /**
     * The blocked string here is separate from Connected.blocked; both can be set independently.
     */
    public class Data implements Serializable {
        public Info info;
        public String blocked;
        public Connected connected;
    }

    /**
     * Every field is a string, including birth, coordinates and counters, so parsing is left to
     * callers.
     */
    public class Info implements Serializable {
        public String id;
        public String nickname;
        public String phone;
        public String _at;
        public String lv;
        public String profile;
        public String background;
        public String des;
        public String profile_thumb;
        public String background_thumb;

        public String birth;
        public String gender;
        public String soc;
        public String sns_token;
        public String lat;
        public String lng;
        public String email;
        public String password;

        public String last_location_update;
        public String top;
        public String alarm;
        public String join_by;
        public String recommender;

        public String profile_recommend;
        public String marketing_confirm;
        /**
         * Declares two string fields on one line.
         */
        public String last_contact_sync, last_income;

    }

    /**
     * Same field names as the first nine fields of Connected_item, but held here as a Serializable
     * inner class.
     */
    public class Connected implements Serializable {
        public String id;
        public String user_id;
        public String target_id;
        public String set_name;
        public String _new;
        public String favorite;
        public String blocked;
        public String hidden;
        public String _at;
    }
}
