/*
 * Lists phone contacts for import, each row with a letter header, a name, a phone number and a
 * checkbox. On construction and on every refreshList, the items are sorted in place by first
 * pinyin and letterTag is rebuilt in the same order, so the rows and their headers stay aligned by
 * position. The checkbox only reflects getIsChecked, and nothing here changes it.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.ContactItemAdv;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerImportListAdapter extends HolderAdapter<ContactItemAdv, CustomerImportListAdapter.Holder> {

	/**
	 * Holds one entry per item in sorted order: the letter for the first item of each group and
	 * null for the rest.
	 */
	protected List<String> letterTag = new ArrayList<String>();

	public CustomerImportListAdapter(Context context, List<ContactItemAdv> listItems) {
		super(context, listItems);
		sortLetter();
	}

	@Override
	public void refreshList(List<ContactItemAdv> items) {
		super.refreshList(items);
		// Must run after super.refreshList so letterTag is rebuilt for the new items.
		sortLetter();

	}

	private void sortLetter() {
		// 初始化分组字母
		if (items != null && items.size() > 0) {
			letterTag = new ArrayList<String>(items.size());
			Collections.sort(items, new PinyinComparator());
			for (ContactItemAdv item : items) {
				try {
					String letter = StringUtil.getFirstPinYin(item.getContactItem().getName());
					letter = letter.substring(0, 1);
					// Because the items are already sorted, equal letters are adjacent and only
					// the first one keeps its letter. For example, letters A, A, B give "A", null,
					// "B".
					if (letterTag.contains(letter)) {
						letterTag.add(null);
					} else {
						letterTag.add(letter);
					}
				} catch (Exception e) {
					XLog.d("联系人姓名拼音转换失败：" + e.getMessage());
					// A failed conversion still adds null, so letterTag keeps exactly one entry
					// per item.
					letterTag.add(null);
				}
			}
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.customer_import_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final ContactItemAdv item = getItem(position);
		if (letterTag.get(position) != null) {
			holder.textViewLetter.setText(letterTag.get(position));
			holder.textViewLetter.setVisibility(View.VISIBLE);
		} else {
			holder.textViewLetter.setVisibility(View.GONE);
		}
		holder.textViewName.setText(item.getContactItem().getName());
		holder.textViewPhone.setText(item.getContactItem().getPhone());
		holder.checkBox.setChecked(item.getIsChecked());
	}

	public static class Holder extends ViewHolder {

		public TextView textViewLetter;
		public TextView textViewName;
		public TextView textViewPhone;
		public CheckBox checkBox;

		public Holder(View convertView) {
			super(convertView);
			textViewLetter = (TextView) convertView.findViewById(R.id.text_view_customer_import_list_item_letter);
			textViewName = (TextView) convertView.findViewById(R.id.text_view_customer_import_list_item_name);
			textViewPhone = (TextView) convertView.findViewById(R.id.text_view_customer_import_list_item_phone);
			checkBox = (CheckBox) convertView.findViewById(R.id.check_box_customer_import_list_item_select);
		}

	}

	public class PinyinComparator implements Comparator<ContactItemAdv> {
		public int compare(ContactItemAdv o1, ContactItemAdv o2) {
			int result = -1;
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			String a;
			String b;
			try {
				a = StringUtil.getFirstPinYin(o1.getContactItem().getName());
				b = StringUtil.getFirstPinYin(o2.getContactItem().getName());
			} catch (Exception e) {
				// When the pinyin lookup throws, the comparison returns -1.
				return result;
			}
			if (a.equals(b)) {
				result = 0;
			} else if (a.equals("@") || b.equals("#")) {
				result = -1;
			} else if (a.equals("#") || b.equals("@")) {
				result = 1;
			} else {
				result = a.compareTo(b);
			}
			return result;
		}
	}

}
