/*
 * Shows the settings screen for one chat room, identified by the "chat_id" extra. Each time the
 * screen resumes it fetches the room's info from the server. Only when the reply's status is "200"
 * does it build the header avatars, title editor, member list and notification switch from that
 * data. The fetched data is held in mChatData, which every layout method and most click handlers
 * read, so none of them can work before the first successful load. Title edits, notification
 * toggles and leaving the room each go out as a separate request authorised by the stored
 * "jwt_new" token.
 */
package melmemex.com.sym.share.chat;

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
import melmemex.com.sym.chat.chat_room.Activity_Chat_Invite;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.mypage.Activity_Main_Profile;

public class Activity_Share_Chat_Setting extends AppCompatActivity {

    /**
     * Holds the activity itself, so that anonymous listeners and Retrofit callbacks (where "this"
     * is the listener) can still reach a Context for Glide, toasts, dialogs and intents.
     */
    Context m_Context;
    SharedPreferences pref;

    /**
     * Read once in onCreate and reused by every request path; if the extra is absent, string
     * concatenation puts the text "null" into those paths.
     */
    String chat_id;
    /**
     * Shows "current length/40" under the title editor and is rewritten on every text change.
     */
    TextView edit_count;

    EditText editText;
    /**
     * Kept so Edit_Layout can detach the watcher it attached on an earlier load; because onResume
     * reloads every time, each resume would otherwise add one more watcher, and each keystroke
     * would send one more title request.
     */
    TextWatcher titleWatcher;
    /**
     * Null until the first successful load, then replaced by each later one; the layout methods
     * read it without checking for null.
     */
    ChatRoom_Info.Data mChatData;

    SwitchCompat switchBtn;

