/*
 * Abstract base for customer lists that stores a sort mode and reorders the items in place on
 * construction and on each refresh. The "按字母" and "预订车型" modes also rebuild letterTag. Subclasses
 * read letterTag to show group headers, and getPositionForSection uses it to find the first row of
 * a letter. A null or unrecognised mode falls back to last-contact order. Each mode uses its own
 * inner Comparator, and all date orders except scheduled delivery put the newest first.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public abstract class CustomerListAdapter<T extends ViewHolder> extends HolderAdapter<Customer, T> {

	/**
	 * Matched against fixed strings in sort(). A null value or any other string sorts by latest
	 * contact.
	 */
	protected String sort;
	/**
	 * Rebuilt only by sortLetter and sortSerialletter, and other modes leave it unchanged. Readers
	 * therefore check the sort mode first, as CustomerDealListAdapter does.
	 */
	protected List<String> letterTag = new ArrayList<String>();

	public CustomerListAdapter(Context context, List<Customer> items, String sort) {
		super(context, items);
		this.sort = sort;
		sort();

	}

	/**
	 * 刷新数据列表
	 * 
	 * @param items
	 * @param sort
	 */
	public void refreshList(List<Customer> items, String sort) {
		try {
			super.refreshList(items);
		} catch (Exception e) {
			// A failure while replacing the items is printed and ignored. The new sort mode is
			// still stored and applied.
			e.printStackTrace();
		}
		this.sort = sort;
		sort();
	}

	// 根据sort对数据重新排序
	private void sort() {
		if (sort != null && sort.equals("按字母")) {
			sortLetter();
		} else if (sort != null && sort.equals("建卡时间")) {
			sortCreateDate();
		} else if (sort != null && sort.equals("订车日期")) {
			sortOrderDate();
		} else if (sort != null && sort.equals("预计交车")) {
			sortScheduleDate();
		} else if (sort != null && sort.equals("预订车型")) {
			sortSerialletter();
		} else if (sort != null && sort.equals("购车时间")) {
			sortBuyOn();
		} else if (sort != null && sort.equals("是否关注")) {// 是否关注
			sortAttention();
		} else {
			sortLatestDate();
		}
	}

	// 根据创建日期排序
	private void sortCreateDate() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new CreateDateComparator());
		}
	}

	// 根据上次联系时间排序
	private void sortLatestDate() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new LatestDateComparator());
		}
	}

	// 根据预计交车时间排序
	private void sortScheduleDate() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new ScheduleDateComparator());
		}
	}

	// 根据订车日期排序
	private void sortOrderDate() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new OrderDateComparator());
		}
	}

	// 根据购车时间排序
	private void sortBuyOn() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new BuyOnComparator());
		}
	}

	// 根据是否关注排序
	private void sortAttention() {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new AttentionComparator());
		}
	}

	// 根据预定车型排序
	private void sortSerialletter() {
		// 初始化分组字母
		if (items != null && items.size() > 0) {
			letterTag = new ArrayList<String>(items.size());
			Collections.sort(items, new SerialPinyinComparator());
			for (Customer item : items) {
				try {
					// The group letter is the first pinyin character of the last car type listed
					// in buyType.
					String letter = StringUtil.getFirstPinYin(getCarType(item.getBuyType()));
					letter = letter.substring(0, 1);
					if (letterTag.contains(letter)) {
						letterTag.add(null);
					} else {
						letterTag.add(letter);
					}
				} catch (Exception e) {
					XLog.d("客户姓名拼音转换失败：" + e.getMessage());
					letterTag.add(null);
				}
			}
		}
	}

	// 根据姓名首字母排序
	private void sortLetter() {
		// 初始化分组字母
		if (items != null && items.size() > 0) {
			letterTag = new ArrayList<String>(items.size());
			Collections.sort(items, new PinyinComparator());
			for (Customer item : items) {
				try {
					String letter = StringUtil.getFirstPinYin(item.getName());
					letter = letter.substring(0, 1);
					if (letterTag.contains(letter)) {
						letterTag.add(null);
					} else {
						letterTag.add(letter);
					}
				} catch (Exception e) {
					XLog.d("客户姓名拼音转换失败：" + e.getMessage());
					letterTag.add(null);
				}
			}
		}
	}

	/**
	 * Returns the last element of a JSON string array, so ["X","Y"] gives "Y". Null, malformed or
	 * empty-array input yields "".
	 */
	public String getCarType(String buyType) {
		String cartype = "";
		try {
			// 意向车型
			String[] cartypes = new Gson().fromJson(buyType, String[].class);
			cartype = cartypes[cartypes.length - 1];
		} catch (Exception e) {
			XLog.d("意向车型解析失败：" + e.getMessage());
			cartype = "";
		}
		return cartype;
	}

	// 拼音转换失败时返回空串
	private String getFirstPinYinOrEmpty(String text) {
		try {
			return StringUtil.getFirstPinYin(text);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the first index whose letterTag equals section, or -1 when nothing matches or the
	 * list is empty. For example, tags "A", null, "B" with section "B" give 2.
	 */
	public int getPositionForSection(String section) {
		int result = -1;
		if (letterTag != null && letterTag.size() > 0) {
			for (int i = 0; i < letterTag.size(); i++) {
				if (section.equals(letterTag.get(i))) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	// 按姓名首字符排序
	public class PinyinComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			String a;
			String b;
			try {
				// Uses the non-throwing lookup, so a name that fails conversion compares as ""
				// instead of ending the comparison.
				a = getFirstPinYinOrEmpty(o1.getName());
				b = getFirstPinYinOrEmpty(o2.getName());
			} catch (Exception e) {
				return result;
			}
			if (a.equals(b)) {
				result = 0;
			} else if (a.equals("@") || b.equals("#")) {
				result = 1;
			} else if (a.equals("#") || b.equals("@")) {
				result = -1;
			} else {
				result = a.compareTo(b);
			}
			return result;
		}
	}

	// 按关注排序
	public class AttentionComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			// Customers with an attention value come before those without one. Among customers
			// that have a value, the compareTo order is reversed, so it is descending.
			int result = -1;
			if (o1.getAttention() == null && o2.getAttention() == null) {
				result = 0;
			} else if (o1.getAttention() == null) {
				result = 1;
			} else if (o2.getAttention() != null) {
				result = -o1.getAttention().compareTo(o2.getAttention());
			}
			return result;
		}
	}

	// 按创建日期排序
	public class CreateDateComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// Newest creation date first; a customer with no date sorts ahead of dated ones.
			if (o1.getCreatedOn() == null && o2.getCreatedOn() == null) {
				result = 0;
			} else if (o1.getCreatedOn() == null) {
				result = -1;
			} else if (o2.getCreatedOn() == null) {
				result = 1;
			} else {
				result = -o1.getCreatedOn().compareTo(o2.getCreatedOn());
			}

			return result;
		}
	}

	// 按预计交车时间排序
	public class ScheduleDateComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// Earliest scheduled delivery first, with undated customers ahead of dated ones. This
			// is the only ascending date order here.
			if (o1.getScheduleDeliveryOn() == null && o2.getScheduleDeliveryOn() == null) {
				result = 0;
			} else if (o1.getScheduleDeliveryOn() == null) {
				result = -1;
			} else if (o2.getScheduleDeliveryOn() == null) {
				result = 1;
			} else {
				result = o1.getScheduleDeliveryOn().compareTo(o2.getScheduleDeliveryOn());
			}
			return result;
		}
	}

	// 按上次联系时间排序
	public class LatestDateComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// Most recent contact first; unlike the other date comparators, customers with no date
			// go last.
			if ((o1.getLatestContactOn() == null && o2.getLatestContactOn() == null)) {
				result = 0;
			} else if (o1.getLatestContactOn() == null) {
				result = 1;
			} else if (o2.getLatestContactOn() == null) {
				result = -1;
			} else {
				result = -o1.getLatestContactOn().compareTo(o2.getLatestContactOn());
			}
			return result;
		}
	}

	// 按订车日期排序
	public class OrderDateComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// Newest order date first, with undated customers ahead of dated ones.
			if (o1.getOrderOn() == null && o2.getOrderOn() == null) {
				result = 0;
			} else if (o1.getOrderOn() == null) {
				result = -1;
			} else if (o2.getOrderOn() == null) {
				result = 1;
			} else {
				result = -o1.getOrderOn().compareTo(o2.getOrderOn());
			}
			return result;
		}
	}

	// 按购车日期排序
	public class BuyOnComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// Newest buy date first, with undated customers ahead of dated ones.
			if (o1.getBuyOn() == null && o2.getBuyOn() == null) {
				result = 0;
			} else if (o1.getBuyOn() == null) {
				result = -1;
			} else if (o2.getBuyOn() == null) {
				result = 1;
			} else {
				result = -o1.getBuyOn().compareTo(o2.getBuyOn());
			}
			return result;
		}
	}

	// 按预订车型首字母排序
	public class SerialPinyinComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			String a;
			String b;
			try {
				a = StringUtil.getFirstPinYin(getCarType(o1.getBuyType()));
				b = StringUtil.getFirstPinYin(getCarType(o2.getBuyType()));
			} catch (Exception e) {
				// A failed lookup returns -1, and "@" and "#" are placed as in PinyinComparator.
				return result;
			}
			if (a.equals(b)) {
				result = 0;
			} else if (a.equals("@") || b.equals("#")) {
				result = 1;
			} else if (a.equals("#") || b.equals("@")) {
				result = -1;
			} else {
				result = a.compareTo(b);
			}
			return result;
		}
	}

}
