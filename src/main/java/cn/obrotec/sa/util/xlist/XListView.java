package cn.obrotec.sa.util.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myphone.R;

/**
 * A ListView with pull-down to refresh and pull-up (or a tap on the footer) to load more. The
 * listener is told once per gesture; the owner ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
    /** Drag is slowed down by this factor. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Pull-up distance in px that loads more on release. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener listener;
    private float lastY = -1;

    private ViewGroup header;
    /** The header's content: its height is what shows (a list measures a header of height 0 at its natural size). */
    private View headerContent;
    private TextView headerHint;
    private View headerProgress;
    private int headerContentHeight;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;

    private ViewGroup footer;
    private View footerContent;
    private TextView footerHint;
    private View footerProgress;
    private boolean footerAdded = false;
    private boolean pullLoadEnabled;
    private boolean loading = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = (ViewGroup) View.inflate(context, R.layout.common_xlistview_header, null);
        headerHint = (TextView) header.findViewById(android.R.id.text1);
        headerProgress = header.findViewById(android.R.id.progress);
        headerContent = header.getChildAt(0);
        headerContentHeight = headerContent.getLayoutParams().height;
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        footer = (ViewGroup) View.inflate(context, R.layout.common_xlistview_footer, null);
        footerContent = footer.getChildAt(0);
        footerHint = (TextView) footer.findViewById(android.R.id.text1);
        footerProgress = footer.findViewById(android.R.id.progress);
        footer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setHeaderHeight(0);
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after any footers added before the adapter.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    /**
     * The listener gets positions in the adapter, as if the refresh header were not there.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    /**
     * Selects the adapter's item at position.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position + getHeaderViewsCount());
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footer.setClickable(enable);
        setFooterState(false);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        setFooterState(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int shown = headerContent.getLayoutParams().height;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (shown + deltaY / OFFSET_RADIO));
                    super.setSelection(0);
                } else if (pullLoadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footer.getPaddingBottom() > 0 || deltaY < 0)) {
                    int pull = Math.max(0, (int) (footer.getPaddingBottom() - deltaY / OFFSET_RADIO));
                    footer.setPadding(0, 0, 0, pull);
                    footerHint.setText(pull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            default:
                lastY = -1;
                if (!refreshing && headerContent.getLayoutParams().height > 0) {
                    if (pullRefreshEnabled && headerContent.getLayoutParams().height > headerContentHeight) {
                        refreshing = true;
                        setHeaderHeight(headerContentHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footer.getPaddingBottom() > 0) {
                    boolean load = footer.getPaddingBottom() > PULL_LOAD_MORE_DELTA;
                    footer.setPadding(0, 0, 0, 0);
                    if (load) {
                        startLoadMore();
                    } else {
                        setFooterState(false);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loading) {
            return;
        }
        loading = true;
        setFooterState(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * Shows height px of the header, with the hint for that height.
     */
    private void setHeaderHeight(int height) {
        height = Math.max(0, height);
        headerContent.getLayoutParams().height = height;
        headerContent.requestLayout();
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
                : height > headerContentHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    private void setFooterState(boolean isLoading) {
        footerProgress.setVisibility(isLoading ? VISIBLE : GONE);
        footerHint.setVisibility(isLoading ? GONE : VISIBLE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
