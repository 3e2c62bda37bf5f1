/*
 * Holds a status and two lists of Share_main_item; this wrapper does not implement Serializable
 * itself.
 */
package melmemex.com.sym.Model;

import java.util.ArrayList;

public class Share_main_list {
    public String status;
    public ArrayList<Share_main_item> joined;
    public ArrayList<Share_main_item> recos;
}
