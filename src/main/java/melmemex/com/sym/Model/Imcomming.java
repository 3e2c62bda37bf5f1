/*
 * Same five string fields as GNB_count, declared as a separate type.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Imcomming implements Serializable {
    public String status;
    public String chat;
    public String connected;
    public String more;
    public String showper;
}
