/*
 * Shows one user's profile screen, loaded from the server by the target id and viewer type passed
 * in the launching intent, and lets the viewer act on it. onResume fetches the user info, and
 * InitView fills the texts, background and thumbnail and wires the two action buttons by m_type:
 * "me" edits or shares the own profile, "connected" drops the connection or opens a chat, and
 * "non" connects or blocks. After a change, the network callbacks that reload call onResume again
 * so the whole view is rebuilt from fresh data. Profile and background edits run pick, crop and
 * multipart upload through onActivityResult request codes.
 */
package melmemex.com.sym.mypage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Profile_Change;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.func_util.MyInfo_load;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.util.Image_Util;

/**
 * Keeps the loaded UserInfo and view references in fields so that asynchronous callbacks and click
 * listeners can reach them after InitView has run.
 */
public class Activity_Main_Profile extends AppCompatActivity {

    /**
     * The private "user" preferences, read for the jwt_new token, the own id and the own nickname.
     */
    SharedPreferences pref;
    Context m_Context;
    /**
     * Set to true once edit mode is entered; the profile image opens the picker only while it is
     * true.
     */
    boolean check = false;
    /**
     * The target user's id from the intent; it goes into every request path and decides whether
     * the nickname is taken from preferences.
     */
    String m_target_id;
    /**
     * The viewer relation, one of "me", "connected" or "non" as handled in InitView; the connect
     * and disconnect callbacks rewrite it before reloading.
     */
    String m_type;
    /**
     * The last successful server answer; it is replaced on each reload and read by InitView and
     * the click handlers.
     */
    UserInfo userInfo;
    TextView profile_share_txt;
    TextView profile_modify_txt;
    ImageView profile_modify;
    ImageView profile_share;
    LinearLayout profile_modify_ly;
    LinearLayout profile_share_ly;
    /**
     * These four views are looked up only in modifyProcess, which runs before mode becomes
     * "modify", so onBackPressed can use them in that mode.
     */
    LinearLayout profile_basic;
    ImageView profile_camera;
    ImageView des_change;
    LinearLayout option_ly;
    ConstraintLayout main_layout;
    /**
     * Screen state, "profile" for viewing or "modify" after the edit button; onBackPressed reads
     * it to leave edit mode instead of closing the screen.
     */
    String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_profile);
        // Assigned before statusBarHeight is called, since that method reads resources through
        // this context.
        m_Context = this;

        pref = getSharedPreferences("user", MODE_PRIVATE);
        mode = "profile";

        LinearLayout title_layout = findViewById(R.id.title_ly);

        // Letting the window draw under the system bars puts content beneath the status bar, so
        // the title row is padded down by the bar's height and the bar is tinted instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        title_layout.setPadding(0, statusBarHeight(), 0, 0);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(false);
        tintManager.setTintColor(getColor(R.color.colorBlock_trance));

        // The view data is not loaded here but in onResume, which the lifecycle calls after
        // onCreate, so these two extras must already be read by then.
        m_type = getIntent().getStringExtra("type");
        m_target_id = getIntent().getStringExtra("target_id");

        Title_ly();
    }

    @Override
    public void onBackPressed() {
        // In edit mode back does not close the screen but returns to view mode: the basic block
        // and options come back and the camera and description buttons hide.
        if (mode.equals("profile")) {
            finish();
        } else if (mode.equals("modify")) {
            mode = "profile";
            profile_basic.setVisibility(View.VISIBLE);
            profile_camera.setVisibility(View.INVISIBLE);
            des_change.setVisibility(View.INVISIBLE);
            option_ly.setVisibility(View.VISIBLE);

            // Empty listeners replace the pick and description handlers so taps in view mode do
            // nothing; modifyProcess sets them again on the next edit.
            main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            profile_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            profile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            des_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the screen after the nickname or description editors
        // close, and several network callbacks call this method directly to reload after a change.
        UserInfo_Load(m_target_id);
    }

    private void Title_ly() {

        // Unlike the system back key, this title button closes the screen at once, even in edit
        // mode.
        LinearLayout back = findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private int statusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found the id
        // is 0 and the padding stays 0. For example, a 24dp bar on a density-3 screen gives 72
        // pixels.
        int resourceId = m_Context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = m_Context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void UserInfo_Load(String target_id) {

        String post_url = "https://api.app-host.example/index.php/user/user_info/" + target_id;
        // The service is built with the stored jwt_new token, or an empty string when none is
        // stored.
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<UserInfo> call = service.user_info(post_url);
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {

                // Only an HTTP success whose body status is "200" updates the screen; other
                // answers leave it as it was.
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        userInfo = response.body();

                        // For the own profile the fresh answer is also stored through
                        // MyInfo_load.Save before the view is filled.
                        if (m_type.equals("me")) {
                            MyInfo_load.Save(m_Context, userInfo);
                        }

                        InitView();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Runs after each successful load, so it looks up views and sets listeners anew every time;
     * each new listener replaces the one set on the previous load.
     */
    private void InitView() {

        main_layout = findViewById(R.id.main_layout);

        TextView profile_rating = findViewById(R.id.profile_rating);
        TextView profile_lv = findViewById(R.id.profile_lv);
        TextView profile_soc = findViewById(R.id.profile_soc);
        TextView nickName = findViewById(R.id.profile_nickname);
        TextView des = findViewById(R.id.profile_des);

        profile_modify_ly = findViewById(R.id.profile_modify_ly);
        profile_modify = findViewById(R.id.profile_modify);
        profile_modify_txt = findViewById(R.id.profile_modify_txt);

        profile_share_ly = findViewById(R.id.profile_share_ly);
        profile_share = findViewById(R.id.profile_share);
        profile_share_txt = findViewById(R.id.profile_share_txt);


        // 상위
        if (userInfo.data.info.top != null && !userInfo.data.info.top.equals("null") && !userInfo.data.info.top.equals("") &&
                Integer.parseInt(userInfo.data.info.top) <= 10) {
            // Shown only when top is a number of at most 10: "7" gives the text with 7 and a
            // percent sign, while "25", an empty value or the literal text "null" leave it blank.
            profile_rating.setText("상위 " + userInfo.data.info.top + "%");
        } else {
            profile_rating.setText("");
        }

        // 레벨
        profile_lv.setText(userInfo.data.info.lv);

        // 소셜
        profile_soc.setText(userInfo.data.info.soc);

        // 닉네임
        if (m_target_id.equals(pref.getString("id", ""))) {
            // On the own profile the nickname comes from preferences rather than from the server
            // answer.
            nickName.setText(pref.getString("nickname", ""));
        } else {
            // For other users a name set on the connection wins, then the user's own nickname,
            // else the field is blank.
            if (userInfo.data.connected != null && userInfo.data.connected.set_name != null) {
                nickName.setText(userInfo.data.connected.set_name);
            } else if (userInfo.data.info != null && userInfo.data.info.nickname != null) {
                nickName.setText(userInfo.data.info.nickname);
            } else {
                nickName.setText("");
            }
        }

        // 소개
        if (userInfo.data.info.des != null && !userInfo.data.info.des.equals("null") && !userInfo.data.info.des.equals("")) {
            des.setText(userInfo.data.info.des);
        } else {
            des.setText("");
        }

        // 배경
        if (userInfo.data.info.background != null && !userInfo.data.info.background.equals("null") && !userInfo.data.info.background.equals("")) {

            main_layout = findViewById(R.id.main_layout);
            // A layout is not an image view, so the image is loaded into a CustomTarget that sets
            // the drawable as the layout background once it is ready; clearing the load leaves the
            // background unchanged.
            Glide.with(m_Context).load("https://api.app-host.example/uploads/" + userInfo.data.info.background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            main_layout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }


        // 프로필 사진
        profile_img = findViewById(R.id.profile_image);

        // Without a usable thumbnail the image view keeps what it showed before. The load is bound
        // to the application context rather than to this screen.
        if (userInfo.data.info.profile_thumb != null && !userInfo.data.info.profile_thumb.equals("null") && !userInfo.data.info.profile_thumb.equals("")) {
            Glide.with(m_Context.getApplicationContext())
                    .load("https://api.app-host.example/uploads/" + userInfo.data.info.profile_thumb)
                    .into(profile_img);
        }

        // Each branch sets the title icon and the two action buttons for one viewer type; the
        // click handlers below branch on the same three values.
        if (m_type.equals("me")) {

            ImageView connected_on = findViewById(R.id.title_icon1);
            connected_on.setVisibility(View.GONE);

        } else if (m_type.equals("connected")) {

            // Only a connection shows the rename icon, which opens the nickname editor with the
            // target id and the current set name.
            ImageView nick_change = findViewById(R.id.nick_change);
            nick_change.setVisibility(View.VISIBLE);
            nick_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(m_Context, Activity_NickName_Change.class);
                    intent.putExtra("target_id", m_target_id);
                    intent.putExtra("set_name", userInfo.data.connected.set_name);
                    startActivity(intent);
                }
            });

            // For a connection the title icon is shown and toggles the favorite flag; a value of
            // "1" means favorite is on.
            ImageView connected_del = findViewById(R.id.title_icon1);
            connected_del.setVisibility(View.VISIBLE);

            if (userInfo.data.connected.favorite.equals("1")) {
                connected_del.setImageResource(R.drawable.ic_connected_on);
            } else {
                connected_del.setImageResource(R.drawable.ic_connected_off);
            }

            // The edit and share buttons become disconnect and chat for a connected user.
            profile_modify.setImageResource(R.drawable.ic_disconnected);
            profile_share.setImageResource(R.drawable.ic_waye_icon);
            profile_share.setColorFilter(getColor(R.color.colorWhite));
            profile_modify_txt.setText(R.string.connected_off);
            profile_share_txt.setText(R.string.chat_doing);

            connected_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    favorite_process();
                }
            });

        } else if (m_type.equals("non")) {

            ImageView nick_change = findViewById(R.id.nick_change);
            nick_change.setVisibility(View.GONE);

            ImageView connected_on = findViewById(R.id.title_icon1);
            connected_on.setVisibility(View.GONE);

            // For a user without a connection they become connect and block.
            profile_modify.setImageResource(R.drawable.ic_onconnected);
            profile_share.setImageResource(R.drawable.ic_connected_block);
            profile_modify_txt.setText(R.string.connected_on);
            profile_share_txt.setText(R.string.block_doing);
        }

        // The left button edits the own profile, disconnects a connection, or connects to a user
        // without one.
        profile_modify_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (m_type.equals("me")) {
                    modifyProcess();
                    // mode is set only after modifyProcess, so onBackPressed finds the edit views
                    // already looked up.
                    mode = "modify";
                } else if (m_type.equals("connected")) {
                    Connected_off();
                } else if (m_type.equals("non")) {
                    Connected_on();
                }
            }
        });

        profile_share_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (m_type.equals("me")) {

                    // The shared link uses the own id from preferences, not the target id; the
                    // chooser lets the user pick the app that sends it.
                    String url = "https://api.app-host.example/index.php/user/share/" + pref.getString("id", "");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "웨이");
                    intent.putExtra(Intent.EXTRA_TEXT, url);

                    startActivity(Intent.createChooser(intent, "공유하기"));

                } else if (m_type.equals("connected")) {
                    Chat_Process();
                } else if (m_type.equals("non")) {
                    Block_Process();
                }
            }
        });

    }

    /**
     * The round profile image, set in InitView and again in modifyProcess; onBackPressed also
     * replaces its listener.
     */
    CircularImageView profile_img;

    /**
     * Switches to edit mode: hides the basic block and options, shows the camera and description
     * buttons, and wires taps. A tap on the background picks a background image with code 2003,
     * while the camera or the profile image picks a profile image with code 2001.
     */
    private void modifyProcess() {

        check = true;

        profile_basic = findViewById(R.id.profile_basic);
        profile_camera = findViewById(R.id.profile_camera);
        des_change = findViewById(R.id.des_change);
        option_ly = findViewById(R.id.option_ly);
        profile_img = findViewById(R.id.profile_image);

        profile_basic.setVisibility(View.INVISIBLE);
        profile_camera.setVisibility(View.VISIBLE);
        des_change.setVisibility(View.VISIBLE);
        option_ly.setVisibility(View.INVISIBLE);

        main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the storage permission the helper asks for it and returns false, so this
                // tap does nothing and must be repeated after granting.
                if (grantExternalStoragePermission()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2003);
                }
            }
        });

        profile_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (grantExternalStoragePermission()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2001);
                }
            }
        });

        profile_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check && grantExternalStoragePermission()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2001);
                }
            }
        });

        des_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current description, or an empty string for a missing or "null"
                // value, to the description editor; the reload in onResume shows the saved text on
                // return.
                String info = userInfo.data.info.des != null && !userInfo.data.info.des.equals("null") && !userInfo.data.info.des.equals("") ?
                        userInfo.data.info.des : "";

                Intent intent = new Intent(m_Context, Activity_UserDes_Change.class);
                intent.putExtra("des", info);
                startActivity(intent);
            }
        });
    }

    /**
     * Toggles the favorite flag: "1" sends favorite_ressolve, any other value sends favorite, and
     * a "200" answer reloads so the icon matches the server.
     */
    private void favorite_process() {

        String favorite_txt = userInfo.data.connected.favorite.equals("1") ? "favorite_ressolve" : "favorite";

        String post_url = "https://api.app-host.example/index.php/user/connect_status/" + m_target_id + "/" + favorite_txt;
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.connected_status(post_url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {

                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {

                        onResume();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the server to create a chat from a one-element user list holding the target id, plus
     * the connection's set name; a "200" answer carries the chat id, which is passed on to
     * go_chat.
     */
    private void Chat_Process() {

        ArrayList<String> users = new ArrayList<>();
        users.add(m_target_id);

        ChatService service = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.chat_make(users, userInfo.data.connected.set_name);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {

                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {

                        String chat_id = response.body().chat_id;
                        go_chat(chat_id);

                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the room info for the chat id and opens the chat room screen with the room data and
     * the room's chat id as extras.
     */
    private void go_chat(String c_id) {

        String post_url = "https://api.app-host.example/index.php/chat/chat_info/" + c_id + "/";
        ChatService service = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<ChatRoom_Info> call = service.chat_room_info(post_url);
        call.enqueue(new Callback<ChatRoom_Info>() {
            @Override
            public void onResponse(Call<ChatRoom_Info> call, Response<ChatRoom_Info> response) {

                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {

                        Intent intent = new Intent(m_Context, Activity_Chat_Room.class);
                        intent.putExtra("item", response.body().data);
                        intent.putExtra("chat_id", response.body().data.info.chat_id);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatRoom_Info> call, Throwable t) {

            }
        });
    }


    /**
     * Deletes the connection; on "200" the viewer type becomes "non" before the reload, so
     * InitView shows the connect and block buttons.
     */
    private void Connected_off() {

        String post_url = "https://api.app-host.example/index.php/user/connect_status/" + m_target_id + "/del";
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.connected_status(post_url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {

                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        m_type = "non";
                        onResume();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Creates a connection, sending an empty string as the second argument; on "200" the type
     * becomes "connected" so the reload shows disconnect and chat.
     */
    private void Connected_on() {

        String post_url = "https://api.app-host.example/index.php/user/connect/" + m_target_id + "/";
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.connected_add(post_url, "");
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {

                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        m_type = "connected";
                        onResume();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Blocks the target; on "200" a toast confirms it and the screen closes without reloading.
     */
    private void Block_Process() {

        String post_url = "https://api.app-host.example/index.php/user/connect_status/" + m_target_id + "/block";

        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> call = service.connected_status(post_url);
        call.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {

                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        Toast.makeText(m_Context, getString(R.string.result_block), Toast.LENGTH_SHORT).show();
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
     * Returns true at once when READ_EXTERNAL_STORAGE is granted; otherwise it requests it with
     * code 1, answered in onRequestPermissionsResult, and returns false.
     */
    private boolean grantExternalStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1);
        return false;
    }

    /**
     * Chains pick, crop and upload by request code: 2001 picks a profile image and crops it under
     * 2002, and 2002 uploads it as "profile"; 2003 picks a background and crops it under 203, and
     * 203 uploads it as "background".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {

                // The profile crop is an oval at ratio 10 to 10, so a circle that fits the round
                // image view; rotation, flipping and auto zoom are turned off.
                startActivityForResult(
                        CropImage.activity(data.getData())
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .setCropShape(CropImageView.CropShape.OVAL)
                                .setAspectRatio(10, 10)
                                .setAllowRotation(false)
                                .setAllowFlipping(false)
                                .setAutoZoomEnabled(false)
                                .setCropMenuCropButtonTitle(m_Context.getString(R.string.waye_next))
                                .getIntent(m_Context), 2002);
            }
        } else if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {

                // The cropped image's uri; a null uri shows a load error toast instead of
                // uploading.
                Uri resultUri = CropImage.getActivityResult(data).getUri();

                if (resultUri != null) {
                    ServSend_Back_Profile(resultUri, "profile");
                } else {
                    Toast.makeText(m_Context, "데이터를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 2003) {
            if (resultCode == RESULT_OK) {
                // The background crop is a rectangle at 30 to 60, so the width is half the height,
                // for example 540 by 1080 pixels.
                startActivityForResult(
                        CropImage.activity(data.getData())
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .setAspectRatio(30, 60)
                                .setAllowRotation(false)
                                .setAllowFlipping(false)
                                .setAutoZoomEnabled(false)
                                .setCropMenuCropButtonTitle(m_Context.getString(R.string.waye_next))
                                .getIntent(m_Context), 203);
            }
        } else if (requestCode == 203) {
            // Here the crop result object itself is checked for null before its uri is uploaded.
            CropImage.ActivityResult resultUri = CropImage.getActivityResult(data);
            if (resultUri != null) {
                ServSend_Back_Profile(resultUri.getUri(), "background");
            }
        }
    }


    private void ServSend_Back_Profile(Uri uri, String url) {

        final ProgressDialog progressDoalog;

        progressDoalog = new ProgressDialog(m_Context);
        progressDoalog.setMessage(m_Context.getString(R.string.waye_upload_des) + "...");
        progressDoalog.setIndeterminate(true);
        // The dialog can be closed with the back key but not by touching outside it.
        progressDoalog.setCancelable(true);
        progressDoalog.setCanceledOnTouchOutside(false);

        progressDoalog.show();

        MultipartBody.Part multipartFile = null;


        if (uri != null) {
            File file = null;
            // Turns the uri into a file, trying Image_Util with the uri, then Image_Util with its
            // string form, then the uri path; each later attempt runs only if the one before
            // threw.
            try {
                file = Image_Util.ImageUriToFile(m_Context, uri, "tmp1");
            } catch (Exception e) {
                try {
                    file = Image_Util.ImageUriToFile(m_Context, uri.toString(), "tmp1");
                } catch (Exception e1) {
                    try {
                        file = new File(uri.getPath());
                    } catch (Exception e2) {
                        try {
                            file = new File(file.toString());
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            // The form part is named file and carries the file's own name.
            multipartFile = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        }

        String post_url = "https://api.app-host.example/index.php/user/profile_change/" + url;

        UserService ApiService = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Profile_Change> call = ApiService.updateProfile_Image(post_url, multipartFile);
        call.enqueue(new Callback<Profile_Change>() {
            @Override
            public void onResponse(Call<Profile_Change> call, Response<Profile_Change> response) {

                // The progress dialog closes on every answer, as onFailure also closes it.
                progressDoalog.dismiss();
                // Both an HTTP success and a body status of "200" are needed; any other answer
                // keeps the old image and shows the retry toast.
                if (response.isSuccessful() && response.body().status.equals("200")) {
                    // The reload shows the new image.
                    onResume();
                } else {
                    Toast.makeText(m_Context, "저장하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Profile_Change> call, Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(m_Context, "저장하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only the storage request with code 1; a grant needs no action, since the user
        // taps again to pick an image.
        if (requestCode == 1 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switch (grantResults[0]) {
                    case PackageManager.PERMISSION_GRANTED:
                        // 허용
                        break;
                    // On denial a dialog that cannot be cancelled explains the need; ok asks again
                    // through grantExternalStoragePermission and cancel just closes it.
                    case PackageManager.PERMISSION_DENIED: // 거부
                        View bottomSheet = ((AppCompatActivity) m_Context).getLayoutInflater().inflate(R.layout.dialog_post_finish, null);

                        TextView title = bottomSheet.findViewById(R.id.dialog_finish_title);
                        Button cancel = bottomSheet.findViewById(R.id.post_end_cancel);
                        Button ok = bottomSheet.findViewById(R.id.post_end_ok);

                        title.setText(m_Context.getString(R.string.permission_des));
                        cancel.setText(m_Context.getString(R.string.select_cancel));
                        ok.setText(m_Context.getString(R.string.enter_ok));

                        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
                        builder.setView(bottomSheet);
                        builder.setCancelable(false);
                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                grantExternalStoragePermission();
                                dialog.dismiss();
                            }
                        });
                        break;
                }
            }
        }
    }
}
