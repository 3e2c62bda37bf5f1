/*
 * Shows and edits the settings of one chat room, named by the chat_id extra. On every resume it
 * fetches the room info and, on a 200 status, stores it in mChatData and rebuilds the member
 * count, profile thumbnail grid, title field, member list and alarm switch from it. Edits go to
 * the server as they happen: title changes are sent one request at a time, switch flips send an
 * alarm toggle, and the exit dialog sends a leave request. Every request carries the jwt_new token
 * from the "user" preferences. Because views are rebuilt on each load, the listeners of an earlier
 * load are removed before new ones are added.
 */
package melmemex.com.sym.chat.chat_room;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.mypage.Activity_Main_Profile;

public class Activity_ChatRoom_Setting extends AppCompatActivity {

    /**
     * The "user" preferences, read again for the jwt_new token on every request.
     */
    SharedPreferences pref;
    /**
     * The activity itself, used for Glide, toasts, intents and the leave dialog.
     */
    Context m_Context;

    /**
     * Read once from the launching intent and built into the info, title and leave URLs; the alarm
     * URL uses mChatData.info.chat_id instead.
     */
    String chat_id;
    /**
     * Null until the first successful load; the layout builders all read it, so they are called
     * only from the load callback.
     */
    ChatRoom_Info.Data mChatData;
    // 제목 변경 요청이 하나 진행 중이면 true
    boolean title_sending = false;

    /**
     * Set by Edit_Layout; onBackPressed and Title_Change_Next read its text as the current title.
     */
    EditText editText;
    TextView edit_count;
    // 앞선 로드에서 붙인 제목 리스너 (다시 붙이기 전에 뗀다)
    TextWatcher titleWatcher;

    /**
     * One thumbnail layout per member count of one to four; RoomProfile_Image_VISIBLE keeps
     * exactly one of them visible.
     */
    RelativeLayout profile_ly1, profile_ly2, profile_ly3, profile_ly4;
    CircularImageView profile1_1,
            profile2_1, profile2_2,
            profile3_1, profile3_2, profile3_3,
            profile4_1, profile4_2, profile4_3, profile4_4;

    /**
     * Rebound on every load by SwitchProcess.
     */
    SwitchCompat switchBtn;

    /**
     * Only reads the preferences and chat_id here; the room is loaded in onResume, so coming back
     * from the invite or profile screens shows fresh data.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_setting);

        m_Context = this;

        pref = getSharedPreferences("user", MODE_PRIVATE);

        chat_id = getIntent().getStringExtra("chat_id");

    }

    @Override
    public void onResume() {
        super.onResume();
        // The load is asynchronous, so the title bar is set up before any room data arrives.
        Room_Info_Load();
        Init_TitleBar();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // editText is only set once the room info has loaded
        if (editText != null) {
            intent.putExtra("title", editText.getText().toString());
        }
        // The back path always reports RESULT_OK, even when rename requests failed, with the text
        // the field holds at that moment.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void Room_Info_Load() {

        // chat_id is appended as a path segment; a missing extra makes it the text "null".
        String url = "https://server.example/index.php/chat/chat_info/"+chat_id+"/";

        // With no saved token the empty string is passed to createService.
        Call<ChatRoom_Info> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new","")).chat_room_info(url);
        call.enqueue(new Callback<ChatRoom_Info>() {
            @Override
            public void onResponse(Call<ChatRoom_Info> call, Response<ChatRoom_Info> response) {
                // A non-200 status or a failure leaves the screen as it is, which on a reload
                // means the views built by the previous load stay shown.
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        mChatData = response.body().data;
                        // mChatData is assigned before the builders run because each reads it;
                        // they find their own views, so their order among themselves does not
                        // matter.
                        InitView();
                        Profile_Layout();
                        Edit_Layout();
                        Members_Layout();
                        SwitchProcess();
                    }
                }
            }
            @Override
            public void onFailure(Call<ChatRoom_Info> call, Throwable t) {

            }
        });

    }

    /**
     * Runs on every resume, so the back listener is replaced each time rather than stacked.
     */
    private void Init_TitleBar() {

        LinearLayout backLay = (LinearLayout) findViewById(R.id.titleBar_back);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView t = (TextView) findViewById(R.id.titleBar_title);
        t.setText(getString(R.string.chat_room_setting));

    }

