/*
 * RecyclerView adapter for blocked connections. Each row shows a profile image, a name, an
 * optional description and a status button. Tapping the status button opens a round popup with
 * unblock and delete choices, and either choice opens a confirmation dialog. Confirming sends a
 * connect_status request carrying the action type; when the reply body's status is "200", the item
 * is removed and the list redrawn. The dialog and request code use the context and pref captured
 * in onCreateViewHolder, so they depend on at least one holder having been created.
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

public class Adapter_BlockList extends RecyclerView.Adapter<Adapter_BlockList.CustomViewHolder> {

    // 기본
    private Context context;
    /**
     * Set in onCreateViewHolder, not in the constructor.
     */
    private SharedPreferences pref;

    //데이터
    private ArrayList<Connected_item> connected_List;

    /**
     * The list is kept by reference, so a removal after a successful request also changes the
     * caller's list object.
     */
    public Adapter_BlockList(ArrayList<Connected_item> list) {
        this.connected_List = list;
    }

    @Override
    public Adapter_BlockList.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adappter_hidden_list, parent, false);
        Adapter_BlockList.CustomViewHolder mCustomViewHolder = new Adapter_BlockList.CustomViewHolder(view);
        // Context comes from the parent RecyclerView and is later used to build dialogs and read
        // strings.
        context = parent.getContext();
        pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return mCustomViewHolder;
    }


    @Override
    public void onBindViewHolder(Adapter_BlockList.CustomViewHolder holder, final int position) {
        // Captured as final so the listeners and requests act on this exact object, even after the
        // holder is rebound.
        final Connected_item item = connected_List.get(position);
        // (기본)이미지
        if(item.profile != null && !item.profile.equals("") && !item.profile.equals("null")){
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
        // Set even when null; the check below decides whether the view takes any space.
        holder.child_des.setText(item.des);
        if(item.des != null && !item.des.equals("")){
            holder.child_des.setVisibility(View.VISIBLE);
        }else{
            holder.child_des.setVisibility(View.GONE);
        }

        // 차단해제 클릭 이벤트
        holder.child_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_round_popup);
                // A transparent window background lets the layout's own rounded shape show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                //  ..1. 타이틀
                TextView tv_title = dialog.findViewById(R.id.dialog_title);

                // ..4. 1버튼
                TextView tv_sub1 = dialog.findViewById(R.id.dialog_sub1);
                tv_sub1.setText( context.getString(R.string.block_off) );

                // ..5.  2버튼
                TextView tv_sub2 = dialog.findViewById(R.id.dialog_sub2);
                tv_sub2.setText( context.getString(R.string.waye_delete));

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
                        // The popup is dismissed before the confirmation opens, so only one dialog
                        // is on screen.
                        dialog.dismiss();
                        String type = "block_resolve";
                        Dialog_Select(item,type);
                    }
                });

                tv_sub2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String type = "del";
                        Dialog_Select(item,type);
                    }
                });

                dialog.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return (null==connected_List? 0:connected_List.size());
    }


    /**
     * Field initialisers run after super(view) has set itemView, so these lookups see the inflated
     * row.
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

    /**
     * type is "block_resolve" or "del". It picks the description text and becomes the last URL
     * segment of the request.
     */
    private void Dialog_Select(final Connected_item item , final String type){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // 설명 설정
        String str_des = "";
        // Any type other than "block_resolve" gets the delete description.
        if(type.equals("block_resolve")){
            str_des = context.getString(R.string.hidden_off_des);
        }else{
            str_des = context.getString(R.string.block_delete);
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
                // Both branches make the same call; type changes only the request path.
                if(type.equals("block_resolve")){
                    //차단해제
                    Serv_BlockDelsend(item,item.target_id,type);

                }else if(type.equals("del")){
                    // 삭제
                    Serv_BlockDelsend(item,item.target_id,type);
                }
            }
        });
        dialog.show();
    }

    //히든.차단 데이터 보내기
    private void Serv_Connect(final int position, String target_id , final String type){
        String url = "https://api.service-host.example/index.php/user/connect/"+target_id+'/';
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        //retrofit 을 통해 servic 와 연결된 service 동작
        Call<Basic_Model> call = userService.connected_add(url,type);
        call.enqueue(new retrofit2.Callback<Basic_Model>(){
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()){
                    Basic_Model mModel = response.body();
                    if(mModel != null && mModel.status.equals("200")){
                        connected_List.remove(position);
                        Adapter_BlockList.this.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    //차단.삭제 데이터 보내기
    private void Serv_BlockDelsend(final Connected_item item,String target_id , final String type){
        // For example, target_id 42 with type "del" requests .../connect_status/42/del.
        String url = "https://api.service-host.example/index.php/user/connect_status/"+target_id+'/'+type;
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        //retrofit 을 통해 servic 와 연결된 service 동작
        Call<Basic_Model> call = userService.connected_status(url);
        call.enqueue(new retrofit2.Callback<Basic_Model>(){
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()){
                    Basic_Model mModel = response.body();
                    // Success is the body's status string "200", not only the HTTP code, so a 2xx
                    // reply with another status leaves the row.
                    if(mModel != null && mModel.status.equals("200")){
                        // The row itself is removed, not an index from bind time: another reply may
                        // have shifted the list since.
                        connected_List.remove(item);
                        // A full redraw, since the removed row's position is not tracked.
                        Adapter_BlockList.this.notifyDataSetChanged();
                    }
                }
            }
            // Failure is silent and the row stays visible.
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }
}
