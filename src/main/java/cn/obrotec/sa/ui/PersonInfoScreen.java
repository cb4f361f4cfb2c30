/*
 * Shows and edits the signed-in user's profile. onResume refills the rows from App.getUser_2() and
 * preferences each time the screen comes to the front, so values saved elsewhere reappear here.
 * Name, phone, duties and email are edited in ChangePersonInfoScreen and come back through
 * onActivityResult. Sex and birthday are chosen in dialogs and sent with
 * UserRemoteService.changePersonInfo; the view, the shared user and UserService change only after
 * the server answers state 200 with data "ok". The avatar row opens AvatarScreen, and
 * refreshAvatar shows and stores the image path it returns.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Profile screen for the signed-in user. Each row opens an editor screen, a choice dialog or a
 * date dialog, and confirmed changes are written to the view, to App.getUser_2() and to UserService.
 */
public class PersonInfoScreen extends Screen implements View.OnClickListener {

	@InjectView(R.id.image_view_me_avatar)
	private ImageView imageviewMeAvatar;
	@InjectView(R.id.rl_1)
	private RelativeLayout rl_1;
	@InjectView(R.id.text_view_me_username)
	private TextView textviewUsername;
	@InjectView(R.id.rl_3)
	private RelativeLayout rl_3;
	@InjectView(R.id.text_view_me_name)
	private TextView textviewMeName;
	@InjectView(R.id.rl_4)
	private RelativeLayout rl_4;
	@InjectView(R.id.text_view_me_phone)
	private TextView textviewMePhone;
	@InjectView(R.id.rl_5)
	private RelativeLayout rl_5;
	@InjectView(R.id.text_view_me_sex)
	private TextView textviewMeSex;
	@InjectView(R.id.rl_6)
	private RelativeLayout rl_6;
	@InjectView(R.id.text_view_me_birthday)
	private TextView textviewMeBirthday;
	@InjectView(R.id.rl_7)
	private RelativeLayout rl_7;
	@InjectView(R.id.text_view_me_duty)
	private TextView textviewMeDuty;
	@InjectView(R.id.rl_8)
	private RelativeLayout rl_8;
	@InjectView(R.id.text_view_me_email)
	private TextView textviewMeEmails;
	@InjectView(R.id.rl_9)
	private RelativeLayout rl_9;
	@InjectView(R.id.text_view_me_changepassword)
	private TextView textviewMeChangepassword;
	/** 上传头像 **/
	public static final int RLT_CODE_UPLOAD_AVATAR = 1;
	/** 修改名字 **/
	public static final int RLT_PERSON_CHANGE_NAME = 2;
	/** 更改电话号码 **/
	public static final int RLT_PERSON_CHANGE_PHONE = 3;
	/** 修改职务 **/
	public static final int RLT_PERSON_CHANGE_DUTIES = 4;
	/** 修改邮箱 **/
	public static final int RLT_PERSON_CHANGE_EMAILS = 5;
	/**
	 * Set in initView so the async callbacks can hand UIUtil.toastShort an Android Context.
	 */
	private Context context;
	/**
	 * Labels for the sex dialog: the chosen index picks the label that is sent and shown, and the
	 * row's current text maps back to an index here.
	 */
	private String[] sexArry = new String[] { "男", "女" };
	private String localAvatarPath = null;

