/*
 * Builds the "More" tab: a fixed six-entry menu whose first five rows open their own screens and
 * whose last row shows the installed version, checked against the store listing. onCreateView
 * fills the title bar, reads the installed version, builds the list and adapter, and then attaches
 * both click listeners. Each onResume after the view exists starts a GooglePlayAppVersion task.
 * That task scrapes the store page off the main thread, and its onPostExecute rewrites the version
 * row's text and update flag before refreshing the adapter.
 */
package melmemex.com.sym.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import melmemex.com.sym.R;
import melmemex.com.sym.more.alarm.Activity_More_Alarm;
import melmemex.com.sym.more.commercial.Activity_More_Commercial;
import melmemex.com.sym.more.guide.Activity_More_Guide;
import melmemex.com.sym.more.notice.Activity_More_Notice;
import melmemex.com.sym.more.setting.Activity_More_Setting;

public class Fragment_main_More extends Fragment {

    /**
     * Six entries in fixed order. The index here is the click position List_ItemClick switches on,
     * and index 5 is the version entry that onPostExecute rewrites.
     */
    private ArrayList<MoreItem> mMoreList;
    private Adapter_main_More adapter;
    private RecyclerView mRecyclerView;

    private Context m_Context;
    private ViewGroup view;
    private SharedPreferences pref;

