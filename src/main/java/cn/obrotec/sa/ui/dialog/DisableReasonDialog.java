/*
 * Shows a single-choice grid of defeat reasons and passes the chosen text to a caller's listener
 * when the positive button is pressed. The three-argument constructor inflates the layout, fills
 * the grid through the inner adapter, wires both buttons and shows the dialog at once; the
 * one-argument constructor builds nothing. The outer class holds the selection state shared with
 * the adapter: a flag per reason, the last toggled index and the current text. Unchecking an item
 * also clears the row highlight.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class DisableReasonDialog { 

	// 自定义上下文
	private Context context;
	// 保存战败原因
	private String disableReason = "";
	private GridAdapter gridAdapter;
	// 复选框名称列表
	private String[] disableReasonNames;
	// 复选框是否选择集合
	private List<Boolean> mImage_bs = new ArrayList<>();
	/**
	 * Index last toggled by changeState, -1 before any click; clearing it on each toggle keeps at
	 * most one flag true.
	 */
	private int lastPosition = -1;
	private String disableReasonSel = null;
	private EditText editText;
	
	public DisableReasonDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * disableReasonNames must be set before initdisableReasonCheckBoxList, which reads it; the
	 * dialog is created and shown before the constructor returns.
	 */
	public DisableReasonDialog(Context context, String[] disableReasonNames, DisableReasonSaveListener disableReasonSaveListener) {
		this.context = context;
		this.disableReasonNames = disableReasonNames;
		
		//alertDialog对象
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 加载loy文件
		View view = LayoutInflater.from(context).inflate(R.layout.lose_reason_dialog, null);
		
		editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
		editText.setVisibility(View.GONE); // 默认隐藏
		
		// 初始化复选框列表
		initdisableReasonCheckBoxList(view);
		
		//新建AlertDialog点击按钮事件监听器
		DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				try {
					// Writes the listener result into the private mShowing field of the dialog's
					// superclass by reflection; any exception, including one thrown by save, is
					// only logged.
					Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 查看返回
					if (disableReasonSaveListener.save(disableReason)) {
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
					// Reset before the reflective write so cancel always clears the stored reason
					// even if that write throws.
					disableReason = "";
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					XLog.d("取消按钮点击异常"+e.getMessage());
					disableReason = "";
				}
			}
		};
		builder.setTitle("战败原因").setView(view)
		.setPositiveButton("确定", newOkListener)
		.setNegativeButton("取消", cancelListener)
		.create().show();
	}
	
	/**
	 * 初始化复选框列表
	 */
	@SuppressWarnings("unchecked")
	private void initdisableReasonCheckBoxList(View view) {
		// With no reasons the grid gets no adapter, gridAdapter stays null and save later receives
		// an empty string.
		if (null == disableReasonNames || disableReasonNames.length == 0) {
			return;
		}
		
		GridView gridViewCheckBoxList = (GridView) view.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		
		// Adapter construction appends one false flag per reason to mImage_bs, which the code
		// below indexes.
		gridAdapter = new GridAdapter(context, false);
		gridViewCheckBoxList.setAdapter(gridAdapter);
		
		//　处理选择标记
		if (disableReasonSel != null) {
			for (int i=0; i<disableReasonNames.length; i++) {
				// Every reason must contain a four-space run; the text before it is searched for
				// in disableReasonSel, and a reason without one makes substring(0, -1) throw. With
				// several matches only the last stays checked, because changeState clears the
				// previous index.
				if (disableReasonSel.indexOf(disableReasonNames[i].substring(0, disableReasonNames[i].indexOf("    "))) != -1) {
					gridAdapter.changeState(i);
					disableReason = disableReasonNames[i];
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
				gridAdapter.changeState(position);
				// Read after toggling: if the click unchecked the item, the reason becomes empty
				// and the highlight index -1, so no row is highlighted; otherwise this row is.
				boolean checked = mImage_bs.get(position);
				disableReason = checked ? disableReasonNames[position] : "";
				gridAdapter.setSeclection(checked ? position : -1);
				gridAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 保存选择内容, 返回是否可关闭窗口
	 */
	public interface DisableReasonSaveListener {
		public boolean save(String disableReason);
	}

	/**
	 * Adapter over disableReasonNames that takes checked states from the outer flag list and keeps
	 * only the highlighted index itself.
	 */
	public class GridAdapter extends BaseAdapter {
		
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		
		private Context mContext;
		private LayoutInflater mInflater;
		
		private int clickTemp = -1;
		
		public GridAdapter(Context context, boolean isMulti) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//初始化数据
			for(int i = 0; i < disableReasonNames.length; i++) {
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
			return disableReasonNames.length;
		}

		@Override
		public Object getItem(int position) {
			return disableReasonNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// The holder is built and the extra text view hidden only when a row is first
			// inflated; recycled rows keep that state through the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.willing_level_gird_item, null);
				holder = new GridHolder();
				holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_lose_reason_grid_item);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_lose_reason_grid_item);
				
				holder.textView = (TextView) convertView.findViewById(R.id.text_view_lose_reason_grid_item);
				holder.textView.setVisibility(View.GONE);
				
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			// The checked state and the background are reset on every bind, since a recycled row
			// may still show another reason's state.
			if (mImage_bs.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			String info = disableReasonNames[position];
			if (info != null) {
				holder.checkBox.setText(info);
			}
			checkBoxList.add(holder.checkBox);
			
			if (clickTemp == position) {
				holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.lose_reason_item));
			} else {
				holder.linearlayout.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}
		
		public void changeState(int position) {
			// Reads the flag before clearing lastPosition, so clicking the checked item again sees
			// true and unchecks it. Example: with 3 checked, clicking 3 leaves 3 false; a
			// following click on 1 clears 3 (already false) and checks 1.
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
			public TextView textView;
		}
	}

}
