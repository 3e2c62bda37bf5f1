/*
 * Holds a status and one Data that splits Connected_item entries into three separate lists.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Connected_List implements Serializable {


    public String status;
    public Data data;

    public class Data implements Serializable {
        /**
         * Each list is independent and null until assigned, so an absent group must be checked for
         * separately.
         */
        public ArrayList<Connected_item> _new;
        public ArrayList<Connected_item> normal;
        public ArrayList<Connected_item> favorite;
    }

}
