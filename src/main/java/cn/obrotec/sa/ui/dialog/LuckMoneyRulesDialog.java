/*
 * Shows a fixed rules layout in a dialog with a close image. Both constructors only store the
 * context. onCreate sets the layout and wires the image to dismiss, and touching outside the
 * dialog also dismisses it.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.myphone.R;

public class LuckMoneyRulesDialog extends Dialog {

	private Context context;
	private ImageView cancel;
	
	public LuckMoneyRulesDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LuckMoneyRulesDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.luck_money_rules_dialog);
		
		// findViewById only finds the image after setContentView above has set the layout.
		cancel = (ImageView) findViewById(R.id.cancel);
		setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
