// Stand-in for the CalendarView library's DateBean (com.othershe.calendarview.bean): one day of the
// grid. solar = {year, month (1-12), day}; type 0 = a day of the month before the shown one,
// 1 = a day of the shown month, 2 = a day of the month after.
package com.othershe.calendarview.bean;

public class DateBean {
    private final int[] solar;
    private final int type;

    public DateBean(int[] solar, int type) {
        this.solar = solar;
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public int getType() {
        return type;
    }
}
