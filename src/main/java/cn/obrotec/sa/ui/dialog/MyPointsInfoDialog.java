/*
 * Shows a fixed points information layout whose close image dismisses the dialog. Only the themed
 * constructor enables closing on an outside touch. onCreate sets the layout, allows the back key
 * to cancel and wires the close listener.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.example.myphone.R;

public class MyPointsInfoDialog extends Dialog {

	private Context context;
	private ImageView cancel;
	
	public MyPointsInfoDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPointsInfoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_points_info_dialog);
		
		cancel = (ImageView) findViewById(R.id.title_close);
		//设置可通过返回键关闭Dialog
		this.setCancelable(true);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Gets touches that no view inside the window consumed. On a press it hides the soft keyboard
	 * of the focused view, then lets Dialog handle the event, including outside-touch cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			System.out.println("down");
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
