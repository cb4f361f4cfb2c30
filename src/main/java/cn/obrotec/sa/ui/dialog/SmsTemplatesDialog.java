/*
 * Builds and shows a single-choice picker of SMS template names in an alert dialog, then hands the
 * chosen name to a save listener. The constructor inflates a shared layout, hides its text field,
 * fills a grid through GridAdapter and shows the dialog with confirm and cancel buttons. The
 * adapter shares the outer fields smsTemplates, mImage_bs and lastPosition. An item click toggles
 * one flag, clears the previous one and stores the picked name, and the confirm button passes that
 * name on. Whether the dialog closes after confirm follows the listener's boolean result.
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

/**
 *
 *   显示短信模板选择对话框
 *
 **/
public class SmsTemplatesDialog {
    private Context context;
    /**
     * Currently chosen template name. It is empty when nothing is checked or after cancel.
     */
    private String smsTemplates = ""; // 短信模板
    private String[] smsTemplatesNames;
    private EditText editText;
    private GridAdapter gridAdapter;
    /**
     * One checked flag per template, in grid order. The GridAdapter constructor fills it, so it
     * stays empty until the adapter exists.
     */
    private List<Boolean> mImage_bs = new ArrayList<Boolean>();// 图片是被选中
    /**
     * Index whose flag changeState clears on the next change, which keeps at most one flag true.
     */
    private int lastPosition = -1;// 上一次选中的位置
    private String SmsTemplatesSel = null;

    public SmsTemplatesDialog(Context context) {
        this.context = context;
    }

    /**
     * The dialog is built and shown inside the constructor, so creating the object is enough to
     * display it.
     */
    public SmsTemplatesDialog(Context context, final String[] SmsTemplatesNames, final SmsTemplatesSaveListener SmsTemplatesSaveListener) {
        this.context = context;
        this.smsTemplatesNames = SmsTemplatesNames;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.lose_reason_dialog, null);
        editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
        editText.setVisibility(View.GONE);
        initSmsTemplatesCheckBoxList(view);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // dialog is the AlertDialog, so getSuperclass reaches the Dialog class that
                    // declares the private mShowing flag. The flag is set from the listener's
                    // result; by the listener's contract, true lets the button close the dialog
                    // and false keeps it open.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (SmsTemplatesSaveListener.save(smsTemplates)) {
                        field.set(dialog, true);
                    } else {
                        field.set(dialog, false);
                    }
                } catch (Exception e) {
                    XLog.d("确认按钮点击异常" + e.getMessage());
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The choice is cleared before the reflection, so it is empty even when the
                    // reflection throws.
                    smsTemplates = "";
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    XLog.d("取消按钮点击异常" + e.getMessage());
                    smsTemplates = "";
                }
            }
        };

        builder.setTitle("请选择一个短信模版").setView(view).setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create().show();
    }

    /**
     * 初始化短信模板列表
     *
     * @param view
     */
    @SuppressWarnings("unchecked")
    private void initSmsTemplatesCheckBoxList(View view) {
        // With no names, gridAdapter stays null and the grid gets neither content nor a click
        // handler.
        if (smsTemplatesNames == null || smsTemplatesNames.length == 0) {
            return;
        }
        GridView gridViewCheckBoxList = (GridView) view.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
        gridAdapter = new GridAdapter(context, false);
        gridViewCheckBoxList.setAdapter(gridAdapter);
        // Preselects each name whose text before the first four-space run occurs in
        // SmsTemplatesSel. A later match replaces an earlier one because changeState clears the
        // previous flag.
        if (SmsTemplatesSel != null)
            for (int i = 0; i < smsTemplatesNames.length; i++) {
                if (SmsTemplatesSel.indexOf(smsTemplatesNames[i].substring(0, smsTemplatesNames[i].indexOf("    "))) != -1) {
                    gridAdapter.changeState(i);
                    smsTemplates = smsTemplatesNames[i];
                    gridAdapter.setSeclection(i);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeState runs first, so the flag read next is already toggled. Clicking a
                // checked item unchecks it and clears both the name and the highlight.
                gridAdapter.changeState(position);
                boolean checked = mImage_bs.get(position);
                smsTemplates = checked ? smsTemplatesNames[position] : "";
                gridAdapter.setSeclection(checked ? position : -1);
                gridAdapter.notifyDataSetChanged();
            }
        });

    }


    public interface SmsTemplatesSaveListener {
        /**
         * 短信模板弹出框保存事件处理接口
         *
         * @param SmsTemplatesName 传来的选项内容
         * @return 返回true则代表接收选择内容成功，弹出框将会被关闭。
         * 返回false则代表未能接收输入的参数，未处理成功，弹出框不会被关闭。
         */
        public boolean save(String SmsTemplatesName);
    }

    public class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private int clickTemp = -1;
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

        /**
         * Appends one false flag per template to the outer mImage_bs.
         */
        public GridAdapter(Context context, boolean isMulti) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < smsTemplatesNames.length; i++) {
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
            return smsTemplatesNames.length;
        }

        @Override
        public Object getItem(int position) {
            return smsTemplatesNames[position];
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
                // The item's text view is hidden here, so the whole name shows on the checkbox.
                gridHolder.textView.setVisibility(View.GONE);
                convertView.setTag(gridHolder);
            } else {
                gridHolder = (GridHolder) convertView.getTag();
            }
            if (mImage_bs.get(position)) {
                gridHolder.checkBox.setChecked(true);
            } else {
                gridHolder.checkBox.setChecked(false);
            }
            String info = smsTemplatesNames[position];
            if (info != null) {
                gridHolder.checkBox.setText(info);
            }
            // Every bind appends, so a recycled checkbox can be listed more than once.
            checkBoxList.add(gridHolder.checkBox);

            // Only the index set through setSeclection gets the highlight color. Every other item
            // is reset to 0, which is transparent, because item views are recycled.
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
         * The flag is read before the last position is cleared, so clicking the same item again
         * turns it off. With lastPosition 2, changeState(2) sets index 2 to false, while
         * changeState(3) clears 2 and sets 3 to true.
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
