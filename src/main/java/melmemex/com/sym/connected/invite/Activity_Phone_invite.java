/*
 * Lists names returned by Connected_List_Sync.get_Name_Process and filters them as the user types.
 * SetAdapter loads the names and shows them all; the search field's watcher either reloads the
 * full list when the text is empty or hands the text to Search_Process. Every change builds a new
 * Adapter_Phone_invite and sets it on the RecyclerView instead of notifying the current one, and
 * names is only assigned by full loads, so each filter starts from the whole list rather than
 * narrowing earlier results.
 */
package melmemex.com.sym.connected.invite;

import android.content.Context;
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

import melmemex.com.sym.R;
import melmemex.com.sym.func_util.Connected_List_Sync;

public class Activity_Phone_invite extends AppCompatActivity {

    Context m_Context;
    SharedPreferences pref;

    RecyclerView mRecyclerView;
    Adapter_Phone_invite adapter;
    ArrayList<String> names;
    ArrayList<String> adaptar_data;
    EditText search_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_invite);
        m_Context = this;
        pref = m_Context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Init_TitleBar();
        SetAdapter();
        ViewInit();
    }

    private void Init_TitleBar() {
        TextView titleBar_title = (TextView) findViewById(R.id.titleBar_title);
        titleBar_title.setText(getString(R.string.invite_connect));
        LinearLayout titleBar_back = (LinearLayout) findViewById(R.id.titleBar_back);
        titleBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void SetAdapter() {
        mRecyclerView = (RecyclerView) findViewById(R.id.search_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(m_Context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Names are read fresh from Connected_List_Sync each time a full list is needed, here and
        // on empty or unmatched search text.
        Connected_List_Sync  cls =  new Connected_List_Sync(m_Context);
        names = cls.get_Name_Process();
        // adaptar_data is a copy, so filtering it never alters names.
        adaptar_data = new ArrayList<>();
        adaptar_data.addAll(names);
        adapter = new Adapter_Phone_invite(adaptar_data);
        mRecyclerView.setAdapter(adapter);
    }

    private void ViewInit() {
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Only a truly empty string reloads; text of just spaces is searched as typed.
                if(s.toString().equals("")) {
                    Connected_List_Sync  cls =  new Connected_List_Sync(m_Context);
                    names = cls.get_Name_Process();
                    adaptar_data = new ArrayList<>();
                    adaptar_data.addAll(names);
                    adapter = new Adapter_Phone_invite(adaptar_data);
                    mRecyclerView.setAdapter(adapter);
                }
                else {
                    Search_Process(s.toString());
                }
            }
        });
    }

    /**
     * Matching is a case-sensitive substring test on each name: with names Kim, Lee and Kimura,
     * the text Kim shows Kim and Kimura, while kim matches nothing.
     */
    private void Search_Process(String search_word) {
        // The list cleared here is the one the displayed adapter holds; both branches below
        // replace that adapter.
        adaptar_data.clear();
        adaptar_data = new ArrayList<>();
        boolean result_bool = false;
        for (int i=0; i<names.size(); i++) {
            if(names.get(i).contains(search_word)) {
                adaptar_data.add(names.get(i));
                result_bool = true;
            }
        }
        if(result_bool) {
            adapter = new Adapter_Phone_invite(adaptar_data);
            mRecyclerView.setAdapter(adapter);
        } else {
            Connected_List_Sync  cls =  new Connected_List_Sync(m_Context);
            names = cls.get_Name_Process();
            adaptar_data = new ArrayList<>();
            adaptar_data.addAll(names);
            adapter = new Adapter_Phone_invite(adaptar_data);
            mRecyclerView.setAdapter(adapter);
        }
    }

}
