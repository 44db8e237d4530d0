/*
 * Adds a pull-to-refresh list with paging on top of BaseSearchViewActivity. onAppendView inflates
 * and binds the list views, and onCreate wires the spinner, the layout manager and the scroll
 * listener. Reaching the last item calls loadMore, which asks the subclass for a page through
 * onLoadMore. mLoading and mNoMoreData block further calls until the subclass answers with
 * endRefreshing or endRefreshingWithNoMoreData.
 */
package com.jaltero.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.newcorepro.R;

/**
 * Desc : 带下拉刷新,上拉加载的AppBar Activity基类,含一个RecyclerView
 */

public abstract class BaseRefreshAppBarActivity extends BaseSearchViewActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerview)
    protected RecyclerView mRecyclerView;

    /**
     * While true, loadMore ignores scroll events, so only one page request runs at a time.
     */
    private boolean mLoading = false;
    private boolean mNoMoreData = false;

    @Override
    protected View onAppendView() {
        View v = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls need the views already bound by onAppendView, since they use them directly.
        mRefreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                // mFab appears once the top visible row is at position 6 or later.
                if (first >= 6) {
                    mFab.setVisibility(View.VISIBLE);
                } else {
                    mFab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                // With zero items both sides are -1 (NO_POSITION), so any scroll-state change
                // reaches loadMore.
                if (last == (getItemCount() - 1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void onFabClick() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    protected void beginRefreshing() {
        mLoading = true;
        mRefreshLayout.setRefreshing(true);
    }

    protected void endRefreshing() {
        mLoading = false;
        // Resetting mNoMoreData lets a refresh turn paging back on after the end was reached.
        mNoMoreData = false;
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * After this, loadMore does not call onLoadMore again until endRefreshing resets mNoMoreData.
     */
    protected void endRefreshingWithNoMoreData() {
        mRefreshLayout.setRefreshing(false);
        mNoMoreData = true;
        mLoading = false;
    }

    private void loadMore() {
        if (!mNoMoreData && !mLoading) {
            beginRefreshing();
            onLoadMore();
        }
    }

    /**
     * Runs right after beginRefreshing; the subclass must finish with one of the two end methods,
     * or paging stays blocked.
     */
    protected abstract void onLoadMore();
    protected abstract int getItemCount();
}
