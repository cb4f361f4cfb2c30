package cn.obrotec.sa.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;

import com.example.myphone.R;

import java.util.List;

/**
 * Floating card over the phone app during a call with a customer: name, status and the last
 * follow-up. It can be minimised to a small tab, expanded again and closed.
 */
public class CustomerWindow {

	private static CustomerWindow instance;

	private View view;
	private Customer customer;
	/** Constants.Common.CALL_OUT, or an incoming call. */
	private int callType;

	public static CustomerWindow getInstance() {
		if (instance == null) {
			instance = new CustomerWindow();
		}
		return instance;
	}

	/**
	 * Shows the card of the user's customer with this phone (and sale event, when given); a number
	 * that is no customer shows nothing.
	 */
	public void init(String phone, String saleEventId, int callType) {
		this.callType = callType;
		customer = CustomerService.getInstance().getByPhone(phone, saleEventId);
		remove();
		if (customer != null) {
			show(true);
		}
	}

	private void show(boolean max) {
		Context context = App.getApp();
		view = LayoutInflater.from(context).inflate(max ? R.layout.customer_window_max : R.layout.customer_window_min, null);
		if (max) {
			((TextView) view.findViewById(R.id.text_view_customer_window_max_name)).setText(customer.getName());
			((TextView) view.findViewById(R.id.text_view_customer_window_max_status)).setText(
					(callType == Constants.Common.CALL_OUT ? "呼出  " : "来电  ") + customer.getStatus());
			List<History> histories = HistoryService.getInstance().listByCustomerId(customer.getId());
			((TextView) view.findViewById(R.id.text_view_customer_window_max_history)).setText(histories.isEmpty() ? "暂无跟进记录"
					: DateUtil.richFormat(histories.get(0).getContactOn()) + " " + histories.get(0).getDescription());
			view.findViewById(R.id.button_customer_window_max_min).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove();
					show(false);
				}
			});
			view.findViewById(R.id.button_customer_window_max_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove();
				}
			});
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove();
					show(true);
				}
			});
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				max ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		try {
			windowManager().addView(view, params);
		} catch (RuntimeException e) {
			// Drawing over other apps is not allowed: no card.
			view = null;
		}
	}

	/** Takes the card off the screen, e.g. when the call ends. */
	public void remove() {
		if (view != null) {
			windowManager().removeView(view);
			view = null;
		}
	}

	private WindowManager windowManager() {
		return (WindowManager) App.getApp().getSystemService(Context.WINDOW_SERVICE);
	}
}
