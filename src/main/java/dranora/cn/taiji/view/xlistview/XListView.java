/*
 * A ListView with a pull-down header that starts a refresh and a footer that starts loading more,
 * either by tap or by scrolling to the last row. Both bars are TextViews inside zero-height
 * wrappers, and they are shown or hidden by changing their height. Touch moves resize the header;
 * on release it either locks at the refresh height and calls onRefresh, or collapses. The host
 * ends each operation with stopRefresh or stopLoadMore, which clear the busy flags. The footer
 * exists only after setAdapter.
 */
package dranora.cn.taiji.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dranora.cn.taiji.utils.MyUtils;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private TextView mHeaderView;
    private TextView mFooterView;
    private IXListViewListener mListener;
    /**
     * This is the caller's scroll listener: the list registers itself as the real listener and
     * forwards both callbacks here.
     */
    private OnScrollListener mScrollListener;
    private boolean mEnablePullRefresh = true;
    /**
     * Load-more stays off until setPullLoadEnable(true), whereas pull refresh starts enabled.
     */
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Keeps repeated setAdapter calls from adding the footer again.
     */
    private boolean mFooterAdded;
    private float mLastY;
    /**
     * 50 dp in pixels: the header height that must be passed before release refreshes, the height
     * the header holds while refreshing, and the footer's shown height.
     */
    private int mRefreshHeight;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = MyUtils.dip2px(context, 50);
        mHeaderView = newBar(context);
        // The wrapper, not the bar itself, is added, as a header that cannot be selected.
        addHeaderView((View) mHeaderView.getParent(), null, false);

        mFooterView = newBar(context);
        mFooterView.setText("查看更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // super is called because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added just before the first adapter is set, which older ListView versions
        // require.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView((View) mFooterView.getParent(), null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Height 0 hides the footer inside its wrapper.
        setHeight(mFooterView, enable ? mRefreshHeight : 0);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** 下拉刷新或加载更多结束（界面在加载更多失败时也调用它）；头部收起时不再重新布局 */
    public void stopRefresh(boolean success) {
        mRefreshing = false;
        // A collapsed header is left alone, which avoids a needless layout pass.
        if (mHeaderView.getLayoutParams().height > 0) {
            setHeight(mHeaderView, 0);
        }
        // Also ends any load-more, so this one call resets both states.
        stopLoadMore();
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText("查看更多");
    }

    /**
     * 头部/底部的文字条，外面包一层LinearLayout，高度为0时才能完全收起
     */
    private TextView newBar(Context context) {
        LinearLayout container = new LinearLayout(context);
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        // The bar starts 0 px tall and fills the wrapper's width; setHeight changes this
        // LayoutParams height.
        container.addView(bar, LayoutParams.MATCH_PARENT, 0);
        return bar;
    }

    private void setHeight(View view, int height) {
        // Negative heights clamp to 0, so a header pushed back up ends collapsed.
        view.getLayoutParams().height = Math.max(height, 0);
        view.requestLayout();
    }

    private void startLoadMore() {
        // While mLoading is set, further triggers are ignored until stopLoadMore clears it.
        if (mEnablePullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooterView.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the delta is not affected by the list's own scrolling.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderView.getLayoutParams().height;
                // The header follows the finger only at the top of the list, while pulling down or
                // while it is still open; moving up shrinks it.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || height > 0)) {
                    // Dividing by 1.8 damps the pull: a 90 px move grows the header by 50 px.
                    setHeight(mHeaderView, height + (int) (deltaY / 1.8f));
                    mHeaderView.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
                    // Consuming the event and pinning row 0 stop the list from scrolling while the
                    // header grows.
                    setSelection(0);
                    return true;
                }
                break;
            // Up, cancel and any other action end a pull. With a listener and a header taller than
            // the threshold, it locks at that height and refreshes; released at 80 px with a 50 px
            // threshold, it settles at 50 px. Otherwise it collapses.
            default:
                if (!mRefreshing && mHeaderView.getLayoutParams().height > 0) {
                    if (mHeaderView.getLayoutParams().height > mRefreshHeight && mListener != null) {
                        mRefreshing = true;
                        mHeaderView.setText("正在刷新...");
                        setHeight(mHeaderView, mRefreshHeight);
                        mListener.onRefresh();
                    } else {
                        setHeight(mHeaderView, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so a scroll that comes to rest on the footer
        // also triggers load-more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
