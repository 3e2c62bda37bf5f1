/*
 * Shows the guide screen. onCreate sets the layout, keeps itself as the context and sets the title
 * bar, whose back button closes the screen. DataLoad then fills an Adapter_More_Guide on the
 * more_guide_rv RecyclerView. The list is built as six top-level items, each holding one nested
 * item.
 */
package melmemex.com.sym.more.guide;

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

import melmemex.com.sym.R;

public class Activity_More_Guide extends AppCompatActivity {

    Context m_Context;
    Adapter_More_Guide adapter;
    List<Adapter_More_Guide.Item> adapter_data;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_guide);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        Init_TitleBar();
        // Must follow setContentView, since DataLoad finds the RecyclerView in that layout.
        DataLoad();
    }

    private void Init_TitleBar() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.waye_more_guide));

        LinearLayout ll = findViewById(R.id.titleBar_back);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Item types: 0 = header, 1 = child
    private void DataLoad(){

        // String resources are used in pairs: guide_1, guide_3 and so on up to guide_11 become the
        // six top-level items. The next-numbered string becomes that item's only entry in
        // invisibleChildren; for example, guide_2 goes under guide_1.
        adapter_data = new ArrayList<>();


        Adapter_More_Guide.Item item1 = new Adapter_More_Guide.Item(0, getString(R.string.guide_1));
        item1.invisibleChildren = new ArrayList<>();
        item1.invisibleChildren.add(new Adapter_More_Guide.Item(1, getString(R.string.guide_2)));

        Adapter_More_Guide.Item item2 = new Adapter_More_Guide.Item(0, getString(R.string.guide_3));
        item2.invisibleChildren = new ArrayList<>();
        item2.invisibleChildren.add(new Adapter_More_Guide.Item(1, getString(R.string.guide_4)));

        Adapter_More_Guide.Item item3 = new Adapter_More_Guide.Item(0, getString(R.string.guide_5));
        item3.invisibleChildren = new ArrayList<>();
        item3.invisibleChildren.add(new Adapter_More_Guide.Item(1, getString(R.string.guide_6)));

        Adapter_More_Guide.Item item4 = new Adapter_More_Guide.Item(0, getString(R.string.guide_7));
        item4.invisibleChildren = new ArrayList<>();
        item4.invisibleChildren.add(new Adapter_More_Guide.Item(1, getString(R.string.guide_8)));

        Adapter_More_Guide.Item item5 = new Adapter_More_Guide.Item(0, getString(R.string.guide_9));
        item5.invisibleChildren = new ArrayList<>();
        item5.invisibleChildren.add(new Adapter_More_Guide.Item(1, getString(R.string.guide_10)));

        Adapter_More_Guide.Item item6 = new Adapter_More_Guide.Item(0, getString(R.string.guide_11));
        item6.invisibleChildren = new ArrayList<>();
        item6.invisibleChildren.add(new Adapter_More_Guide.Item(1, getString(R.string.guide_12)));


        // Only the six top-level items are added here; the nested items are reachable only through
        // each item's invisibleChildren list.
        adapter_data.add(item1);
        adapter_data.add(item2);
        adapter_data.add(item3);
        adapter_data.add(item4);
        adapter_data.add(item5);
        adapter_data.add(item6);

        RecyclerView rv = findViewById(R.id.more_guide_rv);

        // Unlike the FAQ adapter, this one is built from the list alone, with no context.
        adapter = new Adapter_More_Guide(adapter_data);
        rv.setAdapter(adapter);
    }



}
