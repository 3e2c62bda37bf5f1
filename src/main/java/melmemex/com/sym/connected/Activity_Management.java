/*
 * Settings screen for connections: it shows when contacts were last synced, runs a sync on tap,
 * opens Activity_Hidden_Block, and holds a switch for profile recommendation. The switch starts
 * from the "profile_recommend" preference, and each user toggle sends "1" or "0" to the server.
 * Only a successful reply with status "200" saves the new value; any other outcome flips the
 * switch back. The reverting flag, shared by the switch listener and revertSwitch, keeps that
 * flip-back from sending a second request.
 */
package melmemex.com.sym.connected;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.hidden_block.Activity_Hidden_Block;
import melmemex.com.sym.func_util.Connected_List_Sync;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.util.Date_Util;
import melmemex.com.sym.util.Image_Util;

public class Activity_Management extends AppCompatActivity {
    Context m_Context;
    SharedPreferences pref;
    TextView manage_hidden_block;
    SwitchCompat switchBtn;
    // 실패한 요청 뒤 스위치를 되돌리는 동안에는 다시 보내지 않는다.
    boolean reverting;
    LinearLayout manage_sync;
    ImageView manage_sync_image;
    /**
     * Total rotation of the refresh icon in degrees, grown by 90 on each sync tap.
     */
    int mDegree =0;
    TextView manage_sync_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        m_Context =this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        Init_TitleBar();
        Init_View();
    }
    private void Init_TitleBar(){
        TextView title =(TextView)findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.connected_management));
        LinearLayout back = (LinearLayout)findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void Init_View(){
        LinearLayout manage_sync_time_ly =(LinearLayout)findViewById(R.id.manage_sync_time_ly);
        manage_sync = (LinearLayout)findViewById(R.id.manage_sync);
        manage_sync_image =(ImageView)findViewById(R.id.manage_sync_image);
        manage_sync_time =(TextView)findViewById(R.id.manage_sync_time);
        manage_hidden_block =(TextView)findViewById(R.id.manage_hidden_block);

        // The empty default means no sync time is stored, and then the time row is hidden.
        String sync_time =pref.getString("last_contact_sync","");
        if(!sync_time.equals("")){
            manage_sync_time_ly.setVisibility(View.VISIBLE);
            // Keeps the first 16 characters, the length of yyyy-MM-dd HH:mm, so a stored value
            // such as yyyy-MM-dd HH:mm:ss shows only down to minutes; a non-empty value shorter
            // than 16 characters would throw here.
            sync_time =sync_time.substring(0,16);
        }else{
            manage_sync_time_ly.setVisibility(View.GONE);
        }
        manage_sync_time.setText(sync_time);
        SwitchProcess();


        manage_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manage_sync_time_ly.setVisibility(View.VISIBLE);
                Connected_List_Sync list_sync =new Connected_List_Sync(m_Context);
                list_sync.sendProcess();

                // The shown time is taken right after sendProcess is called, without waiting for
                // any result, and the toast below is shown the same way.
                String today = Date_Util.getToday("yyyy-MM-dd HH:mm");
                manage_sync_time.setText(today);


                // The icon is decoded fresh from the resource each time and rotated by the running
                // total, so the third tap shows it turned 270 degrees rather than rotating an
                // already rotated bitmap.
                mDegree = mDegree+90;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refresh);
                Bitmap result = Image_Util.rotateImage(bitmap,mDegree );
                manage_sync_image.setImageBitmap(result);
                Toast.makeText(m_Context, getString(R.string.sync_complete), Toast.LENGTH_SHORT).show();
            }
        });
        manage_hidden_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_Context, Activity_Hidden_Block.class);
                startActivity(intent);
            }
        });

    }


    private void SwitchProcess(){
        switchBtn =(SwitchCompat)findViewById(R.id.manage_switch);
        String isRecommend =pref.getString("profile_recommend","");
        // Any stored value other than "1", including the empty default, starts the switch off.
        if(isRecommend.equals("1")){
            switchBtn.setChecked(true);
        }else{
            switchBtn.setChecked(false);
        }


        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked inside revertSwitch fires this listener again; the flag makes that
                // call return before any request is sent.
                if (reverting) return;
                if (isChecked) {
                    ServSendProfile_Permission("1");
                } else {
                    ServSendProfile_Permission("0");
                }
            }
        });

    }
    private void ServSendProfile_Permission(final String mode){
        // The mode travels as the last path segment, and the service is built with the "jwt_new"
        // token from preferences.
        String url ="https://api.app.example/index.php/user/profile_recommend_toggle/"+mode;
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = userService.profile_recommend_toggle(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                // 서버가 받아들이면 "profile_recommend"에도 적어 두어, 다음에 열 때 스위치가 같은 상태로 뜬다.
                if (response.isSuccessful() && response.body().status.equals("200")) {
                    pref.edit().putString("profile_recommend", mode).apply();
                } else {
                    // An unsuccessful HTTP reply or a status other than "200" is treated like the
                    // network failure below.
                    revertSwitch(mode);
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
                revertSwitch(mode);
            }
        });
    }

    // 서버가 받지 않은 바꿈은 스위치를 원래대로 돌리고 알린다.
    private void revertSwitch(String mode) {
        reverting = true;
        // Mode "1" means the user turned the switch on, so reverting sets it off; any other mode
        // sets it back on.
        switchBtn.setChecked(!mode.equals("1"));
        // Clearing right away works because setChecked calls the listener synchronously, before
        // this line runs.
        reverting = false;
        Toast.makeText(m_Context, "저장하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
    }

}
