/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and lays a bottom-centered ProgressBar over it,
 * passing pull-to-refresh and near-end scrolling on to a PullCallback. The callback does the
 * loading: onRefresh fetches the first page and onLoadMore fetches more, while isLoading and
 * hasLoadedAllItems decide whether another load-more may start. Before the user can pull or
 * scroll, the host must set the callback, a LinearLayoutManager and an adapter. It must call
 * setComplete when each load ends so both indicators are hidden.
 */
package dranora.cn.taiji.pullloadview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新、滑到底部自动加载更多的RecyclerView
 */
public class PullToLoadView extends FrameLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private PullCallback mPullCallback;
    /**
     * Defaults to false, so load-more stays off until isLoadMoreEnabled(true) is called.
     */
    private boolean mLoadMoreEnabled;

    public PullToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mSwipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture already shows the refresh spinner itself; the callback must be
                // set by this point.
                mPullCallback.onRefresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the content moves toward the end of the list, labelled UP,
                // and only that direction can start a load-more.
                ScrollDirection direction = dy > 0 ? ScrollDirection.UP : dy < 0 ? ScrollDirection.DOWN : ScrollDirection.SAME;
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Fires once the last visible item is within the last two. For example, with 20
                // items, index 18 passes 18 >= 20 - 2. The isLoading check stops repeat calls
                // while a page is still in flight.
                if (mLoadMoreEnabled && direction == ScrollDirection.UP
                        && lastPosition >= recyclerView.getAdapter().getItemCount() - 2
                        && !mPullCallback.isLoading() && !mPullCallback.hasLoadedAllItems()) {
                    mProgressBar.setVisibility(VISIBLE);
                    mPullCallback.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void isLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setPullCallback(PullCallback pullCallback) {
        mPullCallback = pullCallback;
    }

    /**
     * 首次加载：显示刷新并请求第一页
     */
    public void initLoad() {
        // setRefreshing does not invoke the refresh listener, so onRefresh is called directly
        // here.
        mSwipeRefreshLayout.setRefreshing(true);
        mPullCallback.onRefresh();
    }

    public void setComplete() {
        mProgressBar.setVisibility(GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
