/*
 * Holds a status and a list of notice rows, each with an id, time, title and description.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice_List implements Serializable {

    public String status;
    public ArrayList<Data> data;

    /**
     * Inner class tied to its Notice_List instance, as in the other models here.
     */
    public class Data implements Serializable {
        public String id;
        public String _at;
        public String title;
        public String des;
    }
}
