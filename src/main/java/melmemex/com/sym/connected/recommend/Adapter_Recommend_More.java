/*
 * Drives a RecyclerView of header and child rows for connection candidates, where each child can
 * be tapped for a profile, asked to connect, or blocked. The list and the profile-tap listener are
 * static, so every instance and both view-holder classes share them, and the most recently
 * constructed adapter sets the list. Context and preferences are captured from the parent when the
 * first holder is created, and both network methods use them to send their request with the stored
 * token and show a toast. A successful connect or block removes that exact Item object from the
 * shared list and redraws it.
 */
package melmemex.com.sym.connected.recommend;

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

public class Adapter_Recommend_More extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Each Item's type holds one of these values; getItemViewType returns it and
     * onCreateViewHolder inflates a layout per value.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;

    /**
     * Static so the static nested holders can read it; a new adapter replaces it for all
     * instances, and callers that add to their own list change what this adapter shows.
     */
    private static List<Item> data;

    private static OnItemClickListener_profile mClickListener_profile = null;

    public interface OnItemClickListener_profile {
        void OnItemClickListener_profile(String target_id);
    }

    public void setOnItemClickListener_profile(OnItemClickListener_profile listener_profile) {
        mClickListener_profile = listener_profile;
    }

    Context context;
    SharedPreferences pref;

    /**
     * The caller's list is kept, not copied, so its later changes appear here after a notify call.
     */
    public Adapter_Recommend_More(List<Item> dataList) {
        data = dataList;
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        Item refferalItem;
        LinearLayout header_ly;
        TextView header_title;

        ListHeaderViewHolder(View view) {
            super(view);
            header_ly = view.findViewById(R.id.header_connected_ly);
            header_title = view.findViewById(R.id.header_connected_title);
        }
    }

    private static class ListChildViewHolder extends RecyclerView.ViewHolder {
        Item child_Item;
        LinearLayout child_connected_profile_ly, child_ly;
        CircularImageView child_profile;
        TextView child_nickname, child_lv, child_add, child_block;

        ListChildViewHolder(View view) {
            super(view);
            child_ly = view.findViewById(R.id.child_connected_ly);

            child_connected_profile_ly = view.findViewById(R.id.child_connected_profile_ly);
            child_profile = view.findViewById(R.id.child_connected_profile);
            child_nickname = view.findViewById(R.id.child_connected_nickname);
            child_lv = view.findViewById(R.id.child_connected_lv);
            child_add = view.findViewById(R.id.child_connected_add);
            child_block = view.findViewById(R.id.child_connected_block);

            // The listener is set once per holder and reads the row position at click time, so it
            // stays correct after rows are recycled or removed.
            child_connected_profile_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int ItemPosition = getAdapterPosition();
                    // NO_POSITION appears while the row is being removed or laid out; such taps
                    // are dropped.
                    if(ItemPosition != RecyclerView.NO_POSITION){
                        if(mClickListener_profile != null){
                            mClickListener_profile.OnItemClickListener_profile(data.get(ItemPosition).connected_item.id);
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater;
        View view;

        // Both are refreshed on each holder creation and used later by binding, Glide and the
        // request callbacks.
        context = parent.getContext();
        pref = parent.getContext().getSharedPreferences("user",Context.MODE_PRIVATE);

        // Only the two known types get a layout.
        switch (viewType) {
            case HEADER:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_connected_add_header, parent, false);
                viewHolder = new ListHeaderViewHolder(view);
                return viewHolder;

            case CHILD:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_connected_add_child, parent, false);
                viewHolder = new ListChildViewHolder(view);
                return viewHolder;

            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Item item = data.get(position);

        switch (item.type) {
            case HEADER:
                ListHeaderViewHolder itemHeaderController = (ListHeaderViewHolder) holder;
                // The header is hidden on every bind; its title is still set, so showing the
                // layout again would display the section name.
                itemHeaderController.header_ly.setVisibility(View.GONE);

                itemHeaderController.refferalItem = item;
                itemHeaderController.header_title.setText(item.text);
                break;

            case CHILD:
                ListChildViewHolder itemChildController = (ListChildViewHolder) holder;
                itemChildController.child_Item = item;

                // A missing or empty profile name falls back to the bundled default avatar;
                // otherwise the stored file name is appended to the upload path.
                if(item.connected_item.profile != null && !item.connected_item.profile.equals("")){
                    Glide.with(context.getApplicationContext()).load("https://api.app-host.example/uploads/"+item.connected_item.profile).into(itemChildController.child_profile);
                }else{
                    Glide.with(context.getApplicationContext()).load(R.drawable.ic_profile_default).into(itemChildController.child_profile);
                }
                itemChildController.child_nickname.setText(item.connected_item.nickname);
                // The level is shown with a suffix, e.g. lv 12 becomes "12 Lv".
                itemChildController.child_lv.setText(item.connected_item.lv+" Lv");


                itemChildController.child_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String target_user_id = item.connected_item.id;
                        String target_user_nick = item.connected_item.set_name;

                        // The custom set_name is preferred; null, the literal text "null" or empty
                        // falls back to nickname, e.g. set_name "null" with nickname "Ann" sends
                        // "Ann".
                        if(target_user_nick == null || target_user_nick.equals("null") || target_user_nick.equals("")){
                            target_user_nick = item.connected_item.nickname;
                        }
                        // This row is removed when the request succeeds, wherever it is in the list
                        // by then.
                        Serv_Connect(target_user_id, target_user_nick, item);
                    }
                });
                itemChildController.child_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The block button sends status type "block", giving a path ending in the
                        // user id then "/block".
                        status_process(item.connected_item.id, "block", item);
                    }
                });

                break;

            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type decides which holder class onCreateViewHolder builds, so rows with the
        // same type share recycled holders.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One row: type picks header or child, text names the section, connected_item is the user
     * (null for headers), and mode tags the source.
     */
    public static class Item {
        int type;
        String text;
        Recommend_item connected_item;
        String mode; //recommend,all

        Item(int type, String text, Recommend_item connected_item, String mode) {
            this.type = type;
            this.text = text;
            this.connected_item = connected_item;
            this.mode = mode;
        }
    }

    //연결 요청 보내기
    private void Serv_Connect(String user_id, String set_name, Item item){
        // The user id goes into the path and the chosen display name into the request body, so
        // both must be present when the button is tapped.
        String url = "https://api.app-host.example/index.php/user/connect/"+user_id+"/";
        Call<Basic_Model> call = Retrofits.createService(UserService.class, pref.getString("jwt_new","")).connected_add(url, set_name);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        // Item does not override equals, so remove finds this exact object, and
                        // its current index does not matter.
                        data.remove(item);
                        notifyDataSetChanged();
                        Toast.makeText(context, context.getString(R.string.add_des),Toast.LENGTH_SHORT).show();
                    }else if(response.body().status.equals("400") && response.body().data.equals("blocked")){
                        Toast.makeText(context, "차단중입니다.",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
    private void status_process(String user_id, String type, Item item){
        // The type is appended as the last path segment, so this method can send other status
        // types than block.
        String url = "https://api.app-host.example/index.php/user/connect_status/"+user_id+"/"+type;
        Call<Basic_Model> call = Retrofits.createService(UserService.class, pref.getString("jwt_new","")).connected_status(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        // On success the row is removed by identity and the whole list is redrawn,
                        // then the block confirmation is shown.
                        data.remove(item);
                        notifyDataSetChanged();
                        Toast.makeText(context, context.getString(R.string.block_des2),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
}
