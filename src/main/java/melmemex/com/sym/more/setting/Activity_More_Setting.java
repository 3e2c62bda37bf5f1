/*
 * A settings screen that fills its controls from two server requests and from local preferences,
 * then sends most changes back to the server. onCreate opens the "user" preference file and wires
 * the title bar, the hidden-user link and the chat default view directly, since those need no
 * server data. It also starts the profile request and the notification request. The birth, gender,
 * contact-sync and profile-recommend controls are set up only after the profile response fills
 * userInfo, and the three notification switches only after notice_info is filled. Every request is
 * enqueued with the stored "jwt_new" token. Failed calls and non-"200" answers are dropped
 * silently, and the chat default view is stored only locally.
 */
package melmemex.com.sym.more.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import melmemex.com.sym.Model.Notice_info;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.hidden_block.Activity_Hidden_Block;
import melmemex.com.sym.func_util.Connected_List_Sync;
import melmemex.com.sym.func_util.MyInfo_load;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.util.Date_Util;
import melmemex.com.sym.util.Image_Util;

public class Activity_More_Setting extends AppCompatActivity {

    /**
     * Context used by the toasts and the sync helper inside callbacks and listeners, where "this"
     * would be the anonymous class.
     */
    Context m_Context;
    /**
     * Read for the user id, the auth token, the chat default view and the stored choices, all from
     * the "user" file.
     */
    SharedPreferences pref;
    /**
     * Opened on the same "user" file as pref, so values applied here are visible to later pref
     * reads in the click handlers below.
     */
    SharedPreferences.Editor editor;
    /**
     * Null until the profile request succeeds; every method that reads it is called only from that
     * success callback.
     */
    UserInfo userInfo;
    /**
     * Null until the notification request returns status "200"; it is read only by
     * InitNoticeToggle, which that callback calls.
     */
    Notice_info.Data notice_info;
    /**
     * Total rotation of the sync icon. It grows by 90 on each tap and is never reset or wrapped,
     * so three taps give 270 and five give 450.
     */
    int mDegree = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        editor = m_Context.getSharedPreferences("user", MODE_PRIVATE).edit();
        Init_TitleBar();// 타이틀 설정
        // Both requests run at the same time and may finish in either order; each one drives only
        // its own controls, so neither waits on the other.
        LoadInfo();// 유저 정보 받아오기
        NoticeInfo();// 알림 설정 정보 받아오기
        HIddenBlock();// 내가 숨긴 사용자 화면으로 이동

