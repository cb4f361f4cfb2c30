package cn.obrotec.sa.observer;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store while the short-name recovery screen is open: when the SMS telling the
 * dealer short name arrives ("…经销商简称是XXX"), the name is put into the screen's field.
 */
public class GetSmsBriefNameContent extends ContentObserver {
    private static final Pattern BRIEF = Pattern.compile("简称(?:是|为)?[:：]?\\s*[\\[【]?([^\\]】,，.。;；\\s]+)");
    private final Activity activity;
    private final EditText editText;

    public GetSmsBriefNameContent(Activity activity, Handler handler, EditText editText) {
        super(handler);
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String body = GetSmsContent.newestInboxBody(activity);
        if (body != null) {
            Matcher m = BRIEF.matcher(body);
            if (m.find()) {
                editText.setText(m.group(1));
            }
        }
    }
}
