/*
 * Holds a status and a list of alarm rows, each with an id, user id, time and description.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class More_alarm implements Serializable {
    public String status;
    public ArrayList<Data> data;
    /**
     * Non-static inner class; serializing a row also writes the enclosing More_alarm.
     */
    public class Data implements Serializable{
        public String id;
        public String user_id;
        public String _at;
        public String des;
    }
}
