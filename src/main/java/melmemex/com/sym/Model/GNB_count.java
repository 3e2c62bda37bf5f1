/*
 * Flat record of a status plus four string counters or values keyed by section name.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class GNB_count implements Serializable {
    public String status;
    public String connected;
    public String chat;
    public String more;
    public String showper;
}
