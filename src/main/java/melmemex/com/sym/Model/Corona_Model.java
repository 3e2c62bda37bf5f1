/*
 * Holds a status and a list of location rows with type, amount, address, coordinates, time and
 * building as strings.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Corona_Model implements Serializable {
    public String status;
    public ArrayList<Data> data;

    /**
     * Inner class, so each row keeps a reference to its enclosing Corona_Model.
     */
    public class Data implements Serializable {
        public String id;
        public String type;
        public String amount;
        public String addr;
        public String lat;
        public String lng;
        public String _at;
        public String building;
    }
}
