/*
 * Lists chat members' phone numbers, one per row. Tapping a number opens the phone's dialer with
 * it filled in, but only once the CALL_PHONE permission is held. Without it, the tap only requests
 * the permission with request code 301, and the user must tap again after granting. The adapter
 * casts its context to Activity for that request, so it has to be shown inside an Activity.
 */
package melmemex.com.sym.chat.chat_room;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.R;

public class Adapter_Phone_Call extends RecyclerView.Adapter<Adapter_Phone_Call.CustomViewHolder> {
    private ArrayList<ChatRoom_Info.Member> mList;
    /**
     * Taken from the parent in onCreateViewHolder and used by the click handlers for the
     * permission check, the request and starting the dialer.
     */
    private Context context;

    public Adapter_Phone_Call(ArrayList<ChatRoom_Info.Member> mList) {
        this.mList = mList;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name_txt;
        CustomViewHolder(View view) {
            super(view);
            this.name_txt = view.findViewById(R.id.dialog_list_name);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dialog_list, parent, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        context = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        holder.name_txt.setText(mList.get(position).phone);
        // The listener is attached again on every bind and keeps the position it was bound with,
        // using it at tap time to read the number from mList.
        holder.name_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The outcome of this request goes to the hosting Activity under code 301;
                    // nothing here dials afterwards, so the user has to tap the number again.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 301);
                }
                else {
                    String phone = mList.get(position).phone;
                    // ACTION_DIAL only opens the dialer with the number entered and leaves placing
                    // the call to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

}
