package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myphone.R;

/**
 * A column of choices; tapping one hands its TextView to the listener.
 */
public class ListDialog extends Dialog {
	private LinearLayout list;

	public interface ListDialogItemOnclick {
		void onClick(View v);
	}

	public ListDialog(Context context) {
		super(context, R.style.MyDialog);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(context.getResources().getColor(R.color.white));
		setContentView(list);
	}

	/**
	 * Replaces the choices with items.
	 */
	public void init(String[] items, final ListDialogItemOnclick onclick) {
		list.removeAllViews();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad * 3, pad, pad * 3, pad);
			tv.setTextColor(getContext().getResources().getColor(R.color.dark_black));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclick.onClick(v);
				}
			});
			list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
