/*
 * Shows a title-only dialog with a single-choice grid of the given names, reusing the lose-reason
 * layout with its text field hidden. The full constructor stores its arguments and builds the grid
 * through initPreCheckBoxList, then creates and shows the dialog, which closes on an outside
 * touch. A name contained in PreSel starts checked. Tapping a name records it in Pre, writes it
 * into the supplied TextView and dismisses the dialog. The inner GridAdapter reads PreNames and
 * shares mImage_bs and lastPosition with the outer class.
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

public class PreDialog {
	
	/**
	 * Name chosen by preselection or by the last tap; "" when nothing matched.
	 */
	private String Pre = "";

	/**
	 * Checked flag per name, same index as PreNames; all start false, so preselection goes through
	 * changeState.
	 */
	private List<Boolean> mImage_bs = new ArrayList<Boolean>();

	/**
	 * Index last toggled by changeState, -1 before any; its flag is cleared on the next toggle,
	 * which keeps at most one name checked.
	 */
	private int lastPosition = -1;

	/**
	 * Text that decides preselection by substring match; null skips preselection.
	 */
	private String PreSel=null;

	private String title=null;

	private GridAdapter gridAdapter;
	
	private String[] PreNames ;

	/**
	 * Receives the tapped name just before the dialog closes.
	 */
	private TextView textViewPrePayMode = null;

	private Context context;
	
	private EditText editText;
	
	/**
	 * Kept so the item click handler can dismiss it. It is assigned after the grid is built, but
	 * clicks only arrive once it is shown.
	 */
	private AlertDialog dialog;
	
	public static interface PreSaveListener {
		/**
		 * 1 调用此方法以保存
		 * 2 return 是否保存成功
		 */
		boolean save(String Pre);
	}

	/**
	 * Stores only the context; nothing is inflated or shown, and PreNames stays null.
	 */
	public PreDialog(Context context) {
		this.context = context;
	}
	
	public PreDialog( Context context,String title, String PreSel,
			String[] PreNames, TextView textViewPrePayMode,
			final PreSaveListener PreSaveListener) {
		this.context = context;
		this.PreNames = PreNames;
		this.title = title;
		this.PreSel = PreSel;
		AlertDialog.Builder builder =  new AlertDialog.Builder(context);
		this.textViewPrePayMode = textViewPrePayMode;
		View view = LayoutInflater.from(context).inflate(
				R.layout.lose_reason_dialog, null);
		editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
		editText.setVisibility(View.GONE);
		// Must follow the PreNames and PreSel assignments, since the adapter sizes itself from
		// PreNames and the preselection loop reads PreSel.
		initPreCheckBoxList(view);  
		// save
		DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				try {
					// 获取源Dialog的父类Dialog的mShowing的Field对象
					Field field = di.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					// 开启访问权限
					field.setAccessible(true);
					if (PreSaveListener.save(Pre)) {
						// 设置为true,关闭Dialog 
						field.set(di, true);
					} else {
						// 设置为false,不关闭Dialog
						field.set(di, false);
					}
				} catch (Exception e) {
					XLog.d("确认按钮点击异常" + e.getMessage());
				}
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Pre = ""; // 置空  不保存
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					// 开启访问权限
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					XLog.d("取消按钮点击异常" + e.getMessage());
					Pre = "";// 置空  不保存 
				}
			}
		};
		
		// Null button texts leave the dialog without buttons, so it closes only by a grid tap, the
		// back key or a touch outside.
		dialog = builder.setTitle(title).setView(view)
				.setPositiveButton(null, null)
				.setNegativeButton(null, null).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
	}
	
	/**
	 * CheckBox gridviewList
	 */
	private void initPreCheckBoxList(View view) { 
		// With no names the grid gets no adapter and the dialog shows only its title.
		if(PreNames==null || PreNames.length==0){
			return;
		}
		GridView gridViewCheckBoxList = (GridView) view
				.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		gridAdapter = new GridAdapter(context,false);
		gridViewCheckBoxList.setAdapter(gridAdapter);
		if(PreSel!=null){
			for (int i = 0;i<PreNames.length;i++) {
				// Substring match, so every name contained in PreSel is visited. Because
				// changeState clears the previous check, the last match wins, and an exact match
				// ends the scan: with names "A" and "AB" and PreSel "AB", "AB" ends up selected.
				if(PreSel.indexOf(PreNames[i])!=-1){
					gridAdapter.changeState(i);
					Pre = PreNames[i]; // 设置
					gridAdapter.setSeclection(i);
					gridAdapter.notifyDataSetChanged();
					if(PreSel.equals(PreNames[i])){
						break;
					}
				}
			}
		}
		//点击某个条目后 立刻消失
		gridViewCheckBoxList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// 设置选中
						gridAdapter.changeState(position);
						// Because changeState toggles, tapping the already checked name unchecks
						// it. Pre still takes that name and it is written out, since the dialog
						// closes right away.
						Pre = PreNames[position]; // 记录选中项
						// 设置背景颜色
						gridAdapter.setSeclection(position);
						gridAdapter.notifyDataSetChanged();
						// 设置结果
						PreDialog.this.textViewPrePayMode.setText(Pre);
						PreDialog.this.dialog.dismiss();
					}
				});
	}

	//自定义适配器
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		private int clickTemp = -1;  //标识选择的Item

		// 构造器
		public GridAdapter(Context context,boolean isMulti) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every flag starts false; initPreCheckBoxList then checks matches through
			// changeState.
			for (int i = 0; i < PreNames.length; i++) {
				mImage_bs.add(false);
			}
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}

		public int getCount() {
			return PreNames.length;
		}

		public Object getItem(int position) {
			return PreNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		// 重写getView方法，为每个item绘图
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			// Rows are recycled with the holder kept in the tag. The extra TextView is hidden once
			// at inflation and stays hidden on reuse, while the checked state, text and background
			// are reset on every call.
			if (convertView == null) {
				// 获取list_item布局文件的视图  此处复用意向级别的布局文件
				convertView = mInflater
						.inflate(R.layout.willing_level_gird_item, null);

				holder = new GridHolder();
				// 获取控件对象
				holder.linearlayout = (LinearLayout) convertView
						.findViewById(R.id.linear_layout_lose_reason_grid_item);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box_lose_reason_grid_item);
				holder.textView = (TextView) convertView
						.findViewById(R.id.text_view_lose_reason_grid_item);
				holder.textView.setVisibility(View.GONE);
				// 将holder设置给convertView
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			// 设置item的选中状态
			if (mImage_bs.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// 获取每一个item对应的名称
			String info = PreNames[position];
			// 判断是否为空
			if (info != null) {
				// 将名称设置给CheckBox
				holder.checkBox.setText(info);
			}
			checkBoxList.add(holder.checkBox);
			// 设置背景颜色
			if (clickTemp == position) {
				holder.linearlayout.setBackgroundColor(mContext.getResources()
						.getColor(R.color.lose_reason_item));
			} else {
				holder.linearlayout.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		// 改变某一个item的选择状态
		public void changeState(int position) {
			// Example: with lastPosition 1, changeState(3) sets 1 false, 3 true and lastPosition
			// 3; calling changeState(3) again clears 3, then sets it to !true, leaving nothing
			// checked. Reading isSelected before the clear is what makes that second call uncheck.
			boolean isSelected = mImage_bs.get(position);
			if (lastPosition != -1) {
				mImage_bs.set(lastPosition, false);
			}
			mImage_bs.set(position, !isSelected);
			lastPosition = position;
			this.notifyDataSetChanged();
		}

		private class GridHolder {
			public CheckBox checkBox;
			public LinearLayout linearlayout;
			public TextView textView;
		}
	}
}
