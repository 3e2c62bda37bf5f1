package melmemex.com.sym.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.R;
import melmemex.com.sym.util.Date_Util;

/**
 * Binds chat room summaries: profile images, title, last message, time, unread badge, member count
 * and the alarm icon.
 */
public class Adapter_Chat_List extends RecyclerView.Adapter<Adapter_Chat_List.CustomViewHolder> {
    private OnItemLongClickListener mListener = null;
    private OnItemClickListener mClickListener = null;
    private ArrayList<Chat_Room_List.Data> room_List;
    private Context context;
    private String today_date;

    public Adapter_Chat_List(ArrayList<Chat_Room_List.Data> room_List) {
        this.room_List = room_List;
        // Today's date is captured once, when the adapter is built. Rows bound after midnight
        // still compare against that earlier day until a new adapter is made.
        today_date = Date_Util.getToday("yyyy-MM-dd");
    }

    public interface OnItemLongClickListener {
        void OnItemLongClickListener(int position);
    }

    public interface OnItemClickListener {
        void OnItemClickListener(int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener clickListener) {
        this.mListener = clickListener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }


    @NonNull
    @Override
    public Adapter_Chat_List.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_list, parent, false);
        Adapter_Chat_List.CustomViewHolder holder = new Adapter_Chat_List.CustomViewHolder(view);
        // Binding uses this context for strings, drawables and Glide. RecyclerView always creates
        // a holder before binding it, so it is set by then.
        context = parent.getContext();
        return holder;
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull Adapter_Chat_List.CustomViewHolder holder, int position) {
        Chat_Room_List.Data data = room_List.get(position);

        // Images and layout visibility branch on the same member-count ranges (0, 1, 2, 3, 4 or
        // more). Change both methods together.
        RoomProfile_Image(data, holder);

        RoomProfile_Image_VISIBLE(data, holder);

        holder.child_RoomName.setText(data.chat_title);

        // The literal string "null" is treated the same as a missing message.
        if (data.info != null && data.info.last_msg != null && !data.info.last_msg.equals("null")){
            String last_msg = "";
            // A type other than these four leaves the text empty but still visible.
            if (data.info.last_msg_type.equals("msg")){
                last_msg = data.info.last_msg;
            }else if(data.info.last_msg_type.equals("here")){
                last_msg = context.getString(R.string.waye_here);
            }else if(data.info.last_msg_type.equals("where")){
                last_msg = context.getString(R.string.waye_where);
            }else if(data.info.last_msg_type.equals("pin-insert")){
                last_msg = context.getString(R.string.pin_insert);
            }
            holder.child_LastMsg.setText(last_msg);
            holder.child_LastMsg.setVisibility(View.VISIBLE);
        }else{
            holder.child_LastMsg.setVisibility(View.GONE);
        }

        if (data.info != null && data.info.last_msg_at != null){
            String date_str = data.info.last_msg_at;
            // Expects "date time" separated by a space. A value on today's date shows only the
            // first five characters of the time, e.g. "13:45:10" becomes "13:45". Other days show
            // the date with dots instead of dashes.
            String[] dateSplit = date_str.split(" ");
            holder.chat_List_Time.setVisibility(View.VISIBLE);
            if (today_date.equals(dateSplit[0])){
                holder.chat_List_Time.setText(dateSplit[1].substring(0, 5));
            }else{
                String date = dateSplit[0].replace("-", ".");
                holder.chat_List_Time.setText(date);
            }

        }else{
            holder.chat_List_Time.setVisibility(View.GONE);
        }

        // unread_cnt is a numeric string. It is shown as-is and parsed only to choose the badge
        // shape. A room without info counts as "0".
        String unread_cnt = data.info == null ? "0" : data.info.unread_cnt;
        holder.chat_List_unreadCount.setText(unread_cnt);
        int unreadCount_Width = Integer.parseInt(unread_cnt);
        // One-digit counts use the oval badge, and counts of 10 or more use the wider bordered
        // badge.
        if( unreadCount_Width < 10) {
            holder.chat_List_unreadCount.setBackground(context.getDrawable(R.drawable.talk_oval_red));
        }else{
            holder.chat_List_unreadCount.setBackground(context.getDrawable(R.drawable.talk_unread_cnt_border50));
        }

        if (unread_cnt.equals("0")) {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when the count is zero.
            holder.chat_List_unreadCount.setVisibility(View.INVISIBLE);
        }else{
            holder.chat_List_unreadCount.setVisibility(View.VISIBLE);
        }

        String chat_List_member_cnt = "";
        // The count is shown only with two or more members, and it is one more than the list size.
        // For example, 2 members shows "3", while 0 or 1 shows nothing.
        if (data.members.size() > 1){
            chat_List_member_cnt = String.valueOf(data.members.size() + 1);
        }
        holder.chat_List_member_cnt.setText(chat_List_member_cnt);

        // noti "1" hides the alarm icon, and any other value shows it. A room without info shows none.
        if (data.info == null || data.info.noti.equals("1")){
            holder.chat_List_alarm.setVisibility(View.GONE);
        }else{
            holder.chat_List_alarm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (room_List == null) ? 0 : room_List.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout child_ly;
        TextView child_RoomName, child_LastMsg;
        RelativeLayout profile_ly1, profile_ly2, profile_ly3, profile_ly4;
        CircularImageView profile1_1, profile2_1, profile2_2, profile3_1, profile3_2, profile3_3, profile4_1, profile4_2, profile4_3, profile4_4;

        TextView chat_List_Time, chat_List_unreadCount, chat_List_member_cnt;
        ImageView chat_List_alarm;

        CustomViewHolder(View itemView) {
            super(itemView);
            child_ly = itemView.findViewById(R.id.chat_List_ly);
            profile_ly1 = itemView.findViewById(R.id.chat_List_profile_ly1);
            profile_ly2 = itemView.findViewById(R.id.chat_List_profile_ly2);
            profile_ly3 = itemView.findViewById(R.id.chat_List_profile_ly3);
            profile_ly4 = itemView.findViewById(R.id.chat_List_profile_ly4);
            profile1_1 = itemView.findViewById(R.id.chat_List_profile1_1);
            profile2_1 = itemView.findViewById(R.id.chat_List_profile2_1);
            profile2_2 = itemView.findViewById(R.id.chat_List_profile2_2);
            profile3_1 = itemView.findViewById(R.id.chat_List_profile3_1);
            profile3_2 = itemView.findViewById(R.id.chat_List_profile3_2);
            profile3_3 = itemView.findViewById(R.id.chat_List_profile3_3);
            profile4_1 = itemView.findViewById(R.id.chat_List_profile4_1);
            profile4_2 = itemView.findViewById(R.id.chat_List_profile4_2);
            profile4_3 = itemView.findViewById(R.id.chat_List_profile4_3);
            profile4_4 = itemView.findViewById(R.id.chat_List_profile4_4);

            child_RoomName = itemView.findViewById(R.id.chat_List_Roomname);
            child_LastMsg = itemView.findViewById(R.id.chat_List_LastMsg);

            chat_List_Time = itemView.findViewById(R.id.chat_List_Time);
            chat_List_unreadCount = itemView.findViewById(R.id.chat_List_unreadCount);
            chat_List_member_cnt = itemView.findViewById(R.id.chat_List_member_cnt);

            chat_List_alarm = itemView.findViewById(R.id.chat_List_alarm);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // The position can be NO_POSITION while the item is being removed or the
                    // layout is pending. Such taps are ignored.
                    final int pos = getAdapterPosition();

                    if (pos != RecyclerView.NO_POSITION) {
                        if (mListener != null) {
                            mListener.OnItemLongClickListener(pos);
                        }
                    }
                    // 길게 누르면 메뉴만 연다 (눌렀다 뗄 때 방이 열리지 않게).
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final int pos = getAdapterPosition();

                    if (pos != RecyclerView.NO_POSITION) {
                        if (mClickListener != null) {
                            mClickListener.OnItemClickListener(pos);
                        }
                    }
                }
            });

        }
    }

    /**
     * Fills only the image slots for the layout chosen by RoomProfile_Image_VISIBLE. Empty, null
     * or "null" profile names load the default drawable.
     */
    @SuppressLint("CheckResult")
    private void RoomProfile_Image(Chat_Room_List.Data data, CustomViewHolder holder) {
        // A room with no members shows the room's own chat_profile in the single slot.
        if(data.members.size() == 0){
            if (data.info == null || data.info.chat_profile == null || data.info.chat_profile.equals("null") || data.info.chat_profile.equals("")){
                // The application context ties these loads to the app rather than to the activity
                // holding the list.
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile1_1);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.info.chat_profile)
                        .into(holder.profile1_1);
            }
        }else if(data.members.size() == 1){
            if (data.members.get(0).profile == null || data.members.get(0).profile.equals("null") || data.members.get(0).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile1_1);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(0).profile)
                        .into(holder.profile1_1);
            }
        }else if(data.members.size() == 2){
            if (data.members.get(0).profile == null || data.members.get(0).profile.equals("null") || data.members.get(0).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile2_1);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(0).profile)
                        .into(holder.profile2_1);
            }
            if (data.members.get(1).profile == null || data.members.get(1).profile.equals("null") || data.members.get(1).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile2_2);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(1).profile)
                        .into(holder.profile2_2);
            }
        }else if(data.members.size() == 3){
            if (data.members.get(0).profile == null || data.members.get(0).profile.equals("null") || data.members.get(0).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile3_1);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(0).profile)
                        .into(holder.profile3_1);
            }
            if (data.members.get(1).profile == null || data.members.get(1).profile.equals("null") || data.members.get(1).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile3_2);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(1).profile)
                        .into(holder.profile3_2);
            }
            if (data.members.get(2).profile == null || data.members.get(2).profile.equals("null") || data.members.get(2).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile3_3);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(2).profile)
                        .into(holder.profile3_3);
            }
        }else {
            // Four or more members use the four-slot layout and show only the first four profiles.
            if (data.members.get(0).profile == null || data.members.get(0).profile.equals("null") || data.members.get(0).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile4_1);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(0).profile)
                        .into(holder.profile4_1);
            }
            if (data.members.get(1).profile == null || data.members.get(1).profile.equals("null") || data.members.get(1).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile4_2);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(1).profile)
                        .into(holder.profile4_2);
            }
            if (data.members.get(2).profile == null || data.members.get(2).profile.equals("null") || data.members.get(2).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile4_3);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(2).profile)
                        .into(holder.profile4_3);
            }
            if (data.members.get(3).profile == null || data.members.get(3).profile.equals("null") || data.members.get(3).profile.equals("")){
                Glide.with(context.getApplicationContext())
                        .load(R.drawable.ic_profile_default)
                        .into(holder.profile4_4);
            }else{
                Glide.with(context.getApplicationContext())
                        .load("https://api.example/uploads/" + data.members.get(3).profile)
                        .into(holder.profile4_4);
            }
        }
    }

    /**
     * Shows exactly one of the four profile layouts. Zero and one member both use the single-image
     * layout, and four or more use the four-image layout.
     */
    private void RoomProfile_Image_VISIBLE(Chat_Room_List.Data data, CustomViewHolder holder) {
        if(data.members.size() == 0){
            holder.profile_ly1.setVisibility(View.VISIBLE);
            holder.profile_ly2.setVisibility(View.GONE);
            holder.profile_ly3.setVisibility(View.GONE);
            holder.profile_ly4.setVisibility(View.GONE);
        }else if(data.members.size() == 1){
            holder.profile_ly1.setVisibility(View.VISIBLE);
            holder.profile_ly2.setVisibility(View.GONE);
            holder.profile_ly3.setVisibility(View.GONE);
            holder.profile_ly4.setVisibility(View.GONE);
        }else if(data.members.size() == 2){
            holder.profile_ly1.setVisibility(View.GONE);
            holder.profile_ly2.setVisibility(View.VISIBLE);
            holder.profile_ly3.setVisibility(View.GONE);
            holder.profile_ly4.setVisibility(View.GONE);
        }else if(data.members.size() == 3){
            holder.profile_ly1.setVisibility(View.GONE);
            holder.profile_ly2.setVisibility(View.GONE);
            holder.profile_ly3.setVisibility(View.VISIBLE);
            holder.profile_ly4.setVisibility(View.GONE);
        }else {
            holder.profile_ly1.setVisibility(View.GONE);
            holder.profile_ly2.setVisibility(View.GONE);
            holder.profile_ly3.setVisibility(View.GONE);
            holder.profile_ly4.setVisibility(View.VISIBLE);
        }
    }
}
