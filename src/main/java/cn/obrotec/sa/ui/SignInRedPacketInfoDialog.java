/*
 * Shows the sign-in red packet info layout as a dialog that closes from its close image or the
 * back key, and also by a touch outside when built with the theme constructor. Touches that reach
 * the dialog itself hide the soft keyboard of whichever view has focus.
 */
package cn.obrotec.sa.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.example.myphone.R;

public class SignInRedPacketInfoDialog extends Dialog {
    /**
     * Kept to get the InputMethodManager in onTouchEvent.
     */
    private Context context;
    private ImageView cancel;

    public SignInRedPacketInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SignInRedPacketInfoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Only this constructor enables closing by an outside touch.
        this.setCanceledOnTouchOutside(true);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sign_in_red_packet_info_dialog);
        this.cancel = (ImageView) this.findViewById(R.id.title_close);
        this.setCancelable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Receives only touches that no view inside the dialog consumed; on ACTION_DOWN it hides the
     * keyboard if a focused view with a window token exists, since hideSoftInputFromWindow needs
     * that token.
     */
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            // 点击对话框时收起软键盘
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
