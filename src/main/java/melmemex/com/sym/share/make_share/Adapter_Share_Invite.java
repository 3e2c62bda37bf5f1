/*
 * Shows a list of header and candidate rows for inviting users into a shared chat room. Each
 * candidate row can send an invite, block the user, or open their profile through a listener. The
 * data list and the profile listener are static, so every instance shares them, and constructing
 * an adapter replaces the list that all row click handlers read. Context and preferences are
 * captured when the first holder is created, and the network helpers rely on them. An invite runs
 * two requests in order: the invite call, then a push request once it succeeds. A block removes
 * the row only after the server confirms.
 */
package melmemex.com.sym.share.make_share;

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
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.http.service.UserService;

public class Adapter_Share_Invite extends RecyclerView.Adapter< RecyclerView.ViewHolder> {

    /**
     * HEADER and CHILD serve as both Item.type values and view types, because getItemViewType
     * returns the item's type directly; any other value makes onCreateViewHolder return null.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    /**
     * Static, so a listener set through any instance applies to all of them; while it is null,
     * profile taps do nothing.
     */
    private static OnItemClickListener_profile mClickListener_profile;    // 담당자 프로필 보기

    public void setOnItemClickListener_profile(OnItemClickListener_profile mItemClickListener_profile) {
        Adapter_Share_Invite.mClickListener_profile = mItemClickListener_profile;
    }

    /**
     * type picks the layout and the binding branch. text is read only for header rows, and
     * connected_item only for child rows, where it is dereferenced without a check, so it must be
     * non-null for CHILD items. mode is stored but not read here.
     */
    public static class Item {
        String mode;
        int type;
        String text;
        Recommend_item connected_item;

        Item(int type, String text, Recommend_item connected_item, String mode) {
            this.type = type;
            this.text = text;
            this.connected_item = connected_item;
            this.mode = mode;
        }
    }

    /**
     * The static nested ListChildViewHolder reads this list directly. Each constructor call
     * replaces it, and block removes entries from it in place.
     */
    private static List<Item> data;

    Context context;
    SharedPreferences pref;
    String chat_id;


