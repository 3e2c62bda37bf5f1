/*
 * Holds a status and one Data record of string fields describing a single connection row.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Connected_do implements Serializable {
    public String status;
    public Data data;

    /**
     * Same field names as Connected_item's first nine fields plus update_at, but a separate
     * Serializable type rather than a Parcelable.
     */
    public class Data implements Serializable {
        public String id;
        public String user_id;
        public String target_id;
        public String set_name;
        public String _new;
        public String favorite;
        public String blocked;
        public String hidden;
        public String _at;
        public String update_at;
    }
}
