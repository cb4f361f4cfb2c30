package cn.obrotec.sa.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs made of a RadioGroup: the n-th RadioButton of the group shows the n-th fragment in the
 * container and hides the others; the tab that is left is paused and the tab shown is resumed.
 * The checked tab's text gets the given size (px); the other tabs keep the size they were
 * inflated with.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int containerId;
	private RadioGroup radioGroup;
	private int checkedTextSize;
	private float normalTextSize;
	private int currentTab = -1;

	public FragmentTabAdapter(int checkedTextSize, FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.radioGroup = radioGroup;
		this.checkedTextSize = checkedTextSize;
		RadioButton first = getTabButton(0);
		normalTextSize = first != null ? first.getTextSize() : checkedTextSize;
		int checked = indexOf(radioGroup.getCheckedRadioButtonId());
		showTab(checked < 0 ? 0 : checked);
		radioGroup.setOnCheckedChangeListener(this);
	}

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup, int checkedTextSize) {
		this(checkedTextSize, activity, fragments, containerId, radioGroup);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = indexOf(checkedId);
		if (index >= 0 && index < fragments.size()) {
			showTab(index);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!fragment.isAdded()) {
					ft.add(containerId, fragment);
				} else {
					fragment.onResume();
				}
				ft.show(fragment);
			} else if (fragment.isAdded() || i == currentTab) {
				// the tab shown last may still wait for its add
				if (i == currentTab && fragment.isResumed()) {
					fragment.onPause();
				}
				ft.hide(fragment);
			}
			RadioButton button = getTabButton(i);
			if (button != null) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == index ? checkedTextSize : normalTextSize);
			}
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
	}

	/**
	 * Position of the button among the group's RadioButtons, or -1.
	 */
	private int indexOf(int buttonId) {
		int n = 0;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child.getId() == buttonId) {
					return n;
				}
				n++;
			}
		}
		return -1;
	}

	private RadioButton getTabButton(int index) {
		int n = 0;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				if (n == index) {
					return (RadioButton) child;
				}
				n++;
			}
		}
		return null;
	}
}