    /**
     * Starts empty. get_VersionName sets it to a label, " Ver." and the installed versionName, and
     * onPostExecute rebuilds it after comparing versions.
     */
    private String app_version = "";
    /**
     * Last version scraped from the store page, or null when the fetch or either pattern failed.
     */
    private String marketVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach normally runs first and sets the context; this falls back to the host activity
        // only when it has not.
        if(m_Context == null){
            m_Context = getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // view is non-null only after onCreateView, so the check waits until the list and adapter
        // exist; every resume starts a new network request.
        if(view != null) {
            GooglePlayAppVersion googlePlayAppVersion = new GooglePlayAppVersion();
            googlePlayAppVersion.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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

        view = (ViewGroup) inflater.inflate(R.layout.fragment_main_more, container, false);

        pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // get_VersionName must run before set_Adapter because the sixth item copies app_version
        // when it is built, and both listener setups need the adapter that set_Adapter creates.
        TitleFunc();
        get_VersionName();
        set_Adapter();
        List_ItemClick();
        List_ItemClick_Update();

        return view;
    }

    private void TitleFunc() {

        TextView titleBar_title = (TextView) view.findViewById(R.id.titleBar_title);
        LinearLayout title_icon1 = (LinearLayout) view.findViewById(R.id.title_icon1);
        LinearLayout title_icon2 = (LinearLayout) view.findViewById(R.id.title_icon2);
        LinearLayout title_icon3 = (LinearLayout) view.findViewById(R.id.title_icon3);

        titleBar_title.setText(getResources().getString(R.string.gnb_more));

        title_icon1.setVisibility(View.GONE);
        title_icon2.setVisibility(View.GONE);
        title_icon3.setVisibility(View.GONE);
    }

    private void set_Adapter() {

        mRecyclerView = view.findViewById(R.id.more_List_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_Context);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mMoreList = new ArrayList<>();

        MoreItem item1 = new MoreItem(getResources().getString(R.string.waye_more_alarm), "", false, false);
        MoreItem item2 = new MoreItem(getResources().getString(R.string.waye_more_setting), "", false, false);
        MoreItem item3 = new MoreItem(getResources().getString(R.string.waye_more_notice), "", false, false);
        MoreItem item4 = new MoreItem(getResources().getString(R.string.waye_more_commercial), "", false, false);
        MoreItem item5 = new MoreItem(getResources().getString(R.string.waye_more_guide), "", false, false);
        // Version entry at index 5; its text starts as the installed version and is replaced once
        // the store check returns a value.
        MoreItem item6 = new MoreItem(getResources().getString(R.string.waye_more_info), app_version, false, false);

        mMoreList.add(item1);
        mMoreList.add(item2);
        mMoreList.add(item3);
        mMoreList.add(item4);
        mMoreList.add(item5);
        mMoreList.add(item6);

        adapter = new Adapter_main_More(mMoreList);

        mRecyclerView.setAdapter(adapter);
    }

    private void List_ItemClick() {

        adapter.setOnItemClickListener(new Adapter_main_More.OnItemClickListener() {
            @Override
            public void OnItemClickListener(int position) {

                // Focus is exclusive: every entry is cleared before the tapped one is marked, and
                // the notify at the end redraws all rows to match.
                for(int i=0;i<mMoreList.size();i++){
                    mMoreList.get(i).focus = false;
                }
                mMoreList.get(position).focus = true;

                // Positions 0 to 4 follow the order of items in set_Adapter; position 5, the
                // version entry, only moves focus and opens nothing.
                if(position == 0){

                    Intent intent = new Intent(m_Context, Activity_More_Alarm.class);
                    startActivity(intent);

                }else if(position == 1){

                    Intent intent = new Intent(m_Context, Activity_More_Setting.class);
                    startActivity(intent);

                }else if(position == 2){

                    Intent intent = new Intent(m_Context, Activity_More_Notice.class);
                    startActivity(intent);

                }else if(position == 3){

                    Intent intent = new Intent(m_Context, Activity_More_Commercial.class);
                    startActivity(intent);

                }else if(position == 4){

                    Intent intent = new Intent(m_Context, Activity_More_Guide.class);
                    startActivity(intent);

                }
                adapter.notifyDataSetChanged();
            }
        });

    }


    private void List_ItemClick_Update(){

        adapter.setOnItemClickListener_update(new Adapter_main_More.OnItemClickListener_update() {
            @Override
            public void OnItemClickListener_update() {

                // Opens this package's store listing through the market scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=melmemex.com.sym"));
                startActivity(intent);

            }
        });
    }

    private void get_VersionName(){

        PackageInfo i = null;
        try {
            i = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the package lookup fails, app_version stays empty and the version row starts with no
        // text.
        if( i != null){
            app_version = getResources().getString(R.string.version_recent) + " Ver."+ i.versionName;
        }

    }

    // Google Play에 출시된 App의 버전 가져오기
    public class GooglePlayAppVersion extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Google Play에 패키지명으로 검색하면 나오는 실제 App의 주소
            String appInfoURL = String.format("https://play.google.com/store/apps/details?id=%s", "melmemex.com.sym");
            return getPlayStoreAppVersion(appInfoURL);
        }

        @Override
        protected void onPostExecute(String version) {
            // 확인이 끝나기 전에 탭이나 화면을 떠났으면 (떼어진 뒤) 아무것도 하지 않는다.
            if (!isAdded()) return;

            marketVersion = version;

            // A null store version leaves the row exactly as set_Adapter built it.
            if( marketVersion != null && app_version != null ){
                // Drops the first ten characters to leave the bare version number. This relies on
                // the prefix (version_recent or version_now plus " Ver.") being exactly ten
                // characters, and substring throws if app_version is shorter than that.
                String temp = app_version.substring(10);
                // Exact string equality decides the case. A match keeps the recent label and
                // clears update; any difference, including an installed build newer than the
                // store's, sets update and switches to the version_now label.
                if(temp.equals(marketVersion)){
                    app_version = getResources().getString(R.string.version_recent) + " Ver."+ temp;
                    mMoreList.get(5).des = app_version;
                    mMoreList.get(5).update = false;
                    adapter.notifyDataSetChanged();
                }else{
                    app_version = getResources().getString(R.string.version_now) + " Ver."+ temp;
                    mMoreList.get(5).des = app_version;
                    mMoreList.get(5).update = true;
                    adapter.notifyDataSetChanged();
                }
            }

        }

        // Google Play App 버전 파싱하기
        private String getPlayStoreAppVersion(String urlSrc) {
            try {
                URL url = new URL(urlSrc);
                URLConnection urlConnection = url.openConnection();

                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

                // The page is joined line by line with no separators, so the patterns below can
                // match text that spanned line breaks.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        strBuilder.append(line);
                    }

                    // Two-stage extraction. The first pattern captures, as group 1, the markup
                    // following the Current Version label. The second takes the characters between
                    // htlgb"> and the next </s within that capture. A miss at either stage yields
                    // null.
                    String appInfoDiv = getAppVersion("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", strBuilder.toString());
                    return appInfoDiv != null ? getAppVersion("htlgb\">([^<]*)</s", appInfoDiv) : null;
                }
            } catch (IOException e) {
                // Network or read failures fall through to the null return, which onPostExecute
                // treats as no result.
                e.printStackTrace();
            }
            return null;
        }

        // 패턴 매칭으로 버전 추출 및 반환
        private String getAppVersion(String patternString, String input) {

            try {
                Pattern pattern = Pattern.compile(patternString);
                if (null == pattern)
                    return null;

                Matcher matcher = pattern.matcher(input);
                // Only the first match is used, and only its first group.
                if (matcher.find())
                    return matcher.group(1);

            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }

            return null;
        }

    }


    /**
     * Row model passed to Adapter_main_More. title and des are the row texts, focus marks the last
     * tapped row, and update is set when the store version differs from the installed one.
     */
    class MoreItem{

        String title;
        String des;
        boolean focus;
        boolean update;

        MoreItem(String title, String des, boolean focus, boolean update){

            this.title = title;
            this.des = des;
            this.focus = focus;
            this.update = update;
        }
    }

}
