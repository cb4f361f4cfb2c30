/*
 * Wraps a subclass's content layout in a RelativeLayout root and lays loading and result views
 * over it. onCreateView builds the root once and on later calls detaches it from its old parent
 * and returns it again, so the content view is reused; onViewCreated then calls initView with the
 * root, then initData. The show methods add an overlay and make the content INVISIBLE, and the
 * dismiss methods remove it and make the content visible. Every show and dismiss method does
 * nothing while the fragment has no activity.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myphone.R;

import roboguice.fragment.RoboFragment;

public abstract class StateFragment extends RoboFragment {
    private View mContentView;
    private RelativeLayout mRootView;
    private View mLoadingView;
    private View mResultView;

    /**
     * Load kinds that subclasses pass around to choose their follow-up steps.
     */
    public final int TYPE_INIT = 0;
    public final int TYPE_RELOAD = 1;
    public final int TYPE_NEXT = 2;
    public final int TYPE_SYNC = 3;
    public final int TYPE_RELOAD_LOCAL = 5;

    public final int RESULT_NODATA = 0;
    public final int RESULT_ERROR = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = new RelativeLayout(getActivity());

            int layoutId = getContentView();
            // A layout id of 0 falls back to the superclass's onCreateView instead of inflating.
            if (layoutId == 0) {
                mContentView = super.onCreateView(inflater, container, savedInstanceState);
            } else {
                mContentView = inflater.inflate(layoutId, container, false);
            }
            mRootView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView gets the root, not the content view; findViewById searches descendants, so
        // subclass lookups still find their views.
        initView(mRootView);
        initData(savedInstanceState);
    }

    protected void initView(View view) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected abstract int getContentView();

    public void showLoadingView() {
        if (getActivity() != null) {
            showLoadingView(getString(R.string.loading));
        }
    }

    public void showLoadingView(String text) {
        if (getActivity() != null) {
            // The loading view is inflated once and reused, with its text replaced on each call.
            if (mLoadingView == null) {
                mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.common_loading_view, null);
            }

            TextView textView = (TextView) mLoadingView.findViewById(R.id.loading_txt);
            textView.setText(text);

            // Removing first avoids adding a view that already has this parent, which addView
            // rejects, so repeated calls are fine.
            mRootView.removeView(mLoadingView);
            mRootView.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContentView.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissLoadingView() {
        if (getActivity() != null) {
            if (mLoadingView != null) {
                mRootView.removeView(mLoadingView);
            }

            // Makes the content visible even if a result view is still laid over it.
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void showNoDataView(View.OnClickListener l) {
        showResultView(RESULT_NODATA, "无数据", l);
    }

    public void showNoDataView(String text, View.OnClickListener l) {
        showResultView(RESULT_NODATA, text, l);
    }

    public void showErrorView(String text, View.OnClickListener l) {
        showResultView(RESULT_ERROR, text, l);
    }

    public void showErrorView(View.OnClickListener l) {
        showResultView(RESULT_ERROR, "数据异常", l);
    }

    public void showResultView(int result, String text, View.OnClickListener l) {
        if (getActivity() != null) {
            if (mResultView == null) {
                mResultView = LayoutInflater.from(getActivity()).inflate(R.layout.common_result_view, null);
            }
            TextView textView = (TextView) mResultView.findViewById(R.id.result_txt);
            textView.setText(text);
            // Both result kinds currently get the same reload drawable above the text.
            if (result == RESULT_NODATA) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
            } else if (result == RESULT_ERROR) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
            }
            mRootView.removeView(mResultView);
            mRootView.addView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContentView.setVisibility(View.INVISIBLE);

            // Tapping the message text runs the caller's listener, which the subclass uses to
            // retry loading.
            textView.setOnClickListener(l);
        }
    }

    public void dismissResultView() {
        if (getActivity() != null) {
            if (mResultView != null) {
                mRootView.removeView(mResultView);
            }

            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty by default; this base class never calls it.
     */
    public void refreshData(int action, Object data, OnRefreshListener l) {

    }

    public interface OnRefreshListener {
        public void onRefreshComplete(Object data);
    }
}
