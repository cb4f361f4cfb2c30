/*
 * Overlays a loading view or a result view, such as no-data or error with a clickable message,
 * inside the state_layout RelativeLayout of a subclass's content. Each overlay is inflated once
 * and then reused. Every show call removes the view before adding it again, so at most one copy of
 * each overlay is attached and the latest text wins. Subclasses must call setContentView before
 * super.initView(), or stateLayout is not found.
 */
package cn.obrotec.sa.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myphone.R;

public class StateScreen extends Screen {
	public final int TYPE_INIT = 0; // 初始加载数据
	public final int TYPE_RELOAD = 1; // 重新加载数据
	public final int TYPE_NEXT = 2; // 下一页
	public final int TYPE_SYNC = 3; // 同步
	
	public final int RESULT_NODATA = 0;
	public final int RESULT_ERROR = 1;
	
	private RelativeLayout stateLayout;
	
	private View mLoadingView;
	private View mResultView;
	
	@Override
	protected void initView() {
		// findViewById searches the content that is already set, so this depends on the subclass's
		// setContentView having run first.
		this.stateLayout = (RelativeLayout) findViewById(R.id.state_layout);
		super.initView();
	}
	
	public void showLoadingView(){
		showLoadingView(getString(R.string.loading));
	}
	
	public void showLoadingView(String text){
		// Inflated lazily with no parent and cached, so later calls only change the text.
		if (mLoadingView == null) {
			mLoadingView = LayoutInflater.from(this).inflate(R.layout.common_loading_view, null);
		}
		TextView textView = (TextView)mLoadingView.findViewById(R.id.loading_txt);
		textView.setText(text);
		// Removing first avoids adding a view that already has a parent. If it is not attached,
		// the removal has no effect.
		stateLayout.removeView(mLoadingView);
		stateLayout.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void showResultView(int result,String text,View.OnClickListener l){
		if (mResultView == null) {
			mResultView = LayoutInflater.from(this).inflate(R.layout.common_result_view, null);
		}
		TextView textView = (TextView)mResultView.findViewById(R.id.result_txt);
		textView.setText(text);
		// Both result types set the same reload drawable above the text, so they look the same
		// apart from their text.
		if (result == RESULT_NODATA) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
		}else if (result == RESULT_ERROR) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
		}
		stateLayout.removeView(mResultView);
		stateLayout.addView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The listener goes on the message text, so tapping the text with its reload icon is what
		// triggers it.
		textView.setOnClickListener(l);
	}
	
	public void showNoDataView(View.OnClickListener l){
		showResultView(RESULT_NODATA, "无数据", l);
	}
	
	public void showNoDataView(String text,View.OnClickListener l){
		showResultView(RESULT_NODATA, text, l);
	}
	
	public void showErrorView(String text,View.OnClickListener l){
		showResultView(RESULT_ERROR, text, l);
	}
	public void showErrorView(View.OnClickListener l){
		showResultView(RESULT_ERROR, "数据异常", l);
	}
	
	
	//移除加载页
	public void dismissLoadingView(){
		// A null check, because nothing is inflated until the first show call.
		if (mLoadingView != null) {
			stateLayout.removeView(mLoadingView);
		}
	}
	
	//移除结果页
	public void dismissResultView(){
		if (mResultView != null) {
			stateLayout.removeView(mResultView);
		}
	}
}
