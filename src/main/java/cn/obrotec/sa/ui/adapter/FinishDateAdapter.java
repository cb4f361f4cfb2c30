package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myphone.R;

import java.util.Calendar;

/**
 * One week of a month as seven cells, Sunday first. Week 1 is the week holding the 1st, so its
 * first cells and the last week's final cells fall in the neighbouring months. The cell of today
 * and the selected cell are marked; days that cannot be picked (after today here) are greyed.
 */
public class FinishDateAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	private String[] dayNumbers = new String[7];
	private int[] years = new int[7];
	private int[] months = new int[7];
	private int todayPosition = -1;
	private int selectPosition;
	private Calendar today = Calendar.getInstance();

	/**
	 * weeksOfMonth and isStart follow from year, month and week; they are taken as the callers give
	 * them. today is year, month and day joined without padding, e.g. "2016315".
	 */
	public FinishDateAdapter(Context context, Resources res, int year, int month, int week, int weeksOfMonth,
			int selectPosition, boolean isStart, String today) {
		this.context = context;
		this.res = res;
		this.selectPosition = selectPosition;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// Back to the Sunday that opens week 1, then on to the wanted week.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK) + (week - 1) * 7);
		for (int i = 0; i < 7; i++) {
			years[i] = c.get(Calendar.YEAR);
			months[i] = c.get(Calendar.MONTH) + 1;
			dayNumbers[i] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			if (today != null && today.equals(years[i] + "" + months[i] + dayNumbers[i])) {
				todayPosition = i;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public String[] getDayNumbers() {
		return dayNumbers;
	}

	/**
	 * Column of today in this week; the selected column when today is not in it.
	 */
	public int getTodayPosition() {
		return todayPosition >= 0 ? todayPosition : selectPosition;
	}

	public int getCurrentYear(int position) {
		return years[position];
	}

	public int getCurrentMonth(int position) {
		return months[position];
	}

	public void setSeclection(int position) {
		selectPosition = position;
	}

	/**
	 * Whether the day of the cell may be chosen: here, not after today.
	 */
	protected boolean isPickable(int position) {
		return compareToToday(position) <= 0;
	}

	protected int compareToToday(int position) {
		int cell = years[position] * 10000 + months[position] * 100 + Integer.parseInt(dayNumbers[position]);
		int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		return cell < now ? -1 : (cell > now ? 1 : 0);
	}

	@Override
	public int getCount() {
		return dayNumbers.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumbers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.finish_task_list_item_calendar, parent, false);
		}
		textView.setText(dayNumbers[position]);
		if (position == selectPosition) {
			textView.setBackgroundColor(res.getColor(R.color.main));
			textView.setTextColor(res.getColor(R.color.white));
		} else {
			textView.setBackgroundColor(res.getColor(R.color.transparent));
			int color = position == todayPosition ? R.color.main : (isPickable(position) ? R.color.finish_week_color : R.color.gray);
			textView.setTextColor(res.getColor(color));
		}
		return textView;
	}
}
