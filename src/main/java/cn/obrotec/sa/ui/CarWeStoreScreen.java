package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dto.store.ShareCampaignDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;

import roboguice.inject.InjectView;

/**
 * 汽车微店: the user's WeChat micro-store, its QR code card and its share text.
 */
public class CarWeStoreScreen extends Screen {

	@InjectView(R.id.image_view_car_westore_scan_card_qrcode)
	private ImageView imageViewQrcode;
	@InjectView(R.id.text_view_car_westore_screen_title)
	private TextView textViewTitle;
	@InjectView(R.id.text_view_car_westore_screen_content)
	private TextView textViewContent;

	private ShareCampaignDTO share;

	@Override
	protected void initView() {
		setContentView(R.layout.car_westore_screen);
		setScreenTitle("汽车微店");
		registerTitleBack();
	}

	@Override
	protected void initData() {
		UIUtil.showLoadingDialog(this);
		// The reply is the address of the store's QR code image.
		BranchWechatStoreRemoteService.getInstance().getWechatStoreScanCode(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				if (StringUtil.isNotBlank(response.getData())) {
					Picasso.with(CarWeStoreScreen.this).load(response.getData().trim()).into(imageViewQrcode);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				UIUtil.toastLong(strMsg);
			}
		});
		BranchWechatStoreRemoteService.getInstance().getCarWeStoreCampinInfo(null, new AsyncCallBack<Response<ShareCampaignDTO>>() {
			@Override
			public void onSuccess(Response<ShareCampaignDTO> response) {
				UIUtil.dismissLoadingDialog();
				share = response.getData();
				if (share != null) {
					textViewTitle.setText(share.getTitle());
					textViewContent.setText(share.getContent());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				UIUtil.dismissLoadingDialog();
				UIUtil.toastLong(strMsg);
			}
		});
	}

	public void onClick(View view) {
		if (view.getId() == R.id.button_car_westore_screen_branch) {
			startActivity(new Intent(this, BranchWechatStoreListScreen.class));
			return;
		}
		if (view.getId() != R.id.button_car_westore_screen_share) {
			return;
		}
		if (share == null) {
			UIUtil.toastCenter("分享内容尚未加载");
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, share.getContent() + "\n" + share.getUrl());
		startActivity(Intent.createChooser(send, "分享到"));
	}
}
