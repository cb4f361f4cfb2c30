/*
 * Shows a single-choice picker of intent level names in an alert dialog and reports the chosen
 * name to a save listener. Both full constructors inflate the same layout, hide its text field,
 * fill a grid through GridAdapter and show the dialog at once. The four-argument form first
 * reduces a previous selection string, so matching names start preselected. Item clicks go through
 * changeState, which keeps at most one flag in the shared mImage_bs true and records lastPosition.
 * The click handler then stores the checked name in willingLevel for the confirm button, and grid
 * items split each name into a checkbox label and a trailing description.
 */
package cn.obrotec.sa.ui.dialog;

import android.annotation.SuppressLint;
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

public class WillingLevelDialog {
    private Context context;
    /**
     * Name passed to the listener on confirm. It is empty when nothing is checked or after cancel.
     */
    private String willingLevel = "";// 意向等级
    private String[] willingLevelNames;
    private GridAdapter gridAdapter;
    private List<Boolean> mImage_bs = new ArrayList<Boolean>();// 图片是被选中
    private int lastPosition = -1;// 上一次选中的位置
    /**
     * Previous selection, used only for preselection. It stays null with the three-argument
     * constructor.
     */
    private String willingLevelSel = null;
    private EditText editText;

    public WillingLevelDialog(Context context) {
        this.context = context;
    }

