/*
 * Builds and shows a two-level, expandable FAQ list. onCreate sets the layout and title bar, then
 * DataSet creates ten question entries in three groups, each a header row holding one hidden
 * answer row, and hands the list of headers to Adapter_More_FAQ on the more_faq_rv RecyclerView. A
 * header and its answer row share one Faq_item: the header shows the group title and question, and
 * the answer row shows the answer text. The adapter keeps the same list object and inserts or
 * removes answer rows in it as headers are tapped.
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

public class Activity_More_FAQ extends AppCompatActivity {

    Context m_Context;

    Adapter_More_FAQ adapter;
    List<Adapter_More_FAQ.Item> adapter_data;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_faq);
        m_Context = this;
        pref = getSharedPreferences("user", MODE_PRIVATE);

        Init_TitleBar();
        // Runs after the layout is set because DataSet looks up the RecyclerView by id.
        DataSet();
    }

    private void Init_TitleBar() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText("FAQ");

        LinearLayout ll = findViewById(R.id.titleBar_back);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each entry follows the same pattern: a Faq_item, a HEADER Item wrapping it, and a
     * one-element invisibleChildren list with a CHILD Item wrapping the same Faq_item. Because
     * invisibleChildren is non-null from the start, the adapter treats every header as collapsed
     * and shows the down arrow, so answers appear only after a tap.
     */
    private void DataSet(){

        adapter_data = new ArrayList<>();


        // Only the first question of each group passes true, so the group title shows above that
        // header and is hidden on the rest. The login group has three questions, the connected
        // group four and the chat group three.
        Faq_item faq_item = new Faq_item(true, getString(R.string.faq_login_title), getString(R.string.faq_login_q1), getString(R.string.faq_login_a1));
        Adapter_More_FAQ.Item item1 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item1.invisibleChildren = new ArrayList<>();
        item1.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_login_title), getString(R.string.faq_login_q2), getString(R.string.faq_login_a2));
        Adapter_More_FAQ.Item item2 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item2.invisibleChildren = new ArrayList<>();
        item2.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_login_title), getString(R.string.faq_login_q3), getString(R.string.faq_login_a3));
        Adapter_More_FAQ.Item item3 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item3.invisibleChildren = new ArrayList<>();
        item3.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));


        faq_item = new Faq_item(true, getString(R.string.faq_connected_title), getString(R.string.faq_connected_q1), getString(R.string.faq_connected_a1));
        Adapter_More_FAQ.Item item4 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item4.invisibleChildren = new ArrayList<>();
        item4.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_connected_title), getString(R.string.faq_connected_q2), getString(R.string.faq_connected_a2));
        Adapter_More_FAQ.Item item5 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item5.invisibleChildren = new ArrayList<>();
        item5.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_connected_title), getString(R.string.faq_connected_q3), getString(R.string.faq_connected_a3));
        Adapter_More_FAQ.Item item6 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item6.invisibleChildren = new ArrayList<>();
        item6.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_connected_title), getString(R.string.faq_connected_q4), getString(R.string.faq_connected_a4));
        Adapter_More_FAQ.Item item7 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item7.invisibleChildren = new ArrayList<>();
        item7.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));


        faq_item = new Faq_item(true, getString(R.string.faq_chat_title), getString(R.string.faq_chat_q1), getString(R.string.faq_chat_a1));
        Adapter_More_FAQ.Item item8 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item8.invisibleChildren = new ArrayList<>();
        item8.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_chat_title), getString(R.string.faq_chat_q2), getString(R.string.faq_chat_a2));
        Adapter_More_FAQ.Item item9 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item9.invisibleChildren = new ArrayList<>();
        item9.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));

        faq_item = new Faq_item(false, getString(R.string.faq_chat_title), getString(R.string.faq_chat_q3), getString(R.string.faq_chat_a3));
        Adapter_More_FAQ.Item item10 = new Adapter_More_FAQ.Item(Adapter_More_FAQ.HEADER, faq_item);
        item10.invisibleChildren = new ArrayList<>();
        item10.invisibleChildren.add(new Adapter_More_FAQ.Item(Adapter_More_FAQ.CHILD, faq_item));


        // Only the ten headers go into the list, and answer rows join it later when the adapter
        // expands a header, so the order here is the order shown on screen.
        adapter_data.add(item1);
        adapter_data.add(item2);
        adapter_data.add(item3);

        adapter_data.add(item4);
        adapter_data.add(item5);
        adapter_data.add(item6);
        adapter_data.add(item7);
        adapter_data.add(item8);
        adapter_data.add(item9);
        adapter_data.add(item10);

        RecyclerView rv = findViewById(R.id.more_faq_rv);

        // The adapter stores this list without copying it, so adapter_data changes as rows are
        // expanded or collapsed.
        adapter = new Adapter_More_FAQ(m_Context, adapter_data);
        rv.setAdapter(adapter);
    }


    /**
     * Holds the texts for one FAQ entry. As an inner class its instances need an enclosing
     * activity, which DataSet supplies. mainTitle_View decides whether the header shows mainTitle.
     */
    class Faq_item {

        public boolean mainTitle_View;
        public String mainTitle;
        public String subTItle;
        public String des;

        public Faq_item(boolean mainTitle_View, String mainTitle, String subTItle, String des) {
            this.mainTitle_View = mainTitle_View;
            this.mainTitle = mainTitle;
            this.subTItle = subTItle;
            this.des = des;
        }
    }



}
