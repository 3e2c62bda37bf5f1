/*
 * Flat record of a login response status, a token string and a reason string.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Login implements Serializable {
    public String status;
    public String token;
    public String reason;
}
