/*
 * Shows a modal single-choice grid of call-record entries and passes the chosen text to a
 * caller-supplied listener when the positive button is pressed. The four-argument constructor
 * inflates the layout, fills the grid through the inner adapter, wires both buttons and shows the
 * dialog at once; the one-argument constructor builds nothing. The outer class owns the selection
 * state: the per-item flag list, the last toggled index and the current text. Both the adapter and
 * the click handlers read and write that state. With no names, a tip replaces the grid and the
 * listener later receives an empty string.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.util.XLog;

import com.example.myphone.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CallPhoneLogDialog { 

	// 选择按钮
	private TextView selectButton;
	private TextView tipNotify;
	// 自定义上下文
	private Context context;
	// 保存回访记录
	private String callPhoneLog = "";
	private GridAdapter gridAdapter;
	// 复选框名称列表
	private String[] callPhoneLogNames;
	// 复选框是否选择集合
	private List<Boolean> mImage_bs = new ArrayList<>();
	/**
	 * Index last toggled by changeState, -1 before any click; changeState clears this index before
	 * setting the new one, which keeps at most one flag true.
	 */
	private int lastPosition = -1;
	/**
	 * When non-null, each name whose leading part occurs in this text is checked while the grid is
	 * built.
	 */
	private String callPhoneLogSel = null;
	private EditText editText;
	private boolean isWhat;
	
	public CallPhoneLogDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds and shows the dialog before returning; callPhoneLogNames and isWhat must be assigned
	 * first because initcallPhoneLogCheckBoxList reads both.
	 */
	public CallPhoneLogDialog(Context context, String[] callPhoneLogNames, boolean isWhat, CallPhoneLogSaveListener callPhoneLogSaveListener) {
		this.context = context;
		this.callPhoneLogNames = callPhoneLogNames;
		this.isWhat = isWhat;
		
		//alertDialog对象
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 加载loy文件
		View view = LayoutInflater.from(context).inflate(R.layout.call_phone_log_dialog, null);
		
		selectButton = (TextView) view.findViewById(R.id.text_view_call_phone_log_dialog_select);
		tipNotify = (TextView) view.findViewById(R.id.text_view_call_phone_log_dialog_tip_notify);
		editText = (EditText) view.findViewById(R.id.edit_text_call_phone_log_dialog);
		editText.setVisibility(View.GONE); // 默认隐藏
		
		// 初始化复选框列表
		initcallPhoneLogCheckBoxList(view);
		
		//新建AlertDialog点击按钮事件监听器
		DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				try {
					// Looks up the private mShowing field on the superclass of the dialog's
					// runtime class by reflection; if the lookup, the write or save itself throws,
					// the exception is only logged.
					Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 查看返回
					if (callPhoneLogSaveListener.save(callPhoneLog)) {
						field.set(di, true);
					} else {
						field.set(di, false);
					}
				} catch (Exception e) {
					XLog.d("确认按钮点击异常"+e.getMessage());
				}
			}
		};
		
		//取消按钮监听
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Cleared before the reflective write so cancel resets the selection even if
					// that write throws.
					callPhoneLog = "";
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					XLog.d("取消按钮点击异常"+e.getMessage());
					callPhoneLog = "";
				}
			}
		};
		// No reference to the created AlertDialog is kept, so this class cannot dismiss it later.
		builder.setTitle("手动完成任务").setView(view)
		.setPositiveButton("确定", newOkListener)
		.setNegativeButton("取消", cancelListener)
		.create().show();
	}
	
	/**
	 * 初始化复选框列表
	 */
	@SuppressWarnings("unchecked")
	private void initcallPhoneLogCheckBoxList(View view) {
		// A null or empty name array shows a tip instead of the grid and leaves gridAdapter null;
		// isWhat only picks the wording (true: today's usable call records are used up; false: no
		// contact with this customer yet today).
		if (null == callPhoneLogNames || callPhoneLogNames.length == 0) {
			if (isWhat) {
				tipNotify.setVisibility(View.VISIBLE);
				tipNotify.setText("今天可用的通话记录已经用完啦！");
				selectButton.setVisibility(View.GONE);
			} else {
				tipNotify.setVisibility(View.VISIBLE);
				tipNotify.setText("今天还没和这位客户联系哦!");
				selectButton.setVisibility(View.GONE);
			}
		} else {
			selectButton.setVisibility(View.VISIBLE); // 表示接下来的内容
			
			GridView gridViewCheckBoxList = (GridView) view.findViewById(R.id.grid_view_call_phone_log_dialog_check_box_list);
			
			// Building the adapter appends one false flag per name to mImage_bs, so it must happen
			// before any flag lookup below.
			gridAdapter = new GridAdapter(context, false);
			gridViewCheckBoxList.setAdapter(gridAdapter);
			
			//　处理选择标记
			if (callPhoneLogSel != null) {
				for (int i=0; i<callPhoneLogNames.length; i++) {
					// Each name must contain a four-space run: the text before the first run is
					// searched for in callPhoneLogSel, and a name without one makes substring(0,
					// -1) throw. Example: name "A    10:30" gives key "A", which matches a
					// preselection containing "A".
					if (callPhoneLogSel.indexOf(callPhoneLogNames[i].substring(0, callPhoneLogNames[i].indexOf("    "))) != -1) {
						// Because changeState clears the previous index, several matches end with
						// only the last one checked and stored in callPhoneLog.
						gridAdapter.changeState(i);
						callPhoneLog = callPhoneLogNames[i];
						gridAdapter.setSeclection(i);
						//刷新
						gridAdapter.notifyDataSetChanged();
					}
				}
			}
			
			gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Toggle first, then read the flag: clicking the checked item unchecks it and
					// empties callPhoneLog, while clicking another moves the check. Example: with
					// item 2 checked, clicking 5 clears 2, checks 5 and stores name 5.
					gridAdapter.changeState(position);
					callPhoneLog = mImage_bs.get(position) ? callPhoneLogNames[position] : "";
					gridAdapter.setSeclection(position);
					gridAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * 保存选择内容, 返回是否可关闭窗口
	 */
	public interface CallPhoneLogSaveListener {
		public boolean save(String callPhoneLog);
	}

	/**
	 * Grid adapter over callPhoneLogNames; it reads checked states from the outer flag list on
	 * each bind and keeps only the highlight index itself.
	 */
	public class GridAdapter extends BaseAdapter {
		
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		
		private Context mContext;
		private LayoutInflater mInflater;
		
		private int clickTemp = -1;
		
		/**
		 * Appends one false flag per name to the outer list, so getCount, getItem and the flags
		 * all index the same array.
		 */
		public GridAdapter(Context context, boolean isMulti) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//初始化数据
			for(int i = 0; i < callPhoneLogNames.length; i++) {
				mImage_bs.add(false);
			}
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}
		
		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}
		
		@Override
		public int getCount() {
			return callPhoneLogNames.length;
		}

		@Override
		public Object getItem(int position) {
			return callPhoneLogNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// Row views are inflated and cached in a holder only on first use; recycled rows reuse
			// the tag, so every field below must be reset on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.call_phone_log_gird_item, null);
				holder = new GridHolder();
				holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_call_phone_log_grid_item);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_call_phone_log_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			// The checked state is set from the flag on every bind because a recycled row may
			// still carry another item's state.
			if (mImage_bs.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			String info = callPhoneLogNames[position];
			if (info != null) {
				holder.checkBox.setText(info);
			}
			checkBoxList.add(holder.checkBox);
			
			if (clickTemp == position) {
				holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			} else {
				holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}

			return convertView;
		}
		
		public void changeState(int position) {
			// The old flag is read before lastPosition is cleared: if position equals
			// lastPosition, clearing first would read false and re-check the item instead of
			// unchecking it. Example: item 2 checked, click 2: selected is true, 2 is cleared,
			// then set to false.
			boolean selected = mImage_bs.get(position);
			if (lastPosition != -1) {
				mImage_bs.set(lastPosition, false);
			}
			//重新设置已经点击按钮
			mImage_bs.set(position, !selected);
			lastPosition = position;
			//刷新试图
			notifyDataSetChanged();
		}
		
		private class GridHolder {
			public LinearLayout linearlayout;
			public CheckBox checkBox;
		}
	}

}
