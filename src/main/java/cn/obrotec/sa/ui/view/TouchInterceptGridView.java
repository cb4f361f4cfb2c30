package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView of labels that takes no touches, so a tap on it reaches the list row holding it.
 */
public class TouchInterceptGridView extends GridView {

	public TouchInterceptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
