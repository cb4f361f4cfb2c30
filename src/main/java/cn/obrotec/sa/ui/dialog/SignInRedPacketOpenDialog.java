/*
 * Shows a full-screen sign-in reward popup for one day of a sign-in record, and the popup closes
 * itself after three seconds. The four-argument constructor supplies the record and the day
 * position. onCreate inflates the layout, binds the views and wires the close button, then fills
 * the texts through initDate and schedules the automatic dismissal. initDate finds the matching
 * day, shows its amount, adds that amount to the account balance and fills the streak banner. A
 * touch-down hides the soft keyboard before the dialog's normal touch handling runs.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.signin.SignInDTO;
import cn.obrotec.sa.dto.signin.SignInDayDTO;
import cn.obrotec.sa.util.UIUtil;

import com.example.myphone.R;

import java.text.DecimalFormat;

public class SignInRedPacketOpenDialog extends Dialog{

    private Context context;
    private TextView beltTextView;
    private TextView amountTextView;
    private SignInDTO signInDTO;//数据来源
    private FrameLayout cancel;
    /**
     * Day position to look up in the record. It stays 0 with the one-argument constructor, which
     * also leaves signInDTO null.
     */
    private int position=0;
    /**
     * Stays null until initDate finds a matching day, and it gates the balance line.
     */
    private Double newAccount;//新获得的钱
    private TextView meMoneyTextView;

    public SignInRedPacketOpenDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SignInRedPacketOpenDialog(Context context,int theme,SignInDTO signInDTO,int position) {
        super(context, theme);
        this.context=context;
        this.signInDTO=signInDTO;
        this.position=position;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without a record no layout is set, so a toast is shown and the dialog closes at once.
        if(signInDTO == null){
            UIUtil.toastLong("参数传递失败");
            SignInRedPacketOpenDialog.this.dismiss();
        }else{
            this.setContentView(R.layout.sign_in_red_packet_open_dialog);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cancel = (FrameLayout) findViewById(R.id.relative_layout_in_red_packet_open_dialog_cancel);
            amountTextView = (TextView) findViewById(R.id.text_view_sign_in_red_packet_open_dialog_amount);
            beltTextView= (TextView) findViewById(R.id.text_view_sign_in_red_packet_open_dialog_belt);
            meMoneyTextView= (TextView) findViewById(R.id.text_view_sign_in_red_packet_open_dialog_me_money);
            this.setCancelable(true);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SignInRedPacketOpenDialog.this.dismiss();
                }
            });
            initDate();
            // The Handler is bound to the looper of the thread running onCreate. The dismissal
            // runs there after 3000 ms, whether or not the user has already closed the dialog.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    SignInRedPacketOpenDialog.this.dismiss();
                }
            },3000);
        }
    }

    public void initDate(){
        if(signInDTO.getSignIn()!=null&&signInDTO.getSignIn().size()>0){
            for(SignInDayDTO signInDay:signInDTO.getSignIn()){
                // Each day with a matching position overwrites the text, so the last match wins.
                // The pattern "0.##" keeps at most two decimals: 2.0 shows "2元" and 1.456 shows
                // "1.46元".
                if(signInDay.getPosition() == position){
                    amountTextView.setText(new StringBuilder(new DecimalFormat("0.##").format(signInDay.getAmount())).append("元").toString());
                    amountTextView.setTextAppearance(context,R.style.textView);
                    newAccount=signInDay.getAmount();
                }
            }
        }
        if(signInDTO.getAccount()!=null&&newAccount!=null){
            // The sum unboxes newAccount, so it is shown only when a day matching position gave an
            // amount. For example, account 20 plus 1.5 shows "21.5元".
            meMoneyTextView.setText(new StringBuilder(new DecimalFormat("##0.##").format(signInDTO.getAccount()+newAccount)).append("元").toString());
        }
        if(signInDTO.getKeepDay()!=null){
            // The highlighted number is getKeepDay() plus one, so a stored 4 reads as 5. The rest
            // of the banner stays white.
            String beltStr = "<font color=\"#ffffff\">连续签到</font><font color=\"#ffc516\">"+(signInDTO.getKeepDay()+1)+"</font><font color=\"#ffffff\">天，签到30天奖励10元</font>";
            beltTextView.setText(Html.fromHtml(beltStr));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a press starts hiding the keyboard, and only when a focused view still has a window
        // token.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null)
            {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Passing the event on keeps the dialog's default handling, which includes closing on an
        // outside touch as set in the constructor.
        return super.onTouchEvent(motionEvent);

    }
}
