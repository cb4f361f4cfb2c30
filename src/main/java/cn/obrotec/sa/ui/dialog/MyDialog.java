package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.myphone.R;

/**
 * Two-button prompt: callers fill title, content and button texts through the getters and set what
 * each button does; the buttons do not close the dialog themselves.
 */
public class MyDialog extends Dialog {
	private TextView title;
	private TextView content;
	private Button left;
	private Button right;

	public MyDialog(Context context) {
		this(context, R.layout.dialog);
	}

	protected MyDialog(Context context, int layoutId) {
		super(context, R.style.MyDialog);
		setContentView(layoutId);
		title = (TextView) findViewById(R.id.title_tv);
		content = (TextView) findViewById(R.id.content);
		left = (Button) findViewById(R.id.cancel_btn);
		right = (Button) findViewById(R.id.confirm_btn);
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getContent() {
		return content;
	}

	public Button getLeft() {
		return left;
	}

	public Button getRight() {
		return right;
	}

	public void setLeftOnclick(View.OnClickListener listener) {
		left.setOnClickListener(listener);
	}

	public void setRightOnclick(View.OnClickListener listener) {
		right.setOnClickListener(listener);
	}
}