    //프로필 사진 넣는 곳
    RelativeLayout profile_ly1, profile_ly2, profile_ly3, profile_ly4;
    /**
     * Avatar slots: the first digit picks the group shown for 1, 2, 3 or 4 avatars (groups
     * profile_ly1 to profile_ly4) and the second digit is the position within that group.
     */
    CircularImageView profile1_1, profile2_1, profile2_2, profile3_1, profile3_2, profile3_3, profile4_1, profile4_2, profile4_3, profile4_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_chat_setting);
        m_Context = this;
        // The "jwt_new" token read from these preferences falls back to an
        // empty string in every request.
        pref = getSharedPreferences("user", MODE_PRIVATE);

        Intent i = getIntent();
        // Only the id comes from the intent; everything else about the room is fetched from the
        // server.
        chat_id = i.getStringExtra("chat_id");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load is asynchronous, so the title bar set up next is ready at once, while the room
        // views are filled later in the Retrofit callback. Reloading on every resume also picks up
        // changes made in screens opened from here, such as the invite screen.
        Room_Info_Load();
        Init_TitleBar();
    }

    /**
     * The caller gets the current text of the title field as "title". The field is only found and
     * filled inside Edit_Layout, which runs after room info has loaded; before that no "title" is
     * sent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (editText != null) {
            intent.putExtra("title", editText.getText().toString());
        }
        // RESULT_OK is returned on every back press, whether or not a title is attached.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void Room_Info_Load() {
        // Note the trailing slash after the id; the leave request path in Leave_Room has none.
        String URL_PATH = "https://api.chat-app.example/index.php/chat/chat_info/" + chat_id + "/";
        String auth = pref.getString("jwt_new","");
        ChatService service = Retrofits.createService(ChatService.class, auth);
        service.chat_room_info(URL_PATH).enqueue(new Callback<ChatRoom_Info>() {
            @Override
            public void onResponse(Call<ChatRoom_Info> call, Response<ChatRoom_Info> response) {
                // An HTTP error, any status other than "200", or a network failure (onFailure is
                // empty) leaves the current views as they are, which on the first resume means
                // unfilled.
                if (response.isSuccessful()) {
                    String status = response.body().status;
                    if (status.equals("200")) {
                        // Assigned before the builders below because all five read mChatData.
                        mChatData = response.body().data;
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

    private void Init_TitleBar() {
        // The title bar's back button goes through onBackPressed, so the "title" result is
        // attached the same way as for the system back key.
        LinearLayout titleBack = (LinearLayout) findViewById(R.id.titleBar_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView title = (TextView) findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.chat_room_setting));
    }

    private void Edit_Layout() {
        // The editor is looked up here rather than in onCreate, which is why onBackPressed checks
        // it for null.
        editText = (EditText) findViewById(R.id.setting_edit);
        // 다시 채우기 전에 지난번 감시자를 뗀다 (채우는 것이 이름 변경으로 보내지지 않게)
        if (titleWatcher != null) editText.removeTextChangedListener(titleWatcher);
        editText.setText(mChatData.chat_title);

        edit_count = (TextView) findViewById(R.id.setting_edit_count);
        // With a loaded title "Hello" this reads "5/40자"; the watcher below writes the same count
        // with a space before 자.
        edit_count.setText(editText.length() + "/" + "40자");

        editText.addTextChangedListener(titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // input 전
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text at this point.
                String title = editText.getText().toString();
                // The count is String.length, which counts UTF-16 units, so "안녕" gives "2/40 자".
                edit_count.setText(title.length() + "/" + "40 자");

                // 입력할 때마다 서버에 제목 변경 요청
                Title_Change_Process(title);
            }
            @Override
            public void afterTextChanged(Editable s) {
                // input 후
            }
        });
    }

    private void Title_Change_Process(String change) {
        // Sends the full new title for this room; the status is checked, but nothing on screen
        // changes on success or failure, and the setting_edit_title label only changes on the next
        // load.
        String URL_PATH = "https://api.chat-app.example/index.php/chat/change_chat_title/" + chat_id + "/";
        String auth = pref.getString("jwt_new","");
        ChatService service = Retrofits.createService(ChatService.class, auth);
        service.chat_room_title_change(URL_PATH, change).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    String status = response.body().status;
                    if (status.equals("200")) {
                    }
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    /**
     * Rebuilds one row per member from mChatData.members.
     */
    private void Members_Layout() {
        LinearLayout ly = (LinearLayout) findViewById(R.id.setting_member_ly);
        // Clears the rows from the previous load so that resuming does not duplicate them.
        ly.removeAllViews();
        for(int i = 0; i < mChatData.members.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout params from the XML, which is why
            // addView below passes MATCH_PARENT and WRAP_CONTENT explicitly.
            final View convertView = inflater.inflate(R.layout.member_view, null);
            CircularImageView profileImage = (CircularImageView) convertView.findViewById(R.id.member_profile);
            CircularImageView profileImageNon = (CircularImageView) convertView.findViewById(R.id.member_profile_non);
            TextView nickName = (TextView) convertView.findViewById(R.id.member_nickName);
            TextView intro = (TextView) convertView.findViewById(R.id.member_intro);

            // A photo counts as present unless the field is null, the literal text "null" or
            // empty; otherwise the default profile drawable is shown.
            if (mChatData.members.get(i).profile != null && !mChatData.members.get(i).profile.equals("null") && !mChatData.members.get(i).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(i).profile).into(profileImage);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profileImage);
            }

            // The block check wins over the friend check. Both overlays load into the same
            // profileImage, so this later Glide load replaces the photo requested above, and
            // profileImageNon is shown.
            if(mChatData.members.get(i).block.equals("1")) {
                profileImageNon.setVisibility(View.VISIBLE);
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_block_friend).into(profileImage);
            }   else if(mChatData.members.get(i).connected.equals("0")) { //0 : 비친구, 1 : 친구
                profileImageNon.setVisibility(View.VISIBLE);
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_non_friend).into(profileImage);
            }   else {
                profileImageNon.setVisibility(View.GONE);
            }
            nickName.setText(mChatData.members.get(i).nickname);
            intro.setVisibility(View.GONE);

            // The index is stored as a tag because the loop variable i changes and cannot be
            // captured by the anonymous listener; the listener reads it back with (int)
            // view.getTag().
            convertView.setTag(i);
            // Index 0 puts each new row on top, so rows appear in reverse member order: members A,
            // B, C are listed C, B, A.
            ly.addView(convertView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click reads the member's "blocked" field, a separate field from the
                    // "block" used for the icon above; "1" only shows a toast and opens nothing.
                    if(mChatData.members.get((int)view.getTag()).blocked.equals("1")) {
                        Toast.makeText(m_Context, getString(R.string.blocked_msg), Toast.LENGTH_SHORT).show();
                    }   else {
                        // Passes "non" when connected is "0", otherwise "connected", together with
                        // the member's user_id, to the profile screen.
                        String type = mChatData.members.get((int)view.getTag()).connected.equals("0") ? "non" : "connected" ;

                        Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                        intent.putExtra("type", type);
                        intent.putExtra("target_id", mChatData.members.get((int)view.getTag()).user_id);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void SwitchProcess() {
        switchBtn = (SwitchCompat) findViewById(R.id.setting_switchCompat);
        // info.noti "1" means the switch is on. On the first load no listener is attached yet, so
        // this initial setChecked sends no request.
        if(mChatData.info.noti.equals("1")) {
            switchBtn.setChecked(true);
        }   else {
            switchBtn.setChecked(false);
        }
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to "1" and unchecked to "0", and these become the last path segment
                // of the toggle request.
                String toggle = isChecked ? "1" : "0";
                SwitchSendSerV(toggle);
            }
        });
    }

    private void InitView() {
        TextView count = (TextView) findViewById(R.id.setting_member_count);
        // When members is null the count label keeps its layout text.
        if(mChatData != null && mChatData.members != null) {
            count.setText(String.valueOf(mChatData.members.size()));
        }

        TextView setting_exit = (TextView) findViewById(R.id.setting_exit);
        setting_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Room_out_Dialog();
            }
        });

        TextView setting_member_invite = (TextView) findViewById(R.id.setting_member_invite);
        setting_member_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_Context, Activity_Chat_Invite.class);
                intent.putExtra("chat_id",chat_id);
                // putExtra with an object only compiles for Serializable or Parcelable values, so
                // ChatRoom_Info.Data must be one of these.
                intent.putExtra("item", mChatData);
                startActivity(intent);
            }
        });

        TextView edit_Tilte = (TextView) findViewById(R.id.setting_edit_title);
        // Shows the title as loaded; it is not tied to the editor and only changes on the next
        // load.
        edit_Tilte.setText(mChatData.chat_title);

    }

    private void SwitchSendSerV(String toggle) {
        // Uses the room id from the loaded info rather than the activity's chat_id, with the
        // "1"/"0" toggle appended as the final segment.
        String URL_PATH = "https://api.chat-app.example/index.php/chat/chat_alarm_toggle//" + mChatData.info.chat_id + "/" + toggle;

        String auth = pref.getString("jwt_new","");
        ChatService service = Retrofits.createService(ChatService.class, auth);
        service.chat_alarm(URL_PATH).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    String status = response.body().status;

                    if (status.equals("200")) {
                        // On status "200" the local flag is flipped from its previous value rather
                        // than set from toggle, and the matching toast is shown: noti "1" becomes
                        // "0" with the alarm-off message.
                        if(mChatData.info.noti.equals("1")) {
                            mChatData.info.noti = "0";
                            Toast.makeText(m_Context, m_Context.getString(R.string.alarm_off_des), Toast.LENGTH_SHORT).show();
                        }   else {
                            mChatData.info.noti = "1";
                            Toast.makeText(m_Context, m_Context.getString(R.string.alarm_on_des), Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Asks for confirmation before leaving; only the confirm button sends the leave request.
     */
    private void Room_out_Dialog() {
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select_des_only);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.dialog_des);
        text.setText(m_Context.getString(R.string.room_out_des));

        TextView select1 = (TextView) dialog.findViewById(R.id.dialog_select1);
        select1.setText(m_Context.getString(R.string.select_cancel));
        TextView select2 = (TextView) dialog.findViewById(R.id.dialog_select2);
        select2.setText(m_Context.getString(R.string.enter_ok));

        //이벤트
        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is sent.
                dialog.dismiss();
            }
        });
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request so it is gone if the activity
                // finishes on success, since a dialog still showing when its activity finishes
                // leaks its window.
                dialog.dismiss();
                Leave_Room();
            }
        });
        dialog.show();
    }

    private void Leave_Room() {
        // Unlike the info and title paths, this one ends at the id with no trailing slash.
        String URL_PATH = "https://api.chat-app.example/index.php/chat/leave_chat/" + chat_id;
        String auth = pref.getString("jwt_new","");
        ChatService service = Retrofits.createService(ChatService.class, auth);
        service.chat_leave(URL_PATH).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    String status = response.body().status;
                    if (status.equals("200")) {
                        // The result carries no extras, whereas back adds "title" once the editor
                        // exists; the activity stays open if the status is not "200" or the call
                        // fails.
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

    /**
     * Looks up every avatar slot, then fills and shows the one group that matches the member
     * count; both steps branch on the same size checks, so they always agree.
     */
    private void Profile_Layout() {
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

    private void RoomProfile_Image() {
        // With no members the room's own chat_profile fills the single slot. One to three members
        // fill that many slots, and four or more fill only the first four, so six members show
        // members 0 to 3.
        if(mChatData.members.size() == 0) {
            if (mChatData.info.chat_profile != null && !mChatData.info.chat_profile.equals("null") && !mChatData.info.chat_profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.info.chat_profile).into(profile1_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile1_1);
            }
        }

        else if(mChatData.members.size() == 1) {
            if (mChatData.members.get(0).profile != null && !mChatData.members.get(0).profile.equals("null") && !mChatData.members.get(0).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(0).profile).into(profile1_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile1_1);
            }
        }

        else if(mChatData.members.size() == 2) {
            if (mChatData.members.get(0).profile != null && !mChatData.members.get(0).profile.equals("null") && !mChatData.members.get(0).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(0).profile).into(profile2_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile2_1);
            }
            if (mChatData.members.get(1).profile != null && !mChatData.members.get(1).profile.equals("null") && !mChatData.members.get(1).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(1).profile).into(profile2_2);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile2_2);
            }
        }

        else if(mChatData.members.size() == 3) {
            if (mChatData.members.get(0).profile != null && !mChatData.members.get(0).profile.equals("null") && !mChatData.members.get(0).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(0).profile).into(profile3_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile3_1);
            }

            if (mChatData.members.get(1).profile != null && !mChatData.members.get(1).profile.equals("null") && !mChatData.members.get(1).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(1).profile).into(profile3_2);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile3_2);
            }

            if (mChatData.members.get(2).profile != null && !mChatData.members.get(2).profile.equals("null") && !mChatData.members.get(2).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(2).profile).into(profile3_3);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile3_3);
            }
        }

        else {
            if (mChatData.members.get(0).profile != null && !mChatData.members.get(0).profile.equals("null") && !mChatData.members.get(0).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(0).profile).into(profile4_1);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_1);
            }
            if (mChatData.members.get(1).profile != null && !mChatData.members.get(1).profile.equals("null") && !mChatData.members.get(1).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(1).profile).into(profile4_2);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_2);
            }
            if (mChatData.members.get(2).profile != null && !mChatData.members.get(2).profile.equals("null") && !mChatData.members.get(2).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(2).profile).into(profile4_3);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_3);
            }
            if (mChatData.members.get(3).profile != null && !mChatData.members.get(3).profile.equals("null") && !mChatData.members.get(3).profile.equals("")) {
                String IMAGE_URL = "https://api.chat-app.example/uploads/";
                Glide.with(m_Context.getApplicationContext()).load(IMAGE_URL + mChatData.members.get(3).profile).into(profile4_4);
            } else {
                Glide.with(m_Context.getApplicationContext()).load(R.drawable.ic_profile_default).into(profile4_4);
            }
        }
    }

    /**
     * Exactly one group is visible: sizes 0 and 1 both show profile_ly1, size 3 shows only
     * profile_ly3, and any size of 4 or more shows profile_ly4.
     */
    private void RoomProfile_Image_VISIBLE() {
        if(mChatData.members.size() == 0) {
            profile_ly1.setVisibility(View.VISIBLE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.GONE);
        }

        else if(mChatData.members.size() == 1) {
            profile_ly1.setVisibility(View.VISIBLE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.GONE);
        }

        else if(mChatData.members.size() == 2) {
            profile_ly1.setVisibility(View.GONE);
            profile_ly2.setVisibility(View.VISIBLE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.GONE);
        }

        else if(mChatData.members.size() == 3) {
            profile_ly1.setVisibility(View.GONE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.VISIBLE);
            profile_ly4.setVisibility(View.GONE);
        }

        else {
            profile_ly1.setVisibility(View.GONE);
            profile_ly2.setVisibility(View.GONE);
            profile_ly3.setVisibility(View.GONE);
            profile_ly4.setVisibility(View.VISIBLE);
        }
    }
}
