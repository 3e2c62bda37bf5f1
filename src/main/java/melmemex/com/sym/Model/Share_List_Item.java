/*
 * Holds a row for a share list in two shapes: sixteen server-style string fields that travel
 * through the Parcelable methods, and display fields (title, tag, member_count, time, image) set
 * by the public constructor. writeToParcel and the Parcel constructor cover only the sixteen
 * strings, in the same order. Display fields and checked are not parcelled, so an item built with
 * the public constructor comes back from a Parcel with every field null or default.
 */
package melmemex.com.sym.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Share_List_Item implements Parcelable {
    /**
     * Not parcelled; it resets to false whenever an item is rebuilt through CREATOR.
     */
    public boolean checked = false;

    public String id;
    public String user_id;
    public String target_id;
    public String set_name;
    public String _new;
    public String favorite;
    public String blocked;
    public String hidden;
    public String _at;
    public String lv;
    public String profile;
    public String background;
    public String phone;
    public String des;
    public String profile_thumb;
    public String background_thumb;

    /**
     * From here down the fields are neither written nor read by the Parcel methods.
     */
    public String title;
    public String tag;
    public String member_count;
    public String time;
    /**
     * Plain int, so it defaults to 0 when not set by the public constructor.
     */
    public int image;

    /**
     * Reads the sixteen strings in the exact order writeToParcel writes them; changing one method
     * without the other misaligns every later field.
     */
    protected Share_List_Item(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        target_id = in.readString();
        set_name = in.readString();
        _new = in.readString();
        favorite = in.readString();
        blocked = in.readString();
        hidden = in.readString();
        _at = in.readString();
        lv = in.readString();
        profile = in.readString();
        background = in.readString();
        phone = in.readString();
        des = in.readString();
        profile_thumb = in.readString();
        background_thumb = in.readString();
    }

    /**
     * Fills only the display fields; all sixteen parcelled strings stay null, so parcelling such
     * an item carries nothing but nulls.
     */
    public Share_List_Item(String title, String tag, String member_count, String time, int image){
        this.title = title;
        this.tag = tag;
        this.member_count = member_count;
        this.time = time;
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; flags is ignored.
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeString(target_id);
        dest.writeString(set_name);
        dest.writeString(_new);
        dest.writeString(favorite);
        dest.writeString(blocked);
        dest.writeString(hidden);
        dest.writeString(_at);
        dest.writeString(lv);
        dest.writeString(profile);
        dest.writeString(background);
        dest.writeString(phone);
        dest.writeString(des);
        dest.writeString(profile_thumb);
        dest.writeString(background_thumb);
    }

    /**
     * Entry point the framework uses to rebuild items and allocate typed arrays whose slots start
     * as null.
     */
    public static final Creator<Share_List_Item> CREATOR = new Creator<Share_List_Item>() {
        @Override
        public Share_List_Item createFromParcel(Parcel in) {
            return new Share_List_Item(in);
        }

        @Override
        public Share_List_Item[] newArray(int size) {
            return new Share_List_Item[size];
        }
    };
}
