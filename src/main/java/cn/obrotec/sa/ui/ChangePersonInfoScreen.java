/*
 * Lets the user edit one field of their own profile (name, phone, duty or email), chosen by the
 * "valueType" intent extra. onResume reads that extra, shows only the matching input row and
 * pre-fills it from the extra of the same key. The confirm button runs updatePersonInfo, which
 * validates the field and sends it through UserRemoteService. On an "ok" reply it writes the value
 * into the logged-in User, saves it locally and returns it to the caller with a per-field result
 * code. The valueType field links the screen setup, the validation switch and the network
 * callback.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.util.RegExUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

/***
 * 修改个人信息界面
 * 
 */
public class ChangePersonInfoScreen extends Screen implements View.OnClickListener {

	/**
	 * RoboGuice binds these views from the layout set in initView, so they are usable only after
	 * setContentView there has run.
	 */
	@InjectView(R.id.edittext_person_name)
	private EditText edittextPersonName;//修改姓名
	@InjectView(R.id.edittext_person_phone)
	private EditText edittextPersonPhone;//修改电话号码
	@InjectView(R.id.edittext_person_duty)
	private EditText edittextPersonDuty;//修改职位
	@InjectView(R.id.edittext_person_emails)
	private EditText edittextPersonEmails;//修改email
	@InjectView(R.id.imgview_del_person_name)
	private ImageView imageViewDelPersonName;//删除文本内容
	@InjectView(R.id.imgview_del_person_phone)
	private ImageView imageViewDelPersonPhone;
	@InjectView(R.id.imgview_del_person_duty)
	private ImageView imageViewDelPersonDuty;
	@InjectView(R.id.imgview_del_person_emails)
	private ImageView imageViewDelPersonEmails;
	@InjectView(R.id.linear_personame)
	private LinearLayout linearPersoname;//姓名控件显示与否
	@InjectView(R.id.linear_personphone)
	private LinearLayout linearPersonPhone;//手机号码控件显示与否
	@InjectView(R.id.linear_personduty)
	private LinearLayout linearPersonDuty;//职位控件显示与否
	@InjectView(R.id.linear_personemails)
	private LinearLayout linearPersonEmails;//邮件控件显示与否
	@InjectView(R.id.linear_del_person_name)
	private LinearLayout linearDelPersonname;//点击整个edittext
	@InjectView(R.id.linear_del_person_phone)
	private LinearLayout linearDelPersonPhone;
	@InjectView(R.id.linear_del_person_duty)
	private LinearLayout linearDelPersonDuty;
	@InjectView(R.id.linear_del_person_emails)
	private LinearLayout linearDelPersonEmails;
	@InjectView(R.id.btn_makesure)
	private Button btn_maksure;//确定

	/**
	 * Keeps a reference to this activity so the anonymous network callback can pass it to the
	 * toasts.
	 */
	private Context context;

	private int isExistphone = 0;//3:表示网络异常

	/**
	 * Expected to be "duties", "emails", "name" or "phone". It is re-read on every resume and
	 * drives the validation branch, the request type and the result code.
	 */
	private String valueType;

	/**
	 * Makes the title, row visibility and pre-fill happen only once, so resuming the screen does
	 * not overwrite text the user has already typed.
	 */
	private boolean extrasApplied = false;//字段已按 intent 初始化



	@Override
	protected void initView() {
		super.initView();
		// setContentView must run before the listener calls below, since the injected views are
		// bound when the content is set.
		setContentView(R.layout.change_pesoninfo_screen);
		registerTitleBack();
		linearDelPersonname.setOnClickListener(this);
		imageViewDelPersonName.setOnClickListener(this);
		linearDelPersonPhone.setOnClickListener(this);
		imageViewDelPersonPhone.setOnClickListener(this);
		linearDelPersonDuty.setOnClickListener(this);
		imageViewDelPersonDuty.setOnClickListener(this);
		linearDelPersonEmails.setOnClickListener(this);
		imageViewDelPersonEmails.setOnClickListener(this);
		edittextPersonName.setOnClickListener(this);
		btn_maksure.setOnClickListener(this);
		context = this;

	}

