package cn.obrotec.sa.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class XLog {
    private static final String TAG = "sa";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
