package cn.obrotec.sa.observer;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store while the password-recovery screen is open: when a verification SMS
 * arrives, its 6-digit code is put into the screen's code field.
 */
public class GetSmsContent extends ContentObserver {
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    private final Activity activity;
    private final EditText editText;

    public GetSmsContent(Activity activity, Handler handler, EditText editText) {
        super(handler);
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String body = newestInboxBody(activity);
        if (body != null && body.contains("验证码")) {
            Matcher m = CODE.matcher(body);
            if (m.find()) {
                editText.setText(m.group());
            }
        }
    }

    /**
     * The text of the newest received SMS, or null.
     */
    static String newestInboxBody(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