    /**
     * willingLevelSel must be non-null, since its indexOf is called directly.
     */
    public WillingLevelDialog(Context context, String willingLevelSel,
                              final String[] willingLevelNames,
                              final WillingLevelSaveListener willingLevelSaveListener) {
        this.context = context;
        XLog.d("TESTERAAAAAAAAAAAAAAAAAAAAAAAAAAA" + willingLevelSel);

        // With a comma, the kept part starts at the first comma and includes it. For example,
        // "A,B" becomes ",B", so only names found after that comma are preselected.
        if (willingLevelSel.indexOf(",") == -1) {//不含逗号时只有一个值，直接使用
            this.willingLevelSel = willingLevelSel;
        } else {
            this.willingLevelSel = willingLevelSel.substring(willingLevelSel
                    .indexOf(","), willingLevelSel.length());//如果包含类两个值那么就排除左边的一个值，如果包含了一个值那么也符合判断
        }
        this.willingLevelNames = willingLevelNames;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.lose_reason_dialog, null);
        editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
        editText.setVisibility(View.GONE);
        initWillingLevelCheckBoxList(view);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Reflection writes the private mShowing flag of Dialog, the AlertDialog's
                    // superclass. The flag follows the listener's result, which by its contract
                    // closes the dialog on true and keeps it open on false.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (willingLevelSaveListener.save(willingLevel)) {
                        field.set(dialog, true);
                    } else {
                        field.set(dialog, false);
                    }
                } catch (Exception e) {
                    XLog.d("意向等级确认按钮点击异常"+e.getMessage());
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Cleared before the reflection, so the choice is empty even if the reflection
                    // throws.
                    willingLevel = "";
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    XLog.d("意向等级取消按钮点击异常"+e.getMessage());
                    willingLevel = "";
                }
            }
        };

        builder.setTitle("意向等级").setView(view).setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create().show();
    }

    /**
     * Same dialog without a previous selection, so willingLevelSel stays null and nothing starts
     * checked.
     */
    public WillingLevelDialog(Context context, final String[] willingLevelNames,
                              final WillingLevelSaveListener willingLevelSaveListener) {
        this.context = context;
        this.willingLevelNames = willingLevelNames;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.lose_reason_dialog, null);
        editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
        editText.setVisibility(View.GONE);
        initWillingLevelCheckBoxList(view);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (willingLevelSaveListener.save(willingLevel)) {
                        field.set(dialog, true);
                    } else {
                        field.set(dialog, false);
                    }
                } catch (Exception e) {
                    XLog.d("意向等级确认按钮点击异常"+e.getMessage());
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    willingLevel = "";
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    XLog.d("意向等级取消按钮点击异常"+e.getMessage());
                    willingLevel = "";
                }
            }
        };

        builder.setTitle("意向等级").setView(view).setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create().show();
    }


    /**
     * 初始化意向等级列表
     *
     * @param view
     */
    @SuppressWarnings("unchecked")
    private void initWillingLevelCheckBoxList(View view) {
        // With no names, no adapter is created and the grid gets no click handler.
        if (willingLevelNames == null || willingLevelNames.length == 0) {
            return;
        }
        GridView gridViewCheckBoxList = (GridView) view.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
        gridAdapter = new GridAdapter(context, false);
        gridViewCheckBoxList.setAdapter(gridAdapter);
        // A name without a four-space separator, such as the plain "O", is matched whole.
        try {
            // Each name whose label part occurs in the reduced selection is checked. Because
            // changeState clears the previous flag, the last matching name stays checked and
            // becomes willingLevel. For example, ",B" with the names "A    low" and "B    high"
            // checks only index 1.
            if (willingLevelSel != null)
                for (int i = 0; i < willingLevelNames.length; i++) {
                    int separatorIndex = willingLevelNames[i].indexOf("    ");
                    if (willingLevelSel.indexOf(separatorIndex < 0 ? willingLevelNames[i] : willingLevelNames[i].substring(0, separatorIndex)) != -1) {
                        gridAdapter.changeState(i);
                        willingLevel = willingLevelNames[i];
                        gridAdapter.setSeclection(i);
                        gridAdapter.notifyDataSetChanged();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }


        gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeState toggles before the flag is read. Clicking the checked item again
                // unchecks it, empties willingLevel and removes the highlight.
                gridAdapter.changeState(position);
                boolean checked = mImage_bs.get(position);
                willingLevel = checked ? willingLevelNames[position] : "";
                gridAdapter.setSeclection(checked ? position : -1);
                gridAdapter.notifyDataSetChanged();
            }
        });

    }


    public interface WillingLevelSaveListener {
        /**
         * 意向等级弹出框保存事件处理接口
         *
         * @param willingLevelName 传来的选项内容
         * @return 返回true则代表接收选择内容成功，弹出框将会被关闭。
         *         返回false则代表未能接收输入的参数，未处理成功，弹出框不会被关闭。
         */
        public boolean save(String willingLevelName);
    }

    public class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private int clickTemp = -1;
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

        /**
         * Appends one false flag per name to the outer mImage_bs, which the dialog's click handler
         * and changeState also use.
         */
        public GridAdapter(Context context, boolean isMulti) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < willingLevelNames.length; i++) {
                mImage_bs.add((Boolean) false);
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
            return willingLevelNames.length;
        }

        @Override
        public Object getItem(int position) {
            return willingLevelNames[position];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridHolder gridHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.willing_level_gird_item, null);
                gridHolder = new GridHolder();
                gridHolder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_lose_reason_grid_item);
                gridHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_lose_reason_grid_item);
                gridHolder.textView = (TextView) convertView.findViewById(R.id.text_view_lose_reason_grid_item);
                convertView.setTag(gridHolder);
            } else {
                gridHolder = (GridHolder) convertView.getTag();
            }
            // Flags are reapplied on every bind because grid item views are recycled.
            if (mImage_bs.get(position)) {
                gridHolder.checkBox.setChecked(true);
            } else {
                gridHolder.checkBox.setChecked(false);
            }
            String info = willingLevelNames[position];
            if (info != null) {
                try {
                    // Each name is split at its first four-space run. "A    high" shows "A" on the
                    // checkbox and "    high", spaces kept, in the text view. A name without the
                    // run shows whole on the checkbox.
                    int separatorIndex = info.indexOf("    ");
                    gridHolder.checkBox.setText(separatorIndex < 0 ? info : info.substring(0, separatorIndex));
                    gridHolder.textView.setText(separatorIndex < 0 ? "" : info.substring(separatorIndex, info.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Appended on every bind, so a recycled checkbox can appear more than once.
            checkBoxList.add(gridHolder.checkBox);

            // Only the index from setSeclection is highlighted. Other items are reset to color 0,
            // which is transparent.
            if (clickTemp == position) {
                gridHolder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.lose_reason_item));
            } else {
                gridHolder.linearlayout.setBackgroundColor(0);
            }
            return convertView;
        }

        private class GridHolder {
            public LinearLayout linearlayout;
            public CheckBox checkBox;
            public TextView textView;
        }

        /**
         * The old flag is read before lastPosition is cleared. With lastPosition 2, changeState(2)
         * leaves index 2 false, and changeState(4) clears 2 and sets 4 true. pos must be within
         * mImage_bs.
         */
        public void changeState(int pos) {
            boolean multi = mImage_bs.get(pos);
            if (lastPosition != -1)
                mImage_bs.set(lastPosition, false);
            mImage_bs.set(pos, !multi);
            lastPosition = pos;
            this.notifyDataSetChanged();
        }
    }
}
