/*
 * Shows the alarm list fetched with the token stored in preferences. onCreate sets up the title
 * bar, then an empty RecyclerView bound to m_data, and then requests the alarms through
 * UserService. A successful response with status "200" either reveals the empty-state text when no
 * entries came back, or copies the entries into m_data and refreshes the adapter. Any other
 * status, an unsuccessful HTTP response or a network failure leaves the list empty with no
 * message.
 */
package melmemex.com.sym.more.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.More_alarm;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.UserService;

public class Activity_More_Alarm extends AppCompatActivity {

    Context m_Context;
    RecyclerView m_more_rv;

    /**
     * This is the same list instance the adapter holds, so it is refilled in place rather than
     * replaced.
     */
    ArrayList<More_alarm.Data> m_data;
    Adapter_More_Alarm adapter;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_alarm);

        m_Context = Activity_More_Alarm.this;
        pref = m_Context.getSharedPreferences("user", MODE_PRIVATE);

        Init_TitleBar();
        // SetAdapter must run before DataLoad because the response callback writes into m_data and
        // notifies the adapter.
        SetAdapter();
        DataLoad();

    }

    private void Init_TitleBar() {

        TextView titleBar_title = (TextView) findViewById(R.id.titleBar_title);


        titleBar_title.setText(getString(R.string.waye_more_alarm));

        LinearLayout titleBar_back = (LinearLayout) findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void SetAdapter() {

        m_more_rv = findViewById(R.id.more_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_Context);
        m_more_rv.setLayoutManager(linearLayoutManager);

        m_data = new ArrayList<>();

        adapter = new Adapter_More_Alarm(m_data);
        m_more_rv.setAdapter(adapter);

    }

    private void DataLoad() {

        // Authorizes with the jwt_new value from the user preferences, or an empty string when
        // none is stored.
        UserService userService = Retrofits.createService(UserService.class, pref.getString("jwt_new", ""));
        Call<More_alarm> call = userService.more_alarm();

        call.enqueue(new Callback<More_alarm>() {
            @Override
            public void onResponse(Call<More_alarm> call, Response<More_alarm> response) {

                if (response.isSuccessful()) {

                    String status = response.body().status;
                    if (status.equals("200")) {

                        // An empty result replaces the list with the empty-state text instead of
                        // leaving a blank screen.
                        if (response.body().data.size() == 0) {

                            TextView more_alarm_empty = findViewById(R.id.more_alarm_empty);
                            more_alarm_empty.setVisibility(View.VISIBLE);

                            m_more_rv.setVisibility(View.GONE);

                        } else {

                            AdapterNotifyDataSetChanged(response.body().data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<More_alarm> call, Throwable t) {

            }
        });
    }

    private void AdapterNotifyDataSetChanged(ArrayList<More_alarm.Data> new_data) {

        // Clearing and refilling m_data keeps the adapter's reference valid. The notify then
        // redraws every row from the new contents.
        m_more_rv.removeAllViews();
        m_data.clear();
        m_data.addAll(new_data);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });


    }
}
