package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

/**
 * RadioButton without text whose state drawable (checked or not) is drawn in its middle; used as
 * page dots.
 */
public class CenterRadioButton extends RadioButton {
	private Drawable drawable;
	private int dotWidth;
	private int dotHeight;

	public CenterRadioButton(Context context, Drawable drawable) {
		super(context);
		this.drawable = drawable;
		// Drawables without their own size (plain colours) get an 8dp dot.
		int fallback = (int) (8 * getResources().getDisplayMetrics().density);
		dotWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
		dotHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
		setButtonDrawable(android.R.color.transparent);
		setBackgroundDrawable(null);
		setPadding(dotWidth / 2, dotHeight / 2, dotWidth / 2, dotHeight / 2);
		drawable.setCallback(this);
		drawable.setState(getDrawableState());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(dotWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(dotHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Also runs from the super constructor, before drawable is set.
		if (drawable != null && drawable.isStateful()) {
			drawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == drawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = (getWidth() - dotWidth) / 2;
		int top = (getHeight() - dotHeight) / 2;
		drawable.setBounds(left, top, left + dotWidth, top + dotHeight);
		drawable.draw(canvas);
	}
}
