package me.tx.speeddev.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public abstract class RefreshFragment extends BaseFragment {
    SwipeRefreshLayout swipe;

    public abstract void setSwipFragment(View rootView);

    @Override
    public void setView(View rootView) {
        swipe = findByType(rootView, SwipeRefreshLayout.class);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        setSwipFragment(rootView);
    }

    /**
     * Callable from any thread, any number of times.
     */
    public void loadFinish() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (swipe != null) {
                    swipe.setRefreshing(false);
                }
            }
        });
    }
}