        // Needs only local preferences, so this section is ready before any server answer arrives.
        Chat_default_View();// 채팅 디펄트 뷰 설정



    }

    //상단 타이틀 바 설정 함수
    private void Init_TitleBar()
    {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.waye_more_setting));

        LinearLayout back = findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //정보 가져오기
    private void LoadInfo()
    {
        // 유저 정보 가져오기
        String url = "https://api.app.example/index.php/user/user_info/"+pref.getString("id", "");
        // The service is built again for each call, each time with the token currently stored
        // under "jwt_new".
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<UserInfo> call = service.user_info(url);
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                // On an unsuccessful response or a failure, userInfo stays null and the birth,
                // gender, sync and recommend controls keep their layout defaults and get no
                // listeners.
                if (response.isSuccessful())
                {
                    userInfo = response.body();

                    MyInfo_load.Save(m_Context, userInfo);// 내 정보 적재

                    // The four setup calls below all read userInfo.data.info. They run here
                    // because Retrofit delivers Android callbacks on the main thread, where views
                    // may be touched.
                    InitBirth();// 생년월일 설정
                    InitGender();//성별 설정
                    Connected_List_Sync();//커넥티드 리스트 동기화 관련 버튼 설정
                    Profile_Recommend();//내 프로필 추천 설정 관련 스위치 설정


                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
            }
        });
    }


    // 알림 설정 관련 정보 가져오기
    private void NoticeInfo()
    {

        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Notice_info> call = service.notice_info();
        call.enqueue(new Callback<Notice_info>() {
            @Override
            public void onResponse(Call<Notice_info> call, Response<Notice_info> response) {
                if (response.isSuccessful()) {
                    // Status is compared as the string "200". A successful HTTP response with any
                    // other status leaves the switches unbound.
                    if (response.body().status.equals("200")) {
                        notice_info = response.body().data;
                        InitNoticeToggle();// 알림 설정 버튼 설정
                    }
                }
            }

            @Override
            public void onFailure(Call<Notice_info> call, Throwable t) {
            }
        });
    }


    //생년월일 설정 함수
    private void InitBirth()
    {
        // 입력 중 XXXX-XX-XX 형식이 되도록 '-' 를 자동으로 붙인다.

        EditText more_birth_edit = findViewById(R.id.more_birth_edit);

        String birth = "";
        // A birth counts as missing when it is null, the literal text "null" or empty. A stored
        // birth makes the field non-focusable, so it can be set only once from this screen.
        if (userInfo.data.info.birth != null && !userInfo.data.info.birth.equals("null") && !userInfo.data.info.birth.equals(""))
        {
            birth = userInfo.data.info.birth;
            more_birth_edit.setFocusable(false);
        }
        // The text is set before the watcher is attached, so the prefilled birth does not run the
        // checks or get sent again.
        more_birth_edit.setText(birth);
        more_birth_edit.addTextChangedListener(new TextWatcher() {
            // 지우는 중이면 '-' 를 다시 붙이지 않는다.
            boolean erasing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A delete replaces count characters with fewer (after < count), e.g. a backspace
                // gives count 1 and after 0, so erasing is true.
                erasing = after < count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText here runs this watcher again with the new text. At length 5 or 8
                // no branch matches, so it does not loop. For example, typing "1990" becomes
                // "1990-", and then "1990-05" becomes "1990-05-"; erasing the dash leaves it off.
                if (s.toString().length() == 4 && !erasing)
                {
                    // setText moves the cursor to the start, so setSelection puts it back at the
                    // end and typing continues after the dash.
                    more_birth_edit.setText(s.toString()+"-");
                    more_birth_edit.setSelection(more_birth_edit.getText().length());
                }
                else if (s.toString().length() == 7 && !erasing)
                {
                    more_birth_edit.setText(s.toString()+"-");
                    more_birth_edit.setSelection(more_birth_edit.getText().length());
                }
                else if (s.toString().length() == 10)
                {

                    // "1990-05-17" splits at 0-4, 5-7 and 8-10 into year 1990, month 5 and day 17.
                    // A dash typed by the user can put another character in a slice, so anything
                    // not XXXX-XX-XX is refused like an out-of-range date.
                    if (!s.toString().matches("\\d{4}-\\d{2}-\\d{2}"))
                    {
                        Toast.makeText(m_Context, getString(R.string.write_birth), Toast.LENGTH_SHORT).show();
                        // Clearing the field fires the watcher again with length 0, which matches
                        // no branch, so it stops there.
                        more_birth_edit.setText("");
                        return;
                    }
                    String sy = s.toString().substring(0,4);
                    String sm = s.toString().substring(5,7);
                    String sd = s.toString().substring(8,10);
                    int year = Integer.parseInt(sy);
                    int month = Integer.parseInt(sm);
                    int day = Integer.parseInt(sd);

                    // Both ends are inclusive: 1900 and 2020 pass, while 1899 or 2021 clears the
                    // field and shows the same message as a bad format.
                    if (year < 1900 || year > 2020)
                    {
                        Toast.makeText(m_Context, getString(R.string.write_birth), Toast.LENGTH_SHORT).show();
                        more_birth_edit.setText("");
                        return;
                    }
                    if (month <1 || month > 12)
                    {
                        Toast.makeText(m_Context, getString(R.string.write_birth), Toast.LENGTH_SHORT).show();
                        more_birth_edit.setText("");
                        return;
                    }
                    // The day is checked only against 1 to 31, whatever the month.
                    if (day <1 || day > 31)
                    {
                        Toast.makeText(m_Context, getString(R.string.write_birth), Toast.LENGTH_SHORT).show();
                        more_birth_edit.setText("");
                        return;
                    }
                    // Reached only when the format, year, month and day checks all pass.
                    SendBirth(s.toString());
                }
            }
        });

    }
    //생년월일 서버에 전송하는 함수
    private void SendBirth(String birth)
    {
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.send_birth(birth);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful())
                {
                    if (response.body().status.equals("200"))
                    {
                        // The local "birth" value changes only after the server answers "200". The
                        // text field keeps what was typed either way.
                        editor.putString("birth", birth);
                        editor.apply();
                        Toast.makeText(m_Context, getString(R.string.save_birth), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    //성별 설정 화면
    private void InitGender()
    {
        ImageView gender_male = findViewById(R.id.more_gender_male);
        ImageView gender_female = findViewById(R.id.more_gender_female);

        String gender = "";
        // A null gender becomes an empty string, so it falls to the last branch together with any
        // value other than "male" or "female".
        if (userInfo.data.info.gender != null)
        {
            gender = userInfo.data.info.gender;
        }

        // When a gender is already set, no click listeners are attached, so it cannot be changed
        // here; only an unset gender makes the icons tappable.
        if (gender.equals("male"))
        {
            gender_male.setImageResource(R.drawable.ic_male_on);
            gender_female.setImageResource(R.drawable.ic_female_default);
        }
        else if (gender.equals("female"))
        {
            gender_male.setImageResource(R.drawable.ic_male_default);
            gender_female.setImageResource(R.drawable.ic_female_on);
        }
        else
        {
            gender_male.setImageResource(R.drawable.ic_male_default);
            gender_female.setImageResource(R.drawable.ic_female_default);
            gender_male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icons switch at once, before the server answers, and the listeners stay
                    // attached, so tapping the other icon sends again.
                    SendGender("male");
                    gender_male.setImageResource(R.drawable.ic_male_on);
                    gender_female.setImageResource(R.drawable.ic_female_default);
                }
            });
            gender_female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendGender("female");
                    gender_male.setImageResource(R.drawable.ic_male_default);
                    gender_female.setImageResource(R.drawable.ic_female_on);
                }
            });

        }
    }
    private void SendGender(String gender)
    {
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.send_gender(gender);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful())
                {
                    if (response.body().status.equals("200"))
                    {

                        // The local "gender" value is stored only after a "200" status, so the
                        // icons can show a choice the server did not accept.
                        editor.putString("gender", gender);
                        editor.apply();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }




    // 알림 관련 설정 함수
    private void InitNoticeToggle()
    {
        // The checked state is set before the listeners are attached, so loading the server values
        // does not send them straight back.
        SwitchCompat connected_switch = findViewById(R.id.more_connected_switch);// 커넥티드 알림 스위치 관리
        SwitchCompat chat_switch = findViewById(R.id.more_chat_noti_switch); // 채팅 알림 스위치 관리
        SwitchCompat soc_switch = findViewById(R.id.more_soc_switch);//SOC 알림 스위치 관리

        // Only the string "1" turns a switch on; any other value leaves it off.
        if (notice_info.connected.equals("1"))
        {
            connected_switch.setChecked(true);
        }
        else
        {
            connected_switch.setChecked(false);
        }

        if (notice_info.chatting.equals("1"))
        {
            chat_switch.setChecked(true);
        }
        else
        {
            chat_switch.setChecked(false);
        }

        if (notice_info.soc.equals("1"))
        {
            soc_switch.setChecked(true);
        }
        else
        {
            soc_switch.setChecked(false);
        }



        // 각각 스위치에 리스너를 달아두어 바뀔 때마다 0 아니면 1 을 서버에 보낸다.
        connected_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String val = "";
                if (isChecked)
                {
                    val = "1";
                }
                else
                {
                    val = "0";
                }
                // The first argument becomes a path segment of the toggle URL, so it must match
                // the names the server expects: "connected", "chatting" or "soc".
                Alarm_noti_send("connected", val);

            }
        });
        chat_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String val = "";
                if (isChecked)
                {
                    val = "1";
                }
                else
                {
                    val = "0";
                }
                Alarm_noti_send("chatting", val);
            }
        });

        soc_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String val = "";
                if (isChecked)
                {
                    val = "1";
                }
                else
                {
                    val = "0";
                }
                Alarm_noti_send("soc", val);
            }
        });
    }

    private void Alarm_noti_send(String name, String value)
    {
        // The name and value become path segments; for example, turning chat off requests
        // .../notis_toggle/chatting/0.
        String url = "https://api.app.example/index.php/user/notis_toggle/"+name+"/"+value;
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.send_notice_toggle(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful())
                {
                    // The result is checked but not used, and the switch is not reverted if the
                    // server refuses or the call fails.
                    if (response.body().status.equals("200"))
                    {
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }
    // 커넥티드 동기화 관련 버튼 설정
    private void Connected_List_Sync()
    {
        LinearLayout sync_time_ly = findViewById(R.id.more_connected_list_sync_time_ly);// 리스트 동기화 시간 라인레이아웃
        TextView sync_time = findViewById(R.id.more_connected_list_sync_time); // 리스트 동기화 시간
        ImageView syne_img = findViewById(R.id.more_connected_list_sync);// 동기화 이미지 버튼


        // The same null, "null" and empty test as for birth. substring(0, 16) keeps a "yyyy-MM-dd
        // HH:mm" prefix and throws StringIndexOutOfBoundsException on a value shorter than 16
        // characters.
        if (userInfo.data.info.last_contact_sync != null && !userInfo.data.info.last_contact_sync.equals("null") && !userInfo.data.info.last_contact_sync.equals(""))
        {
            sync_time_ly.setVisibility(View.VISIBLE);
            sync_time.setText(userInfo.data.info.last_contact_sync.substring(0, 16));
        }
        else
        {
            sync_time_ly.setVisibility(View.GONE);
            sync_time.setText("");
        }
        syne_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is shown even if no earlier sync time existed, because the new time is
                // written into it below.
                sync_time_ly.setVisibility(View.VISIBLE);

                Connected_List_Sync sync = new Connected_List_Sync(m_Context);
                // The time and the toast below follow as soon as sendProcess returns; what that
                // call does is left to Connected_List_Sync.
                sync.sendProcess();

                // The shown time comes from this device's clock, in the same 16-character format
                // as the server value trimmed above.
                String now = Date_Util.getToday("yyyy-MM-dd HH:mm");
                sync_time.setText(now);
                mDegree += 90;
                // The original drawable is decoded again and rotated by the running total, so each
                // tap turns the icon a further quarter turn from its first position.
                syne_img.setImageBitmap(Image_Util.rotateImage(
                        BitmapFactory.decodeResource(getResources(), R.drawable.refresh), mDegree));
                Toast.makeText(m_Context, getString(R.string.sync_complete), Toast.LENGTH_SHORT).show();
            }
        });

    }

    // 내 프로필 추천 버튼 설정 메소드
    private void Profile_Recommend()
    {
        SwitchCompat profile_switch = findViewById(R.id.more_profile_switch);

        // Only "1" means on. The initial state is set before the listener, so it is not sent back.
        if (userInfo.data.info.profile_recommend.equals("1"))
        {
            profile_switch.setChecked(true);
        }
        else
        {
            profile_switch.setChecked(false);
        }


        profile_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String val = "";
                if (isChecked)
                {
                    val = "1";
                }
                else
                {
                    val = "0";
                }
                // Each toggle sends the new value at once; the switch is not reverted if the call
                // fails.
                ServSendProfile_Permission(val);

            }
        });
    }

    //프로필 추천 설정을 서버로 보냄
    private void ServSendProfile_Permission(String value)
    {
        // The value becomes the last path segment, e.g. switching on requests
        // .../profile_recommend_toggle/1.
        String url = "https://api.app.example/index.php/user/profile_recommend_toggle/"+value;
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.profile_recommend_toggle(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                // Neither the result nor its status is checked.
                if (response.isSuccessful())
                {
                    // 이것도 아무런 피드백이 필요없다.
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }




    // 숨김/차단한 사용자 화면으로 이동
    private void HIddenBlock()
    {
        TextView more_connected_list = findViewById(R.id.more_connected_list);
        more_connected_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity without finish() keeps this screen on the back stack for when the
                // user returns.
                Intent p_intent = new Intent(m_Context, Activity_Hidden_Block.class);
                startActivity(p_intent);
            }
        });
    }

    // 채팅 디펄트 뷰 설정
    private void Chat_default_View()
    {
        TextView more_map = findViewById(R.id.more_map_map);
        TextView more_text = findViewById(R.id.more_map_text);

        // With no stored choice, "text" is assumed. A stored value other than "map" or "text"
        // leaves both buttons in their layout colors until one is tapped.
        String default_view = pref.getString("chat_default_view", "text");

        if (default_view.equals("map"))
        {
            // The selected option gets the primary background with white text, and the other the
            // reverse.
            more_map.setBackgroundColor(getColor(R.color.colorPrimary));
            more_map.setTextColor(getColor(R.color.colorWhite));

            more_text.setBackgroundColor(getColor(R.color.colorWhite));
            more_text.setTextColor(getColor(R.color.colorPrimary));

        }
        else if (default_view.equals("text"))
        {
            more_map.setBackgroundColor(getColor(R.color.colorWhite));
            more_map.setTextColor(getColor(R.color.colorPrimary));

            more_text.setBackgroundColor(getColor(R.color.colorPrimary));
            more_text.setTextColor(getColor(R.color.colorWhite));
        }


        more_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected does nothing. The check reads pref
                // right after earlier editor.apply() calls, which is fine because apply updates
                // the in-memory values at once.
                if (pref.getString("chat_default_view" , "text").equals("map") == false)
                {
                    // The choice is kept only in local preferences; no server call is made for it.
                    editor.putString("chat_default_view", "map");
                    editor.apply();
                    more_map.setBackgroundColor(getColor(R.color.colorPrimary));
                    more_map.setTextColor(getColor(R.color.colorWhite));

                    more_text.setBackgroundColor(getColor(R.color.colorWhite));
                    more_text.setTextColor(getColor(R.color.colorPrimary));
                }
            }
        });
        more_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the map handler: it writes "text" and swaps the colors only when "text"
                // is not already stored.
                if (pref.getString("chat_default_view", "text").equals("text") == false)
                {
                    editor.putString("chat_default_view", "text");
                    editor.apply();
                    more_map.setBackgroundColor(getColor(R.color.colorWhite));
                    more_map.setTextColor(getColor(R.color.colorPrimary));

                    more_text.setBackgroundColor(getColor(R.color.colorPrimary));
                    more_text.setTextColor(getColor(R.color.colorWhite));
                }
            }
        });
    }
}
