/*
 * Shows the connections tab: it fetches the connected list, fetches recommended users once,
 * fetches and saves the user's own info, and then rebuilds the whole RecyclerView. The
 * RecyclerView holds a new-connection entry, a recommendation row, favorites, connected users, and
 * contacts not yet connected. Control runs getConnected_List, then getRecommend_List (only while
 * first_load is false), then LoadProcess, then AdapterSetting, which registers the click listener.
 * The steps share m_Connected_List, recommend_list, recommend_tmp and recommend_history. Clicking
 * a recommendation opens a confirmation dialog and sends a connect request. On success that slot
 * is swapped for an unseen recommended user and the list is reloaded.
 */
package melmemex.com.sym.connected;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Connected_List;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.Model.Recommend_List;
import melmemex.com.sym.Model.Recommend_item;
import melmemex.com.sym.Model.UserInfo;
import melmemex.com.sym.R;
import melmemex.com.sym.connected.invite.Activity_Connected_Add;
import melmemex.com.sym.connected.search.Activity_Connected_search;
import melmemex.com.sym.func_util.MyInfo_load;
import melmemex.com.sym.func_util.PhoneNumber_send;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Fragment_main_Connected extends Fragment {
    /**
     * Assigned in onAttach; onCreate only falls back to getActivity if it is still null.
     */
    private Context m_Context;
    /**
     * Opened in onCreateView, so it must exist before any request; each request reads its
     * "jwt_new" string as the token, defaulting to an empty string.
     */
    private SharedPreferences pref;
    /**
     * Latest connected list; LoadProcess hands it to AdapterSetting, and getRecommend_FriendList
     * reads its new, favorite and normal phones.
     */
    private Connected_List m_Connected_List;
    /**
     * Contacts whose number matches no phone in the three connection lists; replaced by
     * getRecommend_FriendList whenever the contact list is available.
     */
    private ArrayList<Connected_item> m_Recommend_Friend;
    /**
     * Stays null until onCreateView, which is how onResume tells whether the layout exists yet.
     */
    private ViewGroup view;
    Adapter_main_Connected adapter;
    /**
     * Up to three indices into recommend_list, one per shown recommendation slot; the adapter
     * receives this array to draw the slots.
     */
    int[] recommend_tmp;
    /**
     * Every recommend_list index ever put in a slot, so check_recommend never offers the same
     * person twice.
     */
    ArrayList<Integer> recommend_history;
    private ArrayList<Recommend_item> recommend_list;
    /**
     * Becomes true when a recommendation fetch starts, and goes back to false on any failure so
     * the next resume fetches again.
     */
    boolean first_load = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_Context == null) {
            m_Context = getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list, and Serv_Connect calls onResume directly to force the
        // same refresh after a connect.
        if(view != null){ //뷰가 생성된 뒤
            getConnected_List();
        }
    }

    @Override
    public void onPause() { super.onPause();  }

    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        m_Context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_connected, container, false);
        // pref is read here rather than in onCreate, so onResume must not load before the view
        // exists.
        pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        //랜덤 추천
        recommend_tmp = new int[3];
        recommend_history = new ArrayList<>();

        // 타이틀 기능
        TitleFunc();
        return view;
    }

    /**
     * 연결탭과 추천 연결탭 리스트를 호출한다.
     */
    private void getConnected_List() {
        // An unsuccessful or failed call leaves the screen as it was, with no retry until the next
        // resume.
        UserService retrofit = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Connected_List> connectedListCall = retrofit.getConnected_List("https://api.example/index.php/user/connect_list/connected/");
        connectedListCall.enqueue(new Callback<Connected_List>() {
            @Override
            public void onResponse(Call<Connected_List> call, Response<Connected_List> response) {
                if(!response.isSuccessful()) return;

                m_Connected_List = response.body();
                if(m_Connected_List != null) {
                    // Recommendations are fetched until one load has received them. Later
                    // refreshes go straight to LoadProcess and keep the same picked indices, so
                    // the shown recommendations do not reshuffle on every resume.
                    if (!first_load){
                        getRecommend_List(); //친구추천 리스트
                    } else {
                        LoadProcess();
                    }
                }
            }
            @Override
            public void onFailure(Call<Connected_List> call, Throwable t) {
            }
        });
    }

    /**
     * 친구 추천 리스트 받아오기.
     */
    private void getRecommend_List() {
        // Set before the request is sent, so a refresh that arrives meanwhile goes straight to
        // LoadProcess instead of fetching again.
        first_load = true;

        UserService retrofit = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Recommend_List> rec_List_call = retrofit.recommend_user_list();

        rec_List_call.enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                // The body's status must be the string "200"; any other status takes the else
                // branch and draws the list without recommendations.
                if (response.isSuccessful() && response.body().status.equals("200")) {
                    recommend_list = response.body().data;

                    // 추천 목록에서 서로 다른 자리를 무작위로 (목록이 작으면 그만큼만) 세 개까지 고른다.
                    // 보여준 자리는 history에 남겨서 check_recommend가 같은 사람을 다시 꺼내지 않게 한다.
                    ArrayList<Integer> picks = new ArrayList<>();
                    // Example: with 5 recommended users, the shuffle might give [3,0,4,1,2]; then
                    // recommend_tmp becomes {3,0,4} and history becomes [3,0,4]. With only 2
                    // users, just slots 0 and 1 are filled.
                    for (int i = 0; i < recommend_list.size(); i++) picks.add(i);
                    Collections.shuffle(picks);
                    for (int i = 0; i < Math.min(3, picks.size()); i++) {
                        recommend_tmp[i] = picks.get(i);
                        recommend_history.add(picks.get(i));
                    }
                    LoadProcess();
                } else {
                    // 추천을 못 받아도 연결 목록은 그리고, 다음 resume에서 추천을 다시 받는다.
                    first_load = false;
                    LoadProcess();
                }
            }
            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) { first_load = false; LoadProcess(); }
        });
    }

    private void LoadProcess() {
        UserService retrofit = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        // The list is drawn only after this call succeeds and the info is stored through
        // MyInfo_load; if it fails, AdapterSetting never runs for this refresh.
        Call<UserInfo> info = retrofit.user_info("https://api.example/index.php/user/user_info/" + 0);
        info.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if(!response.isSuccessful()) return;

                UserInfo info = response.body();
                MyInfo_load.Save(m_Context, info);

                //셋팅
                AdapterSetting(m_Connected_List);
            }
            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) { }
        });

    }


    private void AdapterSetting(Connected_List datalist) {
        // 화면을 떠난 뒤에 온 응답이면 그리지 않는다.
        if (!isAdded()) return;

        // Each refresh builds a new layout manager, item list and adapter, so no rows carry over
        // from the previous load.
        RecyclerView like_list = (RecyclerView) view.findViewById(R.id.connected_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_Context, LinearLayoutManager.VERTICAL, false);
        like_list.setLayoutManager(linearLayoutManager);

        List<Adapter_main_Connected.Item> items = new ArrayList<>();
        // Refreshes m_Recommend_Friend from the device contacts against the current connection
        // lists; only the field is used, not the return value.
        getRecommend_FriendList(); //연락처에서 연결리스트인 사용자 제외시키고 친구추가하라고 뜨게한다.

        //새로운 연결
        items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.CHILD, getString(R.string.connected_new), null, "", ""));

        //추천 친구
        if(recommend_list != null && recommend_list.size()> 0) {
            // One header and one child stand for the whole recommendation block; the adapter reads
            // the slots from recommend_list and recommend_tmp.
            items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.HEADER, getString(R.string.recommend), null, "", ""));
            items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.CHILD, getString(R.string.recommend), null, "", "friend_recommend"));
        }

        //즐겨찾기
        if(datalist.data.favorite.size() > 0) {
            // The fourth argument is the count shown in the header, for example "4" for four
            // favorites.
            items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.HEADER, getString(R.string.connected_favorite), null, String.valueOf(datalist.data.favorite.size()), ""));
            for (int i = 0; i < datalist.data.favorite.size(); i++) {
                items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.CHILD, getString(R.string.connected_favorite), datalist.data.favorite.get(i), "", "favorite"));
            }
        }
        //연결되었어요
        if(datalist.data.normal.size() + datalist.data._new.size() > 0) {
            // The _new entries are listed under the same header first, and counted with normal.
            items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.HEADER, getString(R.string.gnb_connected), null, String.valueOf(datalist.data.normal.size() + datalist.data._new.size()), ""));
            // New connections are added before normal ones under the shared header.
            if(datalist.data._new.size() > 0) {
                for (int i = 0; i < datalist.data._new.size(); i++) {
                    items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.CHILD, getString(R.string.connected_new), datalist.data._new.get(i), "", "new"));
                    // If a new connection is also a shown recommendation, that slot is swapped
                    // before the adapter is built. Example: with slots {3,0,4}, if this target_id
                    // equals recommend_list.get(0).id, then slot 1 gets an unseen index such as 1
                    // or 2.
                    if (recommend_list != null && recommend_tmp != null) {
                        for (int j = 0; j < Math.min(recommend_tmp.length, recommend_list.size()); j++) {
                            if (datalist.data._new.get(i).target_id.equals(recommend_list.get(recommend_tmp[j]).id)) {
                                check_recommend(j); //친구추천에서 내가 다시 친구추가하는 것을 막는다. 새로운것을 띄우자.
                            }
                        }
                    }
                }
            }

            // Normal connections follow the new ones, in the order the server sent them.
            for (int i = 0; i < datalist.data.normal.size(); i++) {
                items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.CHILD, getString(R.string.gnb_connected), datalist.data.normal.get(i), "", "connected"));
            }
        }

        //친구추가
        if(m_Recommend_Friend != null && m_Recommend_Friend.size() > 0) {
            // The header count is the number of unconnected contacts, for example "2" when two
            // contacts remain.
            items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.HEADER, getString(R.string.connected_add), null, String.valueOf(m_Recommend_Friend.size()), ""));

            for (int i = 0; i < m_Recommend_Friend.size(); i++) {
                items.add(new Adapter_main_Connected.Item(Adapter_main_Connected.CHILD, getString(R.string.connected_add), m_Recommend_Friend.get(i), "", "recommend"));
            }
        }

        adapter = new Adapter_main_Connected(m_Context, items, recommend_list, recommend_tmp);
        like_list.setAdapter(adapter);
        // This must come after setAdapter, because ItemClick_like dereferences adapter.
        ItemClick_like();
    }

    /**
     * 타이틀 버튼(검색, 초대, 관리)을 설정한다.
     */
    private void TitleFunc() {
        // The three title icons each start an activity with no extras; they do not depend on any
        // loaded data.
        LinearLayout ln_search, title_invite, title_manage;
        ln_search = (LinearLayout) view.findViewById(R.id.title_icon1);
        title_invite = (LinearLayout) view.findViewById(R.id.title_icon2);
        title_manage = (LinearLayout) view.findViewById(R.id.title_icon3);

        ln_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_Connected_search.class);
                startActivity(intent);
            }
        });
        title_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_Connected_Add.class);
                startActivity(intent);
            }
        });
        title_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_Management.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 연락처 리스트를 가져와서 연결이 없는 사람들만 추려낸다.
     */
    private ArrayList<Connected_item> getRecommend_FriendList() {
        PhoneNumber_send sendNumber = new PhoneNumber_send(m_Context);

        // When the phone list is null, the method returns null and m_Recommend_Friend keeps its
        // earlier value.
        ArrayList<PhoneNumber_send.SendData_Item> SendData = sendNumber.getPhoneNameList();


        if(SendData!= null) {
            m_Recommend_Friend = new ArrayList<>();
            for (int i = 0; i< SendData.size(); i++) {
                // 새로운 연결, 즐겨찾기, 연결 목록에 없는 번호만 남긴다.
                boolean notfriend = false;
                for(int j = 0; j < m_Connected_List.data._new.size(); j ++) {
                    if(m_Connected_List.data._new.get(j).phone == null) { continue; }
                    if(SendData.get(i).numbers.equals(m_Connected_List.data._new.get(j).phone)) {
                        notfriend = true;
                        break;
                    }
                }

                // Each later list is scanned only if no match was found yet, so a contact costs at
                // most one full pass over the three lists.
                if(!notfriend) {
                    for (int j = 0; j < m_Connected_List.data.favorite.size(); j++) {
                        if (m_Connected_List.data.favorite.get(j).phone == null) {
                            continue;
                        }
                        if (SendData.get(i).numbers.equals(m_Connected_List.data.favorite.get(j).phone)) {
                            notfriend = true;
                            break;
                        }
                    }
                }

                if(!notfriend) {
                    for (int j = 0; j < m_Connected_List.data.normal.size(); j ++) {
                        if(m_Connected_List.data.normal.get(j).phone == null) { continue; }
                        if(SendData.get(i).numbers.equals(m_Connected_List.data.normal.get(j).phone)) {
                            notfriend = true;
                            break;
                        }
                    }
                }

                if(!notfriend) {
                    // The unmatched contact becomes a Connected_item built from its number and
                    // name.
                    m_Recommend_Friend.add(new Connected_item(SendData.get(i).numbers, SendData.get(i).names));
                }
            }

            return m_Recommend_Friend;
        } else {
            return null;
        }
    }

    /**
     * 아이템 클릭시 이벤트를 설정한다.
     */
    private void ItemClick_like() {
        adapter.setOnItemClickListener_add(new Adapter_main_Connected.OnItemClickListener_add() {
            @Override
            public void OnItemClickListener_add(int position) {//친구추천 1,2,3에서 선택후 친구추가하는 경우
                // position is the slot number, which recommend_tmp maps to a recommend_list index.
                // Example: with slots {3,0,4}, clicking position 2 picks recommend_list.get(4).
                final Recommend_item data = recommend_list.get(recommend_tmp[position]); //선택한값을 데이터로 넘겨줌
                Dialog_Select_AddFriend(data, position);
            }
        });
    }

    /**
     * 친구추가 확인 다이얼로그
     */
    private void Dialog_Select_AddFriend(final Recommend_item data, final int position) {
        final Dialog dialog = new Dialog(m_Context);
        dialog.setContentView(R.layout.dialog_select);
        // The window background is cleared so only the dialog_select layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText(data.nickname);
        TextView tv_des = (TextView) dialog.findViewById(R.id.dialog_des);
        tv_des.setText(m_Context.getString(R.string.add_friend));

        TextView tv_cancel= (TextView) dialog.findViewById(R.id.dialog_select1);
        tv_cancel.setText(m_Context.getString(R.string.select_cancel));
        TextView tv_ok = (TextView) dialog.findViewById(R.id.dialog_select2);
        tv_ok.setText(m_Context.getString(R.string.enter_ok));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, so a slow response never leaves it open;
                // cancel sends nothing.
                dialog.dismiss();
                Serv_Connect(data.id, data.nickname, position);
            }
        });
        dialog.show();
    }

    /**
     * 친구추천에서 친구추가 클릭시에 연결요청과 이미 요청한 항목을 거르기.
     */
    private void Serv_Connect(String id, String nickname, final int position) {
        // The recommended user's id goes into the path, ending with a slash.
        String addr = "https://api.example/index.php/user/connect/" + id + "/";

        UserService retrofit = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<Basic_Model> addFri = retrofit.connected_add(addr, nickname);

        addFri.enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                if(!response.isSuccessful()) return;

                // On "200" the slot is refilled before the reload; first_load is already true, so
                // onResume goes straight to LoadProcess and the new person appears. Status "400"
                // with data "blocked" shows a toast, and any other status is silent.
                if(response.body().status.equals("200")) {
                    check_recommend(position);
                    Toast.makeText(m_Context, m_Context.getString(R.string.add_des), Toast.LENGTH_SHORT).show();
                    //목록을 다시 불러온다.
                    onResume();
                } else if(response.body().status.equals("400") && response.body().data.equals("blocked")) {
                    Toast.makeText(m_Context, "차단중입니다.", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) { }
        });
    }

    /**
     * 해당 추천 자리를 아직 보여주지 않은 추천 사용자로 교체한다.
     */
    private void check_recommend(int position) {
        // 아직 보여주지 않은 자리 중에서 무작위로 고른다. 남은 자리가 없으면 그대로 둔다.
        ArrayList<Integer> unseen = new ArrayList<>();
        // Example: with 5 users and history [3,0,4], unseen is [1,2]; if 2 is drawn,
        // recommend_tmp[position] becomes 2 and history becomes [3,0,4,2].
        for (int i = 0; i < recommend_list.size(); i++) {
            if (!recommend_history.contains(i)) unseen.add(i);
        }
        // Once every index has been shown, the slot keeps its current person.
        if (unseen.isEmpty()) return;
        int result = unseen.get(new Random().nextInt(unseen.size()));
        recommend_tmp[position] = result;
        recommend_history.add(result);
    }
}
