/*
 * Holds a status and a flat list of Recommend_item entries.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Recommend_List implements Serializable {


    public String status;
    public ArrayList<Recommend_item> data;

}
