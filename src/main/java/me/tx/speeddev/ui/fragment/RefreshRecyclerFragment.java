package me.tx.speeddev.ui.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.DPPX;

/**
 * Pages start at 1. load() reloads page 1; scrolling to the last row asks for the next page until
 * IResult.empty() reports an empty page or setUnLoadMore() has turned paging off.
 */
public abstract class RefreshRecyclerFragment<T extends EmptyHolder> extends BaseFragment {
    // Reserved view type of the empty-state row; subclasses use small ones.
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    SwipeRefreshLayout swipe;
    RecyclerView recycler;
    LinearLayoutManager layoutManager;
    RecyclerView.Adapter<EmptyHolder> adapter;
    int page = 1;
    boolean canLoadMore = true;
    volatile boolean loading = false;
    volatile boolean noMore = false;
    boolean showEmpty = false;
    Handler handler = new Handler(Looper.getMainLooper());

    IResult iResult = new IResult() {
        @Override
        public void empty() {
            noMore = true;
        }
    };

    public abstract void setSwipeRecyclerFragment(View rootView);

    public abstract LinearLayoutManager getLayoutManager();

    public abstract int getItemViewType(int position);

    public abstract int getItemCount();

    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(T holder, int position);

    public abstract void load(int page, IResult iResult, boolean needClear);

    @Override
    public void setView(View rootView) {
        swipe = findByType(rootView, SwipeRefreshLayout.class);
        recycler = findByType(rootView, RecyclerView.class);
        layoutManager = getLayoutManager();
        recycler.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter<EmptyHolder>() {
            @NonNull
            @Override
            public EmptyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == TYPE_EMPTY) {
                    TextView text = new TextView(parent.getContext());
                    text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPPX.dip2px(parent.getContext(), 100)));
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(Color.GRAY);
                    text.setText("暂无数据");
                    return new EmptyHolder(text);
                }
                return RefreshRecyclerFragment.this.onCreateViewHolder(parent, viewType);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindViewHolder(@NonNull EmptyHolder holder, int position) {
                if (!showEmpty) {
                    RefreshRecyclerFragment.this.onBindViewHolder((T) holder, position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                return showEmpty ? TYPE_EMPTY : RefreshRecyclerFragment.this.getItemViewType(position);
            }

            @Override
            public int getItemCount() {
                return showEmpty ? 1 : RefreshRecyclerFragment.this.getItemCount();
            }
        };
        recycler.setAdapter(adapter);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int count = adapter.getItemCount();
                if (canLoadMore && !loading && !noMore && count > 0
                        && layoutManager.findLastVisibleItemPosition() == count - 1) {
                    loading = true;
                    load(++page, iResult, false);
                }
            }
        });
        setSwipeRecyclerFragment(rootView);
    }

    /**
     * Reloads from page 1. Callable from any thread, also while a load is running.
     */
    @Override
    public void load() {
        page = 1;
        noMore = false;
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (swipe != null) {
                    swipe.setRefreshing(true);
                }
            }
        });
        load(page, iResult, true);
    }

    public void setUnLoadMore() {
        canLoadMore = false;
    }

    /**
     * Callable from any thread, any number of times, with or without the view.
     */
    public void loadFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                showEmpty = noMore && getItemCount() == 0;
                if (swipe != null) {
                    swipe.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public interface IResult {
        void empty();
    }
}
