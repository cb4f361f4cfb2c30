/*
 * Shows an alert dialog where the user checks at most one lose reason from a grid and may type up
 * to 50 characters of detail, then passes both to a SaveListener. The constructor shows the dialog
 * at once and queries the reasons asynchronously. On success the parsed list is cached locally; on
 * failure that local cache is read; either path then fills the grid through
 * initLoseResonCheckBoxList. The inner GridAdapter reads and writes the outer fields
 * loseReasonList, mImage_bs, lastPosition, reasonName and loseReason, so it can only be built once
 * loseReasonList holds data. Whether the positive button closes the dialog depends on what save
 * returns.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.LoseReason;
import cn.obrotec.sa.dto.base.LoseReasonDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.service.base.LoseReasonService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.example.myphone.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LoseReasonDialog {

	/**
	 * Reasons shown in the grid; null until a query callback sets it, and GridAdapter indexes it
	 * in step with mImage_bs.
	 */
	private List<LoseReason> loseReasonList;

	/**
	 * Name of the currently checked reason, or "" when none is checked or after Cancel; this is
	 * the value handed to SaveListener.save.
	 */
	private String loseReason = "";

	private Context context;

	/**
	 * Checked flag per reason, same index as loseReasonList; appended by the GridAdapter
	 * constructor and toggled by changeState.
	 */
	private List<Boolean> mImage_bs = new ArrayList<Boolean>();
	
	/**
	 * Index changeState last toggled, or the preselected index; -1 means there is nothing to clear
	 * before the next toggle.
	 */
	private int lastPosition = -1;
	
	// 默认选中的原因名
	private String reasonName = "服务";
	
	private GridAdapter  gridAdapter;
	
	private EditText editText;

	/**
	 * Receives the detail EditText itself rather than its text, and loseReason is "" when no
	 * reason is checked.
	 */
	public static interface SaveListener {
		/**
		 * 1 调用此方法以保存
		 * 
		 * 2 return 是否保存成功
		 */
		boolean save(EditText editText, String loseReason);
	}

	public LoseReasonDialog(Context context, final String reasonName,
			final SaveListener saveListener) {
		this.context = context;
		// Replaces the field's default, so a null argument turns preselection off, since both
		// matching loops skip null.
		this.reasonName = reasonName;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		final View view = LayoutInflater.from(this.context).inflate(
				R.layout.lose_reason_dialog, null);

		editText = (EditText) view
				.findViewById(R.id.edit_text_lose_reason_dialog);
		editText.setHint("可输入详细说明");
		// The filter admits 51 characters so that the 51st reaches afterTextChanged, which trims
		// it and shows the 50-character toast; a limit of 50 would block input silently.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(51) });
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// -1 is opaque white (0xFFFFFFFF), reapplied on every edit.
				editText.setBackgroundColor(-1);
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// 超过50字时删除多余的输入并提示
				if (temp.length() > 50) {
					// Removes the character just before the cursor, normally the one just typed.
					// Example: with 50 characters and the cursor at the end, typing a 51st gives
					// selection 51, and delete(50, 51) removes it. The nested change events see 50
					// characters in temp, so the trim runs once.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
					UIUtil.toastCenter("原因最多只能输入50个字");
				}
			}
		});

		// 加载战败原因列表，失败时使用本地数据
		LoseReasonRemoteService.getInstance().queryAll(
				new AsyncCallBack<Response<String>>() {

					// Runs after the dialog is already visible, so the grid fills in late. Only a
					// non-empty parse replaces the list, saves it locally and builds the grid; a
					// null or empty result leaves the grid empty and does not read the local
					// cache.
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						List<LoseReasonDTO> dtoList = Constants.GSON_SDF
								.fromJson(response.getData(),
										new TypeToken<List<LoseReasonDTO>>() {
										}.getType());
						if (null != dtoList && dtoList.size() > 0) {
							loseReasonList = new ArrayList<LoseReason>();
							for (final LoseReasonDTO loseReasonDTO : dtoList) {
								loseReasonList.add(loseReasonDTO.toLoseReason());
							}
							LoseReasonService.getInstance().saveLists(
									loseReasonList);
							initLoseResonCheckBoxList(view);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Reads the copy saved by an earlier successful query; if that is null or
						// empty, initLoseResonCheckBoxList returns without building the grid.
						loseReasonList = LoseReasonService.getInstance()
								.loadAll();
						initLoseResonCheckBoxList(view);
					}
				});

		// The mShowing lookup comes before save, so if it throws, save is not called and the
		// exception is only logged. Setting mShowing to false makes the dismiss that follows a
		// button click treat the dialog as already hidden.
		DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				try {
					// 获取源Dialog的父类Dialog的mShowing的Field对象
					Field field = di.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					// 开启访问权限
					field.setAccessible(true);
					if (saveListener.save(editText, loseReason)) {
						// 设置为true,关闭Dialog
						field.set(di, true);
					} else {
						// 设置为false,不关闭Dialog
						field.set(di, false);
					}
				} catch (Exception e) {
					XLog.d("战败原因确认按钮点击异常" + e.getMessage());
				}
			}
		};

		// Forcing mShowing back to true lets Cancel close the dialog even after an OK click whose
		// save returned false left it false.
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// 置空 不保存
					loseReason = ""; 
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					// 开启访问权限
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					XLog.d("战败原因取消按钮点击异常" + e.getMessage());
					loseReason = ""; // 置空 不保存 
				}
			}
		};

		builder.setTitle("战败原因").setView(view)
				.setPositiveButton("确定", newOkListener)
				.setNegativeButton("取消", cancelListener).create().show();
	}

	/**
	 * CheckBox gridviewList
	 */
	private void initLoseResonCheckBoxList(View view) {
		// Called from both query callbacks; an empty list leaves the grid without an adapter.
		if (loseReasonList == null || loseReasonList.size() == 0) {
			return;
		}

		GridView gridViewCheckBoxList = (GridView) view
				.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
		// The adapter constructor already checks every name equal to reasonName, so the loop below
		// only sets the highlight, loseReason and lastPosition; with duplicate names all are
		// checked but only the last is highlighted.
		this.gridAdapter = new GridAdapter(this.context,false);
		gridViewCheckBoxList.setAdapter(gridAdapter);
		// 与传入的原因名相同的项设为选中
		for (int i = 0; i < loseReasonList.size(); i++) {
			if (reasonName != null) {
				if (loseReasonList.get(i).getName().equals(reasonName)) {
					lastPosition = i;
					loseReason = loseReasonList.get(i).getName(); // 设置
					gridAdapter.setSeclection(i);
					gridAdapter.notifyDataSetChanged();
				}
			}
		}
		
		gridViewCheckBoxList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// 设置选中
						gridAdapter.changeState(position);
						// The tapped name also becomes reasonName, so a later rebuild of the grid
						// preselects the user's choice; an unchecked tap leaves "".
						boolean checked = mImage_bs.get(position);
						// mImage_bs is read after changeState has toggled it, so checked is the
						// new state; the -1 passed below matches no row, so unchecking also drops
						// the highlight.
						loseReason = checked ? loseReasonList.get(position).getName() : "";
						// 传入的reasonName 进行选中赋值
						reasonName = loseReason;
						// 设置背景颜色
						gridAdapter.setSeclection(checked ? position : -1);
						gridAdapter.notifyDataSetChanged();
					}
				});
	}

	// 自定义适配器
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Each getView call appends the checkbox it bound, recycled rows included, so entries
		 * repeat over redraws.
		 */
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		/**
		 * Row drawn with the highlight colour; -1 highlights none. Set only through setSeclection,
		 * apart from the checked flags.
		 */
		private int clickTemp = -1; // 标识选择的Item

		// 构造器
		public GridAdapter(Context context,boolean isMulti) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Appends one flag per reason, so loseReasonList must already be set. Flags for names
			// equal to reasonName start true.
			for (int i = 0; i < loseReasonList.size(); i++) {
				if (reasonName != null) {
					if (loseReasonList.get(i).getName().equals(reasonName)) {
						mImage_bs.add(true);
						continue;
					}
				}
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
			return loseReasonList.size();
		}

		public Object getItem(int position) {
			return loseReasonList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// 重写getView方法，为每个item绘图
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			// Rows are recycled: the holder in the tag caches the child views, and the checked
			// state, text and background are reset on every call because a reused row still shows
			// the previous position.
			if (convertView == null) {
				// 获取list_item布局文件的视图
				convertView = mInflater.inflate(R.layout.lose_reason_gird_item,
						null);
				holder = new GridHolder();
				// 获取控件对象
				holder.linearlayout = (LinearLayout) convertView
						.findViewById(R.id.linear_layout_lose_reason_grid_item);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box_lose_reason_grid_item);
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
			
			// 获取每一个item对应的原因名
			String info = loseReasonList.get(position).getName();
			// 判断是否为空
			if (info != null) {
				// 将原因名设置给CheckBox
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
			// At most one item is checked: the previous one is cleared, then this one toggled.
			// Tapping the checked item again unchecks it.
			boolean isSelected = mImage_bs.get(position);
			// Reading isSelected before this clear is what makes a repeat tap uncheck. Example:
			// with 2 checked, tapping 5 sets 2 false, 5 true and lastPosition 5; tapping 5 again
			// clears 5, then sets it to !true.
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
		}
	}
}