	/**
	 * 初始化该Screen对应的View
	 */
	protected void initView() {
		super.initView();
		setContentView(R.layout.person_info_screen);
		setScreenTitle("个人信息");
		context = this;
		registerTitleBack();
		// Rows rl_1 and rl_3 through rl_9 all go to onClick, which tells them apart by view id.
		rl_1.setOnClickListener(this);
		rl_3.setOnClickListener(this);
		rl_4.setOnClickListener(this);
		rl_5.setOnClickListener(this);
		rl_6.setOnClickListener(this);
		rl_7.setOnClickListener(this);
		rl_8.setOnClickListener(this);
		rl_9.setOnClickListener(this);
	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_1:
			// Without a usable network the avatar editor is not opened and the user only gets a
			// toast.
			if (!NetUtil.goodNet()) {
				UIUtil.toastLong("请检查网络连接");
				break;
			}
			startActivityForResult(new Intent(this, AvatarScreen.class),
					RLT_CODE_UPLOAD_AVATAR);
			break;
		case R.id.rl_3:
			// The four text editors share ChangePersonInfoScreen: valueType names the field, and
			// the current value travels under a key equal to that name, the same key
			// onActivityResult reads the new value from.
			Intent name = new Intent(this, ChangePersonInfoScreen.class);
			name.putExtra("valueType", "name");
			name.putExtra("name", textviewMeName.getText().toString());
			startActivityForResult(name, RLT_PERSON_CHANGE_NAME);
			break;
		case R.id.rl_4:
			Intent phone = new Intent(this, ChangePersonInfoScreen.class);
			phone.putExtra("valueType", "phone");
			phone.putExtra("phone", textviewMePhone.getText().toString());
			startActivityForResult(phone, RLT_PERSON_CHANGE_PHONE);
			break;
		case R.id.rl_5:
			// Preselected dialog index: -1 when the row is empty, 0 when it reads "男", 1 for any
			// other text, so "女" gives 1.
			int sexCheckedItem = -1;
			final String meSex = textviewMeSex.getText().toString();
			if (StringUtil.isNotEmpty(meSex)) {
				if (meSex.equals("男")) {
					sexCheckedItem = 0;
				} else {
					sexCheckedItem = 1;
				}
			}
			UIUtil.singleChoice(this, "选择性别", null, null, null, null, null,
					sexArry, sexCheckedItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								final int which) {
							// The label is captured before the request so the callback shows
							// exactly the value that was sent.
							final String meSexChoosed = sexArry[which];
							UserRemoteService.getInstance().changePersonInfo(
									sexArry[which], "sex",
									new AsyncCallBack<Response<String>>() {
										@Override
										public void onSuccess(
												Response<String> response) {
											super.onSuccess(response);
											XLog.d("changePersonInfo->"
													+ response);
											// Only state 200 with data "ok" changes anything; a
											// 200 with other data leaves the view and the stored
											// user unchanged and shows no message.
											if (response.getState() == 200) {
												if (response.getData().equals(
														"ok")) {
													textviewMeSex
															.setText(meSexChoosed);
													// The shared user is changed and then persisted, so
													// onResume and other screens read the new value.
													User user = App.getUser_2();
													user.setSex(meSexChoosed);
													UserService.getInstance()
															.save(user);
													UIUtil.toastCenter("性别修改成功！");
												}
											} else {
												UIUtil.toastShort(context,
														"性别修改失败，请稍后再试！");
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											// On a transport failure any loading dialog is
											// dismissed and the error text is shown in an alert.
											UIUtil.dismissLoadingDialog();
											UIUtil.alert(PersonInfoScreen.this,
													strMsg);
										}
									});
							// The dialog closes as soon as the request is sent, without waiting
							// for the answer.
							dialog.dismiss();
						}
					});
			break;
		case R.id.rl_6:
			showBirthDayYear();
			break;

