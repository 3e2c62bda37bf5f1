/*
 * Flat Serializable record holding a status string plus chat, data and image string fields, with
 * no behaviour.
 */
package melmemex.com.sym.Model;

import java.io.Serializable;

public class Basic_Model implements Serializable {
    public String status;
    public String data;
    public String chat_id;
    public String image;
    public String image_thumb;
}
