package cn.obrotec.sa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.ui.CustomerWindow;

import com.example.myphone.R;

/**
 * Toasts, dialogs, the loading dialog, notifications and phone calls.
 */
public class UIUtil {
    private static final String CHANNEL_ID = "sa_notice";
    private static Dialog loadingDialog;

    /**
     * Asked when the user confirms a date; returning false keeps the dialog open.
     */
    public interface DateDialogSaveListener {
        boolean save(Date date);
    }

    /**
     * Asked when the user confirms the input; returning false keeps the dialog open.
     */
    public interface InputDialogSaveListener {
        boolean save(EditText editText);
    }

    public static void toastLong(String msg) {
        toast(App.getApp(), msg, Toast.LENGTH_LONG, false);
    }

    public static void toastCenter(String msg) {
        toast(App.getApp(), msg, Toast.LENGTH_LONG, true);
    }

    public static void toastShort(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT, false);
    }

    private static void toast(final Context context, final String msg, final int duration, final boolean center) {
        Runnable show = new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, msg, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void alert(Context context, String msg) {
        alert(context, null, msg);
    }

    public static void alert(Context context, String title, String msg) {
        show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).create());
    }

    /**
     * "确定" runs ok; "取消" only closes.
     */
    public static void confirm(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
        confirm(context, title, msg, "确定", ok, "取消", null);
    }

    /**
     * A button whose text is null is not shown.
     */
    public static AlertDialog confirm(Context context, String title, String msg, String positiveText,
                                      DialogInterface.OnClickListener positive, String negativeText,
                                      DialogInterface.OnClickListener negative) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative).create();
        show(context, dialog);
        return dialog;
    }

    /**
     * A confirm whose positive (deleting) button is red.
     */
    public static void confirmDelete(Context context, String title, String msg, String positiveText,
                                     DialogInterface.OnClickListener positive, String negativeText,
                                     DialogInterface.OnClickListener negative) {
        confirm(context, title, msg, positiveText, positive, negativeText, negative)
                .getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    public static void singleChoice(Context context, String title, String msg, String positiveText,
                                    DialogInterface.OnClickListener positive, String negativeText,
                                    DialogInterface.OnClickListener negative, String[] items, int checkedItem,
                                    DialogInterface.OnClickListener listener) {
        show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative)
                .setSingleChoiceItems(items, checkedItem, listener).create());
    }

    /**
     * The dialog keeps checkedItems up to date while the user ticks rows.
     */
    public static void multiChoice(Context context, String title, String msg, String positiveText,
                                   DialogInterface.OnClickListener positive, String negativeText,
                                   DialogInterface.OnClickListener negative, String[] items, boolean[] checkedItems,
                                   DialogInterface.OnMultiChoiceClickListener listener) {
        show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative)
                .setMultiChoiceItems(items, checkedItems, listener).create());
    }

    /**
     * A text input; positiveText asks save, negativeText runs negative and closes.
     */
    public static void input(Context context, String title, String positiveText, String negativeText,
                             DialogInterface.OnClickListener negative, final InputDialogSaveListener save) {
        View view = View.inflate(context, R.layout.common_input_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_text_common_input_dialog_content);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton(positiveText, null).setNegativeButton(negativeText, negative).create();
        show(context, dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (save.save(editText)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A date picker for a whole date.
     */
    public static void date(Context context, Date date, DateDialogSaveListener save) {
        date(context, date, save, 0, 3);
    }

    public static void date(Context context, Date date, DateDialogSaveListener save, int mode) {
        date(context, date, save, mode, 3);
    }

    /**
     * A date picker. mode 0 picks the whole date, 1 only the month, 2 only the day; fields 2 leaves
     * the day out of the whole date. The date handed to save is at midnight; fields not shown keep
     * the value of date (today when null).
     */
    public static void date(Context context, Date date, final DateDialogSaveListener save, int mode, int fields) {
        final Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker year = picker(context, 1900, thisYear + 10, c.get(Calendar.YEAR), mode == 0);
        final NumberPicker month = picker(context, 1, 12, c.get(Calendar.MONTH) + 1, mode <= 1);
        final NumberPicker day = picker(context, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH),
                mode == 2 || (mode == 0 && fields > 2));
        NumberPicker.OnValueChangeListener daysOfMonth = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                m.clear();
                m.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(daysOfMonth);
        month.setOnValueChangedListener(daysOfMonth);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(year);
        layout.addView(month);
        layout.addView(day);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        show(context, dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year.getValue(), month.getValue() - 1, day.getValue());
                if (save.save(picked.getTime())) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static NumberPicker picker(Context context, int min, int max, int value, boolean shown) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setVisibility(shown ? View.VISIBLE : View.GONE);
        return p;
    }

    /**
     * Shows the loading dialog, in place of one already shown; a null context shows none.
     */
    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        if (context == null) {
            return;
        }
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.common_loading_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        show(context, loadingDialog);
    }

    /**
     * Closes the loading dialog; does nothing when none is shown or its screen is gone.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                XLog.d("加载框关闭失败：" + e.getMessage());
            }
            loadingDialog = null;
        }
    }

    /**
     * A dialog shown from a service or the application goes over other apps.
     */
    private static void show(Context context, Dialog dialog) {
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }

    public static void hideKeypad(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Stores the screen size in App.
     */
    public static void initWidowSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        App.getApp().screenWidth = dm.widthPixels;
        App.getApp().screenHight = dm.heightPixels;
    }

    /**
     * A notification that goes away when tapped; a later one with the same id replaces it.
     */
    public static void notifyAutoCancel(String msg, int id) {
        Context context = App.getApp();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        nm.notify(id, notification);
    }

    /**
     * Dials the customer's phone and opens the customer window for that sale event, which tells
     * apart customers sharing a phone.
     */
    public static void call(Context context, String phone, String saleEventId) {
        CustomerWindow.getInstance().init(phone, saleEventId, Constants.Common.CALL_OUT);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
