/*
 * Flat Serializable record of a recommended user's connection, profile, account and location
 * fields, all strings except one boolean.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Recommend_item implements Serializable {
    public String id;
    public String user_id;
    public String target_id;
    public String set_name;
    public String _new;
    public String favorite;
    public String blocked;
    public String hidden;
    public String _at;
    public String nickname;
    public String lv;
    public String profile;
    public String background;
    public String phone;
    public String des;
    public String profile_thumb;
    public String background_thumb;
    public String last_income;
    public String connected;

    public String password;
    public String birth;
    public String gender;
    public String soc;
    public String sns_token;
    public String lng;
    public String lat;

    public String last_location_update;
    public String top;
    public String alarm;
    public String join_by;
    public String recommender;

    public String profile_recommend;
    public String lang;
    public String marketing_confirm;
    public String last_contact_sync;
    public String email;
    /**
     * Only field with an initializer, so it starts false on each new object; it is not transient,
     * so Java serialization keeps its current value.
     */
    public boolean invite_check = false;

}
