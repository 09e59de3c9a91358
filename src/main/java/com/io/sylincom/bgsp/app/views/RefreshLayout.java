package com.io.sylincom.bgsp.app.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Pull to refresh around one child given in XML. Pulling down calls onfresh() and starts again
 * at page 1. When the child is an AbsListView, reaching its last item (by scrolling, or by pulling
 * up on a list that already shows its end) calls onLoad(page) for the next page while pages remain
 * (setPageTotal); no further page is asked for until reset() or failed(). reset() also stops the
 * spinner. setPage(1) counts a list that was loaded again from page 1.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad(int page);

        void onfresh();
    }

    private OnLoadListener listener;
    private AbsListView listView;
    private int page = 1;
    private int pageTotal = 1;
    private boolean loading;
    private final int touchSlop;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeColors(0xFFE53935);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loading = false;
                if (listener != null) {
                    listener.onfresh();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** Ends a load that brought nothing: the page it asked for is asked for again by the next load. */
    public void failed() {
        if (loading) {
            page--;
        }
        reset();
    }

    /** Ends a refresh or a page load. */
    public void reset() {
        loading = false;
        setRefreshing(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    listView = (AbsListView) child;
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int first, int visible, int total) {
                            if (first > 0) {
                                loadMoreIfAtEnd();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop) {
            loadMoreIfAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadMoreIfAtEnd() {
        if (listView == null || listener == null || loading || isRefreshing() || page >= pageTotal) {
            return;
        }
        int count = listView.getCount();
        if (count > 0 && listView.getLastVisiblePosition() == count - 1) {
            loading = true;
            listener.onLoad(++page);
        }
    }
}
