package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.res.Resources;

/**
 * The week strip of the future task list: the same cells as FinishDateAdapter, but days before
 * today are the ones that cannot be picked.
 */
public class FutureDateAdapter extends FinishDateAdapter {

	public FutureDateAdapter(Context context, Resources res, int year, int month, int week, int weeksOfMonth,
			int selectPosition, boolean isStart, String today) {
		super(context, res, year, month, week, weeksOfMonth, selectPosition, isStart, today);
	}

	@Override
	protected boolean isPickable(int position) {
		return compareToToday(position) >= 0;
	}
}
