package bulksms365.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with a progress footer that asks its OnLoadMoreListener for more rows once the last
 * row comes into view. The owner calls onLoadMoreComplete when its load has ended, and
 * hideFooterLayout when there is nothing more to load.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnScrollListener mOnScrollListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore = false;
    private int mCurrentScrollState = SCROLL_STATE_IDLE;
    private LinearLayout mFooterView;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.addView(new ProgressBar(context));
        addFooterView(mFooterView, null, false);
        super.setOnScrollListener(this);
    }

    /**
     * Another scroll listener (such as the floating button's) does not replace the end-of-list
     * detection: it is kept here and gets every scroll event passed on.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Only a scroll brings the last row into view: a layout pass alone (as after a new
        // adapter) starts no load.
        if (mOnLoadMoreListener != null && !mIsLoadingMore && mCurrentScrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
    }

    public void hideFooterLayout() {
        removeFooterView(mFooterView);
    }
}
