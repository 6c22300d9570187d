// Stand-in for the CalendarView library's OnPagerChangeListener (com.othershe.calendarview.listener).
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    /** date: {year, month (1-12)} of the month now shown. */
    void onPagerChanged(int[] date);
}
