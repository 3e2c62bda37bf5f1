/*
 * Shows the block list in a RecyclerView. newInstance stores the list in the arguments bundle,
 * onCreate reads it back, and onCreateView wraps it in an Adapter_BlockList. onPageSelected
 * redraws that adapter when the block page, position 1, is selected. The adapter only exists after
 * onCreateView, so a refresh depends on the view having been created.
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

public class Fragment_Block extends Fragment implements ViewPager.OnPageChangeListener {

    // 기본
    private View view;
    Adapter_BlockList adapter;
    RecyclerView common_rv;
    Context context;
    SharedPreferences pref;

    // 변수
    private static final String BLOCK_LIST = "Hidden_List";

    // 데이터
    private ArrayList<Connected_item> m_block_List;

    @Override
    public void onPageSelected(int position) {
        // Position 1 is the block page in FragmentPagerAdapter_Hidden.
        if(position == 1){
            refresh();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void refresh(){
        adapter.notifyDataSetChanged();
    }

    public static Fragment_Block newInstance(ArrayList<Connected_item> block_list) {
        Fragment_Block fragment = new Fragment_Block();
        Bundle bundle = new Bundle();
        // putParcelableArrayList requires Connected_item to be Parcelable.
        bundle.putParcelableArrayList(BLOCK_LIST,block_list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is non-null only when the fragment is created through newInstance.
        if(bundle.containsKey(BLOCK_LIST)){
            m_block_List = bundle.getParcelableArrayList(BLOCK_LIST);
        }else{
            // Without the key, the page starts with an empty list.
            m_block_List = new ArrayList<Connected_item>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);

        // The container's context is used for preferences and the layout manager.
        context = container.getContext();
        pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        common_rv = view.findViewById(R.id.common_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        common_rv.setLayoutManager(layoutManager);
        // The adapter wraps the list read from the arguments, so its removals change that list.
        adapter = new Adapter_BlockList(m_block_List);
        common_rv.setAdapter(adapter);
        return view;
    }
}
