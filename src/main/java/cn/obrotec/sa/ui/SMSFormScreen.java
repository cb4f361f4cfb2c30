/*
 * An Android screen for creating, editing or deleting one SMS template. initData reads
 * "key_sms_id" from the launching intent: zero means a new template, and any other id loads the
 * stored Sms and fills the fields. Three text watchers enforce the length limits and share the
 * anumber and bnumber counts, so content and signature are capped together and the total shows in
 * textViewCount. Saving checks the title and content, stores the template locally as unsynced,
 * then calls the remote addTemplate or update. Each remote callback, success or failure, finishes
 * the screen with result 5.
 */
package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Date;

import roboguice.inject.InjectView;

public class SMSFormScreen extends Screen {

	private Sms sms;
	/**
	 * Shown when the remote create or update fails or returns no id; the local save has already
	 * happened by then.
	 */
	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

	@InjectView(R.id.edit_text_sms_list_screen_title)
	private EditText editTextTitle;

	@InjectView(R.id.edit_text_sms_list_screen_content)
	private EditText editTextContent;

	@InjectView(R.id.edit_text_sms_list_screen_sign)
	private EditText editTextSign;
	
	@InjectView(R.id.image_button_sms_list_screen_delete)
	private Button imageViewDelete;
	
	@InjectView(R.id.text_view_sms_list_screen_count)
	private TextView textViewCount;

	@InjectView(R.id.button_sms_list_screen_save)
	private Button buttonSave;
	
	private Date todayZero = new Date();
	
