/*
 * Holds a status and a list of place rows, each with an id, code, type, name, address, coordinates
 * and stock fields.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Corona_Mask implements Serializable {
    public String status;
    public ArrayList<Data> data;
    /**
     * Coordinates, distance and stock values are strings, so callers must parse them and handle
     * nulls before sorting or plotting.
     */
    public class Data implements Serializable{
        public String id;
        public String code;
        public String type;
        public String name;
        public String addr;
        public String lat;
        public String lng;
        public String remain_stat;
        public String stock_at;
        public String distance;
    }
}
