/*
 * Holds a status and a single flat list of Connected_item entries.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Connected_List_Basic implements Serializable {
    public String status;
    public ArrayList<Connected_item> data;
}
