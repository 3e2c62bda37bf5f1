/*
 * Supplies the two pages of the hidden/block screen: page 0 is built from the hidden list and page
 * 1 from the block list, and titles come from the array passed in. block_List is public so the
 * activity can refill it in place after a refetch.
 */
package melmemex.com.sym.connected.hidden_block;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import melmemex.com.sym.Model.Connected_item;

public class FragmentPagerAdapter_Hidden  extends FragmentPagerAdapter {
    // 기본 변수
    // 00. 토큰
    private String[] m_TabTitle;

    private ArrayList<Connected_item> hidden_List;
    /**
     * Public and shared by reference with the activity, which clears and refills it.
     */
    public ArrayList<Connected_item> block_List;

    public FragmentPagerAdapter_Hidden(FragmentManager fm, String[] s_title,ArrayList<Connected_item> h_list , ArrayList<Connected_item> b_list) {
        super(fm);

        // 01. 토큰 선언
        m_TabTitle = s_title;
        hidden_List = h_list;
        block_List = b_list;
    }

    @Override
    public Fragment getItem(int position) {
        // 타이틀 항목별 Fragment 생성 호출

        switch (position) {
            case 0: //첫번째
                return  Fragment_Hidden.newInstance(hidden_List);
            case 1: //두번째
                return  Fragment_Block.newInstance(block_List);
            default:
                // Not reached while getCount returns 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //화면상단에 출력될 탭 때이틀
        return m_TabTitle[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed whenever notifyDataSetChanged
        // is called.
        return PagerAdapter.POSITION_NONE;
    }
}
