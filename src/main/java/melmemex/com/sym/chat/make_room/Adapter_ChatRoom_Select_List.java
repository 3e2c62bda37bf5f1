/*
 * Renders the picked users as a horizontal strip of profile image and name. The adapter shares the
 * caller's pick list, so the activity adds and removes picks and then notifies. A click reports
 * the adapter position, which the activity uses to drop that pick and uncheck the matching row.
 */
package melmemex.com.sym.chat.make_room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;

public class Adapter_ChatRoom_Select_List extends RecyclerView.Adapter<Adapter_ChatRoom_Select_List.CustomViewHolder> {
    ArrayList<Connected_item> connected_List;
    Context context;

    public interface OnItemClickListener {
        void onItemClick(RelativeLayout v, int position);
    }
    private OnItemClickListener mListener = null;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public Adapter_ChatRoom_Select_List(ArrayList<Connected_item> arrayList){
        this.connected_List = arrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_horizotal_connected, parent, false);
        CustomViewHolder mGridCustomViewHolder = new CustomViewHolder(view);
        // Saved so onBindViewHolder can build Glide requests from the application context.
        context = parent.getContext();
        return mGridCustomViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Connected_item item = connected_List.get(position);
        // The same image rule as the vertical list: an uploaded file when profile is non-empty,
        // otherwise the default drawable.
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
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty strip.
        return connected_List == null ? 0 : connected_List.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout child_ly;
        CircularImageView child_profile;
        TextView child_nick;

        public CustomViewHolder(View view) {
            super(view);
            child_ly = view.findViewById(R.id.connected_ly);
            child_profile = view.findViewById(R.id.connected_profile);
            child_nick = view.findViewById(R.id.connected_nickname);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    // Clicks on a holder with no adapter position are dropped, so the activity
                    // never gets an index that is out of range.
                    if(pos != RecyclerView.NO_POSITION){
                        if(mListener != null){
                            mListener.onItemClick(child_ly, pos);
                        }
                    }
                }
            });
        }
    }
}
