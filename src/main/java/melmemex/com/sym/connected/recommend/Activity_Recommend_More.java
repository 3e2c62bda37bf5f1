/*
 * Shows recommended users and, under them, results of a live user search, both drawn by one
 * adapter from one list of header and child items. On create, the recommendation request is sent
 * and an empty list is drawn at once; when the response arrives, the list is rebuilt with a
 * recommendation header and one child per user. Each edit of the search box sends a search
 * request, and the answer replaces only the trailing search section of the shared list. Tapping a
 * profile opens the profile screen for that user id.
 */
package melmemex.com.sym.connected.recommend;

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
import melmemex.com.sym.connected.invite.Activity_Phone_invite;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.mypage.Activity_Main_Profile;

public class Activity_Recommend_More extends AppCompatActivity {
    Context m_Context;

    SharedPreferences pref;

    RecyclerView recyclerview;

    /**
     * Holds the recommendation section first and, after it, the search section; SearchData_Delete
     * relies on that order.
     */
    ArrayList<Adapter_Recommend_More.Item> data;
    Adapter_Recommend_More adapter;
    ArrayList<Recommend_item> recommend_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_more);
        m_Context = this;

        // The "jwt_new" entry read from these preferences is passed as the token for every
        // request.
        pref = getSharedPreferences("user",MODE_PRIVATE);

        data = new ArrayList<>();
        // Built here so List_ItemClick_profile has an adapter to register on before any response
        // arrives.
        adapter = new Adapter_Recommend_More(data);
        recommend_list = new ArrayList<>();

        Init_TitleBar();
        InitView();

        getRecommend_List();
        // Runs before the request answers, so it draws an empty list; it runs again from
        // onResponse with the real data.
        RecommendSetting();

        List_ItemClick_profile();
    }

    private void Init_TitleBar(){
        TextView titleBar_title = findViewById(R.id.titleBar_title);
        titleBar_title.setText(getString(R.string.recommend_friend));

        LinearLayout titleBar_back = findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleBar_option = findViewById(R.id.titleBar_option);
        titleBar_option.setText(getString(R.string.invite_connect));
        // The option view is hidden, so its invite listener only fires if something makes it
        // visible.
        titleBar_option.setVisibility(View.GONE);
        titleBar_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, Activity_Phone_invite.class);
                startActivity(intent);
            }
        });
    }

    private void InitView(){
        EditText connected_search_edit = findViewById(R.id.connected_search_edit);
        connected_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                //사용자가 입력하는 단어 변경
                String search_key = s.toString().replaceAll(" ","").replaceAll("\n","");
                // Spaces and newlines are stripped only to test for emptiness; the raw text is
                // what gets searched, so "a b" is sent as typed, while "  " clears the results.
                if(search_key.length() != 0){
                    Search_Process(s.toString());
                }else{
                    // An empty list removes the old search section and adds nothing, leaving only
                    // the recommendations.
                    AdapterNotifyDataSetChanged(new ArrayList<Recommend_item>());
                }
            }
        });
    }

    //추천 친구 리스트 받아오기
    private void getRecommend_List(){
        Call<Recommend_List> call = Retrofits.createService(UserService.class, pref.getString("jwt_new","")).recommend_user_list();
        call.enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                if(response.isSuccessful()){
                    // The status is a string code in the body, not the HTTP code; a body without
                    // status "200" is ignored.
                    if(response.body().status.equals("200")){
                        recommend_list = response.body().data;
                        // A null data field keeps the previous (initially empty) list and skips
                        // the redraw.
                        if(recommend_list != null){
                            RecommendSetting();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) {

            }
        });
    }

    private void RecommendSetting(){
        recyclerview = findViewById(R.id.connected_search_rv);
        recyclerview.setLayoutManager(new LinearLayoutManager(m_Context, LinearLayoutManager.VERTICAL, false));

        // A fresh list and adapter are made on every call, so the search section is discarded
        // whenever recommendations are redrawn.
        data = new ArrayList<>();

        // With no recommendations there is no header either; search results then fill the list
        // alone.
        if(recommend_list.size() > 0){
            data.add(new Adapter_Recommend_More.Item(Adapter_Recommend_More.HEADER, getString(R.string.recommend), null, ""));
            for(int i=0; i<recommend_list.size(); i++){
                data.add(new Adapter_Recommend_More.Item(Adapter_Recommend_More.CHILD, getString(R.string.recommend), recommend_list.get(i), "recommend"));
            }
        }

        adapter = new Adapter_Recommend_More(data);
        recyclerview.setAdapter(adapter);
    }


    private void Search_Process(String search_word){
        Call<Recommend_List> call = Retrofits.createService(UserService.class, pref.getString("jwt_new","")).user_search(search_word);
        call.enqueue(new Callback<Recommend_List>() {
            @Override
            public void onResponse(Call<Recommend_List> call, Response<Recommend_List> response) {
                // 응답 전에 검색어가 바뀌었으면 지난 검색의 결과는 버린다.
                if(!search_word.equals(((EditText) findViewById(R.id.connected_search_edit)).getText().toString())) return;
                if(response.isSuccessful()){
                    if(response.body().status.equals("200")){
                        AdapterNotifyDataSetChanged(response.body().data);
                    }
                }
            }

            @Override
            public void onFailure(Call<Recommend_List> call, Throwable t) {

            }
        });
    }
    /**
     * Search results are appended under an "all" header after the recommendation section, e.g. 2
     * recommendations and 3 results give 7 rows: header, 2 children, header, 3 children.
     */
    private void AdapterNotifyDataSetChanged(ArrayList<Recommend_item> items){
        SearchData_Delete();

        if(items.size() > 0){
            data.add(new Adapter_Recommend_More.Item(Adapter_Recommend_More.HEADER, getString(R.string.all), null, ""));
            for(int i=0; i<items.size(); i++){
                data.add(new Adapter_Recommend_More.Item(Adapter_Recommend_More.CHILD, getString(R.string.all), items.get(i), "all"));
            }
        }
        // Callbacks may arrive off the UI thread here, so the redraw is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void SearchData_Delete(){
        // Walks backward and removes rows whose text is the "all" string until it reaches a row
        // with the "recommend" string, e.g. [recH, rec, rec, allH, all] loses its last two rows
        // and keeps three.
        for(int i = (data.size()-1); i>=0; i--){
            if(data.get(i).text.equals(getString(R.string.all))){
                data.remove(i);
            }else if(data.get(i).text.equals(getString(R.string.recommend))){
                return;
            }
        }
    }

    private void List_ItemClick_profile(){
        // The adapter keeps this listener in a static field, so it still applies after
        // RecommendSetting replaces the adapter.
        adapter.setOnItemClickListener_profile(new Adapter_Recommend_More.OnItemClickListener_profile() {
            @Override
            public void OnItemClickListener_profile(String target_id) {
                boolean matchingID = false;
                // Whenever any recommendation exists, the profile opens here and the second branch
                // is skipped.
                if(recommend_list.size() > 0){
                    Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                    intent.putExtra("type","non");
                    intent.putExtra("target_id",target_id);
                    startActivity(intent);
                    matchingID = true;
                }

                // Reached only when there are no recommendations; the profile then opens if the
                // list holds any rows, for example search results.
                if(!matchingID){
                    if(data.size() > 0){
                        Intent intent = new Intent(m_Context, Activity_Main_Profile.class);
                        intent.putExtra("type","non");
                        intent.putExtra("target_id",target_id);
                        startActivity(intent);
                    }
                }

            }
        });
    }

}
