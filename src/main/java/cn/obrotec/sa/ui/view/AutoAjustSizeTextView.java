package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line TextView that shrinks its text, down to half the size it was given, until the text
 * fits its width.
 */
public class AutoAjustSizeTextView extends TextView {
	private float maxTextSize;
	private final Paint testPaint = new Paint();

	public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		setSingleLine();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fit(getText().toString(), w);
		}
	}

	private void fit(String text, int width) {
		// maxTextSize is 0 while the super constructor sets the first text.
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxTextSize <= 0) {
			return;
		}
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		while (size > maxTextSize / 2 && testPaint.measureText(text) > available) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
