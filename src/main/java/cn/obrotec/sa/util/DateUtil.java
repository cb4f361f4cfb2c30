package cn.obrotec.sa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.obrotec.sa.Constants;

/**
 * Day boundaries, date parsing and friendly date text.
 */
public class DateUtil {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Midnight at the start of today.
     */
    public static Date getTodayZero() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Midnight at the start of tomorrow.
     */
    public static Date getTomorrowZero() {
        Calendar c = Calendar.getInstance();
        c.setTime(getTodayZero());
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * Parses "yyyy-M-d", e.g. "2015-12-3"; null when the text is no date.
     */
    public static Date StrToDate(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date one week after the given "yyyy-M-d" day.
     */
    public static Date StrToPostponeDate(String str) {
        return new Date(StrToDate(str).getTime() + 7 * DAY);
    }

    /**
     * The date one week before the given "yyyy-M-d" day.
     */
    public static Date StrToDelayponeDate(String str) {
        return new Date(StrToDate(str).getTime() - 7 * DAY);
    }

    /**
     * Whether the "yyyy-M-d H:m:s" time lies between start and end, both included.
     */
    public static boolean between(String current, String start, String end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = f.parse(current);
            return !d.before(f.parse(start)) && !d.after(f.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Whole days from start to end.
     */
    public static long daysBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / DAY;
    }

    /**
     * "今天 10:20", "昨天 10:20", or the plain date for older days.
     */
    public static String richFormat(Date date) {
        Date today = getTodayZero();
        if (!date.before(today)) {
            return "今天 " + Constants.SDF_HM.format(date);
        }
        if (!date.before(new Date(today.getTime() - DAY))) {
            return "昨天 " + Constants.SDF_HM.format(date);
        }
        return Constants.SDF_YMD.format(date);
    }
}
