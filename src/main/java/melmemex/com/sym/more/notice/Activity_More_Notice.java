/*
 * Loads the notice list once in onCreate and turns each notice into a header item (title plus
 * date) that holds its description as a hidden child. The RecyclerView gets its adapter only
 * inside the success callback, so after a failed load the list stays empty.
 */
package melmemex.com.sym.more.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Notice_List;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.CommonService;
import melmemex.com.sym.more.guide.Adapter_More_Guide;

/**
 * 공지사항: 서버의 공지 목록을 이용 가이드처럼 제목(날짜)을 누르면 내용이 펼쳐지는 목록으로 보여준다.
 */
public class Activity_More_Notice extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 가이드와 같은 화면 모양: 제목줄과 목록
        setContentView(R.layout.activity_more_guide);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        TextView title = findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.waye_more_notice));
        LinearLayout ll = findViewById(R.id.titleBar_back);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        DataLoad();
    }

    private void DataLoad() {
        // The request is asynchronous, and everything after it happens in the callback on the
        // reply.
        Retrofits.createService(CommonService.class, pref.getString("jwt_new", "")).common_list().enqueue(new Callback<Notice_List>() {
            @Override
            public void onResponse(Call<Notice_List> call, Response<Notice_List> response) {
                // An HTTP error or a status other than the string "200" leaves the screen without
                // an adapter.
                if (!response.isSuccessful() || !response.body().status.equals("200")) return;

                List<Adapter_More_Guide.Item> adapter_data = new ArrayList<>();
                for (Notice_List.Data notice : response.body().data) {
                    // Type 0 is Adapter_More_Guide.HEADER; substring(0, 10) keeps the first ten
                    // characters of _at, so _at must be at least that long.
                    Adapter_More_Guide.Item item = new Adapter_More_Guide.Item(0, notice.title + "\n" + notice._at.substring(0, 10));
                    // Filling invisibleChildren makes each notice start collapsed, and the first
                    // tap on its header inserts the description.
                    item.invisibleChildren = new ArrayList<>();
                    // Type 1 is Adapter_More_Guide.CHILD.
                    item.invisibleChildren.add(new Adapter_More_Guide.Item(1, notice.des));
                    adapter_data.add(item);
                }
                RecyclerView rv = findViewById(R.id.more_guide_rv);
                // A fresh adapter is built for the loaded list, and the view is looked up only
                // once data has arrived.
                rv.setAdapter(new Adapter_More_Guide(adapter_data));
            }

            @Override
            public void onFailure(Call<Notice_List> call, Throwable t) {
            }
        });
    }
}
