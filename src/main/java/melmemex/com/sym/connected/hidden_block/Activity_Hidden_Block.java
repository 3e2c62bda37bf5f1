/*
 * Shows a two-tab screen of hidden and blocked connections. onCreate sets up the title bar, then
 * requests the hidden list; that request's success callback requests the block list, and only the
 * second success builds the tab pager, so the tabs appear only after both requests succeed. Both
 * lists go to FragmentPagerAdapter_Hidden. Each later switch to the second page fetches the block
 * list again and copies it into the adapter's block_List in place. Failures and empty bodies are
 * ignored, which leaves the screen without tabs.
 */
package melmemex.com.sym.connected.hidden_block;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import melmemex.com.sym.Model.Connected_List;
import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_Hidden_Block extends AppCompatActivity {

    // 기본
    Context m_Context;
    /**
     * The "user" preferences file supplies the "jwt_new" token that every request here passes to
     * Retrofits.createService.
     */
    SharedPreferences pref;
    TabLayout m_TabLayout;
    ViewPager m_ViewPager;
    /**
     * Assigned only in InitTabViewPager. The refresh branch of BlockDataLoad dereferences it, and
     * that branch is reached only from the page listener registered after this assignment.
     */
    FragmentPagerAdapter_Hidden mTabPagerAdapter;

    // 데이터
    private ArrayList<Connected_item> m_hidden_List,m_block_List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_block);

        m_Context = this;
        // Must be set before HiddenDataLoad runs, because both loads read the token from it. A
        // missing token is passed as "".
        pref = getSharedPreferences("user", Context.MODE_PRIVATE);

        /* 기본 */
        Init_TitleBar();

        /* 데이터 로딩 */
        HiddenDataLoad();
    }


    /*
        01. Init_TitleBar
            - 타이틀바 설정
     */
    private void Init_TitleBar(){
        // 타이틀명
        TextView tv_title = findViewById(R.id.titleBar_title);
        tv_title.setText(getString(R.string.hidden_block_connected));

        // 뒤로가기
        LinearLayout titleBar_back = findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /*
        02. HiddenDataLoad로드
     */
    private void HiddenDataLoad(){
        String url = "https://api.service-host.example/index.php/user/connect_list/hidden/";
        // A fresh service is built for every call, using the stored token or "" when there is
        // none.
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        //retrofit 을 통해 servic 와 연결된 service 동작
        Call<Connected_List> call = userService.getConnected_List(url);
        // The request runs asynchronously. On Android, Retrofit delivers these callbacks on the
        // main thread by default, which is why they can touch views.
        call.enqueue(new retrofit2.Callback<Connected_List>(){
            @Override
            public void onResponse(Call<Connected_List> call, Response<Connected_List> response) {
                if (response.isSuccessful()){
                    Connected_List mModel = response.body();
                    if(mModel !=null ){
                        // Hidden entries are read from data.normal, the same field that the block
                        // response is read from.
                        m_hidden_List = mModel.data.normal;

                        /* 차단 목록 로드 후 탭뷰 생성 */
                        BlockDataLoad(false);
                    }
                }
            }
            // Failure is swallowed, so the block request is never made and the tabs are never
            // built.
            @Override
            public void onFailure(Call<Connected_List> call, Throwable t) {
            }
        });
    }

    /*
        BlockDataLoad로드
        - bool 이 true 이면 기존 탭뷰의 차단 목록만 갱신
     */
    private void BlockDataLoad(final boolean bool){
        String url = "https://api.service-host.example/index.php/user/connect_list/block/";
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new",""));
        //retrofit 을 통해 servic 와 연결된 service 동작
        Call<Connected_List> call = userService.getConnected_List(url);
        call.enqueue(new retrofit2.Callback<Connected_List>(){
            @Override
            public void onResponse(Call<Connected_List> call, Response<Connected_List> response) {
                if (response.isSuccessful()) {
                    Connected_List mModel = response.body();
                    if (mModel != null) {
                        m_block_List = mModel.data.normal;
                        // false is the first load chained from HiddenDataLoad and builds the
                        // pager; true is a refresh of a pager that already exists.
                        if(!bool){
                            InitTabViewPager();
                        }else{
                            // The adapter's list is refilled in place rather than replaced.
                            // m_block_List was just reassigned to the new response list, so
                            // clearing the adapter's older list object does not empty the data
                            // being copied in.
                            mTabPagerAdapter.block_List.clear();
                            mTabPagerAdapter.block_List.addAll(m_block_List);
                            // Because getItemPosition returns POSITION_NONE, this makes the pager
                            // treat both pages as changed.
                            mTabPagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<Connected_List> call, Throwable t) {
            }
        });
    }


    /*
        03.InitTabViewPager
        - 탭뷰(탭레이아웃과 뷰페이저 설정)
     */
    private void InitTabViewPager(){
        // 1) 타입라벨, 뷰페이저 연결
        m_TabLayout = findViewById(R.id.hidden_tab);
        m_ViewPager = findViewById(R.id.hidden_vp);
        m_TabLayout.setTabTextColors(getColor(R.color.colorBtn_gray), getColor(R.color.colorPrimary));
        // Links the tabs to the pager, so tab labels come from the adapter's getPageTitle.
        m_TabLayout.setupWithViewPager(m_ViewPager);

        // 2) 타입 라벨
        String[] s_Token = new String[2];
        s_Token[0] = getString(R.string.waye_hidden);
        s_Token[1] = getString(R.string.waye_block);
        mTabPagerAdapter = new FragmentPagerAdapter_Hidden(getSupportFragmentManager(), s_Token, m_hidden_List,m_block_List);
        m_ViewPager.setAdapter(mTabPagerAdapter);
        m_ViewPager.setOffscreenPageLimit(2);

        // 3) 뷰페이저 Listener
        m_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
               // Every arrival on the block page refetches it. For example, someone blocked from
               // the hidden tab shows up here without reopening the screen.
               if(position ==1){
                   BlockDataLoad(true);
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // 4) 타입라벨 Listener
        m_TabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab tap moves the pager to the page with the same index.
                int position = tab.getPosition();
                m_ViewPager.setCurrentItem(position);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

}
