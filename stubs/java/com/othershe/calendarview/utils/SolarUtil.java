// Stand-in for the CalendarView library's SolarUtil (com.othershe.calendarview.utils).
package com.othershe.calendarview.utils;

import java.util.Calendar;

public class SolarUtil {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** The weekday of year/month (1-12)/day, as "星期一" etc. */
    public static String getWeekOfDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
