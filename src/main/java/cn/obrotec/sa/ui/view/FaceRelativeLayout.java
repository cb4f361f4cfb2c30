package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Comment input area whose last child is the face (emoji) panel under the input.
 */
public class FaceRelativeLayout extends RelativeLayout {

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hides the face panel; true when it was showing (so back only closes the panel).
	 */
	public boolean hideFaceView() {
		View faceView = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
		if (faceView != null && faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
