/*
 * Holds a status and one Data record of per-user setting strings.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Notice_info implements Serializable {

    public String status;
    public Data data;

    /**
     * Each setting is a string, so callers compare or parse values themselves and treat null as
     * unset.
     */
    public class Data implements Serializable {
        public String id;
        public String user_id;
        public String alarm;
        public String connected;
        public String chatting;
        public String soc;
    }
}