		case R.id.rl_7:
			Intent duties = new Intent(this, ChangePersonInfoScreen.class);
			duties.putExtra("valueType", "duties");
			duties.putExtra("duties", textviewMeDuty.getText().toString());
			startActivityForResult(duties, RLT_PERSON_CHANGE_DUTIES);
			break;
		case R.id.rl_8:
			Intent emails = new Intent(this, ChangePersonInfoScreen.class);
			emails.putExtra("valueType", "emails");
			emails.putExtra("emails", textviewMeEmails.getText().toString());
			startActivityForResult(emails, RLT_PERSON_CHANGE_EMAILS);
			break;
		// Changing the password returns no value to this screen, so startActivity is used instead
		// of startActivityForResult.
		case R.id.rl_9:
			Intent changepwd = new Intent();
			changepwd.setClass(this, ChangePasswordSrceen.class);
			startActivity(changepwd);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PersonInfoScreen.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PersonInfoScreen.class.getSimpleName());
		MobclickAgent.onResume(this);
		// Every resume reloads the rows from the shared user; a null field keeps whatever text the
		// row already shows, such as a value set by onActivityResult.
		textviewUsername.setText(PreferencesUtil
				.getString("sp_username"));
		if (App.getUser_2().getName() != null) {
			textviewMeName.setText(App.getUser_2().getName());
		}
		if (App.getUser_2().getPhone() != null) {
			textviewMePhone.setText(App.getUser_2().getPhone());
		}
		if (App.getUser_2().getDuties() != null) {
			textviewMeDuty.setText(App.getUser_2().getDuties());
		}
		if (App.getUser_2().getEmail() != null) {
			textviewMeEmails.setText(App.getUser_2().getEmail());
		}
		if (App.getUser_2().getSex() != null) {
			textviewMeSex.setText(App.getUser_2().getSex());
		}
		if (App.getUser_2().getBirthday() != null) {
			// The birthday is shown in Constants.SDF_YMD format, the same format showBirthDayYear
			// parses back from the row.
			textviewMeBirthday.setText(Constants.SDF_YMD.format(App.getUser_2()
					.getBirthday()));
		}
		showAvatar();
	}

	/**
	 * Opens the date dialog preset from the birthday row and sends the chosen date to the server.
	 * If the row is empty or its text does not parse with SDF_YMD, the exception is swallowed and
	 * null is passed as the starting date.
	 */
	protected void showBirthDayYear() {
		String birthdayStr = textviewMeBirthday.getText().toString();
		Date date = null;
		if (StringUtil.isNotEmpty(birthdayStr)) {
			try {
				date = Constants.SDF_YMD.parse(birthdayStr);
			} catch (Exception e1) {
			}
		}
		UIUtil.date(PersonInfoScreen.this, date,
				new UIUtil.DateDialogSaveListener() {
					@Override
					public boolean save(final Date selectedDate) {
						Date date = new Date();
						// A date later than the current moment is refused with a toast and false;
						// any other date returns true as soon as the request is sent, before the
						// server answers.
						if (selectedDate.after(date)) {
							UIUtil.toastLong("不能选择今日之后的日期！");
							return false;
						} else {
							if (selectedDate != null) {
								try {
									// The date is sent as epoch milliseconds in decimal text, so a
									// Date whose getTime() is 1500 is sent as "1500".
									UserRemoteService
											.getInstance()
											.changePersonInfo(
													selectedDate.getTime() + "",
													"birthday",
													new AsyncCallBack<Response<String>>() {
														@Override
														public void onSuccess(
																Response<String> response) {
															super.onSuccess(response);
															XLog.d("changePersonInfo->"
																	+ response);
															if (response
																	.getState() == 200) {
																if (response
																		.getData()
																		.equals("ok")) {
																	// As with sex, the row, the shared user and
																	// UserService change only for state 200 and data
																	// "ok".
																	textviewMeBirthday
																			.setText(Constants.SDF_YMD
																					.format(selectedDate));
																	User user = App
																			.getUser_2();
																	user.setBirthday(selectedDate);
																	UserService
																			.getInstance()
																			.save(user);
																	UIUtil.toastCenter("生日修改成功！");
																}
															} else {
																UIUtil.toastShort(
																		context,
																		"生日修改失败，请稍后再试！");
															}
														}

														@Override
														public void onFailure(
																Throwable t,
																int errorNo,
																String strMsg) {
															super.onFailure(
																	t,
																	errorNo,
																	strMsg);
															UIUtil.dismissLoadingDialog();
															UIUtil.alert(
																	PersonInfoScreen.this,
																	strMsg);
														}
													});
								} catch (Exception ex) {
									// Any exception while starting the request only asks the user
									// to pick the birthday again.
									UIUtil.toastCenter("请重新选择生日！");
								}
							}
							return true;
						}
					}
				}, 0);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void updateLocalImagePathAuthUser() {
		UserRemoteService.getInstance().authUser(
				new AsyncCallBack<Response<UserDTO>>() {
					@Override
					public void onSuccess(Response<UserDTO> response) {
						super.onSuccess(response);
						XLog.d("authUser->" + response);
						UserDTO userDTO = response.getData();
						if (response.getState() == 200) {
							User user = userDTO.toUser();
							UserService.getInstance().save(user);
							App.setUser(user);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.dismissLoadingDialog();
						App.logout(false, strMsg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is picked by resultCode, so a child screen's value is applied only when it
		// finishes with the matching RLT_ constant as its result code.
		switch (resultCode) {
		case RLT_CODE_UPLOAD_AVATAR:
			// A missing intent or extra reaches refreshAvatar as null, which shows an error toast
			// and leaves the avatar as it was.
			String avatarPath = null;
			if (data != null) {
				avatarPath = data.getStringExtra("key_image_path");
			}
			refreshAvatar(avatarPath);
			break;
		case RLT_PERSON_CHANGE_NAME:
			String name = data.getStringExtra("name");
			// An empty name or phone leaves its row unchanged, whereas an empty duties or email
			// below clears its row.
			if (StringUtil.isNotEmpty(name)) {
				textviewMeName.setText(name);
			}
			break;
		case RLT_PERSON_CHANGE_PHONE:
			String phone = data.getStringExtra("phone");
			if (StringUtil.isNotEmpty(phone)) {
				textviewMePhone.setText(phone);
			}
			break;
		case RLT_PERSON_CHANGE_DUTIES:
			String duties = data.getStringExtra("duties");
			if (StringUtil.isNotEmpty(duties)) {
				textviewMeDuty.setText(duties);
			} else {
				textviewMeDuty.setText("");
			}
			break;
		case RLT_PERSON_CHANGE_EMAILS:
			String emails = data.getStringExtra("emails");
			if (StringUtil.isNotEmpty(emails)) {
				textviewMeEmails.setText(emails);
			} else {
				textviewMeEmails.setText("");
			}
			break;
		}

	}

	/**
	 * 展示头像
	 */
	private void showAvatar() {
		// If the stored image string names an existing file it is loaded from disk with the
		// default avatar as placeholder; otherwise the same string goes to Picasso as a URI, such
		// as a remote address. A blank value leaves the current image.
		String image = App.getUser_2().getImage();
		if (StringUtil.isNotBlank(image)) {
			File file = new File(App.getUser_2().getImage());
			if (file.exists()) {
				Picasso.with(this).load(file).placeholder(R.drawable.me_avatar)
						.transform(new CircleTransform()).into(imageviewMeAvatar);
			} else {
				Picasso.with(this).load(App.getUser_2().getImage())
						.transform(new CircleTransform()).into(imageviewMeAvatar);
			}
		}
	}

	/**
	 * Shows a newly chosen local image and stores its path as the user's image in App and through
	 * UserService, so showAvatar finds the file on the next resume. A null path only shows a
	 * failure toast; a file that fails to load shows the error drawable.
	 */
	public void refreshAvatar(String localImagePath) {
		if (localImagePath == null) {
			UIUtil.toastLong("图片显示失败");
		} else {
			localAvatarPath = localImagePath;
			Picasso.with(this)
					.load(new File(localImagePath))
					.placeholder(R.drawable.me_avatar)
					.error(R.drawable.history_list_screen_error_image)
					.transform(new CircleTransform())
					.into(imageviewMeAvatar);
			User u = App.getUser_2();
			u.setImage(localImagePath);
			App.setUser(u);
			UserService.getInstance().save(u);
		}

	}
}
