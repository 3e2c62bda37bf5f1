/*
 * Shows a list of name strings, each with a default avatar and an invite button that opens the
 * system share chooser. The context is taken from the RecyclerView parent when rows are created,
 * and both image loading and the share launch use it, so rows must be created before any binding
 * or click.
 */
package melmemex.com.sym.connected.invite;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import melmemex.com.sym.R;

public class Adapter_Phone_invite extends RecyclerView.Adapter<Adapter_Phone_invite.CustomViewHolder> {
    /**
     * Set in onCreateViewHolder, not the constructor, so it stays null until the first row is
     * created.
     */
    Context context;
    ArrayList<String> data;

    public Adapter_Phone_invite(ArrayList<String> data) {
        this.data = data;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phone_invite, parent, false);
        CustomViewHolder holder = new CustomViewHolder(v);
        context = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(Adapter_Phone_invite.CustomViewHolder holder, final int position) {
        final String name = data.get(position);

        // Every row shows the same bundled default avatar; the list holds only names, so there is
        // no per-person image to load.
        Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(holder.phone_profile);
        holder.phone_nick.setText(name);

        holder.phone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is captured as a final local, so each button shares the text for its
                // own row, e.g. a row for "Kim" puts "Kim" into the message.
                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.setType("text/plain");
                msg.putExtra(Intent.EXTRA_TEXT, "웨이로 "+name+"님을 초대합니다.\nhttps://play.google.com/store/apps/details?id=melmemex.com.sym&hl=ko");
                // Wrapping in a chooser makes the user pick the app each time instead of reusing a
                // saved default.
                Intent chooser = Intent.createChooser(msg, "친구에게 공유하기");
                context.startActivity(chooser);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any names are
        // loaded.
        return (data == null) ? 0 : data.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after super(itemView) has set itemView, so findViewById
         * already has a view to search.
         */
        CircularImageView phone_profile = itemView.findViewById(R.id.phone_invite_profile);
        TextView phone_nick = itemView.findViewById(R.id.phone_invite_nick);
        TextView phone_btn = itemView.findViewById(R.id.phone_invite_btn);

        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }
}
