/*
 * Carries one contact entry of sixteen string fields plus a checked flag, and passes between
 * Android components as a Parcelable. writeToParcel writes the sixteen strings in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so a round trip restores every string field. The checked flag is outside that sequence.
 */
package melmemex.com.sym.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Connected_item implements Parcelable {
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
     * Not written to the Parcel, so an item rebuilt through CREATOR always starts with checked
     * false.
     */
    public boolean checked = false;

    /**
     * Reads strings in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value into the wrong field.
     */
    protected Connected_item(Parcel in) {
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
     * 폰번호, 이름만 채움
     */
    public Connected_item(String phone, String set_name){
        // Every other string field stays null and checked stays false; Parcel.writeString accepts
        // null, so such an item can still be parcelled and comes back with the same nulls.
        this.phone = phone;
        this.set_name = set_name;
    }


    /**
     * Ignores flags and writes each of the sixteen strings in declaration order, which the Parcel
     * constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

    @Override
    public int describeContents() {
        // Zero because only strings are written, with no file descriptors.
        return 0;
    }

    /**
     * The framework calls createFromParcel to rebuild an item through the protected constructor,
     * and newArray to allocate an array of the given size whose slots start as null.
     */
    public static final Creator<Connected_item> CREATOR = new Creator<Connected_item>() {
        @Override
        public Connected_item createFromParcel(Parcel in) {
            return new Connected_item(in);
        }

        @Override
        public Connected_item[] newArray(int size) {
            return new Connected_item[size];
        }
    };
}
