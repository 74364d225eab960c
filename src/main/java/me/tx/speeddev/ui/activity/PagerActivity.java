package me.tx.speeddev.ui.activity;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import me.tx.speeddev.ui.fragment.BaseFragment;
import me.tx.speeddev.ui.fragment.PagerFragment;

/**
 * setFragment() is called once; all pages are kept alive, so subclasses can reach any page.
 */
public abstract class PagerActivity extends BaseActivity {
    ViewPager pager;

    public abstract int getViewPagerId();

    public abstract ArrayList<BaseFragment> setFragment();

    public abstract void onScroll(int position);

    @Override
    public void setView() {
        pager = findViewById(getViewPagerId());
        PagerFragment.setPages(pager, getSupportFragmentManager(), setFragment());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onScroll(position);
            }
        });
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }
}
