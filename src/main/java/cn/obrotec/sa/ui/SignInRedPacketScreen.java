/*
 * Shows a sign-in red-packet screen: it loads the user's sign-in state from a remote service,
 * paints eleven packet slots, up to four notice rows and a banner from it, and lets the user open
 * an unopened slot by tapping it. initData shows a loading dialog and calls initAllData, whose
 * success callback stores the result in signInDTO and calls setInfo to repaint every view from it.
 * A slot tap in onClick calls sendRedPack only when checkedRedPackets has no flag for that slot.
 * sendRedPack's callback shows the result and then calls initAllData again, so the next setInfo
 * pass sets that flag from the server's data.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.signin.SignInDTO;
import cn.obrotec.sa.dto.signin.SignInDayDTO;
import cn.obrotec.sa.dto.signin.SignInLocalDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.ui.dialog.SignInRedPacketInfoDialog;
import cn.obrotec.sa.ui.dialog.SignInRedPacketOpenDialog;
import cn.obrotec.sa.ui.dialog.SignInRedPacketSevenDialog;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Overrides the initView and initData hooks of Screen, calling the super version first in each.
 */
public class SignInRedPacketScreen extends Screen {

	@InjectView(R.id.button_sign_in_red_packet_screen_cancel)
	private Button button;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_msg)
	private TextView msgTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_phone)
	private TextView phoneTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_label)
	private TextView labelTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_one)
	private TextView oneTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_two)
	private TextView twoTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_three)
	private TextView threeTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_four)
	private TextView fourTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_five)
	private TextView fiveTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_six)
	private TextView sixTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_seven)
	private TextView sevenTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_eight)
	private TextView eightTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_nine)
	private TextView nineTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_ten)
	private TextView tenTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_eleven)
	private TextView elevenTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_label_two)
	private TextView twolabelTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_phone_two)
	private TextView twophoneTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_msg_two)
	private TextView twomsgTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_label_three)
	private TextView threelabelTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_phone_three)
	private TextView threephoneTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_msg_three)
	private TextView threemsgTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_label_four)
	private TextView fourlabelTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_phone_four)
	private TextView fourphoneTextView;

	@InjectView(R.id.text_view_sign_in_red_packet_screen_msg_four)
	private TextView fourmsgTextView;

	@InjectView(R.id.image_view_sign_in_red_packet_one)
	private ImageView oneImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_two)
	private ImageView twoImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_three)
	private ImageView threeImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_four)
	private ImageView fourImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_five)
	private ImageView fiveImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_six)
	private ImageView sixImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_seven)
	private ImageView sevenImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_eight)
	private ImageView eightImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_nine)
	private ImageView nineImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_ten)
	private ImageView tenImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_eleven)
	private ImageView elevenImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_screen_logo)
	private ImageView logoImageView;

	@InjectView(R.id.image_view_sign_in_red_packet_screen_banner)
	private ImageView bannerImageView;

	@InjectView(R.id.linear_layout_sign_in_red_packet_screen_start)
	private LinearLayout startLinearLayout;

	@InjectView(R.id.linear_layout_sign_in_red_packet_screen_end)
	private LinearLayout endLinearLayout;

	@InjectView(R.id.linear_layout_sign_in_red_packet_screen_local)
	private LinearLayout oneLinearLayout;

	@InjectView(R.id.linear_layout_sign_in_red_packet_screen_local_two)
	private LinearLayout twoLinearLayout;

	@InjectView(R.id.linear_layout_sign_in_red_packet_screen_local_three)
	private LinearLayout threeLinearLayout;

	@InjectView(R.id.linear_layout_sign_in_red_packet_screen_local_four)
	private LinearLayout fourLinearLayout;

	/**
	 * Drawable used by setInfo and initOpenImage for a slot that has already been opened.
	 */
	private Integer openImage = R.drawable.red_packet_open;
	private Integer closeImage = R.drawable.red_packet;
	private SignInDTO signInDTO;

	/**
	 * Indexed by the cumulative day count in setInfo, so valid counts are 0 to 7: a count of 3
	 * shows banner_three and a count of 7 shows banner_seven.
	 */
	private Integer[] bannerImageIds = { R.drawable.banner_zero, R.drawable.banner_one, R.drawable.banner_two,
			R.drawable.banner_three, R.drawable.banner_four, R.drawable.banner_five, R.drawable.banner_six,
			R.drawable.banner_seven };

	private boolean isFinish = false;

	@Override
	protected void initView() {
		super.initView();
		// RoboGuice fills the @InjectView fields once the content view is set, so no view field
		// may be used before this call.
		setContentView(R.layout.sign_in_red_packet_screen);
		// Reports the app start to the Umeng push SDK.
		PushAgent.getInstance(this).onAppStart();
		setScreenTitle("签到抽红包");
	}

	@Override
	protected void initData() {
		super.initData();
		// The loading dialog opened here is dismissed in both the success and the failure callback
		// of initAllData.
		UIUtil.showLoadingDialog(this);
		initAllData();
	}

	/**
	 * Repaints the screen from the last loaded signInDTO and does nothing while it is null. It
	 * only ever sets values, so anything not covered by the current data keeps what an earlier
	 * pass set.
	 */
	private void setInfo() {
		if (signInDTO != null) {
			if (signInDTO.getCumulativeDay() != null) {
				// The cumulative day is used as a raw index into bannerImageIds; the banner chosen
				// here can still be replaced further down when the status selects the start
				// layout.
				bannerImageView.setImageResource(bannerImageIds[signInDTO.getCumulativeDay()]);
				if (signInDTO.getCumulativeDay() == 6 && signInDTO.getIsDouble()) { // 第7天双倍红包
					new SignInRedPacketSevenDialog(this, R.style.myDialogRedPacket).show();
				}
			}

			// Each opened day fills the slot matching its position (0 to 10); a position with no
			// case is ignored. The amount is formatted with "#0.##", so 3.0 becomes "3元", 1.5
			// becomes "1.5元" and 0.256 becomes "0.26元". The checkedRedPackets flag set for the
			// slot makes onClick skip later taps on it.
			if (signInDTO.getSignIn() != null && signInDTO.getSignIn().size() > 0) {
				for (SignInDayDTO signInDay : signInDTO.getSignIn()) {
					switch (signInDay.getPosition()) {
					case 0:
						oneTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						oneImageView.setImageResource(openImage);
						checkedRedPackets[0] = true;
						break;
					case 1:
						twoTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						twoImageView.setImageResource(openImage);
						checkedRedPackets[1] = true;
						break;
					case 2:
						threeTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						threeImageView.setImageResource(openImage);
						checkedRedPackets[2] = true;
						break;
					case 3:
						fourTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						fourImageView.setImageResource(openImage);
						checkedRedPackets[3] = true;
						break;
					case 4:
						fiveTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						fiveImageView.setImageResource(openImage);
						checkedRedPackets[4] = true;
						break;
					case 5:
						sixTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						sixImageView.setImageResource(openImage);
						checkedRedPackets[5] = true;
						break;
					case 6:
						sevenTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount())).append("元")
								.toString());
						sevenImageView.setImageResource(openImage);
						checkedRedPackets[6] = true;
						break;
					case 7:
						eightTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						eightImageView.setImageResource(openImage);
						checkedRedPackets[7] = true;
						break;
					case 8:
						nineTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						nineImageView.setImageResource(openImage);
						checkedRedPackets[8] = true;
						break;
					case 9:
						tenTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						tenImageView.setImageResource(openImage);
						checkedRedPackets[9] = true;
						break;
					case 10:
						elevenTextView.setText(new StringBuilder(new DecimalFormat("#0.##").format(signInDay.getAmount()))
								.append("元").toString());
						elevenImageView.setImageResource(openImage);
						checkedRedPackets[10] = true;
						break;
					}

				}
			}

			// Only the first "other" entry is shown. A name is preferred to a phone, and either is
			// masked: a value that passes isMobileNO keeps its first three characters
			// ("13812345678" becomes "138**"), any other keeps its first one ("Alice" becomes
			// "A**"). When both are empty the text view keeps its previous text.
			if (signInDTO.getOther() != null && signInDTO.getOther().size() > 0) {
				oneLinearLayout.setVisibility(View.VISIBLE);
				SignInLocalDTO signInLocalDTO = signInDTO.getOther().get(0);
				if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
					phoneTextView.setText(isMobileNO(signInLocalDTO.getName()) ? new StringBuilder(signInLocalDTO.getName()
							.substring(0, 3)).append("**").toString() : new StringBuilder(signInLocalDTO.getName()
							.substring(0, 1)).append("**").toString());
				} else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
					phoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ? new StringBuilder(signInLocalDTO
							.getPhone().substring(0, 3)).append("**").toString() : new StringBuilder(signInLocalDTO
							.getPhone().substring(0, 1)).append("**").toString());
				}
				msgTextView.setText(signInLocalDTO.getMessage());
			} else {
				oneLinearLayout.setVisibility(View.GONE);
			}

			// Up to three local entries fill rows two to four in list order, and entries past
			// index 2 are not shown. All three rows are first set to INVISIBLE, so rows beyond the
			// list size stay hidden while keeping their space. In these rows a name is shown in
			// full and only a phone is masked.
			if (signInDTO.getLocal() != null && signInDTO.getLocal().size() > 0) { // 本地信息
				twoLinearLayout.setVisibility(View.INVISIBLE);
				threeLinearLayout.setVisibility(View.INVISIBLE);
				fourLinearLayout.setVisibility(View.INVISIBLE);
				for (int i = 0; i < signInDTO.getLocal().size(); i++) {
					SignInLocalDTO signInLocalDTO = signInDTO.getLocal().get(i);
					switch (i) {
					case 0:
						twoLinearLayout.setVisibility(View.VISIBLE);
						if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
							twophoneTextView.setText(signInLocalDTO.getName());
						} else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
							twophoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ? new StringBuilder(signInLocalDTO
									.getPhone().substring(0, 3)).append("**").toString()
									: new StringBuilder(signInLocalDTO.getPhone().substring(0, 1)).append("**")
											.toString());
						}
						twomsgTextView.setText(signInLocalDTO.getMessage());
						break;
					case 1:
						threeLinearLayout.setVisibility(View.VISIBLE);
						if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
							threephoneTextView.setText(signInLocalDTO.getName());
						} else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
							threephoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ? new StringBuilder(
									signInLocalDTO.getPhone().substring(0, 3)).append("**").toString()
									: new StringBuilder(signInLocalDTO.getPhone().substring(0, 1)).append("**")
											.toString());
						}
						threemsgTextView.setText(signInLocalDTO.getMessage());

						break;
					case 2:
						fourLinearLayout.setVisibility(View.VISIBLE);
						if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
							fourphoneTextView.setText(signInLocalDTO.getName());
						} else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
							fourphoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ? new StringBuilder(
									signInLocalDTO.getPhone().substring(0, 3)).append("**").toString()
									: new StringBuilder(signInLocalDTO.getPhone().substring(0, 1)).append("**")
											.toString());
						}
						fourmsgTextView.setText(signInLocalDTO.getMessage());
						break;
					}

				}
			} else {
				twoLinearLayout.setVisibility(View.INVISIBLE);
				threeLinearLayout.setVisibility(View.INVISIBLE);
				fourLinearLayout.setVisibility(View.INVISIBLE);
			}

			// When the status code equals 122001 the start layout is shown and the banner is
			// replaced with the plain one; any other status shows the end layout and keeps the day
			// banner.
			if (!signInDTO.getStatus().equals("122001")) { // 是否签到
				startLinearLayout.setVisibility(View.GONE);
				endLinearLayout.setVisibility(View.VISIBLE);
			} else {
				startLinearLayout.setVisibility(View.VISIBLE);
				endLinearLayout.setVisibility(View.GONE);
				bannerImageView.setImageResource(R.drawable.banner);
			}
		}

	}

	/**
	 * Fetches the current sign-in state. It runs once at start and again after every open attempt
	 * in sendRedPack, and each successful result replaces signInDTO in full before setInfo
	 * repaints from it.
	 */
	private void initAllData() {
		LuckMoneyRemoteService.getInstance().signin(new AsyncCallBack<Response<SignInDTO>>() {
			@Override
			public void onSuccess(Response<SignInDTO> response) {
				super.onSuccess(response);
				signInDTO = response.getData();
				UIUtil.dismissLoadingDialog();
				App.getUser_2().getOpenid();
				setInfo();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.dismissLoadingDialog();
				// If the centred toast throws, the same message is shown as a long toast instead.
				try {
					UIUtil.toastCenter("请检查网络连接");
				} catch (Exception e) {
					UIUtil.toastLong("请检查网络连接");
				}
			}
		});
	}

	/**
	 * Time in milliseconds of the last accepted tap. It starts at 0, so the first tap always
	 * passes the check below.
	 */
	long lastClick;

	public void onClick(View v) {
		// ignore taps within 3 seconds of the previous one
		if (System.currentTimeMillis() - lastClick <= 3000) {
			// A rejected tap leaves lastClick unchanged, so the three-second window counts from
			// the last accepted tap, not from the rejected ones.
			UIUtil.toastCenter("点那么快干什么!!!");
			return;
		}
		lastClick = System.currentTimeMillis();

		// Cases are matched on view id: the logo opens the wallet screen, the cancel button closes
		// this screen, the eleven slot layouts try to open a packet, and the two info views show
		// the same rules dialog.
		switch (v.getId()) {

		case R.id.image_view_sign_in_red_packet_screen_logo:
			startActivity(new Intent(this, MyWalletScreen.class));
			break;
		case R.id.button_sign_in_red_packet_screen_cancel:
			finish();
			break;
		// Slot n maps to position n-1 (one to 0, eleven to 10), the same index used by
		// checkedRedPackets and by the server's positions.
		case R.id.relative_layout_sign_in_red_packet_one:
			if(!checkedRedPackets[0]){
				sendRedPack(0);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_two:
			if(!checkedRedPackets[1]){
				sendRedPack(1);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_three:
			if(!checkedRedPackets[2]){
				sendRedPack(2);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_four:
			if(!checkedRedPackets[3]){
				sendRedPack(3);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_five:
			if(!checkedRedPackets[4]){
				sendRedPack(4);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_six:
			if(!checkedRedPackets[5]){
				sendRedPack(5);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_seven:
			if(!checkedRedPackets[6]){
				sendRedPack(6);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_eight:
			 if(!checkedRedPackets[7]){
				sendRedPack(7);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_nine:
			 if(!checkedRedPackets[8]){
				sendRedPack(8);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_ten:
			 if(!checkedRedPackets[9]){
				sendRedPack(9);
			}
			break;
		case R.id.relative_layout_sign_in_red_packet_eleven:
			 if(!checkedRedPackets[10]){
				sendRedPack(10);
			}
			break;
		case R.id.linear_layout_sign_in_red_packet_screen_info:
			new SignInRedPacketInfoDialog(this, R.style.myDialogTheme).show();
			break;
		case R.id.image_button_sign_in_red_packet_screen_info_img:
			new SignInRedPacketInfoDialog(this, R.style.myDialogTheme).show();
			break;
		}
	}

	/**
	 * Fetches the authenticated user. Only when the response state is 200 does it save the
	 * converted user locally, store it in App and set valUser from whether the openid is
	 * non-empty; it then repaints. On failure valUser becomes false and the screen is repainted
	 * from the current data.
	 */
	private void updateUserInfo() {
		UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
			@Override
			public void onSuccess(Response<UserDTO> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				XLog.d("authUser->" + response);
				UserDTO userDTO = response.getData();
				if (response.getState() == 200) {
					User user = userDTO.toUser();
					UserService.getInstance().save(user);
					App.setUser(user);
					String oid = user.getOpenid();
					if (oid == null || "".equals(oid)) {
						valUser = false;
						setInfo();
					} else {
						valUser = true;
						setInfo();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String message) {
				super.onFailure(t, errorNo, message);
				valUser = false;
				setInfo();
			}
		});
	}

	/**
	 * Accepts exactly eleven digits starting with 13, 15 or 18, followed by any third digit except
	 * a 4 after 15 (the class [^4,\D] also rules out a comma and non-digits). So "15912345678"
	 * matches, while "15412345678" and "17012345678" do not.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Set to true after a successful open call or when a refreshed user has an openid, and set to
	 * false otherwise.
	 */
	private boolean valUser = false;

	/**
	 * One flag per packet slot, indexed by position 0 to 10. setInfo sets a flag only from loaded
	 * sign-in days and no code shown clears one, so a slot stays blocked for the life of this
	 * screen once it is flagged.
	 */
	boolean[] checkedRedPackets = new boolean[11];

	/**
	 * Asks the server to open the packet at the given position, sending the current time in
	 * milliseconds. On status 0 it records the day, opens the slot image, shows the open dialog
	 * and then reloads. Any other status shows the already-signed-in alert and then reloads.
	 */
	private void sendRedPack(final int position) {
		final Date signOn = new Date();
		LuckMoneyRemoteService.getInstance().open(position, signOn.getTime(), new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				valUser = true;
				// The response data is JSON text holding an integer "status" and, when status is
				// 0, a numeric "amount" that is read below.
				JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
				int status = jo.get("status").getAsInt();
				if (status == 0) {
					SignInDayDTO signInDay = new SignInDayDTO();
					signInDay.setAmount(jo.get("amount").getAsDouble());
					signInDay.setPosition(position);
					// The same Date whose milliseconds were sent to the server becomes this
					// entry's sign-on time, so the local and server records share one timestamp.
					signInDay.setSignOn(signOn);
					// When the list is loaded, the new entry is added before the dialog is built,
					// so the dialog receives a signInDTO that already contains it.
					if (signInDTO != null && signInDTO.getSignIn() != null) {
						signInDTO.getSignIn().add(signInDay);
					}
					// Shows the opened image at once without waiting for the reload; the slot's
					// amount text and flag arrive with the next setInfo pass.
					initOpenImage(position);
					new SignInRedPacketOpenDialog(SignInRedPacketScreen.this, R.style.myDialogRedPacket, signInDTO,
							position).show();
				} else {
					UIUtil.alert(SignInRedPacketScreen.this, "今日已签到，请明日再接再厉！");
				}
				// The reload also runs for a non-zero status, so the screen matches the server
				// whichever way the open went.
				initAllData();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Re-enables the cancel button after a failed request.
				button.setEnabled(true);
				UIUtil.dismissLoadingDialog();
				try {
					UIUtil.alert(SignInRedPacketScreen.this, "签到领取失败！");
				} catch (Exception e) {
					UIUtil.toastLong("签到领取失败！");
				}
			}
		});
	}

	/**
	 * Shows the opened-packet image for slot pos (0 to 10) and ignores any other value. It changes
	 * neither the amount text nor checkedRedPackets.
	 */
	public void initOpenImage(int pos) {
		switch (pos) {
		case 0:
			oneImageView.setImageResource(openImage);
			break;
		case 1:
			twoImageView.setImageResource(openImage);
			break;
		case 2:
			threeImageView.setImageResource(openImage);
			break;
		case 3:
			fourImageView.setImageResource(openImage);
			break;
		case 4:
			fiveImageView.setImageResource(openImage);
			break;
		case 5:
			sixImageView.setImageResource(openImage);
			break;
		case 6:
			sevenImageView.setImageResource(openImage);
			break;
		case 7:
			eightImageView.setImageResource(openImage);
			break;
		case 8:
			nineImageView.setImageResource(openImage);
			break;
		case 9:
			tenImageView.setImageResource(openImage);
			break;
		case 10:
			elevenImageView.setImageResource(openImage);
			break;

		}
	}
}
