/*
 * Shows customers in a checkable import list and tracks which rows are ticked. The constructor and
 * refreshList store the list, then initDate fills a position-to-Boolean map, ticking each customer
 * whose phone appears in the comma-separated phoneExtras string. The map is static, so every
 * instance and any caller of getIsSelected share one selection, and each new adapter replaces it.
 * onBindViewHolder reads the map to set each row's checkbox, then fills name, phone, willing
 * level, phase, car type and creation date from the Customer.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * 导入客户
 */
@SuppressLint("SimpleDateFormat")
public class SmsCustomerImportListAdapter extends HolderAdapter<Customer, SmsCustomerImportListAdapter.Holder> {
	/**
	 * Comma-separated phone numbers whose customers start out ticked; null leaves every row
	 * unticked.
	 */
	String phoneExtras = null; //所有extras中的电话
	/**
	 * Keyed by list position, not by customer, so it has to be rebuilt whenever the list changes,
	 * as refreshList does through initDate.
	 */
	private static HashMap<Integer, Boolean> isSelected;//CheckBox的选中状态
	List<Customer> list;

	public SmsCustomerImportListAdapter(Context context, List<Customer> list, String param) {
		super(context, list);
		this.isSelected = new HashMap<>();
		this.list = list;
		// Both phoneExtras and list must be set before initDate, which reads them.
		this.phoneExtras = param;
		initDate();
	}

	@Override
	protected SmsCustomerImportListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.sms_customer_import_list_item, null));
	}

	@Override
	public void refreshList(List<Customer> list) {
		// Assigned before the other calls so getCount, getItem and initDate all see the new list
		// rather than the old one.
		this.list = list;
		super.refreshList(list);
		initDate();
	}

	/**
	 * 根据extras中的电话初始化各项的选中状态
	 */

	private void initDate() {
		if (phoneExtras != null) {
			for (int i = 0; i < list.size(); i++) {
				// Prefixing a comma to phoneExtras and wrapping the phone in commas makes only
				// whole numbers match: with phoneExtras "111,222," the phone "222" finds ",222,"
				// inside ",111,222," and is ticked, while "22" is not. Each number must be
				// followed by a comma to match, and a customer with an empty phone is never
				// ticked.
				int phonePos = StringUtil.isEmpty(list.get(i).getPhone()) ? -1 : ("," + phoneExtras).indexOf("," + list.get(i).getPhone() + ",");
				if (phonePos < 0) {
					getIsSelected().put(i, false);
				} else {
					getIsSelected().put(i, true);
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Customer getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Replaces the static map, so the change is seen by every instance and by getIsSelected.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	protected void onBindViewHolder(SmsCustomerImportListAdapter.Holder holder,
			int position) {
		Customer item = getItem(position);
		holder.textViewName.setText(item.getName());
		holder.textViewPhone.setText(item.getPhone());

		holder.textViewWillingLevel.setText(StringUtil.stringFill(
				item.getWillingLevel(), 6, "\t", false)); // 意向级别
		holder.textViewPhase.setText(StringUtil.stringFill(item.getPhase(), 6,
				"\t", false)); // 订单阶段

		if (item.getCarType() != null) { // 意向车型
			try {
				// Car type is stored as a JSON string array and only its last element is shown, so
				// ["A","B"] displays "B"; malformed JSON or an empty array throws, is logged, and
				// leaves the text blank.
				String[] carTypeArr = (new Gson().fromJson(item.getCarType(),
						String[].class));
				holder.textViewCarType
						.setText(carTypeArr[carTypeArr.length - 1]);
			} catch (Exception e) {
				XLog.d("意向车型解析失败：" + e.getMessage());
				holder.textViewCarType.setText("");
			}
		} else {
			// A null car type shows "未知" rather than the blank text used for unparsable values.
			holder.textViewCarType.setText("未知");
		}

		if (item.getCreatedOn() != null) { // 创建日期
			holder.textViewCreateDateTitle.setVisibility(View.VISIBLE);
			holder.textViewCreateDate.setVisibility(View.VISIBLE);
			// Only type "线索" gets the "创建日期：" label; any other type, including a null type, gets
			// "建卡日期：".
			if (item.getType() != null) {
				if (item.getType().equals("线索")) {
					holder.textViewCreateDateTitle.setText(StringUtil
							.stringFill("创建日期：", 6, "\t", false));
				} else {
					holder.textViewCreateDateTitle.setText(StringUtil
							.stringFill("建卡日期：", 6, "\t", false));
				}

			} else {
				holder.textViewCreateDateTitle.setText(StringUtil.stringFill(
						"建卡日期：", 6, "\t", false));
			}
			holder.textViewCreateDate.setText(Constants.SDF_YMD_HMS.format(item
					.getCreatedOn()));
		} else {
			holder.textViewCreateDateTitle.setVisibility(View.GONE);
			holder.textViewCreateDate.setVisibility(View.GONE);
		}

		// 根据isSelected来设置checkbox的选中状况
		if (getIsSelected().get(position) != null) {
			holder.checkBox.setChecked(getIsSelected().get(position));
		}

		// Runs after the date block, so for willing level "O" the phase and create-date rows end
		// up hidden even when a creation date made them visible above.
		if ("O".equals(item.getWillingLevel())) {
			holder.relativeLayoutPhase.setVisibility(View.GONE);
			holder.relativeLayoutCreatedateTitle.setVisibility(View.GONE);
		} else {
			holder.relativeLayoutPhase.setVisibility(View.VISIBLE);
			holder.relativeLayoutCreatedateTitle.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Finds every row view once when the row is inflated, so onBindViewHolder only sets values on
	 * stored references.
	 */
	public static class Holder extends ViewHolder {
		public LinearLayout relativeLayoutInfo;
		public TextView textViewName;
		public TextView textViewPhone;
		public TextView textViewWillingLevel;
		public TextView textViewCarType;
		public TextView textViewPhase;
		public TextView textViewCreateDate;
		public TextView textViewCreateDateTitle;
		public CheckBox checkBox;
		public LinearLayout relativeLayoutPhase;
		public LinearLayout relativeLayoutCreatedateTitle;

		public Holder(View view) {
			super(view);
			relativeLayoutInfo = (LinearLayout) view
					.findViewById(R.id.linear_layout_sms_customer_search_list_item_info);
			textViewName = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_name);
			textViewPhone = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_phone);
			textViewWillingLevel = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_willing_level);
			textViewCarType = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_car_type);
			textViewPhase = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_phase);
			textViewCreateDate = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_createdate);
			textViewCreateDateTitle = (TextView) view
					.findViewById(R.id.text_view_sms_customer_search_list_item_createdate_title);
			checkBox = (CheckBox) view
					.findViewById(R.id.check_box_sms_customer_search_list_item_select);
			relativeLayoutPhase = (LinearLayout) view
					.findViewById(R.id.linear_layout_sms_customer_search_list_item_phase);
			relativeLayoutCreatedateTitle = (LinearLayout) view
					.findViewById(R.id.linear_layout_sms_customer_search_list_item_createdate_title);

		}
	}

}