    /**
     * The caller's list is kept by reference. chat_id becomes the first path segment of the invite
     * request.
     */
    public Adapter_Share_Invite(List<Item> data, String chat_id) {
        this.data = data;
        this.chat_id = chat_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here so they exist before any bind or click. pref supplies the "jwt_new" token for
        // every request, or an empty string if none is stored.
        context = parent.getContext();
        pref = parent.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        switch (viewType) {
            case HEADER:
                LayoutInflater inflater1 = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View listItem1 = inflater1.inflate(R.layout.adapter_connected_add_header, parent, false);
                return new ListHeaderViewHolder(listItem1);
            case CHILD:
                LayoutInflater inflater2 = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View listItem2 = inflater2.inflate(R.layout.adapter_child_invite, parent, false);
                return new ListChildViewHolder(listItem2);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);
        switch (item.type) {
            case HEADER:
                ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                // header_ly is hidden on every bind, so the header row stays collapsed even though
                // its title is still filled in.
                itemController.header_ly.setVisibility(View.GONE);
                itemController.refferalItem = item;
                itemController.header_title.setText(item.text);
                break;
            case CHILD:
                final ListChildViewHolder itemChildController = (ListChildViewHolder) holder;
                itemChildController.child_Item = item;
                // A null or empty profile name falls back to the bundled default image; otherwise
                // the name is appended to the uploads path.
                if (item.connected_item.profile != null && !item.connected_item.profile.equals("")) {
                    Glide.with(context.getApplicationContext()).load("https://api-php.service.example/uploads/" + item.connected_item.profile).into(itemChildController.child_profile);
                } else {
                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemChildController.child_profile);
                }
                itemChildController.child_nickname.setText(item.connected_item.nickname);
                // For example, lv 3 is shown as "3 Lv".
                itemChildController.child_lv.setText(item.connected_item.lv + " Lv");
                itemChildController.child_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // invite_check is set to true at the tap itself, before the server
                        // replies, so a second tap gets the "already invited" toast at once. The
                        // gray text colour marks the row as invited.
                        if (!item.connected_item.invite_check) {
                            Serv_Invite(item.connected_item.id, position);
                            itemChildController.child_add.setTextColor(context.getColor(R.color.textColor_gray));
                            item.connected_item.invite_check = true;
                        } else {
                            Toast.makeText(context, context.getString(R.string.invite_doing_before), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                itemChildController.child_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Item itself is passed, not the position, so removal can find the row
                        // by identity once the reply arrives.
                        status_process(item.connected_item.id, "block", item);
                    }
                });


                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout header_ly;
        TextView header_title;
        Item refferalItem;

        ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_ly = itemView.findViewById(R.id.header_connected_ly);
            header_title = itemView.findViewById(R.id.header_connected_title);
        }
    }

    private static class ListChildViewHolder extends RecyclerView.ViewHolder {

        LinearLayout child_ly, child_connected_profile_ly;
        CircularImageView child_profile;
        TextView child_nickname, child_lv, child_add, child_block;
        Item child_Item;

        ListChildViewHolder(View itemView) {
            super(itemView);
            child_ly = itemView.findViewById(R.id.child_connected_ly);
            child_connected_profile_ly = itemView.findViewById(R.id.child_connected_profile_ly);
            child_profile = itemView.findViewById(R.id.child_connected_profile);
            child_nickname = itemView.findViewById(R.id.child_connected_nickname);
            child_lv = itemView.findViewById(R.id.child_connected_lv);
            child_add = itemView.findViewById(R.id.child_connected_add);
            child_block = itemView.findViewById(R.id.child_connected_block);
            // Attached once per holder when it is created. It reads getAdapterPosition at tap
            // time, so it follows whatever row is currently bound. It skips NO_POSITION, which
            // occurs while a row is being removed or rebound.
            child_connected_profile_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mClickListener_profile != null) {
                        // Only child holders have this view, so the position indexes a CHILD item
                        // with a non-null connected_item.
                        mClickListener_profile.OnItemClickListener_profile(data.get(position).connected_item.id);
                    }
                }
            });
        }
    }

    //    추천인 초대하기
    private void Serv_Invite(String target_id, int position) {
        // The path carries the room id and then the invited user's id.
        String url = "https://api-php.service.example/index.php/chat/share_room_invite/" + chat_id + "/" + target_id;
        ShareService apiService = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> response = apiService.share_invite(url);
        response.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response_data) {
                // Both the HTTP result and a body status of "200" must succeed. On any other
                // result, or a failure, nothing changes on screen, but invite_check has already
                // been set.
                if (response_data.isSuccessful() && response_data.body().status.equals("200")) {
                    // The push is sent only after the server has recorded the invite, and it is
                    // keyed by the target id alone.
                    Serv_Push(target_id);
                    Toast.makeText(context, context.getString(R.string.invite_doing), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    //    초대 Push
    private void Serv_Push(String target_id) {
        String url = "https://socket.service.example/invitepush/" + target_id;
        ShareService apiService = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> response = apiService.share_invite_push(url);
        response.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response_data) {
                if (response_data.isSuccessful()) {
                    response_data.body().status.equals("200");
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });

    }
    //    추천인 차단
    private void status_process(String id, String status, Item item) {
        // From the row, status is always "block"; the path is the user id followed by the status.
        String url = "https://api-php.service.example/index.php/user/connect_status/" + id + "/" + status;
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));

        Call<Basic_Model> response = userService.connected_status(url);
        response.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response_data) {
                if (response_data.isSuccessful()) {
                    if (response_data.body().status.equals("200")) {
                        // The row is dropped from the shared list only after the server confirms
                        // with "200", found by its item then (earlier rows may have gone since the
                        // tap). The whole list is then rebound.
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


    // 참가자 프로필 보기
    public interface OnItemClickListener_profile {
        /**
         * Receives the id of the tapped row's connected_item.
         */
        void OnItemClickListener_profile(String userid);
    }

}