	/**
	 * Combined cap on content plus signature; the title has its own limit of 20.
	 */
	int numLimit = 300;
	/**
	 * anumber holds the content length and bnumber the signature length; each watcher updates its
	 * own count and reads the other's to check the shared limit.
	 */
	int anumber = 0;
	int bnumber = 0;
	/**
	 * Zero means a new template; initData replaces it with the intent extra.
	 */
	Long smsId = 0l; 
	@Override
	protected void initView() {
		setContentView(R.layout.sms_form_screen);
		PushAgent.getInstance(this).onAppStart();
		// A blank Sms for new templates; initData swaps in the loaded one when editing.
		sms = new Sms();
		editTextTitle.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the changed text so afterTextChanged can check its full length.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the red highlight left by a failed save check once the user types again.
				editTextTitle.setBackgroundColor(Color.WHITE);
				editTextContent.setBackgroundColor(Color.WHITE);
				// 标题最多20个字
				selectionStart = editTextTitle.getSelectionStart();
				selectionEnd = editTextTitle.getSelectionEnd();
				// Over 20 characters, this removes from one before the selection start to the
				// selection end, which drops the character just typed at the cursor. setText then
				// runs this watcher again, and the check stops once the length is back to 20.
				if (temp.length() > 20) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextTitle.setText(s);
					editTextTitle.setSelection(tempSelection);
					UIUtil.toastCenter("标题最多只能输入20个字");
				}
			}
		});
		// The filter lets the field reach 301 characters, one more than numLimit, so the watcher
		// can still see 301 > 300, trim it and show the toast.
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(301) });
		editTextContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextTitle.setBackgroundColor(Color.WHITE);
				editTextContent.setBackgroundColor(Color.WHITE);
				// The count is updated before the limit check, so it can briefly include the
				// rejected character; the trim's setText reruns this watcher and corrects it.
				anumber = s.length();
				textViewCount.setText("已输入" + (anumber + bnumber) + "字");
				// 内容与签名合计不超过numLimit个字
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				XLog.d("11DD   " + temp);
				XLog.d("DD   " + temp.length());
				XLog.d("aaa  " + numLimit);
				XLog.d("aaa  " + selectionStart);
				XLog.d("aaa  " + selectionEnd);
				// Example: with a 50-character signature, content reaching 251 gives 301 > 300, so
				// the last typed character is removed.
				if (temp.length()+bnumber > numLimit) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("短信内容及签名最多只能输入300个字");
				}
			}
		});
		editTextSign.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the content watcher: the signature is trimmed when it plus the content
				// length exceeds numLimit.
				bnumber = s.length();
				textViewCount.setText("已输入" + (anumber + bnumber) + "字");
				// 内容与签名合计不超过numLimit个字
				selectionStart = editTextSign.getSelectionStart();
				selectionEnd = editTextSign.getSelectionEnd();
				if (temp.length()+anumber > numLimit) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextSign.setText(s);
					editTextSign.setSelection(tempSelection);
					UIUtil.toastCenter("短信内容及签名最多只能输入300个字");
				}
			}
		});
	}

	@Override
	protected void initData() {
		smsId = getIntent().getLongExtra("key_sms_id", 0l);
		if (smsId == 0l) {
			setScreenTitle("添加短信模板");
			// A new template has nothing stored, so the delete button is hidden.
			imageViewDelete.setVisibility(View.GONE);
		} else {
			setScreenTitle("修改/删除短信模板");
			sms = SMSService.getInstance().load(smsId);
			editTextTitle.setText(sms.getTitle());
			editTextContent.setText(sms.getContent());
			// Title and content are always copied; the signature only when one is stored.
			if (sms.getSignature() != null) {
				editTextSign.setText(sms.getSignature());
			}
		}
		initBase();
	}

	private void initBase() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_button_sms_list_screen_cancel:
			finish();
			break;
		case R.id.image_button_sms_list_screen_delete:
			// Edit-only templates cannot be deleted from here.
			if (sms.getIsEditOnly()) {
				UIUtil.toastCenter("该模版不可删除!");
				return;
			}
			// A template that was never uploaded is deleted locally at once, without confirmation.
			if (sms.getRemoteId() == null) {
				SMSService.getInstance().delete(sms);
				UIUtil.dismissLoadingDialog();
				try {
					// The list screen reloads from the server on any return from this screen,
					// whatever the result code.
					this.setResult(5);
					this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// An uploaded template needs confirmation and is then deleted remotely through
			// delete(sms).
			UIUtil.confirmDelete(this, "温馨提示",
					"要删除短信模版吗？",
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete(sms);
						}
					}, "取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.button_sms_list_screen_save:
			// Disabling the button blocks repeated saves; each failed check turns it back on, and
			// the remote callbacks close the screen.
			buttonSave.setEnabled(false);
			if (editTextTitle.getText().toString().trim().equals("")) {
				UIUtil.toastCenter("标题不能为空，请输入");
				editTextTitle.setBackgroundColor(Color.RED);
				editTextTitle.requestFocus();
				buttonSave.setEnabled(true);
				return;
			} else {
				editTextTitle.setBackgroundColor(Color.WHITE);
				// The title is saved trimmed.
				sms.setTitle(editTextTitle.getText().toString().trim());
				saveSms();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The local record is removed only after the server confirms. On failure the message is shown
	 * and the screen still closes with result 5, leaving the local record in place.
	 */
	private void delete(final Sms sms) {
		SmsRemoteService.getInstance().delete(sms.getRemoteId(),
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(
							Response<String> stringResponse) {
						super.onSuccess(stringResponse);
						SMSService.getInstance().delete(sms);
						UIUtil.dismissLoadingDialog();
						try {
							setResult(5);
							SMSFormScreen.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable,
							int errorNo, String strMsg) {
						super.onFailure(throwable, errorNo, strMsg);
						UIUtil.toastLong(strMsg);
						UIUtil.dismissLoadingDialog();
						try {
							setResult(5);
							SMSFormScreen.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void saveSms() {

		// Unlike the title, this checks the untrimmed text; the stored content is trimmed.
		if (editTextContent.getText().toString().equals("")) {
			UIUtil.toastCenter("请输入短信内容 ，请确认");
			editTextContent.setBackgroundColor(Color.RED);
			editTextContent.requestFocus();
			UIUtil.hideKeypad(this);
			buttonSave.setEnabled(true);
			return;
		} else {
			editTextContent.setBackgroundColor(Color.WHITE);
			sms.setContent(editTextContent.getText().toString().trim());
		}
		// An empty signature field leaves any signature already on sms unchanged.
		if (StringUtil.isNotEmpty(editTextSign.getText().toString())) {
			sms.setSignature(editTextSign.getText().toString());
		}
		// Stored locally as unsynced before any network call, so the edit is kept even when the
		// upload fails.
		sms.setIsSync(false);
		SMSService.getInstance().save(sms);
		// The loading dialog is skipped if the screen is already closing.
		if (!this.isFinishing()) {
			UIUtil.showLoadingDialog(this);
			UIUtil.hideKeypad(this);
		}
		// A null remote id means the server has no copy yet, so the template is created there;
		// otherwise the server copy is updated.
		if (sms.getRemoteId() == null) {
			SmsRemoteService.getInstance().addTemplate(sms,
					new AsyncCallBack<Response<JsonObject>>() {
						@Override
						public void onSuccess(
								Response<JsonObject> stringResponse) {
							super.onSuccess(stringResponse);
							String smsId = null;
							try {
								// The new server id is read from the "_id" field; missing data or
								// a missing key leaves smsId null and shows the upload toast.
								smsId = stringResponse.getData().get("_id").getAsString();
							} catch (Exception e) {
								UIUtil.toastCenter(uploadErrorToast);
							}
							if (smsId == null || smsId.equals("")) {
								UIUtil.toastCenter(uploadErrorToast);
							} else {
								// Storing the remote id makes later saves take the update branch
								// and later deletes go through the server.
								sms.setIsSync(true);
								sms.setRemoteId(smsId);
								SMSService.getInstance().save(sms);
							}
							UIUtil.dismissLoadingDialog();
							setResult(5);
							SMSFormScreen.this.finish();
						}

						@Override
						public void onFailure(Throwable throwable,
								int errorNo, String strMsg) {
							super.onFailure(throwable, errorNo, strMsg);
							UIUtil.toastLong(uploadErrorToast);
							setResult(5);
							UIUtil.dismissLoadingDialog();
							SMSFormScreen.this.finish();
						}
					});
		} else {
			SmsRemoteService.getInstance().update(sms,
					new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(
								Response<String> stringResponse) {
							super.onSuccess(stringResponse);
							// The update succeeded, so the local copy is marked synced and saved
							// again.
							sms.setIsSync(true);
							SMSService.getInstance().save(sms);
							UIUtil.dismissLoadingDialog();
							try {
								setResult(5);
								SMSFormScreen.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								int errorNo, String strMsg) {
							super.onFailure(throwable, errorNo, strMsg);
							UIUtil.toastLong(uploadErrorToast);
							UIUtil.dismissLoadingDialog();
							try {
								setResult(5);
								SMSFormScreen.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the page end in onPause.
		MobclickAgent.onPageStart("SMSFormScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SMSFormScreen");
		MobclickAgent.onPause(this);
	}
}
