/*
 * Binds each NoticeSaleLead to a list row showing name, phone, intended car type, creation and
 * appointment dates, source, remark, contact count and a create-source tag, and wires the row's
 * tap, call, convert and cancel actions. The adapter's items are sorted newest-created first in
 * the constructor and again after every refreshList. A cancel tap either opens the shared confirm
 * dialog built once in iniDelDialog or opens a reason-picker dialog. Both paths end in cancel(),
 * which asks the remote service to cancel the lead and, only on success, deletes it locally, drops
 * it from items, re-sorts and updates the count shown by SaleLeadListFragment.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.NoticeSaleLeadService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.ui.dialog.DisableReasonDialog;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.fragment.SaleLeadListFragment;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DashboardCustomerSaleLeadListAdapter extends
		HolderAdapter<NoticeSaleLead, DashboardCustomerSaleLeadListAdapter.Holder> {
	/**
	 * Reasons offered by the reason-picker dialog; the constructor replaces this empty array with
	 * a fixed list of nine choices.
	 */
	private String[] disableReasonNames = {};
	/**
	 * One confirm dialog shared by every row; each cancel tap on a row rebinds its left and right
	 * handlers, so the most recently tapped row decides what the confirm button cancels.
	 */
	private MyDialog delDialog;
	/**
	 * Last reason picked in the reason dialog; it is set only when the pick is non-empty and then
	 * passed to cancel() as the remark.
	 */
	private String disableReasonChoose;
	/**
	 * Pixel text size for the create-source tag, read once here so each bind can reuse it.
	 */
	private float size;
	public DashboardCustomerSaleLeadListAdapter(Context context,
			List<NoticeSaleLead> items) {
		super(context, items);
		disableReasonNames = new String[] { "号码错误", "未接听", "无意向",
				"外地客户", "关机", "促销不够", "选购他牌", "预算不足", "其它" };
		// getDimensionPixelSize returns whole pixels, which are later applied with COMPLEX_UNIT_PX
		// so no second density scaling happens.
		size=context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
		// Sorting runs before any row is bound, so the first display is already newest-first.
		sort();
		iniDelDialog();
	}

	@Override
	public void refreshList(List<NoticeSaleLead> items) {
		// The base class refreshes first and sort() then reorders the adapter's items, so the
		// creation-date order also holds after cancel() removes an entry.
		super.refreshList(items);
		sort();
	}

	/**
	 * Single ordering hook used by the constructor and refreshList; only the creation-date order
	 * is applied here.
	 */
	private void sort() {
		sortCreateDate();
	}

	private void sortCreateDate() {
		// A null or empty list is left alone; otherwise Collections.sort reorders items in place
		// with CreateDateComparator.
		if (items != null && items.size() > 0) {
			Collections.sort(items, new CreateDateComparator());
		}
	}

	/**
	 * Orders by contact count, highest first, with leads lacking a count placed last.
	 */
	private void sortHistoryCount() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new HistoryCountComparator());
		}
	}

	@Override
	protected Holder onCreateViewHolder(final ViewGroup parent, int viewtype) {
		// Inflating with a null parent means the layout params on the item layout's root are not
		// applied.
		return new Holder(inflater.inflate(
				R.layout.salelead_task_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		// Final so the click listeners below can capture this row's lead.
		final NoticeSaleLead item = getItem(position);
		
		holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentW = new Intent(context,
						SaleLeadInfoNewScreen.class);
				// the lead screen loads a SaleLead: the one with this remote id, kept locally first if new
				SaleLead lead = SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
				if (lead == null) {
					// Copies the notice into a SaleLead through a JSON round trip with the shared
					// Gson, so fields with matching JSON names carry over; the id is nulled so the
					// stored copy does not reuse the notice's own id, and isSync is set true
					// before saving.
					lead = Constants.GSON_SDF.fromJson(Constants.GSON_SDF.toJson(item), SaleLead.class);
					lead.setId(null);
					lead.setIsSync(true);
					SaleLeadService.getInstance().save(lead);
				}
				// The detail screen receives the local SaleLead id plus the create source; the
				// result comes back to the hosting activity with request code 5, and the cast
				// requires context to be a FragmentActivity.
				intentW.putExtra("key_customer_id", lead.getId());
				intentW.putExtra("key_sale_lead_createsource", item.getCreateSource());
				((FragmentActivity) context).startActivityForResult(intentW, 5);
			}
		});
		// A null or empty name shows the placeholder "未知" instead of a blank.
		if (item.getName() != null && !"".equals(item.getName())) {
			holder.textViewName.setText(item.getName());
		} else {
			holder.textViewName.setText("未知");
		}
		// Each branch sets the text, so a recycled row never keeps the phone of the lead it showed
		// before.
		if (item.getPhone() != null) {
			holder.textViewPhone.setText(item.getPhone());
		} else {
			holder.textViewPhone.setText("");
		}
		// Every field title is padded through StringUtil.stringFill2 with a tab; the two titles
		// that contain inner spaces pass 12 instead of 6.
		holder.textViewCreateDateTitle.setText(StringUtil.stringFill2("创建时间:",6,"\t",false));
		holder.textViewCarTypeTitle.setText(StringUtil.stringFill2("意向车型:",6,"\t",false));
		holder.textViewSourceTitle.setText(StringUtil.stringFill2("来        源:",12,"\t",false));
		holder.textViewRemarkTitle.setText(StringUtil.stringFill2("说        明:",12,"\t",false));
		holder.textViewBespeakDateTitle.setText(StringUtil.stringFill2("预约时间:",6,"\t",false));
		
		if (item.getCarType() != null) {
			try {
				// carType holds a JSON string array and only its last element is shown, e.g.
				// ["A","B"] shows B. A last element of "未知" hides the car-type row. An empty array
				// or unparsable text throws, and the catch below hides the row the same way.
				String[] carTypes = new Gson().fromJson(item.getCarType(), String[].class);
				holder.textViewCarType.setText(carTypes[carTypes.length -1]);
				if(carTypes[carTypes.length -1].equals("未知")){
					holder.textViewCarType.setText("");
					holder.linearLayoutCarType.setVisibility(View.GONE);
				} else {
					holder.linearLayoutCarType.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// On any parse failure the error is logged and the car-type row is hidden with its
				// text cleared.
				XLog.d("意向车型解析失败" + e.getMessage());
				holder.textViewCarType.setText("");
				holder.linearLayoutCarType.setVisibility(View.GONE);
			}
		} else {
			holder.textViewCarType.setText("");
			holder.linearLayoutCarType.setVisibility(View.GONE);
		}
		// The creation date is formatted with the shared SDF_YMD_HM formatter; a missing date
		// leaves the field blank.
		if (item.getCreatedOn() != null) {
			holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(item
					.getCreatedOn()));
		} else {
			holder.textViewCreateDate.setText("");
		}
		// Source and remark rows are hidden only for null; an empty string still shows the row
		// with blank text.
		if (item.getSource() != null) {
			holder.linearLayoutSource.setVisibility(View.VISIBLE);
			holder.textViewSource.setVisibility(View.VISIBLE);
			holder.textViewSource.setText(item.getSource());
		} else {
			holder.linearLayoutSource.setVisibility(View.GONE);
			holder.textViewSource.setVisibility(View.GONE);
		}
		if (item.getRemark() != null) {
			holder.linearLayoutRemark.setVisibility(View.VISIBLE);
			holder.textViewRemark.setVisibility(View.VISIBLE);
			holder.textViewRemark.setText(item.getRemark());
		} else {
			holder.linearLayoutRemark.setVisibility(View.GONE);
			holder.textViewRemark.setVisibility(View.GONE);
		}
		// The contact count is shown only when it is present and non-zero; a count of 3 renders
		// "已联系3次" with the number in the highlight colour.
		if (item.getHistoryCount() != null && item.getHistoryCount() != 0) {
			holder.linearLayoutHistoryCount.setVisibility(View.VISIBLE);
			holder.textViewHistoryCount.setVisibility(View.VISIBLE);
			holder.textViewHistoryCount.setText(Html
					.fromHtml("已联系<font color=\"#33b5e5\">"
							+ item.getHistoryCount() + "</font>次"));
		} else {
			holder.linearLayoutHistoryCount.setVisibility(View.GONE);
			holder.textViewHistoryCount.setVisibility(View.GONE);
		}
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The button is disabled for 3000 ms to absorb repeated taps; the Handler binds to
				// the UI thread that runs onClick, so the re-enable also runs there.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				// Users with the IP-phone flag go through PhoneCallModeScreen with the lead's
				// remote id and a customer remote id of 0; a null or false flag dials directly
				// through UIUtil.call.
				if (App.getUser_2().getUseIpPhone() != null && App.getUser_2().getUseIpPhone()) {
					Intent intent = new Intent(context,PhoneCallModeScreen.class);
					intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
					intent.putExtra("key_customer_phone", item.getPhone());
					intent.putExtra("key_customer_remote_id", 0);
					intent.putExtra("key_sale_lead_id", item.getRemoteId());
					context.startActivity(intent);
				} else {
					UIUtil.call(context, item.getPhone(), null);
				}
			}
		});
		// Button state follows the lead status. "无效" shows confirm and disables cancel. "已转化"
		// disables both. Any other status, or none, enables both.
		holder.buttonOk.setEnabled(true);
		holder.buttonOk.setTextColor(context.getResources().getColor(R.color.report_item_info));
		holder.buttonCancel.setEnabled(true);
		holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
		// The enabled defaults set just above matter because rows are recycled: without them a row
		// reused from a "已转化" lead would stay disabled. The "未转化" and null branches repeat those
		// defaults.
		if(item.getStatus() != null){
			if("无效".equals(item.getStatus())){
				holder.buttonOk.setVisibility(View.VISIBLE);
				holder.buttonCancel.setEnabled(false);
				holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
			}else if("已转化".equals(item.getStatus())){
				holder.buttonOk.setEnabled(false);
				holder.buttonOk.setTextColor(context.getResources().getColor(R.color.side_bar));
				holder.buttonCancel.setEnabled(false);
				holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
			}else if("未转化".equals(item.getStatus())){
				holder.buttonOk.setEnabled(true);
				holder.buttonOk.setTextColor(context.getResources().getColor(R.color.report_item_info));
				holder.buttonCancel.setEnabled(true);
				holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
			}
		}else{
			holder.buttonOk.setEnabled(true);
			holder.buttonOk.setTextColor(context.getResources().getColor(R.color.report_item_info));
			holder.buttonCancel.setEnabled(true);
			holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
		}
		
		
		// The cancel button reads "未到店" for leads whose create source is "IDCC分配" and "战 败" for
		// every other lead, including those with no create source.
		if(item.getCreateSource() != null && item.getCreateSource().equals("IDCC分配") ){
			holder.buttonCancel.setText("未到店");
		}else{
			holder.buttonCancel.setText("战 败");
		}
		holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Same 3000 ms tap guard as the call button.
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				// "IDCC分配" leads go through the shared confirm dialog with the fixed remark "未到店";
				// all other leads go to the reason picker.
				if(item.getCreateSource() != null &&  item.getCreateSource().equals("IDCC分配")){
					// Handlers are set on every tap because the dialog is shared across rows; the
					// left button only closes it.
					delDialog.setLeftOnclick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delDialog.dismiss();
						}
					});
					delDialog.setRightOnclick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancels the entry found at this row's bound position in items,
							// passing the fixed remark and the lead's create source.
							cancel(items.get(position),"未到店",item.getCreateSource());
							delDialog.dismiss();
						}
					});
					delDialog.show();
				}else{
					showDisableReasonDialog(position,item.getCreateSource());
				}
			}
		});
		// Converting opens the customer form keyed by the lead's remote id, guarded by the same
		// 3000 ms disable as the other buttons.
		holder.buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(true);
					}
				}, 3000);
				Intent intent = new Intent(context, CustomerFormNewScreen.class);
				intent.putExtra("key_sale_lead_id", item.getRemoteId());
				context.startActivity(intent);
			}
		});
		// The appointment date and its title are shown together only when a date exists; otherwise
		// both are hidden and the text cleared.
		if (item.getBespeakOn() != null) {
			holder.textViewBespeakDate.setVisibility(View.VISIBLE);
			holder.textViewBespeakDateTitle.setVisibility(View.VISIBLE);
			holder.textViewBespeakDate.setText(Constants.SDF_YMD_HM.format(item
					.getBespeakOn()));
		} else {
			holder.textViewBespeakDate.setText("");
			holder.textViewBespeakDate.setVisibility(View.GONE);
			holder.textViewBespeakDateTitle.setVisibility(View.GONE);
		}
		// Tag styling is reapplied on every bind, with padding in raw pixels (5 left, 3 top, 10
		// right, 3 bottom).
		holder.textViewCreateSource.setBackgroundResource(R.drawable.common_tip_bg);
		holder.textViewCreateSource.setTextColor(context.getResources().getColor(R.color.main));
		holder.textViewCreateSource.setPadding(5,3,10,3);
		holder.textViewCreateSource.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		// Known create-source codes map to display labels, e.g. "DCC" shows "DCC分配"; "invoke" and
		// "active" share one label, and any other code, such as "IDCC分配", is shown unchanged. A
		// null source hides the tag.
		if(item.getCreateSource() != null){
			holder.textViewCreateSource.setVisibility(View.VISIBLE);
			if(item.getCreateSource().equals("import")){
				holder.textViewCreateSource.setText("推送");
			}else if(item.getCreateSource().equals("customerHistory")){
				holder.textViewCreateSource.setText("自建");
			}else if(item.getCreateSource().equals("DCC")){
				holder.textViewCreateSource.setText("DCC分配");
			}else if(item.getCreateSource().equals("invoke")){
				holder.textViewCreateSource.setText("激活");
			}else if(item.getCreateSource().equals("allot")){
				holder.textViewCreateSource.setText("重新分配");
			}else if(item.getCreateSource().equals("active")){
				holder.textViewCreateSource.setText("激活");
			}else {
				holder.textViewCreateSource.setText(item.getCreateSource());
			}
		}else{
			holder.textViewCreateSource.setText("");
			holder.textViewCreateSource.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Sends the cancel with the chosen remark and create source; nothing changes locally until the
	 * server answers. On success the notice is deleted from local storage, removed from items by
	 * equality, re-sorted through refreshList, and the new size is pushed to
	 * SaleLeadListFragment's static count. On failure the server message is toasted and the list
	 * stays as it was. Both paths dismiss the loading dialog.
	 */
	private void cancel(final NoticeSaleLead saleLead,String remark,String createSource) {
		SaleLeadRemoteService.getInstance().cancel(saleLead.getRemoteId(), remark,createSource,new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				NoticeSaleLeadService.getInstance().delete(saleLead);
				items.remove(saleLead);
				refreshList(items);
				SaleLeadListFragment.setTextViewCount(items.size());
				UIUtil.dismissLoadingDialog();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastLong(strMsg);
				UIUtil.dismissLoadingDialog();
			}
		});
	}

	/**
	 * The dialog calls save with the picked reason; a null or empty pick toasts a prompt and
	 * returns false without cancelling, while a non-empty pick is stored in disableReasonChoose,
	 * sent to cancel() for the lead at this position, and returns true.
	 */
	private void showDisableReasonDialog(final int position,final String createSource) {
		new DisableReasonDialog(context, disableReasonNames,
				new DisableReasonDialog.DisableReasonSaveListener() {
					@Override
					public boolean save(String reasonName) {
						if (reasonName == null || "".equals(reasonName)) {
							UIUtil.toastLong("请选择无效原因");
							return false;
						} else {
							disableReasonChoose = reasonName;
						}

						if (disableReasonChoose != null
								&& !disableReasonChoose.equals("")) {
							cancel(items.get(position),disableReasonChoose,createSource);
						}
						return true;
					}
				});
	}

	// 未到店dialog
	private void iniDelDialog() {
		// Built once from the constructor; only the title, message and button labels are set here,
		// while click handlers are attached on each cancel tap.
		delDialog = new MyDialog(context);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();
		titile.setText("未到店");
		content.setText("确定此客户未到店吗？\n确定后，该线索将返回给分配人继续跟进");
		left.setText("取消");
		right.setText("确定");
	}

	/**
	 * Looks up each row view once by id from salelead_task_list_item, so later binds reuse the
	 * references instead of searching the view tree again.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewName;
		public TextView textViewPhone;
		public LinearLayout linearLayoutCreateDate;
		public TextView textViewCreateDate;
		public LinearLayout linearLayoutCarType;
		public TextView textViewCarType;
		public LinearLayout linearLayoutSource;
		public TextView textViewSource;
		public LinearLayout linearLayoutRemark;
		public TextView textViewRemark;
		public LinearLayout linearLayoutHistoryCount;
		public TextView textViewHistoryCount;
		public Button buttonCancel;
		public Button buttonOk;
		public ImageButton imageButtonPhone;
		public TextView textViewCreateDateTitle;
		public TextView textViewCarTypeTitle;
		public TextView textViewSourceTitle;
		public TextView textViewRemarkTitle;
		public LinearLayout linearLayoutBespeakDate;
		public TextView textViewBespeakDate;
		public TextView textViewBespeakDateTitle;
		public TextView textViewCreateSource; //推送 自建 重新分配
		public LinearLayout linearLayoutInfo;
		public Holder(View view) {
			super(view);
			textViewName = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_name);
			textViewPhone = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_phone);
			linearLayoutCreateDate = (LinearLayout) view
					.findViewById(R.id.linear_layout_salelead_task_list_item_create_date_title);
			textViewCreateDate = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_create_date);
			linearLayoutCarType = (LinearLayout) view
					.findViewById(R.id.linear_layout_salelead_task_list_item_car_type_title);
			textViewCarType = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_car_type);
			linearLayoutSource = (LinearLayout) view
					.findViewById(R.id.linear_layout_salelead_task_list_item_source_title);
			textViewSource = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_source);
			linearLayoutRemark = (LinearLayout) view
					.findViewById(R.id.linear_layout_salelead_task_list_item_remark_title);
			textViewRemark = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_remark);
			linearLayoutHistoryCount = (LinearLayout) view
					.findViewById(R.id.linear_layout_salelead_task_list_item_historyCount_title);
			textViewHistoryCount = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_historyCount);
			buttonCancel = (Button) view
					.findViewById(R.id.button_salelead_task_list_item_cancel);
			buttonOk = (Button) view
					.findViewById(R.id.button_salelead_task_list_item_ok);
			imageButtonPhone = (ImageButton) view
					.findViewById(R.id.image_button_salelead_task_list_item_phone);
			textViewCreateDateTitle = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_create_date_title);
			textViewCarTypeTitle = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_car_type_title);
			textViewSourceTitle = (TextView) view
					.findViewById(R.id.text_view_salelead_task_list_item_source_title);
			textViewRemarkTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_remark_title);
			linearLayoutBespeakDate = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_bespeak_title);
			textViewBespeakDate = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_bespeak);
			textViewBespeakDateTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_bespeak_title);
			textViewCreateSource = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_source);
			linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_info);
		}
	}

	/**
	 * @功能描述 : 时间排序
	 * @文件名 : DashboardCustomerSaleLeadListAdapter.java
	 */
	public class CreateDateComparator implements
			Comparator<NoticeSaleLead> {
		@Override
		public int compare(NoticeSaleLead object1, NoticeSaleLead object2) {
			// Orders newest first by negating compareTo, with leads that have no creation date
			// placed after every dated lead, and two undated leads comparing equal. E.g. a later
			// date compared with an earlier one gives a positive value, negated to negative, so
			// the later one sorts first.
			if (object1.getCreatedOn() == null) {
				return object2.getCreatedOn() == null ? 0 : 1;
			} else if (object2.getCreatedOn() == null) {
				return -1;
			} else {
				return -object1.getCreatedOn()
						.compareTo(object2.getCreatedOn());
			}
		}
	}

	/**
	 * @功能描述 : 已联系次数排序
	 * @文件名 : DashboardCustomerSaleLeadListAdapter.java
	 */
	public class HistoryCountComparator implements
			Comparator<NoticeSaleLead> {
		@Override
		public int compare(NoticeSaleLead object1, NoticeSaleLead object2) {
			// Highest count first, with null counts placed after every counted lead. E.g. counts 5
			// and 2: 5.compareTo(2) is positive, negated to negative, so 5 sorts before 2.
			if (object1.getHistoryCount() == null) {
				return object2.getHistoryCount() == null ? 0 : 1;
			} else if (object2.getHistoryCount() == null) {
				return -1;
			} else {
				return -object1.getHistoryCount().compareTo(
						object2.getHistoryCount());
			}
		}
	}
}
