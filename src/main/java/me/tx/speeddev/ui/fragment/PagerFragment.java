package me.tx.speeddev.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public abstract class PagerFragment extends BaseFragment {
    ViewPager pager;

    public abstract int getViewPagerId();

    public abstract ArrayList<BaseFragment> setFragment();

    public abstract void onScroll(int position);

    public abstract void load(View rootView);

    /**
     * The pages are built once, before load(View); onScroll is wired only after load(View) has
     * bound the subclass's views, and is then told the page load(View) may have chosen.
     */
    @Override
    public void setView(View rootView) {
        pager = rootView.findViewById(getViewPagerId());
        setPages(pager, getChildFragmentManager(), setFragment());
        load(rootView);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onScroll(position);
            }
        });
        onScroll(pager.getCurrentItem());
    }

    /**
     * Puts the pages on the pager and keeps them all alive, so any page can be reached; PagerActivity
     * uses it too.
     */
    public static void setPages(ViewPager pager, FragmentManager fragmentManager, final ArrayList<BaseFragment> fragments) {
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    public void load() {

    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }
}
