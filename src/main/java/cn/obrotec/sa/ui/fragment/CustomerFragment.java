/*
 * Hosts five CustomerListFragment tabs behind a radio group through FragmentTabAdapter. Each tab
 * gets a type code, its own count TextView and a sort label. A global layout listener positions
 * three count labels by fractions of the group's width, and it shows only the count label of the
 * checked tab. Other code switches tabs through static state: selectCustomerFragment stores
 * selectType, onResume checks the matching tab and onPause clears it.
 * selectBookingCustomerFragment checks the booking tab at once. Instances need newInstance so that
 * fragmentActivity is set; otherwise initView finishes the host activity.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomerFragment extends StateFragment {

	private RadioGroup radioGroup;

	private CustomerListFragment customerListFragmentWilling;

	private CustomerListFragment customerListFragmentBooking;

	private CustomerListFragment customerListFragmentDeal;

	private CustomerListFragment customerListFragmentLose;
	
	private CustomerListFragment customerListFragmentRetain;

	private TextView textViewCountWilling;
	private TextView textViewCountDeal;
	private TextView textViewCountLose;
	private TextView textViewCountWilling_;
	private TextView textViewCountBooking_;
	private TextView textViewCountDeal_;
	private TextView textViewCountLose_;
	private TextView textViewCountRetain_;
	/**
	 * Starts at -1 so the first layout pass never matches the stored values and the labels are
	 * always placed once.
	 */
	private int placedWidth = -1;
	private int placedChecked;

	/**
	 * Static, so they are shared by every instance and point at the views of the last initView
	 * until that view is destroyed.
	 * selectType: 1 checks the booking tab and 2 the willing tab on resume; -1 checks neither.
	 */
	public static RadioButton radioButtonBookCustomer;
	public static RadioButton radioButtonValidCustomer;
	public static int selectType = -1;


	public static CustomerFragment newInstance(FragmentActivity fragmentActivity) {
		CustomerFragment f = new CustomerFragment();
		f.setFragmentActivity(fragmentActivity);
		return f;
	}

	@Override
	protected int getContentView() {
		return R.layout.customer_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		// 客户
		radioGroup = (RadioGroup) view
				.findViewById(R.id.radio_group_customer_fragment);
		textViewCountWilling = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_willing);
		textViewCountDeal = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_deal);
		textViewCountLose = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_lose);
		textViewCountWilling_ = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_willing_);
		textViewCountBooking_ = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_booking_);
		textViewCountDeal_ = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_deal_);
		textViewCountLose_ = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_lose_);
		textViewCountRetain_ = (TextView) view
				.findViewById(R.id.text_view_customer_fragment_customer_count_retain_);
		radioButtonBookCustomer = (RadioButton) view
				.findViewById(R.id.radio_button_customer_fragment_booking);

		radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Layout params and visibility request another pass: act only when width or tab changed.
						if (radioGroup.getWidth() == placedWidth && radioGroup.getCheckedRadioButtonId() == placedChecked) {
							return;
						}
						placedWidth = radioGroup.getWidth();
						placedChecked = radioGroup.getCheckedRadioButtonId();
						// 获取RadioButton的左边距
						FrameLayout.LayoutParams paramsWilling = new FrameLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						// Puts each label's right edge on a fraction of the group width. For a 400
						// px group and a 30 px label, the willing label gets 400/4-30 = 70, the
						// deal label gets 100*2-30 = 170 and the lose label gets 400-30 = 370.
						paramsWilling.leftMargin = radioGroup.getWidth() / 4
								- textViewCountWilling.getWidth();
						textViewCountWilling.setLayoutParams(paramsWilling);

						FrameLayout.LayoutParams paramsDeal = new FrameLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						paramsDeal.leftMargin = radioGroup.getWidth() / 4 * 2
								- textViewCountDeal.getWidth();
						textViewCountDeal.setLayoutParams(paramsDeal);

						FrameLayout.LayoutParams paramsLose = new FrameLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						paramsLose.leftMargin = radioGroup.getWidth()
								- textViewCountLose.getWidth();
						textViewCountLose.setLayoutParams(paramsLose);

						// Hides all eight labels on each pass and then shows only the checked
						// tab's own count label, so the three labels placed above end up hidden
						// here as well.
						textViewCountWilling.setVisibility(View.GONE);
						textViewCountDeal.setVisibility(View.GONE);
						textViewCountLose.setVisibility(View.GONE);
						textViewCountWilling_.setVisibility(View.GONE);
						textViewCountBooking_.setVisibility(View.GONE);
						textViewCountRetain_.setVisibility(View.GONE);
						textViewCountDeal_.setVisibility(View.GONE);
						textViewCountLose_.setVisibility(View.GONE);
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.radio_button_customer_fragment_willing:
							textViewCountWilling_.setVisibility(View.VISIBLE);
							break;
						case R.id.radio_button_customer_fragment_booking:
							textViewCountBooking_.setVisibility(View.VISIBLE);
							break;
						case R.id.radio_button_customer_fragment_deal:
							textViewCountDeal_.setVisibility(View.VISIBLE);
							break;
						case R.id.radio_button_customer_fragment_lose:
							textViewCountLose_.setVisibility(View.VISIBLE);
							break;
						case R.id.radio_button_customer_fragment_retain:
							textViewCountRetain_.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				});

		List<Fragment> fragments = new ArrayList<Fragment>();
		// Type codes used here are 1 willing, 4 booking, 2 deal, 3 lose and 5 retain. The list
		// order below is the order in which FragmentTabAdapter receives the fragments together
		// with the radio group.
		customerListFragmentWilling = CustomerListFragment.newInstance(1, // 客户类型(1:意向客户;2:成交客户;3:流失客户)
						textViewCountWilling_, // count数
						"建卡时间"); // 当前排序类型
		// If selectType is 1 when the view is built, the booking tab sorts by booking date
		// ("订车日期") instead of alphabetically; otherwise it uses "按字母".
		if (selectType == 1) {
			customerListFragmentBooking = CustomerListFragment
					.newInstance(4, textViewCountBooking_, "订车日期");
		} else {
			customerListFragmentBooking = CustomerListFragment
					.newInstance(4, textViewCountBooking_, "按字母");
		}
		customerListFragmentDeal = CustomerListFragment.newInstance(2,
				textViewCountDeal_,"按字母");
		customerListFragmentLose = CustomerListFragment.newInstance(3,
				textViewCountLose_, "按字母");
		customerListFragmentRetain = CustomerListFragment
				.newInstance(5, textViewCountRetain_, "按字母");

		fragments.add(customerListFragmentWilling);
		fragments.add(customerListFragmentBooking);
		fragments.add(customerListFragmentDeal);
		fragments.add(customerListFragmentLose);
		fragments.add(customerListFragmentRetain);
		
		// fragmentActivity is null when the fragment was not made through newInstance, for example
		// when the system recreates it with the no-argument constructor; then no tabs are wired
		// and the host activity is finished.
		if (fragmentActivity == null) {
			XLog.d("【CustomerFragment.getActivity().finish()】");
			getActivity().finish();
		}else{
			new FragmentTabAdapter(getResources().getDimensionPixelSize(
					R.dimen.middle_text_size), fragmentActivity,
					fragments, R.id.frame_layout_customer_fragment, radioGroup);
		}
		

		// Sets the booking button again, as was done earlier in this method, and also the willing
		// button, so both statics point at this view.
		radioButtonBookCustomer = (RadioButton) view
				.findViewById(R.id.radio_button_customer_fragment_booking);
		radioButtonValidCustomer = (RadioButton) view
				.findViewById(R.id.radio_button_customer_fragment_willing);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public CustomerListFragment getCustomerListFragmentWilling() {
		return customerListFragmentWilling;
	}

	public CustomerListFragment getCustomerListFragmentBooking() {
		return customerListFragmentBooking;
	}

	public CustomerListFragment getCustomerListFragmentDeal() {
		return customerListFragmentDeal;
	}
	
	public CustomerListFragment getCustomerListFragmentRetain() {
		return customerListFragmentRetain;
	}

	public CustomerListFragment getCustomerListFragmentLose() {
		return customerListFragmentLose;
	}
	
	/**
	 * Set only through newInstance or the setter and used as the host for the tab adapter.
	 */
	private FragmentActivity fragmentActivity = null;
	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The list tab shown reads selectType for its sort and clears it; one left unread is
		// cleared at pause, so a later resume keeps a tab the user picked since.
		if (selectType == 1) {
			radioButtonBookCustomer.setChecked(true);
		} else if (selectType == 2) {
			radioButtonValidCustomer.setChecked(true);
		}
		// Umeng page tracking for this screen; it is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("CustomerFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		selectType = -1;
		MobclickAgent.onPageEnd("CustomerFragment");
	}
	@Override
	public void onDestroyView() {
		View view = getView();
		// Clears the statics only if they still hold this fragment's button, so destroying an
		// older instance does not null the references of a newer one.
		if (view != null && radioButtonBookCustomer == view.findViewById(R.id.radio_button_customer_fragment_booking)) {
			radioButtonBookCustomer = null;
			radioButtonValidCustomer = null;
		}
		super.onDestroyView();
	}
	/**
	 * Needs a prior initView; before that, or after its view is destroyed, it does nothing.
	 */
	public static void selectBookingCustomerFragment() {
		if (radioButtonBookCustomer != null) {
			radioButtonBookCustomer.setChecked(true);
		}
		
	}
	
	/**
	 * Takes effect at the next onResume, where type 1 checks the booking tab and type 2 the
	 * willing tab; a type 1 set before initView also gives the booking tab its date sort.
	 */
	public void selectCustomerFragment(int type) {
		selectType = type;
	}
	
}
