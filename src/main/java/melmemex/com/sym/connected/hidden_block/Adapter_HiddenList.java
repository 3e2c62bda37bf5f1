/*
 * RecyclerView adapter for hidden connections, built the same way as the block list adapter. The
 * status button opens a popup offering unhide or block, then a confirmation dialog. Confirming
 * sends a connect_status request with "hidden_resolve" or "block". When the body's status is
 * "200", the row is removed locally. A newly blocked row reaches the block tab only when the
 * activity refetches that list, which happens when the block page is selected.
 */
package melmemex.com.sym.connected.hidden_block;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Adapter_HiddenList extends RecyclerView.Adapter<Adapter_HiddenList.CustomViewHolder> {

    // 기본
    private Context context;
    /**
     * Set in onCreateViewHolder together with context; Serv_send reads the token from it.
     */
    private SharedPreferences pref;

    //데이터
    private ArrayList<Connected_item> connected_List;

    /**
     * The list is kept by reference; successful requests remove items from that same object.
     */
    public Adapter_HiddenList(ArrayList<Connected_item> list) {
        this.connected_List = list;
    }

    @Override
    public Adapter_HiddenList.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adappter_hidden_list, parent, false);
        Adapter_HiddenList.CustomViewHolder mCustomViewHolder = new Adapter_HiddenList.CustomViewHolder(view);
        context = parent.getContext();
        pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        return mCustomViewHolder;
    }


    @Override
    public void onBindViewHolder(Adapter_HiddenList.CustomViewHolder holder, final int position) {
        final Connected_item item = connected_List.get(position);
        // (기본)이미지
        if(item.profile != null && !item.profile.equals("")){
            Glide.with(context.getApplicationContext())
                    .load("https://api.service-host.example/uploads/"+ item.profile)
                    .into(holder.child_profile);
        }else{
            Glide.with(context.getApplicationContext())
                    .load(R.drawable.ic_profile_default)
                    .into(holder.child_profile);
        }

        // (기본)닉네임
        holder.child_nick.setText(item.set_name);
        // Set even when null; visibility below hides an empty description.
        holder.child_des.setText(item.des);
        if(item.des != null && !item.des.equals("")){
            holder.child_des.setVisibility(View.VISIBLE);
        }else{
            holder.child_des.setVisibility(View.GONE);
        }

        // 히든해제 클릭 이벤트
        holder.child_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_round_popup);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                //  ..1. 타이틀
                TextView tv_title = dialog.findViewById(R.id.dialog_title);

                // ..4. 1버튼
                TextView tv_sub1 = dialog.findViewById(R.id.dialog_sub1);
                tv_sub1.setText( context.getString(R.string.waye_hidden_off) );

                // ..5.  2버튼
                TextView tv_sub2 = dialog.findViewById(R.id.dialog_sub2);
                tv_sub2.setText( context.getString(R.string.block));

                // ..6.  3버튼
                TextView tv_sub3 = dialog.findViewById(R.id.dialog_sub3);
                tv_sub3.setText(context.getString(R.string.waye_hidden));

                // ..7.  4버튼
                TextView tv_sub4 = dialog.findViewById(R.id.dialog_sub4);
                tv_sub4.setText(context.getString(R.string.waye_block));

                // ..8. default
                tv_sub3.setVisibility(View.GONE);
                tv_sub4.setVisibility(View.GONE);

                // ..1. 타이틀
                tv_title.setText(item.set_name);

                tv_sub1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String type = "hidden_resolve";
                        Dialog_Select(item,type);
                    }
                });

                tv_sub2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Becomes the "block" path segment and selects the block description in
                        // Dialog_Select.
                        String type = "block";
                        Dialog_Select(item,type);
                    }
                });
                dialog.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (null==connected_List? 0:connected_List.size());
    }


    /**
     * itemView is already set by super(view) when these field initialisers run.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        //기본
        CircularImageView child_profile = itemView.findViewById(R.id.item_profile);
        TextView child_nick = itemView.findViewById(R.id.item_nickname);
        TextView child_des = itemView.findViewById(R.id.item_des);
        TextView child_status = itemView.findViewById(R.id.item_status);

        CustomViewHolder(View view) {
            super(view);
        }
    }

    private void Dialog_Select(final Connected_item item , final String type){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // 설명 설정
        String str_des = "";
        // Any type other than "hidden_resolve", here "block", gets the block description.
        if(type.equals("hidden_resolve")){
            str_des = context.getString(R.string.hidden_off_des);
        }else{
            str_des = context.getString(R.string.block_des);
        }

        //  ..1. 타이틀
        TextView tv_title = dialog.findViewById(R.id.dialog_title);
        tv_title.setText(item.set_name);

        //  ..2. 설명
        TextView tv_des = dialog.findViewById(R.id.dialog_des);
        tv_des.setText(str_des);

        // ..3. 버튼
        TextView tv_btn1 = dialog.findViewById(R.id.dialog_select1);
        tv_btn1.setText(context.getString(R.string.select_cancel));

        TextView tv_btn2 = dialog.findViewById(R.id.dialog_select2);
        tv_btn2.setText(context.getString(R.string.enter_ok));

        // ..4. 버튼 Listener
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The type chosen in the popup is passed through unchanged as the request's last
                // path segment.
                Serv_send(item,item.target_id,type);
            }
        });
        dialog.show();
    }

    //히든.차단 데이터 보내기
    private void Serv_send(final Connected_item item,String target_id , final String type){
        // For example, target_id 7 with "hidden_resolve" requests
        // .../connect_status/7/hidden_resolve.
        String url = "https://api.service-host.example/index.php/user/connect_status/"+target_id+'/'+type;
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        //retrofit 을 통해 servic 와 연결된 service 동작
        Call<Basic_Model> call = userService.connected_status(url);
        call.enqueue(new retrofit2.Callback<Basic_Model>(){
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()){
                    Basic_Model mModel = response.body();
                    if(mModel != null && mModel.status.equals("200")){
                        // Both handled types remove the row. A "200" reply for any other type
                        // leaves the list unchanged.
                        if( type.equals("hidden_resolve")){
                            // The row itself is removed, not an index from bind time: another reply
                            // may have shifted the list since.
                            connected_List.remove(item);
                            Adapter_HiddenList.this.notifyDataSetChanged();
                        }else if(type.equals("block")){
                            connected_List.remove(item);
                            Adapter_HiddenList.this.notifyDataSetChanged();
                        }
                    }
                }
            }
            // Failure is silent; the row remains.
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }
}
