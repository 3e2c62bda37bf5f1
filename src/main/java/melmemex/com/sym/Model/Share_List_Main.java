/*
 * Holds a status and one Data with two separate lists of Share_List_Item entries.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Share_List_Main implements Serializable {
    public String status;
    public Data data;

    public class Data implements Serializable{
        /**
         * Share_List_Item is Parcelable, not Serializable, so serializing this Data through Java
         * serialization fails if either list holds items.
         */
        public ArrayList<Share_List_Item> join;
        public ArrayList<Share_List_Item> recommend;
    }
}
