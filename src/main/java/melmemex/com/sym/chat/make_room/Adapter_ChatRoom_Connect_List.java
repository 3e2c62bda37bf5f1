/*
 * Renders connected users as vertical rows. Each row shows a profile image (an uploaded file or
 * the default drawable), the name, the intro (hidden when empty), the level, and a background that
 * marks whether the user is picked. The adapter keeps the caller's list object, so the activity
 * changes the list and calls notify. A row click reports the adapter position to the single
 * listener the activity registers.
 */
package melmemex.com.sym.chat.make_room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;

public class Adapter_ChatRoom_Connect_List extends RecyclerView.Adapter<Adapter_ChatRoom_Connect_List.CustomViewHolder> {
    /**
     * The caller's own list object, changed in place by the activity.
     */
    ArrayList<Connected_item> connected_List;
    Context context;

    public interface OnItemClickListener {
        void onItemClick(LinearLayout v, int position);
    }
    /**
     * Only one listener is held; a later setOnItemClickListener replaces the earlier one.
     */
    private OnItemClickListener mListener = null;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public Adapter_ChatRoom_Connect_List(ArrayList<Connected_item> arrayList){
        this.connected_List = arrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_connected, parent, false);
        CustomViewHolder mGridCustomViewHolder = new CustomViewHolder(view);
        // Stored for onBindViewHolder, which runs only on holders created here, so it is set
        // before any bind.
        context = parent.getContext();
        return mGridCustomViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Connected_item item = connected_List.get(position);
        // A non-empty profile is a file name appended to the uploads base path; null or empty
        // falls back to the default image.
        if(item.profile != null && !item.profile.equals("")){
            Glide.with(context.getApplicationContext())
                    .load("https://api.service.example/uploads/" + item.profile)
                    .into(holder.child_profile);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(R.drawable.ic_profile_default)
                    .into(holder.child_profile);
        }
        holder.child_nick.setText(item.set_name);
        holder.child_intro.setText(item.des);
        holder.child_level.setText(item.lv);

        // Both branches set visibility because holders are recycled and could keep a previous
        // row's state.
        if(item.des != null && !item.des.equals("")){
            holder.child_intro.setVisibility(View.VISIBLE);
        } else {
            holder.child_intro.setVisibility(View.GONE);
        }

        // Both colors are set explicitly so a recycled row never keeps another user's highlight.
        if(item.checked){
            holder.child_ly.setBackgroundColor(context.getColor(R.color.blue_back));
        } else {
            holder.child_ly.setBackgroundColor(context.getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return connected_List == null ? 0 : connected_List.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout child_ly;
        CircularImageView child_profile;
        TextView child_nick, child_intro, child_level;

        public CustomViewHolder(View view) {
            super(view);
            child_ly = view.findViewById(R.id.child_connected_ly);
            child_profile = view.findViewById(R.id.child_connected_profile);
            child_nick = view.findViewById(R.id.child_connected_nickname);
            child_intro = view.findViewById(R.id.child_connected_intro);
            child_level = view.findViewById(R.id.child_connected_level);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    // NO_POSITION comes back while the holder is unbound or being removed; such
                    // clicks are ignored.
                    if(pos != RecyclerView.NO_POSITION){
                        if(mListener != null){
                            // The listener receives the row container child_ly, not the clicked
                            // root view.
                            mListener.onItemClick(child_ly, pos);
                        }
                    }
                }
            });
        }
    }
}
