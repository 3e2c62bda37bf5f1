/*
 * Shows a list of Connected_item rows, each with a profile picture, nickname, optional intro line
 * and level, and tints a row blue when its item's checked flag is set. The adapter only reads that
 * flag; taps go to the listener set through setOnItemClickListener, which gets the row's layout
 * and adapter position and can change the item or recolour the row itself. The context captured
 * when a holder is created is what binding later uses for Glide and for colour lookups.
 */
package melmemex.com.sym.chat.chat_room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;

public class Adapter_Chat_Invite extends RecyclerView.Adapter<Adapter_Chat_Invite.CustomViewHolder> {

    /**
     * Held by reference as passed in, so changes the caller makes to this list show up after a
     * notify call; a null list yields zero rows.
     */
    ArrayList<Connected_item> connected_List;
    /**
     * Set in onCreateViewHolder, which RecyclerView always runs before binding that holder, so
     * onBindViewHolder can rely on it being non-null.
     */
    Context context;
    /**
     * Stays null until setOnItemClickListener is called; taps made before that are ignored.
     */
    private OnItemClickListener mListener = null;

    public Adapter_Chat_Invite(ArrayList<Connected_item> connected_List){
        this.connected_List = connected_List;
    }

    @Override
    public Adapter_Chat_Invite.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_connected,parent,false);
        Adapter_Chat_Invite.CustomViewHolder holder = new Adapter_Chat_Invite.CustomViewHolder(view);
        context = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter_Chat_Invite.CustomViewHolder holder, int position) {

        Connected_item item = connected_List.get(position);

        // A non-empty profile is treated as a file name appended to the server's uploads path;
        // null or "" falls back to the bundled default image. Loading in both cases also replaces
        // whatever image a recycled holder still shows.
        if(item.profile != null && !item.profile.equals("")) {
            Glide.with(context.getApplicationContext())
                    .load("https://api.chatservice.example/uploads/"+item.profile)
                    .into(holder.child_profile);
        }else {
            Glide.with(context.getApplicationContext())
                    .load(R.drawable.ic_profile_default)
                    .into(holder.child_profile);
        }

        holder.child_nick.setText(item.set_name);
        holder.child_intro.setText(item.des);
        holder.child_level.setText(item.lv);

        // Rows without a description collapse the intro line instead of leaving a blank gap; both
        // branches are needed because holders are reused.
        if(item.des != null && !item.des.equals("")) {
            holder.child_intro.setVisibility(View.VISIBLE);
        }else {
            holder.child_intro.setVisibility(View.GONE);
        }

        // A picked (checked) item is highlighted. Both branches set a colour because a recycled
        // holder would otherwise keep the previous row's highlight.
        if(item.checked) {
            holder.child_ly.setBackgroundColor(context.getColor(R.color.blue_back));
        }else {
            holder.child_ly.setBackgroundColor(context.getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        if (connected_List == null) {
            return 0;
        } else {
            return connected_List.size();
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        CircularImageView child_profile;
        TextView child_nick,child_intro,child_level;
        LinearLayout child_ly;

        public CustomViewHolder(View itemView) {
            super(itemView);

            child_ly = itemView.findViewById(R.id.child_connected_ly);
            child_profile = itemView.findViewById(R.id.child_connected_profile);
            child_nick = itemView.findViewById(R.id.child_connected_nickname);
            child_intro = itemView.findViewById(R.id.child_connected_intro);
            child_level = itemView.findViewById(R.id.child_connected_level);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or
                    // before layout catches up, so such taps are dropped rather than passing -1 to
                    // the listener.
                    int pos = getAdapterPosition() ;
                    if (pos != RecyclerView.NO_POSITION) {
                        if(mListener != null)
                            mListener.onItemClick(child_ly,pos);

                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(LinearLayout itemView, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }
}
