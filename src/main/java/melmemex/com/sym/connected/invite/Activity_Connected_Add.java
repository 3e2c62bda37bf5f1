/*
 * Screen for finding users to connect with: it shows server-recommended users under one header
 * and, as the user types, server search results under a second header below them. Both groups live
 * in data, a list of Adapter_Connected_Add.Item rows that is the same list object the adapter
 * holds, so editing data and then calling notifyDataSetChanged updates the view. RecommendSetting
 * rebuilds data from recommend_list, while AdapterNotifyDataSetChanged and SearchData_Delete swap
 * only the search rows. InitView must run before any search reply arrives, since replies use
 * search_edit and empty_tx.
 */
package melmemex.com.sym.connected.invite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Recommend_List;
import melmemex.com.sym.Model.Recommend_item;
import melmemex.com.sym.R;
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;

public class Activity_Connected_Add extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    EditText search_edit;
    TextView empty_tx;
    RecyclerView recyclerview;

    ArrayList<Adapter_Connected_Add.Item> data;
    Adapter_Connected_Add adapter;

    /**
     * Users from the recommendation endpoint; stays empty until that request succeeds with status
     * 200 and non-null data.
     */
    ArrayList<Recommend_item> recommend_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_add);
        m_Context = this;
        pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        data = new ArrayList<>();
        adapter = new Adapter_Connected_Add(data);
        recommend_list = new ArrayList<>();
        Init_TitleBar();
        // recommend_list is still empty here, so this only sets up the RecyclerView and an adapter
        // with no rows; the callback of getRecommend_List calls it again with the received users.
        getRecommend_List();
        RecommendSetting();
        InitView();
        // The listener is kept in a static field of Adapter_Connected_Add, so it keeps working
        // after RecommendSetting replaces the adapter.
        List_ItemClick_profile();
        EditText_Util.SoftKeyboardShow(m_Context, search_edit);
    }

    private void Init_TitleBar() {
        TextView titleBar_title = (TextView) findViewById(R.id.titleBar_title);
        titleBar_title.setText(getString(R.string.connected_add));
        LinearLayout titleBar_back = (LinearLayout) findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleBar_optino = (TextView) findViewById(R.id.titleBar_option);
        titleBar_optino.setText(getString(R.string.invite_connect));
        // The option button is set to GONE; its listener would open Activity_Phone_invite.
        titleBar_optino.setVisibility(View.GONE);
        titleBar_optino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_Context, Activity_Phone_invite.class);
                startActivity(intent);
            }
        });
    }

    private void InitView() {
        search_edit = (EditText) findViewById(R.id.connected_search_edit);
        empty_tx    = (TextView) findViewById(R.id.connected_empty_tx);
        search_edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Input made only of spaces and newlines counts as empty: search rows are removed
                // and the whole list, recommendations included, is hidden in favour of empty_tx.
                if (s.toString().replaceAll(" ", "").replaceAll("\n","").length() == 0) {
                    AdapterNotifyDataSetChanged(new ArrayList<Recommend_item>());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            recyclerview.setVisibility(View.GONE);
                            empty_tx.setVisibility(View.VISIBLE);
                        }
                    });
                }
                else { Search_Process(s.toString()); }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void getRecommend_List() {
        // The token is read from the jwt_new preference, or an empty string if none is stored.
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        service.recommend_user_list().enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                // Only an HTTP success whose body status is the string 200 updates the list; any
                // other reply or a network failure leaves the recommendations empty.
                if (response.isSuccessful() && response.body().status.equals("200")) {
                    recommend_list =  response.body().data;
                    if (recommend_list != null) {
                        // RecommendSetting builds a fresh data list, so search rows already on
                        // screen when this reply lands are dropped.
                        RecommendSetting();
                    }
                }
            }
            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) {
            }
        });
    }

    private void RecommendSetting() {
        recyclerview = (RecyclerView) findViewById(R.id.connected_search_rv);
        recyclerview.setLayoutManager(new LinearLayoutManager(m_Context, RecyclerView.VERTICAL, false));
        data = new ArrayList<>();
        // Each row's text is the group label SearchData_Delete uses to tell recommendation rows
        // from search rows; three recommended users give one header plus three child rows, four in
        // all.
        if (recommend_list.size() > 0) {
            data.add(new Adapter_Connected_Add.Item(Adapter_Connected_Add.HEADER, getString(R.string.recommend), null, ""));
            for (int i = 0; i < recommend_list.size(); i++) {
                data.add(new Adapter_Connected_Add.Item(Adapter_Connected_Add.CHILD, getString(R.string.recommend), recommend_list.get(i), "recommend"));
            }
        }
        // data and adapter are replaced together so they keep sharing one list.
        adapter = new Adapter_Connected_Add(data);
        recyclerview.setAdapter(adapter);
    }

    private void Search_Process(String search_word) {
        UserService service = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        service.user_search(search_word).enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                // 응답 전에 검색어가 바뀌었으면 지난 검색의 결과는 버린다.
                if (!search_word.equals(search_edit.getText().toString())) return;
                // Retrofit delivers its callbacks on the Android main thread, so views are changed
                // directly here.
                if (response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        // data size check
                        if(response.body().data.size() > 0) {
                            // Replaces the previous search rows with these results, keeping
                            // recommendation rows above them.
                            AdapterNotifyDataSetChanged(response.body().data);
                            recyclerview.setVisibility(View.VISIBLE);
                            empty_tx.setVisibility(View.GONE);
                        }
                        else {
                            // An empty result or a non-200 status hides the list; earlier search
                            // rows stay in data but are not shown.
                            recyclerview.setVisibility(View.GONE);
                            empty_tx.setVisibility(View.VISIBLE);
                        }
                    } else {
                        recyclerview.setVisibility(View.GONE);
                        empty_tx.setVisibility(View.VISIBLE);
                    }

                }
            }
            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) {
            }
        });
    }

    /**
     * Rows are labelled with the all string and mode all; two results add one header and two child
     * rows after the recommendation block, while an empty result only removes old search rows.
     */
    private void AdapterNotifyDataSetChanged(ArrayList<Recommend_item> result) {
        SearchData_Delete();
        if (result.size() > 0) {
            data.add(new Adapter_Connected_Add.Item(Adapter_Connected_Add.HEADER, getString(R.string.all), null, ""));
            for (int i = 0; i < result.size(); i++) {
                data.add(new Adapter_Connected_Add.Item(Adapter_Connected_Add.CHILD, getString(R.string.all), result.get(i), "all"));
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void SearchData_Delete() {
        // Walks from the end, removing rows labelled all and stopping at the first recommendation
        // row, which works because search rows are only appended after the recommendation block.
        // For rows [recommend header, recommend child, all header, all child], indices 3 and 2 are
        // removed and the walk stops at index 1; with no recommendations every search row is
        // removed.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).text.equals(getString(R.string.all))) { data.remove(i); }
            else if (data.get(i).text.equals(getString(R.string.recommend))) {
                return;
            }
        }
    }

    private void List_ItemClick_profile() {
        adapter.setOnItemClickListener_profile(new Adapter_Connected_Add.OnItemClickListener_profile() {
            @Override
            public void OnItemClickListener_profile(String id) {
                // The flag lets at most one profile screen start per tap: the first block runs
                // when recommendations exist, the second only when they do not and data has rows.
                // Both pass the tapped id as target_id with type non.
                boolean profile_click = false;
                if (recommend_list.size() > 0) {
                    Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                    intent.putExtra("type","non");
                    intent.putExtra("target_id",id);
                    startActivity(intent);
                    profile_click = true;
                }
                if (!profile_click && data.size() > 0) {
                    Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                    intent.putExtra("type","non");
                    intent.putExtra("target_id",id);
                    startActivity(intent);
                }

            }
        });
    }
}
