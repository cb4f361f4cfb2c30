package cn.obrotec.sa.ui.dialog;

import android.content.Context;

import com.example.myphone.R;

/**
 * The points exchange prompt: a MyDialog in the points screen's own layout.
 */
public class MyPointsDialog extends MyDialog {

	public MyPointsDialog(Context context) {
		super(context, R.layout.my_points_dialog);
	}
}