    private void Edit_Layout(){

        editText = findViewById(R.id.setting_edit);
        // Takes off the watcher of an earlier load so the setText below does not fire it and send
        // the unchanged title back to the server.
        editText.removeTextChangedListener(titleWatcher);
        editText.setText(mChatData.chat_title);


        edit_count = findViewById(R.id.setting_edit_count);
        // Shows the length against 40, e.g. a loaded title "abc" shows "3/40자".
        edit_count.setText(editText.length() + "/40자");


        editText.addTextChangedListener(titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so the count and the sent
                // title always reflect the full text.
                String edit_str = editText.getText().toString();
                edit_count.setText(edit_str.length() + "/40 자");

                // A rename request is sent on a text change when none is in flight; otherwise the
                // text of the field is sent once that one ends, so typing "abc" quickly sends "a"
                // and then "abc". The response is not used, and failures are not reported.
                Title_Change_Process(edit_str);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Sends the new title for chat_id, one request at a time. The activity keeps no local state
     * that depends on the outcome.
     */
    private void Title_Change_Process(String title){
        // While a request is in flight the call returns at once; the newer text is picked up by
        // Title_Change_Next when that request ends.
        if(title_sending) return;
        title_sending = true;

        String url = "https://server.example/index.php/chat/change_chat_title/"+chat_id+"/";

        Call<Basic_Model> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new","")).chat_room_title_change(url,title);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){

                    }
                }
                // Title_Change_Next is called on success, on a non-200 status and on failure
                // alike; if any path skipped it, title_sending would stay true and no rename would
                // be sent again.
                Title_Change_Next(title);
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
                Title_Change_Next(title);
            }
        });

    }

    // 보낸 뒤 바뀐 제목이 있으면 이어서 보낸다
    private void Title_Change_Next(String sent){
        // Clears the guard first so the follow-up call below is not turned away by it.
        title_sending = false;
        // Compares against the title just sent: sent "a" while the field reads "abc" sends "abc";
        // if the field still reads "a", the chain stops.
        if(!editText.getText().toString().equals(sent)) Title_Change_Process(editText.getText().toString());
    }


    /**
     * Rebuilds one row per member from mChatData.members; a click on a row opens that member's
     * profile unless they are blocked.
     */
    private void Members_Layout() {

        LinearLayout member_ly = (LinearLayout) findViewById(R.id.setting_member_ly);
        // Clears the rows of an earlier load so a reload does not append duplicates.
        member_ly.removeAllViews();

        for (int i = 0; i < mChatData.members.size(); i++) {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the row gets its layout params when it is added below.
            View view = inflater.inflate(R.layout.member_view, null);

            CircularImageView profile = (CircularImageView) view.findViewById(R.id.member_profile);
            final CircularImageView profile_non = (CircularImageView) view.findViewById(R.id.member_profile_non);
            TextView nickName = (TextView) view.findViewById(R.id.member_nickName);
            TextView intro = (TextView) view.findViewById(R.id.member_intro);

            // A profile that is null, the text "null" or empty falls back to the default icon;
            // otherwise the file name is appended to the uploads base URL.
            if (mChatData.members.get(i).profile == null || mChatData.members.get(i).profile.equals("null") ||
                    mChatData.members.get(i).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(i).profile).into(profile);
            }

            // A block of "1" replaces the photo with the block icon in the same view; Glide lets
            // the later request to a view replace the earlier one, so the icon is what shows.
            if (mChatData.members.get(i).block.equals("1")) {
                profile_non.setVisibility(View.VISIBLE);
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_block_friend).into(profile);
            } else {
                // Only for unblocked members: connected "0" swaps in the non-friend icon, any
                // other value keeps the photo and hides profile_non.
                if (mChatData.members.get(i).connected.equals("0")) {
                    profile_non.setVisibility(View.VISIBLE);
                    Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_non_friend).into(profile);
                } else {
                    profile_non.setVisibility(View.GONE);
                }
            }

            nickName.setText(mChatData.members.get(i).nickname);
            intro.setVisibility(View.GONE);

            // The tag holds the member's index so the click listener can look the member up in
            // mChatData when clicked.
            view.setTag(i);
            //멤버 리스트 추가
            member_ly.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks the member's blocked field, which is a different field from
                    // the block field that chose the icon above.
                    if(mChatData.members.get((Integer) v.getTag()).blocked.equals("1")){
                        Toast.makeText(m_Context, getString(R.string.blocked_msg), Toast.LENGTH_SHORT).show();
                    }else{
                        // connected "0" opens the profile as "non", anything else as "connected";
                        // the member's user_id is passed as target_id.
                        String type = mChatData.members.get((Integer) v.getTag()).connected.equals("0") ? "non" : "connected";
                        Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                        intent.putExtra("type", type);
                        intent.putExtra("target_id", mChatData.members.get((Integer) v.getTag()).user_id);
                        startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Sets the switch from info.noti before attaching the listener. Setting it earlier would fire
     * the listener and send a toggle request on load, so the listener of an earlier load is taken
     * off first.
     */
    private void SwitchProcess(){

        //Switch button
        switchBtn = findViewById(R.id.setting_switchCompat);
        switchBtn.setOnCheckedChangeListener(null);

        if(mChatData.info.noti.equals("1")){
            switchBtn.setChecked(true);
        }else{
            switchBtn.setChecked(false);
        }

        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Maps the new checked state to the server's flag, "1" for on and "0" for off.
                String alarm = isChecked==true ? "1" : "0";

                SwitchSendSerV(alarm);
            }
        });

    }

    private void InitView(){

        TextView member_count = findViewById(R.id.setting_member_count);
        // The count is only set when members is present; otherwise the view keeps its layout text.
        if(mChatData!=null && mChatData.members!=null){
            member_count.setText(String.valueOf(mChatData.members.size()));
        }

        TextView exit = findViewById(R.id.setting_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Room_out_Dialog();
            }
        });

        TextView member_invite = findViewById(R.id.setting_member_invite);
        member_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_Chat_Invite.class);
                intent.putExtra("chat_id",chat_id);
                // The invite screen receives the whole loaded room data along with the chat_id.
                intent.putExtra("item",mChatData);

                startActivity(intent);
            }
        });

    }

    private void SwitchSendSerV(String alarm){


        // Both the room id and the new flag are path segments of the toggle URL.
        String url = "https://server.example/index.php/chat/chat_alarm_toggle//"+mChatData.info.chat_id+"/"+alarm;

        Call<Basic_Model> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new","")).chat_alarm(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        // On a 200 status the stored noti is flipped rather than set from alarm,
                        // and the toast reports the value it was flipped to.
                        if(mChatData.info.noti.equals("1")){
                            mChatData.info.noti = "0";
                            Toast.makeText(m_Context, m_Context.getString(R.string.alarm_off_des), Toast.LENGTH_SHORT).show();
                        }else{
                            mChatData.info.noti = "1";
                            Toast.makeText(m_Context, m_Context.getString(R.string.alarm_on_des), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // On failure the switch stays where the user moved it and noti is left unchanged.
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    private void Room_out_Dialog(){

        final Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select_des_only);
        // A transparent window background lets only the dialog layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView desCon = dialog.findViewById(R.id.dialog_des);
        desCon.setText(m_Context.getString(R.string.room_out_des));

        TextView cancel = dialog.findViewById(R.id.dialog_select1);
        cancel.setText(m_Context.getString(R.string.select_cancel));
        TextView ok = dialog.findViewById(R.id.dialog_select2);
        ok.setText(m_Context.getString(R.string.enter_ok));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the leave request is sent, so it is gone whatever
                // the outcome.
                dialog.dismiss();
                Leave_Room();
            }
        });

        dialog.show();

    }

    private void Leave_Room(){

        String url = "https://server.example/index.php/chat/leave_chat/"+chat_id;

        Call<Basic_Model> call = Retrofits.createService(ChatService.class, pref.getString("jwt_new","")).chat_leave(url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        // Unlike the back path, the result carries no title extra; on a non-200
                        // status or failure the activity stays open with no message.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });

    }

    private void Profile_Layout() {

        // All ten image views are looked up before RoomProfile_Image fills them and
        // RoomProfile_Image_VISIBLE picks the layout to show.
        profile_ly1 = findViewById(R.id.chat_List_profile_ly1);
        profile_ly2 = findViewById(R.id.chat_List_profile_ly2);
        profile_ly3 = findViewById(R.id.chat_List_profile_ly3);
        profile_ly4 = findViewById(R.id.chat_List_profile_ly4);

        profile1_1 = findViewById(R.id.chat_List_profile1_1);

        profile2_1 = findViewById(R.id.chat_List_profile2_1);
        profile2_2 = findViewById(R.id.chat_List_profile2_2);

        profile3_1 = findViewById(R.id.chat_List_profile3_1);
        profile3_2 = findViewById(R.id.chat_List_profile3_2);
        profile3_3 = findViewById(R.id.chat_List_profile3_3);

        profile4_1 = findViewById(R.id.chat_List_profile4_1);
        profile4_2 = findViewById(R.id.chat_List_profile4_2);
        profile4_3 = findViewById(R.id.chat_List_profile4_3);
        profile4_4 = findViewById(R.id.chat_List_profile4_4);

        RoomProfile_Image();

        RoomProfile_Image_VISIBLE();

    }

    /**
     * Fills the thumbnail set that matches the member count, applying the same null, "null" and
     * empty fallback to the default icon as the member rows.
     */
    private void RoomProfile_Image(){

        // With no members the room's own chat_profile fills the single slot.
        if (mChatData.members.size() == 0) {

            if (mChatData.info.chat_profile == null || mChatData.info.chat_profile.equals("null") ||
                    mChatData.info.chat_profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile1_1);
            } else {

                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.info.chat_profile).into(profile1_1);
            }

        } else if (mChatData.members.size() == 1) {

            // With one member that member's photo takes the same single slot used for zero
            // members.
            if (mChatData.members.get(0).profile == null || mChatData.members.get(0).profile.equals("null") ||
                    mChatData.members.get(0).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile1_1);
            } else {

                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(0).profile).into(profile1_1);


            }

        } else if (mChatData.members.size() == 2) {

            if (mChatData.members.get(0).profile == null || mChatData.members.get(0).profile.equals("null") || mChatData.members.get(0).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile2_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(0).profile).into(profile2_1);
            }
            if (mChatData.members.get(1).profile == null || mChatData.members.get(1).profile.equals("null") || mChatData.members.get(1).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile2_2);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(1).profile).into(profile2_2);
            }

        } else if (mChatData.members.size() == 3) {

            if (mChatData.members.get(0).profile == null || mChatData.members.get(0).profile.equals("null") || mChatData.members.get(0).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile3_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(0).profile).into(profile3_1);
            }
            if (mChatData.members.get(1).profile == null || mChatData.members.get(1).profile.equals("null") || mChatData.members.get(1).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile3_2);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(1).profile).into(profile3_2);
            }
            if (mChatData.members.get(2).profile == null || mChatData.members.get(2).profile.equals("null") || mChatData.members.get(2).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile3_3);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(2).profile).into(profile3_3);
            }
        } else {

            // Four or more members fill the four-slot set with the first four only, e.g. six
            // members show members 0 to 3.
            if (mChatData.members.get(0).profile == null || mChatData.members.get(0).profile.equals("null") || mChatData.members.get(0).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(0).profile).into(profile4_1);
            }
            if (mChatData.members.get(1).profile == null || mChatData.members.get(1).profile.equals("null") || mChatData.members.get(1).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_2);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(1).profile).into(profile4_2);
            }
            if (mChatData.members.get(2).profile == null || mChatData.members.get(2).profile.equals("null") || mChatData.members.get(2).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_3);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(2).profile).into(profile4_3);
            }
            if (mChatData.members.get(3).profile == null || mChatData.members.get(3).profile.equals("null") || mChatData.members.get(3).profile.equals("")) {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_4);
            } else {
                Glide.with(m_Context.getApplicationContext()).load("https://server.example/uploads/" + mChatData.members.get(3).profile).into(profile4_4);
            }

        }
    }

    /**
     * Zero and one member both show the single-slot layout, matching RoomProfile_Image, which
     * fills profile1_1 in both cases.
     */
    private void RoomProfile_Image_VISIBLE() {
        if (mChatData.members.size() == 0) {
            profile_ly1.setVisibility(View.VISIBLE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.GONE);
        } else if (mChatData.members.size() == 1) {
            profile_ly1.setVisibility(View.VISIBLE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.GONE);
        } else if (mChatData.members.size() == 2) {
            profile_ly1.setVisibility(View.GONE);
            profile_ly2.setVisibility(View.VISIBLE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.GONE);
        } else if (mChatData.members.size() == 3) {
            profile_ly1.setVisibility(View.GONE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.VISIBLE);
            profile_ly4.setVisibility(View.GONE);
        } else {
            profile_ly1.setVisibility(View.GONE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.VISIBLE);
        }

    }
}
