/*
 * Runs one chat room screen that pairs a message list with a Google map showing members' positions
 * and a shared pin. Room info and the message list arrive over HTTP. Joins, messages, reads,
 * typing, locations and pin changes go out through SocketManager, and incoming events are handled
 * in addMessage. onMapReady performs the first join and load; later resumes rejoin only after a
 * message load has succeeded, and onPause leaves the room, stops the socket and ends the 3-second
 * location loop. Marker state lives in m_UserMarkers, one entry per user including the own one,
 * while mChatData.info holds the pin that the drawing and camera code read.
 */
package melmemex.com.sym.chat.chat_room;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.GlobalApplication;
import melmemex.com.sym.R;
import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Chat_Sentence_List;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.chat.where.Activity_Where_Are_We;
import melmemex.com.sym.common.Activity_ImageDetail;
import melmemex.com.sym.common.Activity_Map_OneItem;
import melmemex.com.sym.func_util.GPS_Func;
import melmemex.com.sym.func_util.PhoneNumber_send;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.CommonService;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;
import melmemex.com.sym.support.SocketManager;
import melmemex.com.sym.util.Distance_Util;
import melmemex.com.sym.util.Image_Util;
import melmemex.com.sym.util.StatefulRecyclerView;

public class Activity_Chat_Room extends AppCompatActivity implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    Context m_Context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    GoogleMap m_Map;
    MapFragment mapFragment;
    /**
     * Used only as a flag in addMessage. It is non-null while a 2-second hide timer for the typing
     * indicator is pending, so typing events in that window start no new timer.
     */
    Handler typing_mHandler = null;
    StatefulRecyclerView m_Chat_rv;
    Adapter_Chat_Room m_Adapter_list;
    /**
     * Backing list handed to m_Adapter_list. It is changed in place in this class, and each change
     * is followed by notifyDataSetChanged.
     */
    ArrayList<Chat_Sentence_List.Data> m_Adapter_Data;
    EditText msg_edit;
    Polyline m_GeoPin_Polyline;
    /**
     * m_GeoPin_Marker is the shared pin and m_Here_Marker marks the spot of a tapped where item.
     * geo_pin_tmp_Add is the pin placed in pin mode, which waits for confirmation before it is
     * uploaded.
     */
    Marker m_GeoPin_Marker, m_Here_Marker, geo_pin_tmp_Add;
    /**
     * Registered in ResumeToCreate and unregistered in onPause, so each resume and pause pair
     * registers and releases them once.
     */
    static BroadcastReceiver broadCastReceiver, tellyReadReceiver;
    String chat_id;
    /**
     * One polling thread per received "out" event; onDestroy interrupts them all.
     */
    ArrayList<UserOut_Thread> m_Thread_List;
    LocationLoad_Thread thread;
    /**
     * Set once a message list load succeeds. Until then onResume skips the rejoin, because
     * onMapReady performs the first join.
     */
    boolean firstLoad = false;
    /**
     * True means the text panel is shown and the map pin button is hidden (text mode); false means
     * map mode. Several handlers flip it together with the same visibility changes.
     */
    boolean m_MapOnoff = true;
    /**
     * Own coordinates as strings. They are sent with every socket event and parsed for distances
     * and the own pin line; onCreate seeds them from stored values, 36 and 128 when none are
     * stored.
     */
    String lat = "0", lng = "0";
    LocationPermissionSupport permission;
    /**
     * check_pin is set when a pin chosen under request 2005 must be announced on the next
     * ResumeToCreate. While geo_pin_mode is true, a map tap places the temporary pin.
     */
    boolean check_pin = false, geo_pin_mode = false;
    /**
     * The handlers are created during activity construction on the main thread, so their messages
     * and posts run on the main looper.
     */
    public final MyHandler mHandler = new MyHandler(this);
    public final MyLocationHandler m_MyLocation_Handler = new MyLocationHandler(this);
    public final MarkerHandler m_Marker_Handler = new MarkerHandler(this);
    public RequestManager mGlideRequestManager;
    ChatRoom_Info.Data mChatData;
    LinearLayout chat_basic_edit_ly, chat_pin_ly, chat_text, chat_distance_item_ly, chat_distance_ly, chat_distance_cancel;
    ImageView mapMode_image;
    /**
     * Holds one entry per user shown on the map, with the own entry keyed by the stored "id".
     */
    ArrayList<UserMarker> m_UserMarkers;
    /**
     * GPS and network fixes are handled the same way: the own marker moves, the coordinates are
     * stored under "lat" and "lng", passed to GPS_Func.Gps_Update, and sent as a "location" event.
     * A null fix, or a fix from any other provider, is ignored.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                MyLocationAdd(location);
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
                editor.putString("lat", lat);
                editor.putString("lng", lng);
                editor.apply();
                GPS_Func.Gps_Update(m_Context, lat, lng);
                SocketManager.sendMessage(Integer.parseInt(chat_id), "location", "", lat, lng);
            } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                MyLocationAdd(location);
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
                editor.putString("lat", lat);
                editor.putString("lng", lng);
                editor.apply();
                GPS_Func.Gps_Update(m_Context, lat, lng);
                SocketManager.sendMessage(Integer.parseInt(chat_id), "location", "", lat, lng);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    ImageView chat_map_pin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);
        chat_text = findViewById(R.id.chat_text);
        chat_map_pin = findViewById(R.id.chat_map_pin);
        mGlideRequestManager = Glide.with(m_Context);
        // Only requests the map asynchronously; m_Map stays null until onMapReady.
        InitMap();
        editor = pref.edit();
        lat = pref.getString("lat", "36");
        lng = pref.getString("lng", "128");
        m_UserMarkers = new ArrayList<UserMarker>();
        m_Thread_List = new ArrayList<>();
        mChatData = (ChatRoom_Info.Data) getIntent().getSerializableExtra("item");
        // The room id must be a numeric string. It is parsed with Integer.parseInt for the
        // notification id and for every socket call, and a non-numeric value throws
        // NumberFormatException.
        chat_id = getIntent().getStringExtra("chat_id");
        // In a freshly created instance firstLoad is still false here, so room info is always
        // requested.
        if (!firstLoad) {
            Room_Info_Load();
        }
        /*Noti 삭제*/
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification that was posted under this room's numeric id.
        notificationManager.cancel(Integer.parseInt(chat_id));
        // Distance_Process has to run before Chat_default_view, because the text branch of
        // Chat_default_view hides chat_distance_ly, which must already be bound.
        Distance_Process();
        Chat_default_view();
    }

    private void Chat_default_view() {
        mapMode_image =  findViewById(R.id.titleBar_mapMode_image);
        // A stored value other than "map" or "text" changes nothing, which leaves the layout's own
        // visibility and m_MapOnoff true.
        String view_mode = pref.getString("chat_default_view", "text");
        if (view_mode.equals("map")) {
            m_MapOnoff = false;
            mapMode_image.setImageResource(R.drawable.ic_title_map);
            chat_text.setVisibility(View.GONE);
            chat_map_pin.setVisibility(View.VISIBLE);
        }else if(view_mode.equals("text")){
            m_MapOnoff = true;
            mapMode_image.setImageResource(R.drawable.ic_title_text);
            chat_text.setVisibility(View.VISIBLE);
            chat_map_pin.setVisibility(View.GONE);
            chat_distance_ly.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        mapFragment.onResume();

        super.onResume();
        GlobalApplication.instance.getLocationPermission();
        // On the first resume firstLoad is false and this block is skipped, because onMapReady
        // does the first join and load. After a pause, the room is rejoined, the messages are
        // reloaded and the pin and own line are redrawn here.
        if (firstLoad) {
            ResumeToCreate();
            SentenceLoad();
            GeoPinMark();
            GeoPinMark_MyLine();
        }
        // Redraws the own marker from the stored coordinates (36, 127 when none), which may have
        // changed while the screen was paused.
        Location location = new Location("dummyprovider");
        location.setLatitude(Double.parseDouble(pref.getString("lat", "36")));
        location.setLongitude(Double.parseDouble(pref.getString("lng", "127")));
        MyLocationAdd(location);

    }

    /**
     * When a member leaves, a UserOut_Thread keeps requesting that member's stored position every
     * 10 s for up to 60 rounds, so the marker follows the server's record. The thread is kept in
     * the list so that onDestroy can stop it. A repeated "out" for the same user starts another
     * thread.
     */
    private void Marker_Continue(Chat_Sentence_List.Data data) {
        UserOut_Thread thread1 = new UserOut_Thread(data.user_id);
        thread1.start();
        m_Thread_List.add(thread1);
    }

    @Override
    public void onPause() {
        mapFragment.onPause();

        super.onPause();
        // Clears the stored open-room id, then announces "out" before the socket is stopped.
        pref.edit().putString("chat_id", "").apply();
        SocketManager.sendMessage(Integer.parseInt(chat_id), "out", "", lat, lng);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs that case. stopSocket runs first in the same block.
        try {
            SocketManager.stopSocket(Integer.parseInt(chat_id));
            unregisterReceiver(broadCastReceiver);
            unregisterReceiver(tellyReadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Ends the 3-second location loop; ResumeToCreate starts a new one on rejoin.
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_Map != null) {
            m_Map.clear();
        }
        if (m_Thread_List != null) {
            for (int i = 0; i < m_Thread_List.size(); i++) {
                if (m_Thread_List.get(i) != null) {
                    m_Thread_List.get(i).interrupt();
                }
            }
        }
        // Only when some marker exists does this start a MyLocationUpload_Thread. That thread is
        // not stopped here and goes on posting to m_MyLocation_Handler for up to 60 rounds of 10
        // s.
        if (m_UserMarkers != null && m_UserMarkers.size() > 0){
            MyLocationUpload_Thread thread_myup = new MyLocationUpload_Thread();
            thread_myup.start();
        }
    }

    private void InitMap() {
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.chat_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Fetches one user's stored position and thumbnail over HTTP, then moves or creates that
     * user's marker and redraws the member lines. The callers are the two handlers that receive a
     * user id in msg.obj. Non-200 statuses and failures change nothing.
     */
    private void LoadInfo(String user_id) {
        final String url = "https://api.example/index.php/user/user_info/" + user_id;

        Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).user_info(url).enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        Location location = new Location("");
                        location.setLatitude(Double.parseDouble(response.body().data.info.lat));
                        location.setLongitude(Double.parseDouble(response.body().data.info.lng));
                        AnotherMarker(location, user_id, response.body().data.info.profile_thumb);
                        setGeoLine();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
            }
        });
    }

    /**
     * On status 200 this builds everything that depends on room info, in order: title bar, adapter
     * (only once), input views, keyboard and text listeners, list item handlers, then the pin. It
     * is the only caller of ViewInit and setListenerToRootView, so the input bar gets its click
     * handlers only after a successful load.
     */
    private void Room_Info_Load() {
        final String url = "https://api.example/index.php/chat/chat_info/" + chat_id + "/";
        Retrofits.createService(ChatService.class, pref.getString("jwt_new", "")).chat_room_info(url).enqueue(new Callback<ChatRoom_Info>() {
            @Override
            public void onResponse(Call<ChatRoom_Info> call, Response<ChatRoom_Info> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        mChatData = response.body().data;
                        TitleView();
                        if (m_Adapter_list == null) {
                            set_Adapter();
                        }
                        ViewInit();
                        setListenerToRootView();
                        List_ItemClick_like();
                        List_ItemClick_dislike();
                        List_ItemClick_where();
                        List_ItemClick_msg();
                        List_ItemClick_image();
                        List_ItemClick_profile();
                        GeoPinMark();
                        // In a one-to-one room, when that person is not connected or is blocked,
                        // the add/block prompt replaces the usual icons.
                        if (oneToOne() &&
                                (mChatData.members.get(0).connected.equals("0") || mChatData.members.get(0).block.equals("1"))) {
                            Connected_Check();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatRoom_Info> call, Throwable t) {
            }
        });
    }

    /** A single member means a one-to-one room; a share room is a group room whatever its size. */
    private boolean oneToOne() {
        return mChatData.members.size() == 1 && !"1".equals(mChatData.share_room_info);
    }

    /**
     * Shows the not-connected notice and swaps the second and third bottom icons for add and block
     * images. In a one-to-one room, mClickListener's icon2 and icon3 branches then act as connect
     * and block; Connected_on restores the icons.
     */
    private void Connected_Check() {
        TextView chat_not_friend_des = findViewById(R.id.chat_not_friend_des);
        chat_not_friend_des.setVisibility(View.VISIBLE);
        ImageView chat_icon_add = findViewById(R.id.chat_icon_add);
        ImageView chat_icon_block = findViewById(R.id.chat_icon_block);
        chat_icon_add.setImageResource(R.drawable.ic_chat_friend_add);
        chat_icon_block.setImageResource(R.drawable.ic_chat_friend_block);
    }

    public void ResumeToCreate() {
        // Stores the open room id under "chat_id"; onPause sets it back to an empty string.
        pref.edit().putString("chat_id", chat_id).apply();
        SocketManager.setCallingActivity(1, this);
        try {
            // A failure to open the socket is only logged, and the steps below still run.
            SocketManager.getSocket(Integer.parseInt(chat_id), pref.getString("jwt_new", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any "personal_talk" broadcast whose "data" map carries this room's chat_id triggers a
        // full reload of the message list.
        broadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HashMap hashMap = (HashMap) intent.getSerializableExtra("data");
                if (hashMap.get("chat_id").toString().equals(chat_id)) {
                    SentenceLoad();
                }
            }
        };
        tellyReadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HashMap hashMap = (HashMap) intent.getSerializableExtra("data");
            }
        };
        registerReceiver(broadCastReceiver, new IntentFilter("personal_talk"));
        registerReceiver(tellyReadReceiver, new IntentFilter("tellyRead"));
        // join is sent before read. When other members receive a join, addMessage answers with
        // their own location, which is how this screen gets their markers.
        SocketManager.sendMessage(Integer.parseInt(chat_id), "join", "", lat, lng);
        SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
        /*GeoPin*/
        if (check_pin) {
            SocketManager.sendMessage(Integer.parseInt(chat_id), "pin-insert", getString(R.string.pin_insert), mChatData.info.pin_lat, mChatData.info.pin_lng);
            check_pin = false;
        }
        // A new location loop starts on every call; onPause interrupted the previous one.
        thread = new LocationLoad_Thread();
        thread.start();
    }

    /**
     * Redraws the shared pin from mChatData.info. pinned "1" replaces the marker at
     * pin_lat/pin_lng, and "0" removes it. The own pin line is removed with the marker, and
     * callers redraw it through GeoPinMark_MyLine. The method then refits the camera and redraws
     * the member lines. Before the map is ready it does nothing; onMapReady draws the pin then.
     */
    private void GeoPinMark() {
        if (m_Map == null) return;
        if (mChatData != null && mChatData.info.pinned.equals("1")) {
            if (m_GeoPin_Marker != null) {
                m_GeoPin_Marker.remove();
            }
            if (m_GeoPin_Polyline != null) {
                m_GeoPin_Polyline.remove();
            }
            BitmapDescriptor secondIcon = BitmapDescriptorFactory.fromResource(R.drawable.geo_pin_32);
            LatLng secondLatLng = new LatLng(Double.parseDouble(mChatData.info.pin_lat), Double.parseDouble(mChatData.info.pin_lng));
            MarkerOptions secondMarker = new MarkerOptions();
            secondMarker.position(secondLatLng);
            secondMarker.icon(secondIcon);
            m_GeoPin_Marker = m_Map.addMarker(secondMarker);
        } else if (mChatData.info.pinned.equals("0")) {
            if (m_GeoPin_Marker != null) {
                m_GeoPin_Marker.remove();
            }
        }
        UpdateZoom();
        setGeoLine();
    }

    private void TitleView() {
        LinearLayout backLayout = findViewById(R.id.titleBar_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.titleBar_title);
        titleText.setText(mChatData.chat_title);
        TextView memberCntText = findViewById(R.id.titleBar_memberCnt);
        // The count adds one to members, treating the own user as absent from that list; for 3
        // members the header shows 4. Nothing is written for a one-to-one room.
        if (mChatData.members.size() > 1) {
            memberCntText.setText(String.valueOf(mChatData.members.size() + 1));
        }
        LinearLayout phone_ly = findViewById(R.id.titleBar_phone);
        // The phone button is hidden only when the room has no other member.
        if (mChatData.members.size() < 1) {
            phone_ly.setVisibility(View.GONE);
        }
        phone_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Phone_Process();
            }
        });
        LinearLayout settingLayout = findViewById(R.id.titleBar_setting);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_Context, Activity_ChatRoom_Setting.class);
                intent.putExtra("chat_id", chat_id);
                // Request code 1006 is handled in onActivityResult, where an empty title closes
                // this screen.
                startActivityForResult(intent, 1006);
            }
        });
        LinearLayout chat_icon_mapMode = findViewById(R.id.titleBar_mapMode);
        mapMode_image = findViewById(R.id.titleBar_mapMode_image);
        chat_icon_mapMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between text mode and map mode. Leaving map mode also hides the distance
                // panel.
                if (m_MapOnoff) {
                    mapMode_image.setImageResource(R.drawable.ic_title_map);
                    m_MapOnoff = false;
                    chat_text.setVisibility(View.GONE);
                    chat_map_pin.setVisibility(View.VISIBLE);
                } else {
                    mapMode_image.setImageResource(R.drawable.ic_title_text);
                    m_MapOnoff = true;
                    chat_text.setVisibility(View.VISIBLE);
                    chat_map_pin.setVisibility(View.GONE);
                    chat_distance_ly.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs the first time the map exists. It seeds the own marker from stored coordinates (36, 127
     * when none) and centres on it at zoom 15. Only then does it join the room and load the
     * messages for the first time. Room info that came first gets its pin drawn here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;

        Location location = new Location("dummyprovider");
        location.setLatitude(Double.parseDouble(pref.getString("lat", "36")));
        location.setLongitude(Double.parseDouble(pref.getString("lng", "127")));
        MyLocationAdd(location);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        m_Map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        if (mChatData != null) GeoPinMark();
        MarkerClick();
        ResumeToCreate();
        SentenceLoad();

        // Map taps place the temporary pin only while geo_pin_mode is set, and GeoPin_MarkerAdd
        // clears the mode after one tap.
        m_Map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (m_Map != null && geo_pin_mode) {
                    GeoPin_MarkerAdd(latLng);
                }
            }
        });
    }

    /**
     * Adds one row to the distance panel for user_id, showing photo, nickname, distance and the
     * time text from Distance_Util.DistanceToTime. The own id uses the stored thumbnail and
     * nickname, and other ids use the last matching member. The inflated row is appended even when
     * the id matches nobody, and then it keeps the layout's default content.
     */
    private void Marker_Distance_View(String user_id, LatLng latLng1, LatLng latLng2) {
        LayoutInflater layoutInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflateView = layoutInflater.inflate(R.layout.inflate_chat_distance, null);
        CircularImageView distance_profile = inflateView.findViewById(R.id.distance_profile);
        TextView distance_name = inflateView.findViewById(R.id.distance_name);
        TextView distance_value1 = inflateView.findViewById(R.id.distance_value1);
        TextView distance_value2 = inflateView.findViewById(R.id.distance_value2);

        int index = -1;

        for (int i = 0; i < mChatData.members.size(); i++) {
            if (mChatData.members.get(i).user_id.equals(user_id)) {
                index = i;
            }
        }
        if (index != -1 || user_id.equals(pref.getString("id", ""))) {
            if (user_id.equals(pref.getString("id", ""))) {
                String profile_path = pref.getString("profile_thumb", "");
                if (profile_path.equals("")) {
                    profile_path = "http://api.example/defualt_user.png";
                } else {
                    profile_path = "https://api.example/uploads/" + profile_path;
                }
                Glide.with(getApplicationContext())
                        .load(profile_path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(distance_profile);
                distance_name.setText(pref.getString("nickname", ""));
            } else {
                if (mChatData.members.get(index).profile_thumb != null &&
                        !mChatData.members.get(index).profile_thumb.equals("") && !mChatData.members.get(index).profile_thumb.equals("null")) {
                    Glide.with(getApplicationContext())
                            .load("https://api.example/uploads/" + mChatData.members.get(index).profile_thumb)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(distance_profile);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.ic_profile_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(distance_profile);
                }
                distance_name.setText(mChatData.members.get(index).nickname);
            }

            Location from = new Location("dummyprovider");
            from.setLatitude(latLng1.latitude);
            from.setLongitude(latLng1.longitude);
            Location to = new Location("dummyprovider");
            to.setLatitude(latLng2.latitude);
            to.setLongitude(latLng2.longitude);

            float distance = Distance_Util.Distance_LatLng(from, to);
            String time = Distance_Util.DistanceToTime(distance);
            String value;
            // Below 1000 m the value is shown in metres, otherwise in kilometres, always with one
            // decimal. For example, 850 m shows "850.0m", and 1500 m is scaled to 1.5 and shows
            // "1.5km". The time text is computed from the metre value before scaling.
            if (distance < 1000) {
                value = "m";
            } else {
                distance = distance * 0.001f;
                value = "km";
            }
            distance_value1.setText(String.format("%.1f", distance) + value);
            distance_value2.setText(time);
        }
        chat_distance_item_ly.addView(inflateView);

    }

    /**
     * Binds the distance panel views; the cancel button only hides the panel. Callers clear
     * chat_distance_item_ly themselves before adding rows.
     */
    private void Distance_Process() {
        chat_distance_ly = findViewById(R.id.chat_distance_ly);
        chat_distance_item_ly = findViewById(R.id.chat_distance_item_ly);
        chat_distance_cancel = findViewById(R.id.chat_distance_cancel);
        chat_distance_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chat_distance_ly.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps at most one temporary pin by removing any earlier one before adding the marker at the
     * tapped point. Clearing geo_pin_mode means a second tap does nothing until pin mode is
     * entered again; chat_pin_add then uploads this marker's position.
     */
    private void GeoPin_MarkerAdd(LatLng latLng) {
        if (geo_pin_tmp_Add != null) {
            geo_pin_tmp_Add.remove();
        }
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        BitmapDescriptor secondIcon = BitmapDescriptorFactory.fromResource(R.drawable.geo_pin_32);
        LatLng secondLatLng = new LatLng(latLng.latitude, latLng.longitude);
        MarkerOptions secondMarker = new MarkerOptions();
        secondMarker.position(secondLatLng);
        secondMarker.icon(secondIcon);
        geo_pin_tmp_Add = m_Map.addMarker(secondMarker);
        geo_pin_mode = false;
    }

    /**
     * Returns, in room order, the members whose phone string exactly equals some contact number
     * from PhoneNumber_send. Members without a phone are skipped, and the break keeps a member
     * from being added twice. A number stored with different formatting does not match.
     */
    private ArrayList<ChatRoom_Info.Member> PhoneList_Check(ArrayList<ChatRoom_Info.Member> chat_members) {
        ArrayList<ChatRoom_Info.Member> members = new ArrayList<>();
        PhoneNumber_send phoneNumber_send = new PhoneNumber_send(m_Context);
        ArrayList<PhoneNumber_send.SendData_Item> List_Phone = phoneNumber_send.getPhoneNameList();
        /*전화기와 비교*/
        for (int i = 0; i < chat_members.size(); i++) {
            if (chat_members.get(i).phone != null) {
                for (int j = 0; j < List_Phone.size(); j++) {
                    if (List_Phone.get(j).numbers != null) {
                        if (chat_members.get(i).phone.equals(List_Phone.get(j).numbers)) {
                            members.add(chat_members.get(i));
                            break;
                        }
                    }
                }
            }
        }
        return members;
    }

    /**
     * Without CALL_PHONE this only requests it under code 301 and returns, so the tap has to be
     * repeated. A one-to-one room dials the member directly when that member is among the contacts
     * and has a number, and shows a toast otherwise. Larger rooms list the matched members in a
     * dialog. Each row's tag is its index in listItems_test, and tapping a row dials that member
     * and closes the dialog. A larger room with no matches shows nothing.
     */
    private void Phone_Process() {
        final ArrayList<ChatRoom_Info.Member> listItems_test;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 301);
        } else {
            listItems_test = PhoneList_Check(mChatData.members);
            if (mChatData.members.size() == 1) {
                if (listItems_test.size() == 1) {
                    if (mChatData.members.get(0).phone != null &&
                            !mChatData.members.get(0).phone.equals("null") && !mChatData.members.get(0).phone.equals("")) {
                        String phoneNum = mChatData.members.get(0).phone;
                        Intent intent_share = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                        startActivity(intent_share);
                    }
                } else {
                    Toast.makeText(m_Context, "등록된 번호가 없습니다", Toast.LENGTH_SHORT).show();
                }
            } else if (mChatData.members.size() > 0) {
                if (listItems_test.size() > 0) {
                    Dialog dialog = new Dialog(m_Context);
                    dialog.setContentView(R.layout.dialog_listview);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView dialog_title = dialog.findViewById(R.id.dialog_title);
                    LinearLayout dialog_list = dialog.findViewById(R.id.dialog_list);
                    dialog_title.setText(getString(R.string.waye_phone_call));
                    for (int i = 0; i < listItems_test.size(); i++) {
                        LayoutInflater layoutInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View inflateView = layoutInflater.inflate(R.layout.adapter_dialog_list, null);
                        TextView dialog_list_name = inflateView.findViewById(R.id.dialog_list_name);
                        dialog_list_name.setText(listItems_test.get(i).nickname);
                        dialog_list_name.setTag(i);
                        dialog_list.addView(inflateView);
                        dialog_list_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ContextCompat.checkSelfPermission(m_Context, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions((Activity) m_Context, new String[]{Manifest.permission.CALL_PHONE}, 301);
                                } else {
                                    int index = (int) dialog_list_name.getTag();
                                    String phoneNum = listItems_test.get(index).phone;
                                    Intent intent_share = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                                    startActivity(intent_share);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                    dialog.show();
                }
            }
        }
    }

    /**
     * A tap on the shared pin opens the pin menu. A tap on another user's marker shows the
     * distance from the own lat/lng fields to that marker. The own marker and the temporary or
     * here markers open nothing. Returning false lets the map also apply its default marker-tap
     * behaviour.
     */
    private void MarkerClick() {
        m_Map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (m_GeoPin_Marker != null && m_GeoPin_Marker.equals(marker)) {
                    Geo_Pin_Select();
                }else {
                    int pos = -1;
                    for (int i = 0; i < m_UserMarkers.size(); i++) {
                        if (!m_UserMarkers.get(i).userId.equals(pref.getString("id", ""))
                                && marker.equals(m_UserMarkers.get(i).user_marker)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        chat_distance_ly.setVisibility(View.VISIBLE);
                        LatLng latLng1 = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        LatLng latLng2 = marker.getPosition();
                        chat_distance_item_ly.removeAllViews();
                        Marker_Distance_View(m_UserMarkers.get(pos).userId, latLng1, latLng2);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fills the panel with one row per entry in m_UserMarkers, the own entry included, each
     * measured from that user's stored coordinates to the pin. It reads m_GeoPin_Marker, which
     * GeoPinMark creates for a pinned state.
     */
    private void Pin_Click_Distance() {
        LatLng latLng2 = m_GeoPin_Marker.getPosition();
        chat_distance_ly.setVisibility(View.VISIBLE);
        chat_distance_item_ly.removeAllViews();
        for (int i = 0; i < m_UserMarkers.size(); i++) {
            double latitude = Double.parseDouble(m_UserMarkers.get(i).lat);
            double longitude = Double.parseDouble(m_UserMarkers.get(i).lng);
            LatLng latLng1 = new LatLng(latitude, longitude);
            Marker_Distance_View(m_UserMarkers.get(i).userId, latLng1, latLng2);
        }
    }

    /**
     * Pin menu with three active choices: distances to the pin, re-placing the pin after
     * confirmation, and deleting it. The fourth row is hidden, and each choice closes the dialog
     * before acting.
     */
    private void Geo_Pin_Select() {
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_round_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(getString(R.string.waye_pin_management));
        TextView dialog_sub1 = dialog.findViewById(R.id.dialog_sub1);
        dialog_sub1.setText(getString(R.string.distance_timeing));
        TextView dialog_sub2 = dialog.findViewById(R.id.dialog_sub2);
        dialog_sub2.setText(getString(R.string.waye_resetting));
        TextView dialog_sub3 = dialog.findViewById(R.id.dialog_sub3);
        dialog_sub3.setText(getString(R.string.waye_delete));
        TextView dialog_sub4 = dialog.findViewById(R.id.dialog_sub4);
        dialog_sub4.setVisibility(View.GONE);

        dialog_sub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Pin_Click_Distance();
            }
        });
        dialog_sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                GeoPin_Dialog();
            }
        });
        dialog_sub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                GeoPin_Del();
            }
        });
        dialog.show();
    }

    /**
     * After the server confirms, the local pin is reset to 0/0 and unpinned, and a "pin-del" event
     * is sent. The map is not redrawn here; addMessage's pin-del branch calls GeoPinMark and
     * GeoPinMark_MyLine.
     */
    private void GeoPin_Del() {
        final String url = "https://api.example/index.php/chat/geo_pin_del/" + chat_id;
        Retrofits.createService(ChatService.class, pref.getString("jwt_new", "")).geo_pin_del(url).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        mChatData.info.pin_lat = "0";
                        mChatData.info.pin_lng = "0";
                        mChatData.info.pinned = "0";
                        SocketManager.sendMessage(Integer.parseInt(chat_id), "pin-del", "지오핀이 삭제 되었습니다", "0", "0");
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    /**
     * After confirmation this enters pin mode the same way the map pin button does. The current
     * pin stays until a new one is saved, because AddSerV_Geopin overwrites the pin fields.
     */
    private void GeoPin_Dialog() {
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select_des_only);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_des = dialog.findViewById(R.id.dialog_des);
        dialog_des.setText(getString(R.string.geopin_new_des));

        TextView dialog_select1 = dialog.findViewById(R.id.dialog_select1);
        dialog_select1.setText(getString(R.string.select_cancel));
        TextView dialog_select2 = dialog.findViewById(R.id.dialog_select2);
        dialog_select2.setText(getString(R.string.enter_ok));
        dialog_select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                chat_basic_edit_ly.setVisibility(View.GONE);
                chat_pin_ly.setVisibility(View.VISIBLE);
                chat_map_pin.setVisibility(View.GONE);
                Toast.makeText(m_Context, getString(R.string.geo_pin_add), Toast.LENGTH_SHORT).show();
                geo_pin_mode = true;
            }
        });
        dialog.show();
    }

    /**
     * setStackFromEnd keeps the newest messages at the bottom of the screen when the list is
     * short. Callers check m_Adapter_list == null, so the adapter is created once.
     */
    private void set_Adapter() {
        m_Chat_rv = findViewById(R.id.chat_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_Context);
        linearLayoutManager.setStackFromEnd(true);
        m_Chat_rv.setNestedScrollingEnabled(false);
        m_Chat_rv.setLayoutManager(linearLayoutManager);
        m_Adapter_Data = new ArrayList<>();
        m_Adapter_list = new Adapter_Chat_Room(m_Context, m_Adapter_Data);
        m_Chat_rv.setAdapter(m_Adapter_list);
    }

    /**
     * On status 200 this replaces the whole list with the server copy and sets firstLoad, which
     * enables the rejoin path in onResume. It runs after the first join, on each resume, on read
     * events from others and on matching broadcasts.
     */
    private void SentenceLoad() {
        final String url = "https://api.example/index.php/chat/chat_msg_list/" + chat_id;
        Retrofits.createService(ChatService.class, pref.getString("jwt_new", "")).chat_msg_list(url).enqueue(new Callback<Chat_Sentence_List>() {
            @Override
            public void onResponse(Call<Chat_Sentence_List> call, Response<Chat_Sentence_List> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        AdapterNotifyDataSetChanged(response.body().data);
                        firstLoad = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<Chat_Sentence_List> call, Throwable t) {
            }
        });
    }

    /**
     * Creates the adapter if the message load finished before the room info load. The list is
     * refilled in place. The scroll to the last index, itemCount - 1, is posted 100 ms later so it
     * runs after the new items are laid out.
     */
    private void AdapterNotifyDataSetChanged(ArrayList<Chat_Sentence_List.Data> newList) {
        if (m_Adapter_list == null) {
            set_Adapter();
        }
        m_Adapter_Data.clear();
        m_Adapter_Data.addAll(newList);
        runOnUiThread(new Runnable() {
            public void run() {
                m_Chat_rv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                    }
                }, 100);
                m_Adapter_list.notifyDataSetChanged();
            }
        });
    }

    /**
     * One click handler for the input bar, the attachment sheet and the pin controls, chosen by
     * view id. The sheet and plus icon are looked up again on each click.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageView chat_icon_plus = findViewById(R.id.chat_icon_plus);
            LinearLayout chat_bottom_ly = findViewById(R.id.chat_bottom_ly);
            switch (view.getId()) {
                // The plus button toggles the attachment sheet and swaps its icon between plus and
                // cancel.
                case R.id.chat_icon_plus_ly:
                    if (chat_bottom_ly.getVisibility() == View.VISIBLE) {
                        chat_bottom_ly.setVisibility(View.GONE);
                        chat_icon_plus.setImageResource(R.drawable.ic_chat_icon_plus);
                    } else if (chat_bottom_ly.getVisibility() == View.GONE) {
                        chat_bottom_ly.setVisibility(View.VISIBLE);
                        chat_icon_plus.setImageResource(R.drawable.ic_chat_icon_cancel);
                    }
                    break;
                case R.id.chat_icon_icon1:
                    // Centres the camera on the own lat/lng fields at zoom 15.
                    LatLng my_Latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    CameraPosition mPosition = new CameraPosition.Builder()
                            .target(my_Latlng)
                            .zoom(15)
                            .build();
                    m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(mPosition));
                    break;
                case R.id.chat_icon_icon2:
                    // In a one-to-one room the where request needs connected "1" and blocked "0";
                    // otherwise a connect request goes out through Connected_on. Group and share
                    // rooms send without these checks.
                    if (oneToOne()) {
                        if (mChatData.members.get(0).connected.equals("1") && mChatData.members.get(0).blocked.equals("0")) {
                            SocketManager.sendMessage(Integer.parseInt(chat_id), "where", m_Context.getString(R.string.waye_where), lat, lng);
                        } else {
                            Connected_on(mChatData.members.get(0).user_id);
                        }
                    } else {
                        SocketManager.sendMessage(Integer.parseInt(chat_id), "where", m_Context.getString(R.string.waye_where), lat, lng);
                    }
                    break;
                case R.id.chat_icon_icon3:
                    // In a one-to-one room, here needs connected "1" and block "0". Otherwise a
                    // blocked peer gets a toast, and an unconnected peer gets the block dialog,
                    // matching the block image that Connected_Check puts on this icon.
                    if (oneToOne()) {
                        if (mChatData.members.get(0).connected.equals("1") && mChatData.members.get(0).block.equals("0")) {
                            SocketManager.sendMessage(Integer.parseInt(chat_id), "here", m_Context.getString(R.string.waye_here), lat, lng);
                        } else {
                            if (mChatData.members.get(0).block.equals("1")) {
                                Toast.makeText(m_Context, "차단중입니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                Dialog_Select_Block(mChatData.members.get(0).user_id, mChatData.members.get(0).nickname);
                            }
                        }
                    } else {
                        SocketManager.sendMessage(Integer.parseInt(chat_id), "here", m_Context.getString(R.string.waye_here), lat, lng);
                    }
                    break;
                case R.id.chat_msg_send:
                    // Spaces and newlines are stripped only for the emptiness test, and the
                    // original text is sent. For example, "  \n " is not sent, while " hi " is
                    // sent with its spaces.
                    String my_msg = msg_edit.getText().toString();
                    String check_text = my_msg;
                    check_text = check_text.replaceAll(" ", "");
                    check_text = check_text.replaceAll("\n", "");
                    if (check_text.length() != 0) {
                        SocketManager.sendMessage(Integer.parseInt(chat_id), "msg", my_msg, lat, lng);
                        msg_edit.getText().clear();
                    }
                    break;
                case R.id.chat_map_pin:
                    // With a pin already set this opens the pin menu. Otherwise it swaps the input
                    // bar for the pin bar, so the next map tap places a temporary pin.
                    if (mChatData.info.pinned.equals("1")) {
                        Geo_Pin_Select();
                    } else {
                        chat_basic_edit_ly.setVisibility(View.GONE);
                        chat_pin_ly.setVisibility(View.VISIBLE);
                        chat_map_pin.setVisibility(View.GONE);
                        Toast.makeText(m_Context, getString(R.string.geo_pin_add), Toast.LENGTH_SHORT).show();
                        geo_pin_mode = true;
                    }
                    break;
                case R.id.chat_pin_cancel:
                    // Restores the input bar and shows the map pin button only in map mode, then
                    // drops any temporary pin and leaves pin mode.
                    chat_basic_edit_ly.setVisibility(View.VISIBLE);
                    chat_pin_ly.setVisibility(View.GONE);
                    if (m_MapOnoff) {
                        chat_map_pin.setVisibility(View.GONE);
                    } else {
                        chat_map_pin.setVisibility(View.VISIBLE);
                    }
                    if (geo_pin_tmp_Add != null) {
                        geo_pin_tmp_Add.remove();
                        geo_pin_tmp_Add = null;
                    }
                    geo_pin_mode = false;
                    break;
                case R.id.chat_pin_add:
                    // Saving needs a temporary pin. Without one the hint toast is repeated and pin
                    // mode stays on.
                    if (geo_pin_tmp_Add != null) {
                        chat_basic_edit_ly.setVisibility(View.VISIBLE);
                        chat_pin_ly.setVisibility(View.GONE);
                        chat_map_pin.setVisibility(View.VISIBLE);
                        AddSerV_Geopin();
                    } else {
                        Toast.makeText(m_Context, getString(R.string.geo_pin_add), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.chat_pin:
                    // Works like the map pin button, but first closes the sheet and forces map
                    // mode so the pin can be placed.
                    chat_bottom_ly.setVisibility(View.GONE);
                    chat_icon_plus.setImageResource(R.drawable.ic_chat_icon_plus);
                    if (mChatData.info.pinned.equals("1")) {
                        Geo_Pin_Select();
                    } else {
                        m_MapOnoff = false;
                        mapMode_image.setImageResource(R.drawable.ic_title_map);
                        chat_text.setVisibility(View.GONE);
                        chat_basic_edit_ly.setVisibility(View.GONE);
                        chat_pin_ly.setVisibility(View.VISIBLE);
                        chat_map_pin.setVisibility(View.GONE);
                        Toast.makeText(m_Context, getString(R.string.geo_pin_add), Toast.LENGTH_SHORT).show();
                        geo_pin_mode = true;
                    }
                    break;
                case R.id.chat_album:
                    chat_bottom_ly.setVisibility(View.GONE);
                    chat_icon_plus.setImageResource(R.drawable.ic_chat_icon_plus);
                    // Each picker starts only when its permissions are already granted; otherwise
                    // they are requested and the tap has to be repeated. Results come back under
                    // 1007 for the album and REQUEST_IMAGE_CAPTURE for the camera.
                    if (grantExternalStoragePermission()) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1007);
                    }
                    break;
                case R.id.chat_picture:
                    chat_bottom_ly.setVisibility(View.GONE);
                    chat_icon_plus.setImageResource(R.drawable.ic_chat_icon_plus);
                    if (grantExternalStoragePermission() && grantCameraPermission()) {
                        InitCamera();
                    }
                    break;
            }
        }
    };

    /**
     * Attaches mClickListener to the input bar, sheet and pin controls; the send button gets it in
     * setListenerToRootView.
     */
    private void ViewInit() {
        chat_basic_edit_ly = findViewById(R.id.chat_basic_edit_ly);
        chat_pin_ly = findViewById(R.id.chat_pin_ly);
        LinearLayout chat_icon_plus_ly = findViewById(R.id.chat_icon_plus_ly);         //+ 이미지
        msg_edit = findViewById(R.id.chat_msg_edit);                                   //msg
        LinearLayout chat_icon1 = findViewById(R.id.chat_icon_icon1);                  //my location
        LinearLayout chat_icon2 = findViewById(R.id.chat_icon_icon2);                  //where are we?
        LinearLayout chat_icon3 = findViewById(R.id.chat_icon_icon3);                  //here
        LinearLayout chat_pin = findViewById(R.id.chat_pin);                            //지오핀
        LinearLayout chat_picture = findViewById(R.id.chat_picture);                  //사진촬영
        LinearLayout chat_album = findViewById(R.id.chat_album);                       //앨범
        ImageView chat_map_pin = findViewById(R.id.chat_map_pin);
        TextView chat_pin_cancel = findViewById(R.id.chat_pin_cancel);
        TextView chat_pin_add = findViewById(R.id.chat_pin_add);
        /*ClickListener*/
        chat_icon_plus_ly.setOnClickListener(mClickListener);
        chat_icon1.setOnClickListener(mClickListener);
        chat_icon2.setOnClickListener(mClickListener);
        chat_icon3.setOnClickListener(mClickListener);
        chat_pin.setOnClickListener(mClickListener);
        chat_picture.setOnClickListener(mClickListener);
        chat_album.setOnClickListener(mClickListener);
        chat_map_pin.setOnClickListener(mClickListener);
        chat_pin_cancel.setOnClickListener(mClickListener);
        chat_pin_add.setOnClickListener(mClickListener);
    }

    boolean isOpened = false;
    public void setListenerToRootView() {
        final LinearLayout chat_icon_default_ly = findViewById(R.id.chat_icon_default_ly);
        final TextView msg_send = findViewById(R.id.chat_msg_send);
        msg_send.setOnClickListener(mClickListener);
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Compares the window root height with the content view height, and a gap
                        // above 400 px is taken as the soft keyboard being open. For example, 2200
                        // against 1400 gives 800, so isOpened becomes true.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                        if (heightDiff > 400) {
                            isOpened = true;
                            // In text mode the camera is refit through UpdateZoom on every layout
                            // pass that finds the gap.
                            if (m_MapOnoff) {
                                UpdateZoom();
                            }
                        } else if (isOpened == true) {
                            isOpened = false;
                        }
                    }
                });
        msg_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same blank test as the send button. Blank text shows the default
                // icons; any other text shows the send button and sends a "typing" event on each
                // change.
                String check_text = s.toString();
                check_text = check_text.replaceAll(" ", "");
                check_text = check_text.replaceAll("\n", "");
                if (check_text.length() == 0) {
                    msg_send.setVisibility(View.GONE);
                    chat_icon_default_ly.setVisibility(View.VISIBLE);
                } else {
                    msg_send.setBackground(getDrawable(R.drawable.border_maincolorback_radius9));
                    msg_send.setVisibility(View.VISIBLE);
                    chat_icon_default_ly.setVisibility(View.GONE);
                    SocketManager.sendMessage(Integer.parseInt(chat_id), "typing", "", lat, lng);
                }
            }
        });
    }

    /**
     * Uploads the temporary pin position. Only on status 200 does it update mChatData.info, send
     * "pin-insert" with those coordinates and drop the temporary marker. The permanent marker is
     * drawn when the pin-insert event reaches addMessage. If the upload fails, the temporary
     * marker stays on the map.
     */
    private void AddSerV_Geopin() {
        final LatLng latLng = geo_pin_tmp_Add.getPosition();
        final String url = "https://api.example/index.php/chat/geo_pin_insert/" + chat_id;
        Retrofits.createService(ChatService.class, pref.getString("jwt_new", "")).geo_pin_insert(url, latLng.latitude, latLng.longitude).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        mChatData.info.pin_lat = String.valueOf(latLng.latitude);
                        mChatData.info.pin_lng = String.valueOf(latLng.longitude);
                        mChatData.info.pinned = "1";
                        SocketManager.sendMessage(Integer.parseInt(chat_id), "pin-insert", getString(R.string.pin_insert), mChatData.info.pin_lat, mChatData.info.pin_lng);
                        geo_pin_tmp_Add.remove();
                        geo_pin_tmp_Add = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the block confirmation with the member's nickname as title; confirming runs
     * Block_Process for target_id.
     */
    private void Dialog_Select_Block(final String target_id, String nickname) {
        Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(nickname);
        TextView dialog_des = dialog.findViewById(R.id.dialog_des);
        dialog_des.setText(R.string.block_des);

        TextView dialog_select1 = dialog.findViewById(R.id.dialog_select1);
        dialog_select1.setText(getString(R.string.select_cancel));
        TextView dialog_select2 = dialog.findViewById(R.id.dialog_select2);
        dialog_select2.setText(getString(R.string.enter_ok));
        dialog_select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Block_Process(target_id);
            }
        });
        dialog.show();
    }

    /**
     * After the server accepts, it marks members[0] as blocked locally, which fits its one caller,
     * the one-to-one branch of icon3.
     */
    private void Block_Process(String target_id) {
        final String url = "https://api.example/index.php/user/connect_status/" + target_id + "/block";

        Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).connected_status(url).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        Toast.makeText(m_Context, getString(R.string.result_block), Toast.LENGTH_SHORT).show();
                        mChatData.members.get(0).block = "1";
                        m_Adapter_list.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    /**
     * On status 200 this hides the notice, restores the where and here icons and marks members[0]
     * connected. A 400 whose data is "blocked" shows the blocked toast, and other 400 responses
     * are silent.
     */
    private void Connected_on(String target_id) {
        final String url = "https://api.example/index.php/user/connect/" + target_id + "/";

        Retrofits.createService(UserService.class, pref.getString("jwt_new", "")).connected_add(url, "").enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        TextView chat_not_friend_des = findViewById(R.id.chat_not_friend_des);
                        chat_not_friend_des.setVisibility(View.GONE);
                        ImageView chat_icon_add = findViewById(R.id.chat_icon_add);
                        ImageView chat_icon_block = findViewById(R.id.chat_icon_block);
                        chat_icon_add.setImageResource(R.drawable.ic_new_where);
                        chat_icon_block.setImageResource(R.drawable.ic_new_here);
                        mChatData.members.get(0).connected = "1";
                        m_Adapter_list.notifyDataSetChanged();
                        Toast.makeText(m_Context, m_Context.getString(R.string.connected_add_des), Toast.LENGTH_SHORT).show();
                    }else if (response.body().status.equals("400")) {
                        if (response.body().data.equals("blocked")){
                            Toast.makeText(m_Context, m_Context.getString(R.string.waye_blocked), Toast.LENGTH_SHORT).show();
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
     * Request code for the camera capture, matched in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1010;

    /**
     * Switches to text mode. addMessage calls it when the own message of a shown type comes back,
     * so the sender sees the list.
     */
    private void Change_Text() {
        mapMode_image =  findViewById(R.id.titleBar_mapMode_image);
        mapMode_image.setImageResource(R.drawable.ic_title_text);
        m_MapOnoff = true;
        chat_text.setVisibility(View.VISIBLE);
        chat_map_pin.setVisibility(View.GONE);
        chat_distance_ly.setVisibility(View.GONE);
    }
    /**
     * Returns true only if the permission is already granted. Otherwise it asks under request code
     * 1 and returns false at once, before the user answers.
     */
    private boolean grantExternalStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }

    /**
     * Same pattern for the camera, using request code 2.
     */
    private boolean grantCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            return false;
        }
    }

    /**
     * Capture starts only when a camera app exists and the target file was created. The file is
     * shared through the FileProvider authority "melmemex.com.sym.provider", which must match the
     * provider declared for the app.
     */
    private void InitCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(m_Context,
                        "melmemex.com.sym.provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
    private String mCurrentPhotoPath;
    /**
     * createTempFile adds a unique number between the prefix and ".jpg", so two captures in the
     * same second still get distinct files. The "file:" prefix lets onActivityResult turn the path
     * back into a file URI with Uri.parse.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for the upload after capture
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        switch (requestCode) {
            case 1:
                int grants = grantResult[0];
                break;
            case 2:
                int grants1 = grantResult[0];
                break;
        }
    }

    /**
     * Handles one socket event by its type, and unknown types are ignored. The message-like types
     * msg, here, where, image and geo_image are appended and scrolled to. For another user's event
     * a "read" is sent back, while the own echo switches to text mode.
     */
    public void addMessage(Chat_Sentence_List.Data data) {             //새로운 메시지 수신
        String receive_type = data.type;
        if (receive_type.equals("msg")) {
            m_Adapter_Data.add(m_Adapter_Data.size(), data);
            m_Chat_rv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                }
            }, 100);
            m_Adapter_list.notifyDataSetChanged();
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
            } else {
                Change_Text();
            }
        } else if (receive_type.equals("join")) {
            // When a member joins, this device answers with its own position so the newcomer can
            // place its marker, then redraws the lines.
            SocketManager.sendMessage(Integer.parseInt(chat_id), "location", "", lat, lng);
            setGeoLine();
        } else if (receive_type.equals("location")) {
            // Own location echoes are skipped; MyHandler moves the own marker instead.
            if (!pref.getString("id", "").equals(data.user_id)) {
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(data.lat));
                location.setLongitude(Double.parseDouble(data.lng));
                AnotherMarker(location, data.user_id, data.profile_thumb);
                setGeoLine();
            }
        } else if (receive_type.equals("out")) {
            Marker_Continue(data);
        } else if (receive_type.equals("here")) {
            m_Adapter_Data.add(m_Adapter_Data.size(), data);
            m_Chat_rv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                }
            }, 100);
            m_Adapter_list.notifyDataSetChanged();
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
            } else {
                Change_Text();
            }
        } else if (receive_type.equals("where")) {
            m_Adapter_Data.add(m_Adapter_Data.size(), data);
            m_Chat_rv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                }
            }, 100);
            m_Adapter_list.notifyDataSetChanged();
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
            } else {
                Change_Text();
            }
        } else if (receive_type.equals("pin-insert")) {
            m_Adapter_Data.add(m_Adapter_Data.size(), data);
            m_Chat_rv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                }
            }, 1000);
            m_Adapter_list.notifyDataSetChanged();
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
            }
            // A pin-insert from anyone updates the pin fields from the event and redraws; no text
            // mode switch happens, and the scroll waits 1000 ms instead of 100.
            mChatData.info.pin_lat = data.lat;
            mChatData.info.pin_lng = data.lng;
            mChatData.info.pinned = "1";
            GeoPinMark();
        } else if (receive_type.equals("pin-del")) {
            // A pin-del clears the pin fields, then removes the pin marker and the own line.
            mChatData.info.pin_lat = "0";
            mChatData.info.pin_lng = "0";
            mChatData.info.pinned = "0";
            GeoPinMark();
            GeoPinMark_MyLine();
        } else if (receive_type.equals("image")) {
            m_Adapter_Data.add(m_Adapter_Data.size(), data);
            m_Chat_rv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                }
            }, 100);
            m_Adapter_list.notifyDataSetChanged();
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
            } else {
                Change_Text();
            }
        } else if (receive_type.equals("geo_image")) {
            m_Adapter_Data.add(m_Adapter_Data.size(), data);
            m_Chat_rv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Chat_rv.scrollToPosition(m_Chat_rv.getAdapter().getItemCount() - 1);
                }
            }, 100);
            m_Adapter_list.notifyDataSetChanged();
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SocketManager.sendMessage(Integer.parseInt(chat_id), "read", "", lat, lng);
            } else {
                Change_Text();
            }
        } else if (receive_type.equals("read")) {
            // A read from someone else reloads the whole list from the server rather than patching
            // single rows.
            if (!data.user_id.equals(pref.getString("id", ""))) {
                SentenceLoad();
            }
        } else if (receive_type.equals("typing")) {
            if (!data.user_id.equals(pref.getString("id", ""))) {
                final RelativeLayout typing_ly = findViewById(R.id.typing_ly);
                typing_ly.setVisibility(View.VISIBLE);
                CircularImageView typing_profile = findViewById(R.id.typing_profile);
                TextView typing_msg = findViewById(R.id.typing_msg);
                if (data.profile_thumb != null &&
                        !data.profile_thumb.equals("") && !data.profile_thumb.equals("null")) {
                    Glide.with(getApplicationContext())
                            .load("https://api.example/uploads/" + data.profile_thumb)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(typing_profile);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.ic_profile_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(typing_profile);
                }
                // With one member the plain typing text is shown. Larger rooms prefix the sender's
                // nickname, which stays empty, leaving a leading space, when the id is not among
                // the members.
                if (mChatData.members.size() == 1) {
                    typing_msg.setText(getString(R.string.waye_typing));
                } else if (mChatData.members.size() > 1) {
                    String nickname = "";
                    for (int i = 0; i < mChatData.members.size(); i++) {
                        if (mChatData.members.get(i).user_id.equals(data.user_id)) {
                            nickname = mChatData.members.get(i).nickname;
                            break;
                        }
                    }
                    nickname += " " + getString(R.string.waye_typing);
                    typing_msg.setText(nickname);
                }
                // Only the first typing event starts a timer, and events during the next 2 s reuse
                // it. The indicator therefore hides 2 s after the first event of a burst, and the
                // hide runs on the main thread through mHandler.post.
                if (typing_mHandler == null) {
                    typing_mHandler = new Handler();
                    // hide the typing indicator after 2 seconds
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    typing_ly.setVisibility(View.GONE);
                                    typing_mHandler = null;
                                }
                            });
                        }
                    });
                    thread.start();
                }
            }
        }
    }

    /**
     * Fits the camera around every drawn user marker, the pin when pinned, and the here marker,
     * with 230 px padding and a maximum zoom of 19. moveCamera jumps to the bounds and
     * animateCamera applies the same update again.
     */
    private void HereMarker_zoom() {
        LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
        for (int i = 0; i < m_UserMarkers.size(); i++) {
            if (m_UserMarkers.get(i).user_marker != null) {
                builder1.include(m_UserMarkers.get(i).user_marker.getPosition());
            }
        }
        if (mChatData.info.pinned.equals("1")) {
            builder1.include(m_GeoPin_Marker.getPosition());
        }
        builder1.include(m_Here_Marker.getPosition());
        CameraUpdate cu1 = CameraUpdateFactory.newLatLngBounds(builder1.build(), 230);
        m_Map.setMaxZoomPreference(19.0f);
        m_Map.moveCamera(cu1);
        m_Map.animateCamera(cu1);
    }

    /**
     * Handles three cases. A pinned room fits the drawn markers and the pin with 230 px padding.
     * An unpinned room with exactly one entry, normally the own one, centres on the stored own
     * coordinates at zoom 15. More entries fit the drawn markers with 180 px padding. With no
     * entries the camera stays put.
     */
    private void UpdateZoom() {
        if (mChatData.info.pinned.equals("1")) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < m_UserMarkers.size(); i++) {
                if (m_UserMarkers.get(i).user_marker != null) {
                    builder.include(m_UserMarkers.get(i).user_marker.getPosition());
                }
            }
            builder.include(m_GeoPin_Marker.getPosition());

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 230);
            m_Map.setMaxZoomPreference(19.0f);
            m_Map.moveCamera(cu);
            m_Map.animateCamera(cu);
        } else if (m_UserMarkers.size() == 1) {
            double latitude = Double.parseDouble(pref.getString("lat", "36"));
            double longitude = Double.parseDouble(pref.getString("lng", "127"));
            LatLng my_Latlng = new LatLng(latitude, longitude);
            CameraPosition mPosition = new CameraPosition.Builder()
                    .target(my_Latlng)
                    .zoom(15)
                    .build();
            m_Map.setMaxZoomPreference(19.0f);
            m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(mPosition));
        } else if (m_UserMarkers.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Boolean check = false;
            for (int i = 0; i < m_UserMarkers.size(); i++) {
                if (m_UserMarkers.get(i).user_marker != null) {
                    builder.include(m_UserMarkers.get(i).user_marker.getPosition());
                    check = true;
                }
            }
            // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
            // so the fit runs only when some marker is drawn. Entries whose image is still loading
            // have no marker and are skipped.
            if (check) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 180);
                m_Map.setMaxZoomPreference(19.0f);
                m_Map.moveCamera(cu);
                m_Map.animateCamera(cu);
            }
        }
    }

    /**
     * Like and dislike taps both go to LikeProcess, with mode "1" or "0", and the toggle is
     * applied only after the server accepts.
     */
    private void List_ItemClick_like() {
        m_Adapter_list.setOnItemClickListener_like(new Adapter_Chat_Room.OnItemClickListener_Like() {
            @Override
            public void OnItemClickListener_Like(int pos) {
                LikeProcess(pos, "1");
            }
        });
    }

    private void List_ItemClick_dislike() {
        m_Adapter_list.setOnItemClickListener_dislike(new Adapter_Chat_Room.OnItemClickListener_disLike() {
            @Override
            public void OnItemClickListener_disLike(int pos) {
                LikeProcess(pos, "0");
            }
        });
    }

    /**
     * Tapping a where or here item switches to map mode and replaces the single here marker with
     * one at that message's coordinates. The camera is then fitted around everyone and that
     * marker.
     */
    private void List_ItemClick_where() {
        m_Adapter_list.setOnItemClickListener_where(new Adapter_Chat_Room.OnItemClickListener_where() {
            @Override
            public void OnItemClickListener_where(int pos) {
                m_MapOnoff = false;
                mapMode_image.setImageResource(R.drawable.ic_title_map);
                chat_text.setVisibility(View.GONE);
                chat_map_pin.setVisibility(View.VISIBLE);
                if (m_Here_Marker != null) {
                    m_Here_Marker.remove();
                }

                BitmapDescriptor secondIcon = BitmapDescriptorFactory.fromResource(R.drawable.here_pin);
                double latitude = Double.parseDouble(m_Adapter_Data.get(pos).lat);
                double longitude = Double.parseDouble(m_Adapter_Data.get(pos).lng);
                LatLng secondLatLng = new LatLng(latitude, longitude);
                MarkerOptions secondMarker = new MarkerOptions();
                secondMarker.position(secondLatLng);
                secondMarker.icon(secondIcon);
                m_Here_Marker = m_Map.addMarker(secondMarker);
                HereMarker_zoom();
            }
        });
    }

    /**
     * Opens Activity_Where_Are_We only when the message carries a latitude that is not null,
     * "null" or empty.
     */
    private void List_ItemClick_msg() {
        m_Adapter_list.setOnItemClickListener_msg(new Adapter_Chat_Room.OnItemClickListener_msg() {
            @Override
            public void OnItemClickListener_msg(int pos) {
                if (!(m_Adapter_Data.get(pos).lat == null || m_Adapter_Data.get(pos).lat.equals("null") || m_Adapter_Data.get(pos).lat.equals(""))) {
                    Intent intent = new Intent(m_Context, Activity_Where_Are_We.class);
                    intent.putExtra("type", m_Adapter_Data.get(pos).type);
                    intent.putExtra("lat", m_Adapter_Data.get(pos).lat);
                    intent.putExtra("lng", m_Adapter_Data.get(pos).lng);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * An image opens full screen from its msg path. A geo_image with a usable latitude opens on a
     * one-item map along with its image.
     */
    private void List_ItemClick_image() {
        m_Adapter_list.setOnItemClickListener_image(new Adapter_Chat_Room.OnItemClickListener_image() {
            @Override
            public void OnItemClickListener_image(int pos) {
                if (m_Adapter_Data.get(pos).type.equals("image")) {
                    Intent intent = new Intent(m_Context, Activity_ImageDetail.class);
                    intent.putExtra("path", m_Adapter_Data.get(pos).msg);
                    startActivity(intent);
                } else if (m_Adapter_Data.get(pos).type.equals("geo_image")) {
                    if (!(m_Adapter_Data.get(pos).lat == null || m_Adapter_Data.get(pos).lat.equals("null") || m_Adapter_Data.get(pos).lat.equals(""))) {
                        Intent intent = new Intent(m_Context, Activity_Map_OneItem.class);
                        intent.putExtra("type", m_Adapter_Data.get(pos).type);
                        intent.putExtra("lat", m_Adapter_Data.get(pos).lat);
                        intent.putExtra("lng", m_Adapter_Data.get(pos).lng);
                        intent.putExtra("image", m_Adapter_Data.get(pos).msg);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Checks every member with that id. A blocked member shows a toast; otherwise the profile
     * opens with type "connected", or "non" when connected is "0". An id that is not among the
     * members does nothing.
     */
    private void List_ItemClick_profile() {
        m_Adapter_list.setOnItemClickListener_profile(new Adapter_Chat_Room.OnItemClickListener_profile() {
            @Override
            public void OnItemClickListener_profile(String user_id) {
                for (int i = 0; i < mChatData.members.size(); i++) {
                    if (mChatData.members.get(i).user_id.equals(user_id)) {
                        if (mChatData.members.get(i).blocked.equals("1")) {
                            Toast.makeText(m_Context, getString(R.string.blocked_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            String type = "connected";
                            if (mChatData.members.get(i).connected.equals("0")) {
                                type = "non";
                            }
                            Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                            intent.putExtra("type", type);
                            intent.putExtra("target_id", user_id);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * like_msg holds the own reaction: null or "null" for none, "1" for liked, "0" for disliked.
     * Mode 1 moves none→1, 0→1 and 1→none; mode 0 moves none→0, 1→0 and 0→none. Tapping the same
     * reaction twice clears it.
     */
    private void LikeProcess(int pos, final String mode) {
        final String url = "https://api.example/index.php/chat/msg_like/" + chat_id + "/" + m_Adapter_Data.get(pos).id + "/" + mode;
        Retrofits.createService(ChatService.class, pref.getString("jwt_new", "")).chat_msg_like(url).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        if (mode.equals("1")) {
                            if (m_Adapter_Data.get(pos).like_msg != null && !m_Adapter_Data.get(pos).like_msg.equals("null")) {
                                if (m_Adapter_Data.get(pos).like_msg.equals("0")) {         //□->▲
                                    m_Adapter_Data.get(pos).like_msg = "1";
                                } else {                                                    //▲->□
                                    m_Adapter_Data.get(pos).like_msg = "null";
                                }
                            } else {                                                        //□->▲
                                m_Adapter_Data.get(pos).like_msg = "1";
                            }
                        } else if (mode.equals("0")) {                                       //□->▼
                            if (m_Adapter_Data.get(pos).like_msg != null && !m_Adapter_Data.get(pos).like_msg.equals("null")) {
                                if (m_Adapter_Data.get(pos).like_msg.equals("1")) {         //▲->▼
                                    m_Adapter_Data.get(pos).like_msg = "0";
                                } else {                                                   //▼->□
                                    m_Adapter_Data.get(pos).like_msg = "null";
                                }
                            } else {
                                m_Adapter_Data.get(pos).like_msg = "0";
                            }
                        }
                        m_Adapter_list.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result from room settings with an empty or missing title closes this screen, and any
        // other title replaces the header.
        if (requestCode==1006){
            if (resultCode==Activity.RESULT_OK){
                String title = intent.getStringExtra("title");
                if (title==null || title.equals("")) {
                    finish();
                } else {
                    TextView titleBar_title = findViewById(R.id.titleBar_title);
                    titleBar_title.setText(title);
                }
            }
        }else if (requestCode == 2005) {
            if (resultCode == Activity.RESULT_OK) {
                double lat_pin = intent.getDoubleExtra("lat", 0);
                double lng_pin = intent.getDoubleExtra("lng", 0);
                if (lat_pin != 0) {
                    mChatData.info.pin_lat = String.valueOf(lat_pin);
                    mChatData.info.pin_lng = String.valueOf(lng_pin);
                    mChatData.info.pinned = "1";
                    check_pin = true;
                }
            } else {
                GeoPinMark();
            }
        } else if (requestCode == 1007) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = intent.getData();
                ImageSend(imageUri, "image");
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri uri_pic = Uri.parse(mCurrentPhotoPath);
                    ImageSend(uri_pic, "geo_image");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 301 && resultCode == RESULT_OK) {
            AlertDialog alertDialog = new AlertDialog.Builder(m_Context).create();

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage(getString(R.string.require_permission));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.enter_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Phone_Process();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.select_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Turns the URI into a file through Image_Util, trying other forms of the URI when one throws,
     * and uploads it as the multipart part "file". On status 200 the returned image path is sent
     * as a socket event of the given mode (image or geo_image) with the current coordinates. The
     * message then arrives through addMessage.
     */
    public void ImageSend(Uri uri_path, final String mode) {
        MultipartBody.Part fileToUpload = null;
        File file = null;
        if (uri_path != null) {
            try {
                file = Image_Util.ImageUriToFile(m_Context, uri_path, "tmp1");
            } catch (Exception e) {
                try {
                    file = Image_Util.ImageUriToFile(m_Context, uri_path.toString(), "tmp1");
                } catch (Exception e1) {
                    try {
                        file = new File(uri_path.getPath());
                    } catch (Exception e2) {
                        try {
                            file = new File(file.toString());
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        }
        Retrofits.createService(CommonService.class, pref.getString("jwt_new", "")).updateImage(fileToUpload).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        SocketManager.sendMessage(Integer.parseInt(chat_id), mode, response.body().image, lat, lng);
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
            }
        });
    }

    private void permissionCheck() {// instance 생성
        permission = new LocationPermissionSupport(this, m_Context);
        // 권한 체크한 후에 리턴이 false일 경우 권한 요청을 해준다.
        if (!permission.checkPermissions()) {
            permission.requestPermission();
        } else {
            checkGPSService();
        }
    }

    /**
     * 위치 권한과 GPS 기능을 체크 할 함수
     */
    private boolean getLocationPermission() {
        if (ActivityCompat.checkSelfPermission(m_Context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
            return false;
        } else {
            checkGPSService();
            return true;
        }
    }

    /**
     * GPS 기능 활성화 확인
     */
    public boolean checkGPSService() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only the GPS provider is checked, so network location alone counts as off. The dialog
        // can't be cancelled by tapping outside it; ok opens the location settings and cancel
        // closes this screen. The method returns false at once, before any choice.
        if (!gps_enabled) {
            //알림 다이얼로그

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_googlemap, null);

            TextView title = dialogView.findViewById(R.id.dialog_finish_title);
            TextView cancel = dialogView.findViewById(R.id.post_end_cancel);
            TextView ok = dialogView.findViewById(R.id.post_end_ok);

            title.setText(getString(R.string.gps_open_des));
            AlertDialog.Builder buider = new AlertDialog.Builder(this);
            buider.setView(dialogView);
            buider.setCancelable(false);
            final AlertDialog dialog = buider.create();
            dialog.show();


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }
            });

            return false;
        } else {
            return true;
        }
    }

    /**
     * Collects the location permissions still missing and requests them under code 1023; from
     * Android 10 on, background location is part of the set. requestPermission uses the list built
     * by the last checkPermissions call, so it must be called after it.
     */
    public class LocationPermissionSupport {
        private Activity activity;
        private Context context;

        private String[] permissionsQ = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        private String[] permissionsLegacy = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        private final int MULTIPLE_PERMISSIONS = 1023;
        private ArrayList<String> permissionList;

        public LocationPermissionSupport(Activity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        public boolean checkPermissions() {
            permissionList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // if Android version >= 10, ask permissions for background permissions.

                for (String item : permissionsQ) {
                    if (ContextCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(item);
                    }
                }
            } else {
                // else ask legacy permissions.

                for (String item : permissionsLegacy) {
                    if (ContextCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(item);
                    }
                }
            }

            if (!permissionList.isEmpty()) {
                return false;
            }
            return true;
        }

        // 허용되지 않은 권한(퍼미션)을 요청한다
        public void requestPermission() {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);

        }

        // 거부된 권한이 있으면 화면을 종료한다
        public boolean permissionResult(int requestCode, String[] permissions, int[] grandResults) {
            // Any denial in a 1023 result finishes the activity and returns false. Other request
            // codes, or an empty result, return true.
            if (requestCode == MULTIPLE_PERMISSIONS && (grandResults.length > 0)) {
                for (int i = 0; i < grandResults.length; i++) {
                    if (grandResults[i] == PackageManager.PERMISSION_DENIED) {
                        finish();
                        return false;
                    }
                }
            } else {
                return true;
            }
            return true;
        }
    }

    /**
     * When pinned, draws one red line per user entry from its stored coordinates to the pin,
     * replacing that entry's old line; when unpinned, the lines are removed. Nothing happens
     * before room info exists.
     */
    private void setGeoLine() {
        for (int i = 0; i < m_UserMarkers.size(); i++) {
            if (mChatData != null && mChatData.info !=null){
                if (mChatData.info.pinned.equals("1")) {
                    if (m_UserMarkers.get(i).line != null) {
                        m_UserMarkers.get(i).line.remove();
                    }
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.add(new LatLng(Double.parseDouble(m_UserMarkers.get(i).lat), Double.parseDouble(m_UserMarkers.get(i).lng)))
                            .add(new LatLng(Double.parseDouble(mChatData.info.pin_lat), Double.parseDouble(mChatData.info.pin_lng)));

                    m_UserMarkers.get(i).line = m_Map.addPolyline(polylineOptions);
                    m_UserMarkers.get(i).line.setColor(getColor(R.color.textColor_red));
                }else if (mChatData.info.pinned.equals("0")) {
                    if (m_UserMarkers.get(i).line != null) {
                        m_UserMarkers.get(i).line.remove();
                        m_UserMarkers.get(i).line = null;
                    }
                }
            }
        }
    }

    /**
     * The own line runs from the lat/lng fields, not from the own marker entry, to the pin.
     * MyLocationAdd redraws it after each own position update.
     */
    private void GeoPinMark_MyLine() {
        if (m_Map != null && mChatData != null) {
            if (mChatData.info.pinned.equals("1")) {
                if (m_GeoPin_Polyline != null) {
                    m_GeoPin_Polyline.remove();
                }
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.add((new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))).add(new LatLng(Double.parseDouble(mChatData.info.pin_lat), Double.parseDouble(mChatData.info.pin_lng)));
                m_GeoPin_Polyline = m_Map.addPolyline(polylineOptions);
                m_GeoPin_Polyline.setColor(getColor(R.color.textColor_red));
            } else if (mChatData.info.pinned.equals("0")) {
                if (m_GeoPin_Polyline != null) {
                    m_GeoPin_Polyline.remove();
                    m_GeoPin_Polyline = null;
                }
            }
        }
    }
    /**
     * The own entry is keyed by the stored "id". An existing entry gets new coordinates and a
     * redrawn marker with status "off", which leaves the camera alone. A first entry is added with
     * "on", which refits the camera. The own pin line is redrawn either way.
     */
    private void MyLocationAdd(Location location) {
        if (m_UserMarkers != null) {
            boolean check = false;
            for (int i = 0; i < m_UserMarkers.size(); i++) {
                if (m_UserMarkers.get(i).userId.equals(pref.getString("id", ""))) {
                    m_UserMarkers.get(i).lat = String.valueOf(location.getLatitude());
                    m_UserMarkers.get(i).lng = String.valueOf(location.getLongitude());
                    CustomMarker(location, pref.getString("profile_thumb", ""), i, "off");
                    check = true;
                    break;
                }
            }
            if (check == false) {
                UserMarker userMarker = new UserMarker();
                userMarker.userId = pref.getString("id", "");
                userMarker.lat = String.valueOf(location.getLatitude());
                userMarker.lng = String.valueOf(location.getLongitude());
                userMarker.user_marker = null;
                m_UserMarkers.add(userMarker);
                CustomMarker(location, pref.getString("profile_thumb", ""), m_UserMarkers.size() - 1, "on");
            }
            GeoPinMark_MyLine();
        }
    }

    /**
     * Same update-or-add as MyLocationAdd, but for another user. Incomplete entries are skipped
     * while searching, and an unmatched id appends a new entry and refits the camera.
     */
    private void AnotherMarker(Location location, String Userid, String profile_thumb) {
        if (m_UserMarkers != null) {
            boolean check = false;
            for (int i = 0; i < m_UserMarkers.size(); i++) {
                if (m_UserMarkers.get(i) != null && m_UserMarkers.get(i).userId != null && m_UserMarkers.get(i).lat != null) {
                    if (m_UserMarkers.get(i).userId.equals(Userid)) {
                        m_UserMarkers.get(i).lat = String.valueOf(location.getLatitude());
                        m_UserMarkers.get(i).lng = String.valueOf(location.getLongitude());
                        CustomMarker(location, profile_thumb, i, "off");
                        check = true;
                        break;
                    }
                }
            }
            if (check == false) {
                UserMarker userMarker = new UserMarker();
                userMarker.userId = Userid;
                userMarker.lat = String.valueOf(location.getLatitude());
                userMarker.lng = String.valueOf(location.getLongitude());
                userMarker.user_marker = null;
                m_UserMarkers.add(userMarker);
                CustomMarker(location, profile_thumb, m_UserMarkers.size() - 1, "on");
            }
        }
    }

    private void MarkerDel(String id) {
        if (m_UserMarkers != null) {
            for (int i = 0; i < m_UserMarkers.size(); i++) {
                if (m_UserMarkers.get(i).userId.equals(id)) {
                    if (m_UserMarkers.get(i).user_marker != null) {
                        m_UserMarkers.get(i).user_marker.remove();
                    }
                    if (m_UserMarkers.get(i).line != null) {
                        m_UserMarkers.get(i).line.remove();
                    }
                    m_UserMarkers.remove(i);
                }
            }
        }
    }

    /**
     * Draws the marker for m_UserMarkers[position]. An entry whose id is "GeoPin" gets the pin
     * icon at once. Other entries get the profile image, or the default image when there is none,
     * loaded as a 125×125 bitmap, cropped to a circle and centred on the point.
     */
    private void CustomMarker(final Location location, String profile_path, final int position, final String status) {
        String url = "";
        if (profile_path == null || profile_path.equals("null") || profile_path.equals("")) {
            url = "http://api.example/defualt_user.png";
        } else {
            url = "https://api.example/uploads/" + profile_path;
        }
        if (m_Map != null && m_UserMarkers != null && m_UserMarkers.size() > position) {
            if (m_UserMarkers.get(position) != null) {
                if (m_UserMarkers.get(position).userId != null && m_UserMarkers.get(position).userId.equals("GeoPin")) {
                    BitmapDescriptor secondIcon = BitmapDescriptorFactory.fromResource(R.drawable.geo_pin_32);
                    LatLng secondLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MarkerOptions secondMarker = new MarkerOptions();
                    secondMarker.position(secondLatLng);
                    secondMarker.icon(secondIcon);
                    m_UserMarkers.get(position).user_marker = m_Map.addMarker(secondMarker);
                } else {
                    if (!url.equals("")) {
                        mGlideRequestManager
                                .asBitmap()
                                .load(url)
                                .override(125, 125)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(new CustomTarget<Bitmap>() {
                                    // The load is asynchronous. The old marker is removed and the
                                    // new one added only when the bitmap arrives, and only if the
                                    // index is still in range.
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (m_UserMarkers != null && position < m_UserMarkers.size()) {
                                            if (m_UserMarkers.get(position) != null && m_UserMarkers.get(position).user_marker != null) {
                                                m_UserMarkers.get(position).user_marker.remove();
                                                m_UserMarkers.get(position).user_marker = null;
                                            }

                                            double latitude = location.getLatitude();
                                            double longitude = location.getLongitude();
                                            LatLng latLng = new LatLng(latitude, longitude);
                                            m_UserMarkers.get(position).user_marker = m_Map.addMarker(new MarkerOptions()
                                                    .flat(true)
                                                    .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(resource)))
                                                    .anchor(0.5f, 0.5f)
                                                    .position(latLng));
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                        // Status "on" refits the camera right away, before the bitmap arrives, so
                        // a new entry's marker is not yet inside the bounds.
                        if (status.equals("on")) {
                            UpdateZoom();
                        }

                    }
                }
            }
        }
    }

    /**
     * One entry per user on the map. lat and lng keep the last position as strings for distances
     * and lines, user_marker is null until the image loads, and line is the user's line to the
     * pin.
     */
    class UserMarker {
        public String userId;
        public Marker user_marker;
        public String lat, lng;
        public Polyline line;
    }

    /**
     * Paints an opaque circle, then draws the source with SRC_IN, so only pixels inside the circle
     * remain and the rest stays transparent. The radius is half the width: a 125×125 bitmap gets
     * centre (62, 62) and radius 62 through integer division.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Handles the 3-second tick from LocationLoad_Thread on the main thread. It re-reads the
     * stored coordinates (36, 127 when none), moves the own marker, updates the lat/lng fields and
     * sends a "location" event. The weak reference only gates the work; the body uses the outer
     * instance's fields.
     */
    public class MyHandler extends Handler {
        private final WeakReference<Activity_Chat_Room> mActivity;

        MyHandler(Activity_Chat_Room m_Activity) {
            mActivity = new WeakReference<Activity_Chat_Room>(m_Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity_Chat_Room activity = mActivity.get();
            if (activity != null) {
                Location location = new Location("dummyprovider");
                location.setLatitude(Double.parseDouble(pref.getString("lat", "36")));
                location.setLongitude(Double.parseDouble(pref.getString("lng", "127")));
                MyLocationAdd(location);
                lat = pref.getString("lat", "36");
                lng = pref.getString("lng", "127");
                SocketManager.sendMessage(Integer.parseInt(chat_id), "location", "", lat, lng);
            }
        }
    }

    /**
     * Receives a user id in msg.obj and refreshes that user's marker through LoadInfo.
     * MyLocationUpload_Thread feeds it the own id.
     */
    public class MyLocationHandler extends Handler {
        private final WeakReference<Activity_Chat_Room> mActivity;

        MyLocationHandler(Activity_Chat_Room m_Activity) {
            mActivity = new WeakReference<Activity_Chat_Room>(m_Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity_Chat_Room activity = mActivity.get();
            if (activity != null) {
                LoadInfo((String)msg.obj);
            }
        }
    }

    /**
     * Does the same as MyLocationHandler, but UserOut_Thread feeds it the id of a member who left.
     */
    public class MarkerHandler extends Handler {
        private final WeakReference<Activity_Chat_Room> mActivity;

        MarkerHandler(Activity_Chat_Room m_Activity) {
            mActivity = new WeakReference<Activity_Chat_Room>(m_Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity_Chat_Room activity = mActivity.get();
            if (activity != null) {
                LoadInfo((String)msg.obj);
            }
        }
    }

    /**
     * Sends a tick to mHandler, then sleeps 3 s, until interrupted. sleep clears the interrupt
     * flag when it throws, so the catch sets the flag again to end the loop; onPause does the
     * interrupting.
     */
    class LocationLoad_Thread extends Thread {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    mHandler.sendEmptyMessage(0);
                    sleep(3 * 1000);
                } catch (InterruptedException e) {
                    interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class UserOut_Thread extends Thread {
        int count = 0;
        String user_id;
        public UserOut_Thread(String user_id) {
            this.user_id = user_id;
        }
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    count++;
                    Message message = m_Marker_Handler.obtainMessage();
                    message.obj = user_id;
                    m_Marker_Handler.sendMessage(message);
                    sleep(10 * 1000);
                    // After the 60th round of 10 s, about 600 s in total, the thread interrupts
                    // itself, and the loop condition then ends it.
                    if (count == 60) {
                        this.interrupt();
                    }
                } catch (InterruptedException e) {
                    interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Uses the same cadence as UserOut_Thread, 60 rounds of 10 s, but posts the own id to
     * m_MyLocation_Handler. It is not kept in m_Thread_List, so only the 60-round limit ends it.
     */
    class MyLocationUpload_Thread extends Thread {
        int count = 0;
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    count++;
                    Message message = m_MyLocation_Handler.obtainMessage();
                    message.obj = pref.getString("id", "");
                    m_MyLocation_Handler.sendMessage(message);
                    sleep(10 * 1000);
                    if (count == 60) {
                        this.interrupt();
                    }
                } catch (InterruptedException e) {
                    interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
