/*
 * RecyclerView adapter behind Activity_Connected_Add that renders header rows and user rows from a
 * list of Item, taking the view type from each Item's type. User rows show a profile picture,
 * nickname and level, plus add and block buttons that send a request to the server and remove that
 * row once the reply has status 200. The row list and the profile-click listener are static, so
 * constructing a new adapter replaces the list every instance sees, while a listener set once
 * survives adapter replacement. context and pref are set when a view holder is created, and the
 * button callbacks rely on them.
 */
package melmemex.com.sym.connected.invite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Recommend_item;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Adapter_Connected_Add extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each constructor call replaces it for every instance; the caller keeps the same
     * list object and edits it in place.
     */
    private static List<Item> data;

    /**
     * Row kinds, returned as view types by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;

    Context context;
    SharedPreferences pref;

    public interface OnItemClickListener_profile {
        void OnItemClickListener_profile(String id);
    }

    private static OnItemClickListener_profile mClickListener_profile;

    public void setOnItemClickListener_profile(final OnItemClickListener_profile mItemClickListener) {
        mClickListener_profile = mItemClickListener;
    }

    public Adapter_Connected_Add(List<Item> data) {
        Adapter_Connected_Add.data = data;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context and pref are refreshed on every holder creation and later used by the request
        // methods for the token and for toasts.
        context = parent.getContext();
        pref = parent.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        switch (viewType) {
            case HEADER:
                LayoutInflater headerInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout_header = headerInflater.inflate(R.layout.adapter_connected_add_header, parent, false);
                return new ListHeaderViewHolder(layout_header);
            case CHILD:
                LayoutInflater childInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout_child = childInflater.inflate(R.layout.adapter_connected_add_child, parent, false);
                return new ListChildViewHolder(layout_child);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Item item = data.get(position);
        switch (item.type) {
            case HEADER:
                ListHeaderViewHolder itemRowHolder = (ListHeaderViewHolder) holder;
                // header_ly is set to GONE on every bind, whatever the header text.
                itemRowHolder.header_ly.setVisibility(View.GONE);
                itemRowHolder.refferalItem = item;
                itemRowHolder.header_title.setText(item.text);
                break;
            case CHILD:
                final ListChildViewHolder itemRowHolder_child = (ListChildViewHolder) holder;
                itemRowHolder_child.child_Item = item;
                // A null or empty profile name loads the bundled default picture; otherwise the
                // name is appended to the server's upload path.
                if (item.connected_item.profile == null || item.connected_item.profile.equals(""))  {
                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemRowHolder_child.child_profile);
                }
                else {
                    Glide.with(context.getApplicationContext())
                            .load("https://api.app.example/uploads/" + item.connected_item.profile)
                            .into(itemRowHolder_child.child_profile);
                }
                itemRowHolder_child.child_nickname.setText(item.connected_item.nickname);
                // A level of 5 is shown as 5 Lv.
                itemRowHolder_child.child_lv.setText(item.connected_item.lv + " Lv");

                itemRowHolder_child.child_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // set_name is preferred as the nickname sent with the connect request;
                        // null, the literal text null or an empty string fall back to nickname.
                        String add_nickname = item.connected_item.set_name;
                        if (add_nickname==null || add_nickname.equals("null") || add_nickname.equals("")) {
                            add_nickname = item.connected_item.nickname;
                        }
                        // The row itself goes along: the index from bind time is stale once another
                        // reply has removed a row before the reply to this one.
                        Serv_Connect(item.connected_item.id, add_nickname, item);
                    }
                });

                itemRowHolder_child.child_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 요청 타입 :
                        // 차단 = block
                        status_process(item.connected_item.id, "block", item);
                    }
                });
        }
    }

    @Override
    public int getItemViewType(int position) { return data.get(position).type; }

    @Override
    public int getItemCount() {
        // Header and user rows are counted alike.
        return data.size();
    }



    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout header_ly;
        Item refferalItem;
        TextView header_title;
        ListHeaderViewHolder(View view) {
            super(view);
            header_ly    = (LinearLayout) view.findViewById(R.id.header_connected_ly);
            header_title = (TextView) view.findViewById(R.id.header_connected_title);
        }
    }

    private static class ListChildViewHolder extends RecyclerView.ViewHolder {
        Item child_Item;
        LinearLayout child_ly;
        LinearLayout child_connected_profile_ly;
        CircularImageView child_profile;
        TextView child_nickname;
        TextView child_lv;
        TextView child_add;
        TextView child_block;

        ListChildViewHolder(View view) {
            super(view);
            child_ly    = (LinearLayout)view.findViewById(R.id.child_connected_ly);
            child_connected_profile_ly    = (LinearLayout)view.findViewById(R.id.child_connected_profile_ly);
            child_profile    = (CircularImageView)view.findViewById(R.id.child_connected_profile);
            child_nickname    = (TextView)view.findViewById(R.id.child_connected_nickname);
            child_lv    = (TextView)view.findViewById(R.id.child_connected_lv);
            child_add    = (TextView)view.findViewById(R.id.child_connected_add);
            child_block    = (TextView)view.findViewById(R.id.child_connected_block);

            child_connected_profile_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition is NO_POSITION while the row has no current place in the
                    // adapter, for example during removal; such taps, and taps before any listener
                    // is set, are ignored. The id is read from the static list.
                    if(position!=RecyclerView.NO_POSITION && mClickListener_profile != null) {
                        mClickListener_profile.OnItemClickListener_profile(data.get(position).connected_item.id);
                    }
                }
            });
        }


    }


    /**
     * One list row: type is HEADER or CHILD, text is the group label Activity_Connected_Add
     * matches when dropping search rows, and connected_item is null for header rows.
     */
    public static class Item {
        int type;
        String text;
        String mode;
        Recommend_item connected_item;

        Item(int type, String text, Recommend_item connected_item, String mode) {
            this.type = type;
            this.text = text;
            this.connected_item = connected_item;
            this.mode = mode;
        }
    }


    private void Serv_Connect(String id, final String nickname, final Item item) {
        // The target id is placed in the URL path and the chosen nickname is sent with the
        // request; the token comes from the jwt_new preference.
        String confirmurl = "https://api.app.example/index.php/user/connect/" + id + "/";
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));

        service.connected_add(confirmurl, nickname).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // remove(Object) uses equals, which Item does not override, so this
                        // removes exactly the tapped row wherever it now sits.
                        data.remove(item);
                        notifyDataSetChanged();
                        Toast.makeText(context, context.getString(R.string.add_des), Toast.LENGTH_SHORT).show();
                    } else if (response.body().status.equals("400") && response.body().data.equals("blocked")) {
                        Toast.makeText(context, "차단중입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    private void status_process(String id, final String mode, final Item item) {
        // mode becomes the last path segment; the block button passes block.
        String confirmurl = "https://api.app.example/index.php/user/connect_status/" + id + "/" + mode;
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));

        service.connected_status(confirmurl).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // Same row removal as a successful connect; only status 200 removes the
                        // row, other replies leave it in place.
                        data.remove(item);
                        notifyDataSetChanged();
                        Toast.makeText(context, context.getString(R.string.block_des2), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }
}
