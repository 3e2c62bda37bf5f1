/*
 * Holds a status and one Data record of profile and background image strings plus a description.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Profile_Change implements Serializable {
    public String status;
    public Data data;

    /**
     * Unassigned fields stay null, so a caller updating only some images must not assume the
     * others are present.
     */
    public class Data implements Serializable {
        public String profile;
        public String profile_thumb;
        public String background;
        public String background_thumb;
        public String des;
    }
}