	@Override
	public void onClick(View v) {

		// Each clear icon empties its own field and the confirm button submits. Clicks from the
		// row layouts or the name field match no case and do nothing.
		switch (v.getId()){
			case R.id.imgview_del_person_name:
				edittextPersonName.setText("");
				break;
			case R.id.imgview_del_person_phone:
				edittextPersonPhone.setText("");
				break;
			case R.id.imgview_del_person_duty:
				edittextPersonDuty.setText("");
				break;
			case R.id.imgview_del_person_emails:
				edittextPersonEmails.setText("");
				break;
			case R.id.btn_makesure:
				updatePersonInfo();
				break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, so the pair measures the time the screen is
		// visible.
		MobclickAgent.onPageEnd("ChangePersonInfoScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePersonInfoScreen");
		MobclickAgent.onResume(this);
		valueType = getIntent().getExtras().getString("valueType");

		// The guard needs a non-empty type. The flag is set before the switch, so an unknown type
		// is still marked as applied and leaves every row at its layout default.
		if(!extrasApplied && StringUtil.isNotEmpty(valueType)){
			extrasApplied = true;
			switch (valueType){
				case "duties":
					setScreenTitle("修改职位");
					linearPersoname.setVisibility(View.GONE);
					linearPersonPhone.setVisibility(View.GONE);
					linearPersonDuty.setVisibility(View.VISIBLE);
					linearPersonEmails.setVisibility(View.GONE);

					String duties = getIntent().getExtras().getString("duties");
					if(StringUtil.isNotEmpty(duties)){
						edittextPersonDuty.setText(duties);
					}
					break;
				case "emails":
					setScreenTitle("修改电子邮件");
					linearPersoname.setVisibility(View.GONE);
					linearPersonPhone.setVisibility(View.GONE);
					linearPersonDuty.setVisibility(View.GONE);
					linearPersonEmails.setVisibility(View.VISIBLE);

					String emails = getIntent().getExtras().getString("emails");
					if(StringUtil.isNotEmpty(emails)){
						edittextPersonEmails.setText(emails);
					}else{
						edittextPersonEmails.setText("");
					}
					break;
				case "name":
					setScreenTitle("修改姓名");
					linearPersoname.setVisibility(View.VISIBLE);
					linearPersonPhone.setVisibility(View.GONE);
					linearPersonDuty.setVisibility(View.GONE);
					linearPersonEmails.setVisibility(View.GONE);

					String name = getIntent().getExtras().getString("name");
					if(StringUtil.isNotEmpty(name)){
						edittextPersonName.setText(name);
					}
					break;
				case "phone":
					setScreenTitle("修改手机号码");
					linearPersoname.setVisibility(View.GONE);
					linearPersonPhone.setVisibility(View.VISIBLE);
					linearPersonDuty.setVisibility(View.GONE);
					linearPersonEmails.setVisibility(View.GONE);

					String phone = getIntent().getExtras().getString("phone");
					if(StringUtil.isNotEmpty(phone)){
						edittextPersonPhone.setText(phone);
					}
					break;
			}
		}
	}

	/**
	 * 修改个人信息
	 */
	public void updatePersonInfo(){
		isExistphone = 0;
		final String personName = edittextPersonName.getText().toString();
		final String personPhone = edittextPersonPhone.getText().toString();
		final String personDuties = edittextPersonDuty.getText().toString();
		final String personEmails = edittextPersonEmails.getText().toString();
		String value = null;

		// Holds the validation outcome: "go" sends the request, and any other code selects the
		// toast shown instead.
		String continueInfo = "go";

	    if(StringUtil.isNotEmpty(valueType)){
			switch (valueType){
				case "duties"://职位
					value = personDuties;
					// A duty may be empty and is then sent as an empty string. Only the length is
					// limited; for example, 21 characters give "notGoMoreLenPersonDuties".
					if(!StringUtil.isEmpty(personDuties)){
						if(personDuties.length()>20){
							continueInfo="notGoMoreLenPersonDuties";
						}
					}

					break;
				case "emails"://email
					value= personEmails;
					if(!StringUtil.isEmpty(personEmails)){
						if(personEmails.length()>50){
							continueInfo = "notGoMoreLenPersonEmails";
						}
					}
					// This check runs after the length check and overwrites its code. A
					// 60-character string that is not an email therefore shows the format message,
					// not the length one.
					if(!StringUtil.isEmpty(personEmails)&& !RegExUtil.isEmail(personEmails)){
						 continueInfo = "notGoWrongRegPersonEmails";
					}

					break;
				case "name"://姓名
					value = personName;
					// A name is required and may have at most 8 characters; for example, a
					// 9-character name is rejected with the length toast.
					if(StringUtil.isEmpty(personName)){
						continueInfo = "notGoPersonName";
					}else{
						if(personName.length()>8){
							continueInfo = "notGoMoreLenPersonName";
						}
					}
					break;
				case "phone":
					value = personPhone;
					// A phone number is required and must also pass RegExUtil.isMobile.
					if(StringUtil.isEmpty(personPhone)){
						continueInfo = "notGoPersonPhone";
					}else{
					  	if(!RegExUtil.isMobile(personPhone)){
							continueInfo = "notGoRegexPersonPhone";

						}
					}
					break;
				default:
					// Any other type keeps "go", so the request is sent with value still null.
					continueInfo = "go";
					break;
			}
			// The chain is tested in order, and the first matching code shows its toast and stops.
			// The request is sent only when no branch matches.
			if(continueInfo.equals("notGoPersonName")){
				UIUtil.toastCenter("姓名不能为空");
			}else if(continueInfo.equals("notGoMoreLenPersonName")){
				UIUtil.toastCenter("姓名最多输入8个字");
			}
			else if(continueInfo.equals("notGoPersonPhone")){
				UIUtil.toastCenter("手机号码不能为空");
			}else if(continueInfo.equals("notGoRegexPersonPhone")){
				UIUtil.toastCenter("手机号码格式错误");
			}else if(isExistphone==1){
				;
			}else if(isExistphone==3){
				UIUtil.toastCenter("暂无网络连接，请稍后再试");
			}
			else if(continueInfo.equals("notGoMoreLenPersonDuties")){
				UIUtil.toastCenter("职位最多输入20个字");
			}else if(continueInfo.equals("notGoMoreLenPersonEmails")){
				UIUtil.toastCenter("邮件最多输入50个字");
			}else if(continueInfo.equals("notGoWrongRegPersonEmails")){
				UIUtil.toastCenter("邮件格式不正确");
			}
			else{
				//参数:修改,type==职位,姓名,手机,邮件

				UserRemoteService.getInstance().changePersonInfo(value, valueType, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> msg) {
						super.onSuccess(msg);
						XLog.d("changePersonInfoScreen->"+ msg);
						// The update counts as done only when the state is 200 and the data equals
						// "ok".
						if(msg.getState()==200){
							
							if(msg.getData().equals("ok")){
								
								Intent intent = new Intent();

								// The shared logged-in user is changed in place and then saved
								// through updateUser before the screen closes.
								User user = App.getUser_2() ;

								switch (valueType){
									case "duties"://职位
										user.setDuties(personDuties);
										updateUser(user);
										intent.putExtra("duties",personDuties);
										// Result codes identify the field: 2 for name, 3 for
										// phone, 4 for duties and 5 for emails. The new value
										// travels in the extra of the same key.
										setResult(4, intent);
										finish();
										break;
									case "emails"://email

										user.setEmail(personEmails);
										updateUser(user);
										intent.putExtra("emails",personEmails);
										setResult(5, intent);
										finish();
										break;
									case "name"://姓名
										intent.putExtra("name",personName);

										user.setName(personName);
										updateUser(user);
										setResult(2, intent);
										finish();
										break;
									case "phone":

										user.setPhone(personPhone);
										updateUser(user);
										intent.putExtra("phone",personPhone);
										setResult(3, intent);
										finish();
										break;
								}

							}else{
								// With state 200 but any other data, a per-field toast is shown
								// and the screen stays open so the user can try again.
								switch (valueType){
									case "duties"://职位
										UIUtil.toastShort(context,"职责修改失败，请稍后再试！");
										break;
									case "emails"://email
										UIUtil.toastShort(context,"邮箱修改失败，请稍后再试！");
										break;
									case "name"://姓名
										UIUtil.toastShort(context,"姓名修改失败，请稍后再试！");
										break;
									case "phone":
										UIUtil.toastShort(context,"手机号码修改失败，请稍后再试！");
										break;
								}
							}
						}else {
							// For a non-200 state, the loading dialog is dismissed and the
							// server's message is shown in an alert.
							UIUtil.dismissLoadingDialog();
							UIUtil.alert(ChangePersonInfoScreen.this, msg.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String errorMsg) {
						super.onFailure(t, errorNo, errorMsg);
						// On a transport failure, the loading dialog is dismissed and the error
						// message is shown in an alert.
						UIUtil.dismissLoadingDialog();
						UIUtil.alert(ChangePersonInfoScreen.this, errorMsg);
					}

				});
			}

		}
	}

	/**
	 * Persists the user through UserService, then replaces the App's login user so later reads see
	 * the new value.
	 */
	public void updateUser(User user) {
		//保存用户
		UserService.getInstance().save(user);
		//更新App中的登陆用户
		App.setUser(user);
	}

	@Override
	public void onBackPressed() {

		// Finishing without setResult returns RESULT_CANCELED with no data, so the caller keeps
		// its old values.
		finish();
	}


}
