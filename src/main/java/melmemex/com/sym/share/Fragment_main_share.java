/*
 * Shows the user's share rooms either as a sectioned list or as a map of circular photo markers
 * with a swipeable detail pager, all filled from one server request. onCreateView builds the list
 * with no rows and starts the map asynchronously. onMapReady then starts the first DataLoad. Each
 * successful response rebuilds the list rows, the merged m_items list (joined rooms first, then
 * recommended), the pager and the markers together. Pager pages, marker taps and the alarm, rename
 * and leave requests all find a room by its index in m_items, and a title-bar toggle switches
 * between list and map.
 */
package melmemex.com.sym.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Share_List_Item;
import melmemex.com.sym.Model.Share_List_Main;
import melmemex.com.sym.Model.Share_main_item;
import melmemex.com.sym.Model.Share_main_list;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.Activity_Chat_RoomTitle_Change;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ChatService;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.share.make_share.Activity_Basic_Make;

public class Fragment_main_share extends Fragment implements OnMapReadyCallback {
    /**
     * The "user" preferences file. It supplies the saved "lat"/"lng" strings and the "jwt_new"
     * token that every service call is built with.
     */
    private SharedPreferences pref;
    /**
     * Set in onAttach, which runs before onCreate. It is the context used for preferences, Glide,
     * dialogs, intents and toasts.
     */
    private Context m_Context;
    private ViewGroup view;
    /**
     * Local copy of the joined and recommended rooms. AdapterSetting builds its rows only from
     * this object, so it must be refilled before that method is called.
     */
    private Share_main_list m_Share_main_list;
    RecyclerView recyclerview;
    Adapter_main_share_text adapter;
    /**
     * Path segment appended to the room-list URL. onCreateView sets it to "normal", and every
     * later reload reuses it.
     */
    String m_Sort = "";
    /**
     * The same list instance that SetAdapter hands to the adapter. It is cleared and refilled in
     * place, never replaced, so notifyDataSetChanged makes the adapter show the new rows.
     */
    List<Adapter_main_share_text.Item> mAdapter_data;
    ImageView title_icon1_image;
    /**
     * True while the map layout is visible and the recycler is hidden. While it is true, onResume
     * skips the reload.
     */
    boolean m_MapMode = false;
    RelativeLayout map_ly;
    /**
     * Glide request manager created from m_Context in onCreateView. SetMarker uses it to fetch
     * marker images as bitmaps.
     */
    public RequestManager mGlideRequestManager;

