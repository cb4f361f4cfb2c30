/*
 * Provides a custom-styled confirmation dialog whose title, message and two buttons are set
 * through chained setters and applied to the views only by createA. The setters must run first,
 * then createA, then show; values set after createA reach the views only if createA runs again. A
 * null title or message hides its text view, and a button without a listener is hidden. Button
 * clicks only call the listener with -1 or -2, and nothing here dismisses the dialog.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.myphone.R;

public class HistoryImageDeleteDialog extends Dialog implements DialogInterface{
	
	/**
	 * Values passed as the which argument: confirm sends -1 and cancel -2, the same numbers as
	 * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
	 */
	public final static int BUTTON_CONFIRM = -1;
	public final static int BUTTON_CANCEL = -2;
	
	private String mCancelName;
	private String mConfirmName;
	
	private OnClickListener onConfirmListener,onCancelListener;
	
	private TextView mTitleTv;
	private TextView mMsgTv;
	private Button mConfirmBtn;
	private Button mCancelBtn;
	
	private String mTitle;
	private String mMsg;
	
	public HistoryImageDeleteDialog(Context context,String title,String msg) {
		super(context,R.style.MyDialog);
		this.setContentView(R.layout.history_image_delete_confirm_dialog);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMsgTv = (TextView) findViewById(R.id.msg_tv);
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mTitle = title;
		mMsg = msg;
	}
	public HistoryImageDeleteDialog(Context context) {
		this(context,null,null);
	}
	
	/**
	 * 设置确认按钮和事件
	 */
	public HistoryImageDeleteDialog setOnConfirmButton(String btnName,OnClickListener onClickListener){
		this.mConfirmName = btnName;
		this.onConfirmListener = onClickListener;
		return this;
	}
	
	/**
	 * 设置取消按钮和事件
	 */
	public HistoryImageDeleteDialog setOnCancelButton(String btnName,OnClickListener onClickListener){
		this.mCancelName = btnName;
		this.onCancelListener = onClickListener;
		return this;
	}
	/**
	 * 设置标题
	 */
	public HistoryImageDeleteDialog setTitle(String title){
		this.mTitle = title;
		return this;
	}
	
	/**
	 * 设置信息
	 */
	public HistoryImageDeleteDialog setMessage(String msg){
		this.mMsg = msg;
		return this;
	}
	/**
	 * 创建一个HistoryImageDeleteDialog
	 */
	public HistoryImageDeleteDialog createA(){
		if(mTitle == null){
			mTitleTv.setVisibility(View.GONE);
		}else{
			mTitleTv.setText(mTitle);
		}
		
		if(mMsg == null){
			mMsgTv.setVisibility(View.GONE);
		}else{
			mMsgTv.setText(mMsg);
		}
		// The button label is applied only alongside a listener; a name given with a null listener
		// is ignored and the button hidden.
		if(onConfirmListener != null){
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onConfirmListener.onClick(HistoryImageDeleteDialog.this, -1);
				}
			});
		}else{
			mConfirmBtn.setVisibility(View.GONE);
		}
		
		if(onCancelListener != null){
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCancelListener.onClick(HistoryImageDeleteDialog.this, -2);
				}
			});
		}else{
			mCancelBtn.setVisibility(View.GONE);
		}
		
		return this;
	}
}
