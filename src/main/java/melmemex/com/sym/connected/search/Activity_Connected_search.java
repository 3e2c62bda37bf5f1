/*
 * Searches the user's connected people as the query text changes and opens the chosen person's
 * profile. Each text change either clears the list for a blank query or fires an asynchronous
 * search, and a successful reply replaces the rows through Show, which also toggles the
 * empty-result label. Taps look up target_id in m_data at the tapped position, so the rows on
 * screen and m_data must stay in step.
 */
package melmemex.com.sym.connected.search;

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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Connected_List_Basic;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.make_room.Adapter_ChatRoom_Connect_List;
import melmemex.com.sym.func_util.EditText_Util;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.Url;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;

/**
 * 내 커넥티드 검색: 입력할 때마다 찾고, 결과를 누르면 그 사람의 프로필을 연다.
 */
public class Activity_Connected_search extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;
    ArrayList<Connected_item> m_data = new ArrayList<>();
    Adapter_ChatRoom_Connect_List adapter;
    TextView empty_tx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_search);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        ((TextView) findViewById(R.id.titleBar_title)).setText(getString(R.string.gnb_connected));
        LinearLayout titleBar_back = findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        empty_tx = findViewById(R.id.connected_empty_tx);
        RecyclerView rv = findViewById(R.id.connected_search_rv);
        // The adapter keeps this very list, so Show changes m_data in place; assigning a new list
        // to m_data would leave the adapter showing stale rows.
        adapter = new Adapter_ChatRoom_Connect_List(m_data);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new Adapter_ChatRoom_Connect_List.OnItemClickListener() {
            @Override
            public void onItemClick(LinearLayout v, int position) {
                Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                // The profile screen receives the mode "connected" and the tapped row's target_id.
                intent.putExtra("type", "connected");
                intent.putExtra("target_id", m_data.get(position).target_id);
                startActivity(intent);
            }
        });

        EditText search_edit = findViewById(R.id.connected_search_edit);
        EditText_Util.SoftKeyboardShow(m_Context, search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so typing "  " clears the results without
                // a request.
                if (s.toString().trim().equals("")) {
                    Show(new ArrayList<Connected_item>());
                    // Show has just made the label visible for the empty list; hiding it
                    // afterwards keeps a blank query from reading as "no results".
                    empty_tx.setVisibility(View.GONE);
                } else {
                    // The untrimmed text is sent, so leading or trailing spaces reach the server.
                    Search_Process(s.toString());
                }
            }
        });
    }

    private void Search_Process(String text) {
        // The stored JWT goes with the request; when none is stored an empty string is sent.
        Call<Connected_List_Basic> call = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""))
                .connected_search(Url.CONNECTED_FIND + "connect/", text);
        call.enqueue(new Callback<Connected_List_Basic>() {
            @Override
            public void onResponse(Call<Connected_List_Basic> call, Response<Connected_List_Basic> response) {
                // Only an HTTP success whose body status is the string "200" updates the list;
                // other replies and failures leave the previous results on screen.
                if (response.isSuccessful() && response.body().status.equals("200")) {
                    Show(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<Connected_List_Basic> call, Throwable t) {
            }
        });
    }

    private void Show(ArrayList<Connected_item> list) {
        m_data.clear();
        m_data.addAll(list);
        adapter.notifyDataSetChanged();
        // The label appears only when a search returned no rows.
        empty_tx.setVisibility(m_data.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