    private MapView mapView = null;
    /**
     * Null until onMapReady runs. SetMarker, the marker-click listener and the page-change
     * listener all draw on it.
     */
    GoogleMap m_Map;
    /**
     * Pager of room detail pages under the map. Each rebuild gets its adapter from m_items, so
     * page index and m_items index always refer to the same room.
     */
    ViewPager mapDetailPager;
    /**
     * Joined rooms followed by recommended rooms from the last successful load. It is null until
     * that first load succeeds, and each load replaces it with a fresh list.
     */
    ArrayList<Share_main_item> m_items;
    /**
     * Becomes true once onMapReady has started the first load. After that, onResume may reload,
     * and a later onMapReady call does not start a second initial load.
     */
    boolean first_load = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach normally sets m_Context before this runs, so getActivity is only a fallback for
        // when it is still null.
        if (m_Context == null) {
            m_Context = getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only after onMapReady has started the first load, and only in list
        // mode; in map mode the current markers and pager page are kept. The view check keeps this
        // from running before onCreateView.
        if (view != null && first_load == true && m_MapMode == false) {
            DataLoad(m_Sort);
        }
        // MapView needs its host to forward lifecycle calls: onCreate is passed on in
        // onCreateView, and resume, pause and destroy are passed on here and below.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The pager's child views are removed and the field is set to null. Nothing may touch
        // mapDetailPager after onDestroy.
        if (mapDetailPager != null) {
            mapDetailPager.removeAllViews();
            mapDetailPager = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context given here is kept for the lifetime of the attachment and replaces any value
        // onCreate might have set.
        this.m_Context = context;
    }

    /**
     * Creates the fragment's views in a fixed order. Preferences and Glide are set up first
     * because later steps and callbacks need them. The map is then started, and the list is built
     * last.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_share, container, false);
        // Must be read before onMapReady or DataLoad can run, since both parse the saved
        // coordinates and DataLoad also reads the token.
        pref = m_Context.getSharedPreferences("user", Activity.MODE_PRIVATE);
        mGlideRequestManager = Glide.with(m_Context);
        m_Sort = "normal";
        mapDetailPager = view.findViewById(R.id.share_main_viewpager);

        mapView = view.findViewById(R.id.map);
        // savedInstanceState has to reach MapView.onCreate before getMapAsync. The map callback
        // comes later on the main thread, and it is what starts the first data load.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        map_ly = view.findViewById(R.id.map_ly);

        // TitleFunc must run before SetAdapter's listeners can fire, because the item-click
        // listener changes title_icon1_image, which TitleFunc looks up.
        TitleFunc();
        SetAdapter();
        return view;
    }

    /**
     * Builds the recycler with empty joined and recommended lists, so AdapterSetting returns no
     * rows at first. Real rows arrive through AdapterNotifyDataSetChanged after DataLoad. Both
     * click listeners are installed here because they need the adapter instance created above.
     */
    private void SetAdapter() {
        m_Share_main_list = new Share_main_list();
        mAdapter_data = new ArrayList<>();
        m_Share_main_list.joined = new ArrayList<>();
        m_Share_main_list.recos = new ArrayList<>();
        recyclerview = view.findViewById(R.id.share_rv);
        recyclerview.setLayoutManager(new LinearLayoutManager(m_Context, LinearLayoutManager.VERTICAL, false));
        List<Adapter_main_share_text.Item> list = AdapterSetting();
        mAdapter_data.addAll(list);
        adapter = new Adapter_main_share_text(m_Context, mAdapter_data);
        recyclerview.setAdapter(adapter);

        ItemClick_like();
        List_ItemLongClick();
    }

    /**
     * Fetches the rooms for the given sort near the saved location, which falls back to "37"/"127"
     * when none is stored. On a status "200" response it refreshes the list, rebuilds m_items, the
     * pager and the markers, and rewires page changes to the camera.
     */
    private void DataLoad(String sort) {
        String lat = pref.getString("lat", "37");
        String lng = pref.getString("lng", "127");
        String url = "https://api.share-app.example/index.php/chat/share_room_list/" + sort;
        // A new service is built for each call with the saved token, or an empty string if none is
        // stored.
        ShareService service = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        Call<Share_main_list> call = service.share_list(url, lat, lng);
        // Retrofit on Android delivers enqueue callbacks on the main thread. A network failure
        // changes nothing, so the previous list, pager and markers stay on screen.
        call.enqueue(new Callback<Share_main_list>() {
            @Override
            public void onResponse(Call<Share_main_list> call, Response<Share_main_list> response) {
                // 화면을 떠난 뒤 온 응답은 버린다
                if (getActivity() == null) return;
                // Only an HTTP success whose body status is "200" updates the screen; any other
                // status leaves everything as it was.
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // The list rows are rebuilt first, from the same response that the loops
                        // below merge for the map.
                        AdapterNotifyDataSetChanged(response.body());

                        m_items = new ArrayList<>();
                        // 참여 중인 방과 추천 방을 한 목록으로 합치기
                        for (int i = 0; i < response.body().joined.size(); i++) {
                            // The index i is right here because joined rooms go first into an
                            // empty list, so joined item i sits at m_items index i.
                            m_items.add(response.body().joined.get(i));
                            m_items.get(i).info.type = "joined";
                        }

                        // Recommended rooms follow the joined ones, so each newly added item is
                        // the last one. For example, with 2 joined and 3 recommended rooms,
                        // indices 0–1 are tagged "joined" and 2–4 "recos". The list rows reference
                        // the same item objects, so these tags are visible there too.
                        for (int i = 0; i < response.body().recos.size(); i++) {
                            m_items.add(response.body().recos.get(i));
                            m_items.get(m_items.size() - 1).info.type = "recos";
                        }

                        // A new pager adapter is set for each load over the new m_items list,
                        // which keeps pages and m_items in step. The child fragment manager is
                        // used because the pages are nested inside this fragment.
                        mapDetailPager.setAdapter(new MapDetailAdapter(getChildFragmentManager(), m_items));
                        // m_Map is already set at this point, because only onMapReady can start
                        // the first load, and onResume reloads only after first_load is true.
                        SetMarker();
                        // Each page the user selects moves the camera to that room.
                        ViewPagerChange();
                    }
                }
            }

            @Override
            public void onFailure(Call<Share_main_list> call, Throwable t) {

            }
        });
    }

    /**
     * Refills the shared room copy and the adapter's row list in place, then tells the adapter to
     * redraw. The room copy has to be filled before AdapterSetting runs, because AdapterSetting
     * reads only from it.
     */
    private void AdapterNotifyDataSetChanged(Share_main_list data) {
        m_Share_main_list.joined.clear();
        m_Share_main_list.recos.clear();
        mAdapter_data.clear();
        m_Share_main_list.joined.addAll(data.joined);
        m_Share_main_list.recos.addAll(data.recos);

        List<Adapter_main_share_text.Item> list = AdapterSetting();
        mAdapter_data.addAll(list);

        // DataLoad drops a response that arrives after the fragment is detached, so the activity is
        // still there.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs once the map is ready. It stores the map and centres the camera on the saved location
     * at zoom 15. It starts the first data load if none has been started, and maps marker taps to
     * pager pages.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;
        // Parses the saved coordinate strings, defaulting to "36"/"127" when nothing is stored.
        LatLng now = new LatLng(Double.parseDouble(pref.getString("lat", "36")), Double.parseDouble(pref.getString("lng", "127")));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(now).zoom(15).build();
        m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // The first load starts here rather than in onCreateView, so m_Map is already set when
        // SetMarker draws the markers.
        if (first_load == false) {
            DataLoad(m_Sort);
            first_load = true;
        }
        // A marker is matched to its room by comparing its position with each room's parsed
        // lat/lng. Exact equality works because the markers were built from the same parsed
        // strings. If several rooms share a position, the last match sets the page. Returning
        // false leaves the map's default marker behaviour in place.
        m_Map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng position = marker.getPosition();
                for (int i = 0; i < m_items.size(); i++) {
                    if (position.equals(new LatLng(Double.parseDouble(m_items.get(i).info.lat), Double.parseDouble(m_items.get(i).info.lng)))) {
                        mapDetailPager.setCurrentItem(i);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Replaces the markers: one per room, each only after its profile image loads, so markers
     * appear in load-completion order. A room whose image never loads gets no marker.
     */
    private void SetMarker() {
        // Clearing first removes every earlier marker, so repeated loads do not stack duplicates
        // for the same room.
        m_Map.clear();
        for (int i = 0; i < m_items.size(); i++) {
            // A new local for each iteration, so each image callback captures its own room's
            // position rather than the last one.
            LatLng latLng = new LatLng(Double.parseDouble(m_items.get(i).info.lat), Double.parseDouble(m_items.get(i).info.lng));
            mGlideRequestManager
                    .asBitmap()
                    .load("https://api.share-app.example/uploads/" + m_items.get(i).info.chat_profile)
                    .override(125, 125)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The marker icon is centred on the room's position and laid flat
                            // against the map surface, rather than standing upright toward the
                            // camera.
                            m_Map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(bitmap)))
                                    .flat(true)
                                    .anchor(0.5f, 0.5f));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * Sets up the title bar. The second icon is hidden, the first toggles between list and map,
     * and the third opens the room-creation menu.
     */
    private void TitleFunc() {
        LinearLayout title_icon1 = view.findViewById(R.id.title_icon1);
        LinearLayout title_icon2 = view.findViewById(R.id.title_icon2);
        LinearLayout title_icon3 = view.findViewById(R.id.title_icon3);
        title_icon1_image = view.findViewById(R.id.title_icon1_image);

        title_icon2.setVisibility(View.GONE);
        title_icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching mode only changes visibility and the icon, with no reload. The icon
                // shows ic_title_map while the map is visible and ic_title_text while the list is
                // visible.
                if (m_MapMode == false) {
                    m_MapMode = true;
                    title_icon1_image.setImageResource(R.drawable.ic_title_map);

                    map_ly.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    m_MapMode = false;
                    title_icon1_image.setImageResource(R.drawable.ic_title_text);
                    map_ly.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                }
            }
        });

        title_icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu_Make(v);
            }
        });
    }

    private void getConnected_List() {
        Share_List_Main main = new Share_List_Main();
        main.data = new Share_List_Main().new Data();
        main.data.join = new ArrayList<>();

        Share_List_Item item1 = new Share_List_Item("대만 타이페이 서초 지역 유학생들 모여라", "##대만 #서초구 #한국 #유학생 #중국어 #한국어 #동네친구", "53명", "30분전", R.drawable.tmp1);
        main.data.join.add(item1);

        Share_List_Item item2 = new Share_List_Item("강남역 근처에서 영어 스터디 그룹 모집합니다~", "#영어 #스터디 그룹 #강남역 #신논현역 #왕초보자환영 #English", "25명", "1시간전", R.drawable.tmp2);
        main.data.join.add(item2);

        Share_List_Item item3 = new Share_List_Item("상계동 아이 육아 정보 공유를 위한 모임", "#노원 #상계 #아기 #육아 #육아용품 #모유수유", "오후 4:20", "33명", R.drawable.tmp3);
        main.data.join.add(item3);

        main.data.recommend = new ArrayList<>();
        Share_List_Item item4 = new Share_List_Item("번개 풋살 한판 때리실 분 (강북)", "#강북 #풋살 #수유 #쌍문 #아무나가능 #즐기자 #축구 #용병 #1인환영", "11명", "1시간전", R.drawable.tmp4);
        main.data.recommend.add(item4);

        Share_List_Item item5 = new Share_List_Item("댕냥이를 받들어 모시는 논현동 근처 집사들 모임", "#논현 #학동역 #강아지 #고양이 #애완동물 #말티즈 #푸들 #산책 #간식", "15명", "오후 3:30", R.drawable.tmp5);
        main.data.recommend.add(item5);

        Share_List_Item item6 = new Share_List_Item("의정부역 근처 사는 92년 원숭이띠들 모여라", "#의정부역 #친목 #아무말 #수다 #소통 #운동 #편안", "61명", "오후 3:33", R.drawable.tmp6);
        main.data.recommend.add(item6);

        Share_List_Item item7 = new Share_List_Item("또는 자판 배열을 선택합니다", "#챗봇 #챗봇 #챗봇 #챗봇 #챗봇", "24명", "1시간전", R.drawable.tmp7);
        main.data.recommend.add(item7);

        Share_List_Item item8 = new Share_List_Item("휴대폰에서 사용 중인 키보드를 선택합니다", "#챗봇 #챗봇 #챗봇 #챗봇 #챗봇", "11명", "1시간전", R.drawable.tmp8);
        main.data.recommend.add(item8);
    }


    /**
     * Builds the recycler rows from m_Share_main_list. Each non-empty section gets a type 0 header
     * row carrying the section label and the room count as text, followed by one type 1 row per
     * room. Rows are tagged "join_share" or "recommend_share". For example, 2 joined and 0
     * recommended rooms give [header "2", room, room]. An empty section gets no header, and with
     * both sections empty the list is empty.
     */
    private List<Adapter_main_share_text.Item> AdapterSetting() {
        List<Adapter_main_share_text.Item> list = new ArrayList<>();

        // 0: 섹션 제목, 1: 방 항목
        if (m_Share_main_list.joined.size() > 0) {
            list.add(new Adapter_main_share_text.Item(0, getString(R.string.share_join), null, String.valueOf(m_Share_main_list.joined.size()), "join_share"));
            for (int i = 0; i < m_Share_main_list.joined.size(); i++) {
                list.add(new Adapter_main_share_text.Item(1, getString(R.string.share_join), m_Share_main_list.joined.get(i), "", "join_share"));
            }
        }


        if (m_Share_main_list.recos.size() > 0) {
            list.add(new Adapter_main_share_text.Item(0, getString(R.string.share_recommend), null, String.valueOf(m_Share_main_list.recos.size()), "recommend_share"));
            for (int i = 0; i < m_Share_main_list.recos.size(); i++) {
                list.add(new Adapter_main_share_text.Item(1, getString(R.string.share_recommend), m_Share_main_list.recos.get(i), "", "recommend_share"));
            }
        }
        return list;
    }

    private void Temp_bottom_ly() {
        ImageView image = (ImageView) view.findViewById(R.id.a_child_share_image);
        TextView title = (TextView) view.findViewById(R.id.a_child_share_title);
        TextView tag = (TextView) view.findViewById(R.id.a_child_share_tag);
        TextView member_cnt = (TextView) view.findViewById(R.id.a_child_share_member_cnt);
        TextView time = (TextView) view.findViewById(R.id.a_child_share_time);

        Glide.with(m_Context.getApplicationContext())
                .load(R.drawable.tmp5)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(image);
        title.setText("댕냥이를 받들어 모시는 논현동 근처 집사들 모임");
        tag.setText("#서초 #논현 #아기 #육아 #육아용품 #모유수유");
        member_cnt.setText("13명");
        time.setText("30분전");

        image.setBackground((GradientDrawable) m_Context.getDrawable(R.drawable.imageview_round));
        image.setClipToOutline(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void Temp_AddMarker() {
        LatLng latLng = new LatLng(37.498918, 127.027689);
        mGlideRequestManager
                .asBitmap()
                .load(R.drawable.tmp2_9)
                .override(125, 125)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        m_Map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(bitmap)))
                                .flat(true)
                                .anchor(0.5f, 0.5f));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        LatLng latLng1 = new LatLng(37.50378, 127.026151);
        mGlideRequestManager
                .asBitmap()
                .load("https://api.share-app.example/uploads/52_1585020755_thumb.jpg")
                .override(125, 125)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        m_Map.addMarker(new MarkerOptions()
                                .position(latLng1)
                                .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(bitmap)))
                                .flat(true)
                                .anchor(0.5f, 0.5f));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });


        Temp_AddMarkerItem(R.drawable.tmp4, new LatLng(37.501167, 127.027649));

        LatLng latLng4 = new LatLng(37.50219, 127.030565);
        mGlideRequestManager
                .asBitmap()
                .load("https://api.share-app.example/uploads/34_1588747490.jpg")
                .override(115, 115)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        m_Map.addMarker(new MarkerOptions()
                                .position(latLng4)
                                .icon(BitmapDescriptorFactory.fromBitmap(getCircleBitmap(getCroppedBitmap(bitmap))))
                                .flat(true)
                                .anchor(0.5f, 0.5f));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        LatLng latLng2 = new LatLng(37.500865, 127.024374);
        mGlideRequestManager
                .asBitmap()
                .load("https://api.share-app.example/uploads/50_1585652963_thumb.jpg")
                .override(125, 125)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        m_Map.addMarker(new MarkerOptions()
                                .position(latLng2)
                                .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(bitmap)))
                                .flat(true)
                                .anchor(0.5f, 0.5f));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void Temp_AddMarkerItem(int res, LatLng latLng) {
        mGlideRequestManager
                .asBitmap()
                .load(res)
                .override(125, 125)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        m_Map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(bitmap)))
                                .flat(true)
                                .anchor(0.5f, 0.5f));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }


    /**
     * Masks the bitmap to a circle. An opaque circle is drawn on a transparent canvas, and the
     * source is then drawn with SRC_IN, so only pixels inside the circle keep the image. The
     * radius and horizontal centre come from the width, so a taller bitmap is cut to a circle as
     * wide as the bitmap. The paint colour matters only through its alpha, which acts as the mask.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so everything outside the circle stays
        // see-through in the marker icon.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private Bitmap getCircleBitmap(Bitmap circleImage) {
        if (circleImage == null) {
            Log.d("geo", "getCircleBitmap, bitmap = null");
            return null;
        }
        int borderWidth = 11;
        int bitmapWidth = circleImage.getWidth() + (borderWidth * 2);
        Bitmap dstBitmap = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);

        Paint borderPaint = new Paint();
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        borderPaint.setColor(m_Context.getColor(R.color.colorPrimary));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        canvas.drawBitmap(circleImage, borderWidth, borderWidth, borderPaint);

        int centerX = (canvas.getWidth() / 2);
        int centerY = (canvas.getWidth() / 2);
        canvas.drawCircle(centerX, centerY, (canvas.getWidth() / 2) - 5, borderPaint);
        return dstBitmap;
    }


    /**
     * Shows the creation menu anchored at the tapped view. The first item opens
     * Activity_Basic_Make; the second only shows a toast. Returning true marks any item click as
     * handled.
     */
    private void PopupMenu_Make(View v) {
        final PopupMenu menu = new PopupMenu(m_Context, v);
        menu.getMenuInflater().inflate(R.menu.share_main_make, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_share_make:
                        Intent intent = new Intent(m_Context, Activity_Basic_Make.class);
                        startActivity(intent);
                        break;
                    case R.id.menu_share_boutique_make:
                        Toast.makeText(m_Context, "서비스 준비중입니다.", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Adds a page listener to the pager. When a page is selected, the camera animates to that
     * room's coordinates at zoom 16, one step closer than the initial zoom of 15. m_items is
     * indexed by the page position because the pager adapter was built from m_items.
     */
    private void ViewPagerChange() {
        mapDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LatLng now = new LatLng(Double.parseDouble(m_items.get(position).info.lat), Double.parseDouble(m_items.get(position).info.lng));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(now).zoom(16).build();
                m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Supplies one page per room in the given list. Each page is a new
     * Adapter_main_share_viewpager that receives the context, its own position and the whole list.
     * FragmentStatePagerAdapter discards off-screen page fragments and keeps their saved state.
     */
    public class MapDetailAdapter extends FragmentStatePagerAdapter {
        ArrayList<Share_main_item> items;

        public MapDetailAdapter(FragmentManager fm, ArrayList<Share_main_item> items) {
            super(fm);
            this.items = items;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Adapter_main_share_viewpager fragment = new Adapter_main_share_viewpager();
            fragment.setParameter(m_Context, position, items);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the list it was given. An empty list gives no pages, and the
            // map still shows no markers.
            return items.size();
        }
    }


    /**
     * Tapping a list item switches to map mode the same way the title toggle does, then moves the
     * pager to the reported position. Through the listener from ViewPagerChange, the camera
     * follows the selected page.
     */
    private void ItemClick_like() {
        adapter.setOnItemClickListener_add(new Adapter_main_share_text.OnItemClickListener_add() {
            @Override
            public void OnItemClickListener_add(int position) {
                m_MapMode = true;
                title_icon1_image.setImageResource(R.drawable.ic_title_map);

                map_ly.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                mapDetailPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Long-pressing a list item opens a dialog for that room. It offers an alarm toggle (hidden
     * when noti is null), rename, and leave; the fourth entry is always hidden. The room is looked
     * up in m_items at the position the adapter reports.
     */
    private void List_ItemLongClick() {
        adapter.setOnItemLongClickListener(new Adapter_main_share_text.OnItemLongClickListener() {
            @Override
            public void OnItemLongClickListener(final int position) {
                final Dialog dialog = new Dialog(m_Context);
                dialog.setContentView(R.layout.dialog_round_popup);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView title = dialog.findViewById(R.id.dialog_title);

                String alarm_off_text = m_Context.getString(R.string.alarm_off);
                String alarm_on_text = m_Context.getString(R.string.alarm_on);

                // Label choice: noti "0" shows the turn-on text, and any other non-null value
                // shows the turn-off text. For example, noti "1" means alarms are on, so the
                // dialog offers alarm_off.
                String sub1_text = m_items.get(position).info.noti != null ? m_items.get(position).info.noti.equals("0") ? alarm_on_text : alarm_off_text : alarm_off_text;
                TextView sub1 = dialog.findViewById(R.id.dialog_sub1);
                sub1.setText(sub1_text);

                TextView sub2 = dialog.findViewById(R.id.dialog_sub2);
                sub2.setText(m_Context.getString(R.string.room_title_change));

                TextView sub3 = dialog.findViewById(R.id.dialog_sub3);
                sub3.setText(m_Context.getString(R.string.room_out));

                TextView sub4 = dialog.findViewById(R.id.dialog_sub4);
                sub4.setText(m_Context.getString(R.string.waye_block));

                if (m_items.get(position).info.noti == null)
                    sub1.setVisibility(View.GONE);

                title.setText(m_items.get(position).chat_title);

                sub4.setVisibility(View.GONE);

                sub1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Alarm_Off_Process(position);
                    }
                });

                sub2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 방 이름 변경
                        dialog.dismiss();

                        Intent intent = new Intent(m_Context, Activity_Chat_RoomTitle_Change.class);
                        intent.putExtra("title", m_items.get(position).chat_title);
                        intent.putExtra("position", String.valueOf(position));
                        // The rename screen gets the current title and the position as a string.
                        // onActivityResult reads both back under request code 1005.
                        startActivityForResult(intent, 1005);
                    }
                });

                sub3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 방 나가기
                        dialog.dismiss();
                        Room_out_Dialog(position);
                    }
                });

                dialog.show();
            }
        });
    }


    /**
     * Confirmation step before leaving a room. Cancel only dismisses the dialog; OK dismisses it
     * and then sends the leave request for the same position.
     */
    private void Room_out_Dialog(final int position) {
        final Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select_des_only);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView des = dialog.findViewById(R.id.dialog_des);
        des.setText(m_Context.getString(R.string.room_out_des));

        TextView select1 = dialog.findViewById(R.id.dialog_select1);
        select1.setText(m_Context.getString(R.string.select_cancel));

        TextView select2 = dialog.findViewById(R.id.dialog_select2);
        select2.setText(m_Context.getString(R.string.enter_ok));

        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Room_Out_Process(position);
            }
        });

        dialog.show();
    }

    /**
     * Asks the server to flip the room's alarm, requesting the opposite of the local noti value.
     * On status "200" it flips noti locally, redraws the list and shows a toast. For example, with
     * noti "1" the URL ends in "/<chat_id>/0", and after success noti becomes "0", so the next
     * long-press offers the turn-on label.
     */
    private void Alarm_Off_Process(final int position) {
        String url = "https://api.share-app.example/index.php/chat/chat_alarm_toggle/" + "/" + m_items.get(position).info.chat_id + "/";
        if (m_items.get(position).info.noti.equals("1")) {
            // 켜져있다면 끄는 것
            url += "0";
        } else {
            url += "1";
        }

        ChatService service = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> connect = service.chat_alarm(url);
        connect.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                // The local flag is changed only after the server confirms with "200", so a failed
                // or rejected request leaves the dialog label as it was.
                if (response.isSuccessful() == true) {
                    if (response.body().status.equals("200")) {
                        if (m_items.get(position).info.noti.equals("1")) {
                            m_items.get(position).info.noti = "0";
                            adapter.notifyDataSetChanged();
                            Toast.makeText(m_Context, m_Context.getString(R.string.alarm_off_des), Toast.LENGTH_SHORT).show();
                        } else {
                            m_items.get(position).info.noti = "1";
                            adapter.notifyDataSetChanged();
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

    // 채팅방 제목 변경
    private void Title_Change_Process(final String title, final int position) {
        // Sends the new title for the room at this m_items position. On status "200" only the
        // local title changes and the list is redrawn; nothing is reloaded from the server.
        String url = "https://api.share-app.example/index.php/chat/share_room_title_change/" + m_items.get(position).info.chat_id;
        ShareService service = Retrofits.createService(ShareService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> connect = service.share_title_change(url, title);
        connect.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        m_items.get(position).chat_title = title;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    private void Room_Out_Process(final int position) {
        // The chat_id is read from m_items when the request is built. A successful leave reloads
        // everything, which replaces m_items and so shifts the indices of the remaining rooms.
        String url = "https://api.share-app.example/index.php/chat/leave_chat/" + m_items.get(position).info.chat_id;

        ChatService service = Retrofits.createService(ChatService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> connect = service.chat_leave(url);
        connect.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // 목록, 넘기기, 마커를 다시 불러온다
                        DataLoad(m_Sort);
                    }
                }
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {

            }
        });
    }

    /**
     * Handles the result of the rename screen started from the long-press dialog with code 1005.
     * Only RESULT_OK is acted on. The position comes back as a string and is parsed into an
     * m_items index for Title_Change_Process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                //성공
                Title_Change_Process(data.getStringExtra("title"), Integer.parseInt(data.getStringExtra("position")));
            }
        }
    }
}
