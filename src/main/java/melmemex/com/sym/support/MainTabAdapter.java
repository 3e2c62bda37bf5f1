/*
 * Holds three parallel lists that only addFragment fills, one entry each per call, so the
 * fragment, title and icon at any position belong to the same tab.
 */
package melmemex.com.sym.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 메인 화면 탭: 넣은 순서대로 프래그먼트, 제목, 아이콘.
 */
public class MainTabAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Integer> images = new ArrayList<>();

    public MainTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, int image) {
        fragments.add(fragment);
        titles.add(title);
        images.add(image);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns the icon resource registered for that tab, and throws for a position past the tabs
     * added.
     */
    public int getImage(int position) {
        return images.get(position);
    }
}
