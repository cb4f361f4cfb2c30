package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.myphone.R;

/**
 * Tells the user that the seventh sign-in day's red packet is doubled; closes on its close
 * button, back or an outside tap.
 */
public class SignInRedPacketSevenDialog extends Dialog {

	public SignInRedPacketSevenDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_red_packet_seven_dialog);
		setCancelable(true);
		findViewById(R.id.title_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
