/*
 * Shows a list of Connected_item entries as rows, each with a round profile picture and a name.
 * onCreateViewHolder inflates a row and keeps the parent's Context, and onBindViewHolder later
 * uses that Context for Glide and colors, so binding relies on a holder having been created first.
 * A row's picture comes from the server's uploads path when the item has a profile file name, and
 * from the default profile drawable otherwise. The list given to the constructor is held as
 * passed, not copied.
 */
package melmemex.com.sym.chat.make_room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;

public class Adapter_ChatRoom_dialog_List extends RecyclerView.Adapter<Adapter_ChatRoom_dialog_List.CustomViewHolder> {
    ArrayList<Connected_item> connected_List;
    Context context;

    public Adapter_ChatRoom_dialog_List(ArrayList<Connected_item> connected_list) {
        this.connected_List = connected_list;
    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_horizotal_connected, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // The Context is stored here rather than in the constructor; RecyclerView creates a holder
        // before it binds one, so context is set by the time onBindViewHolder runs.
        context = viewGroup.getContext();
        return viewHolder;
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        CircularImageView child_profile;
        TextView child_nick;
        ImageView profile_close;
        RelativeLayout child_ly;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            child_ly = (RelativeLayout) itemView.findViewById(R.id.connected_ly);
            child_profile = (CircularImageView) itemView.findViewById(R.id.connected_profile);
            child_nick = (TextView) itemView.findViewById(R.id.connected_nickname);
            profile_close = (ImageView) itemView.findViewById(R.id.connected_profile_close);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter_ChatRoom_dialog_List.CustomViewHolder viewholder, int position) {



        Connected_item item = connected_List.get(position);
        // Null and empty profile names both fall back to the bundled default picture, instead of
        // building an uploads URL that ends with nothing.
        if(item.profile==null || item.profile.equals("")) {
            Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(viewholder.child_profile);
        }else{
            Glide.with(context.getApplicationContext()).load("https://api.app.example/uploads/"+item.profile).into(viewholder.child_profile);
        }
        viewholder.child_nick.setText(item.set_name);
        viewholder.child_nick.setTextColor(context.getColor(R.color.colorWhite));
        // The close icon in the shared row layout is hidden, so rows here show only the picture
        // and the name in white.
        viewholder.profile_close.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of throwing.
        return connected_List == null ? 0 : connected_List.size();
    }
}
