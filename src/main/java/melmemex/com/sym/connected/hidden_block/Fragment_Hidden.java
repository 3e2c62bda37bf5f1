/*
 * Shows a list of Connected_item entries, handed in through the fragment arguments, in a vertical
 * RecyclerView backed by Adapter_HiddenList. newInstance packs the list into a Bundle, onCreate
 * reads it back into m_hidden_List, and onCreateView wraps that list in the adapter. As a
 * ViewPager page-change listener it re-notifies the adapter when page 1 is selected, which relies
 * on onCreateView having already assigned adapter.
 */
package melmemex.com.sym.connected.hidden_block;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import melmemex.com.sym.Model.Connected_item;
import melmemex.com.sym.R;

public class Fragment_Hidden extends Fragment implements ViewPager.OnPageChangeListener {

    Context context;
    SharedPreferences pref;
    private View view;

    /**
     * Bundle key shared by newInstance, which writes the list, and onCreate, which reads it.
     */
    private static final String HIDDEN_LIST = "Hidden_List";
    private ArrayList<Connected_item> m_hidden_List;


    RecyclerView common_rv;
    Adapter_HiddenList adapter;


    @Override
    public void onPageSelected(int position) {
        // Only page index 1 triggers a refresh; other pages and all scroll events are ignored.
        if(position ==1){
            refresh();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Redraws rows from the list the adapter already holds; no data is reloaded here.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();

    }


    public static Fragment_Hidden newInstance(ArrayList<Connected_item> hidden_list) {
        Fragment_Hidden fragment = new Fragment_Hidden();
        Bundle args = new Bundle();
        args.putParcelableArrayList(HIDDEN_LIST, hidden_list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is non-null only if arguments were set, as newInstance does; a Bundle
        // without the key yields an empty list.
        if (bundle.containsKey(HIDDEN_LIST)) {
            m_hidden_List = bundle.getParcelableArrayList(HIDDEN_LIST);
        } else {
            m_hidden_List = new ArrayList<Connected_item>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.fragment_list, container, false);
        context = container.getContext();
        pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        common_rv = (RecyclerView)view. findViewById(R.id.common_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        common_rv.setLayoutManager(linearLayoutManager);
        adapter = new Adapter_HiddenList(m_hidden_List);
        common_rv.setAdapter(adapter);

        return view;
    }

}
