package cn.obrotec.sa.util;

import java.util.Calendar;

/**
 * Month facts for the calendar strips. Months count from 1; weekdays run Monday 1 to Sunday 7.
 */
public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * Weekday of the first day of the month.
     */
    public int getWeekdayOfMonth(int year, int month) {
        return weekday(year, month, 1);
    }

    /**
     * Weekday of the month's last day, which is day number days.
     */
    public int getWeekDayOfLastMonth(int year, int month, int days) {
        return weekday(year, month, days);
    }

    private int weekday(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        int w = c.get(Calendar.DAY_OF_WEEK) - 1;
        return w == 0 ? 7 : w;
    }
}
