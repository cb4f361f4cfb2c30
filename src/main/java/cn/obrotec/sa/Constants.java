package cn.obrotec.sa;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;

/**
 * App-wide constants: the Gson that reads server replies, display date formats and the file folder.
 */
public class Constants {
    /**
     * Reads every server reply. Dates come as ISO-8601 text, e.g. 2015-12-03T08:00:00.000Z.
     */
    public static final Gson GSON_SDF = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public static final SimpleDateFormat SDF_Y = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat SDF_M = new SimpleDateFormat("MM");
    public static final SimpleDateFormat SDF_D = new SimpleDateFormat("dd");
    public static final SimpleDateFormat SDF_YM = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat SDF_MD = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat SDF_MDC = new SimpleDateFormat("M月d日");
    public static final SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SDF_YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat SDF_YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Folder for photos, voice records and other files the app writes; ends with a slash.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart360_sa/";

    public static class Common {
        /** Call direction handed to the customer window: an outgoing call. */
        public static final int CALL_OUT = 1;
    }
}
