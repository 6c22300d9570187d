// Stand-in for the CalendarView library's month view (com.othershe.calendarview.weiget.CalendarView):
// a month grid built in code (a week-day header and 6 rows of 7 day TextViews, Sunday first, with
// the neighbouring months' days in grey). Dates are "year.month[.day]" strings, months 1-12.
// - setStartEndDate: the first and last month that can be shown;
// - setDisableStartEndDate: the days that can be chosen (days outside it are shown disabled);
// - setInitDate: the month shown first (else the current one); setSingleDate: the chosen day.
// A tap on a day chooses it and fires OnSingleChooseListener with its DateBean (type 1 for a day of
// the shown month; a day of a neighbouring month then becomes the shown month). Month/year moves
// fire OnPagerChangeListener with {year, month}. lastDay/nextDay(y, m, d) choose the day before or
// after y/m/d (showing its month) and fire the single-choose listener with type 1.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;

import java.util.Calendar;

/**
 * A LinearLayout with no swipe paging, unlike the library's CalendarView, which is a ViewPager;
 * here the month changes only through the lastMonth, nextMonth, lastYear, nextYear, toStart,
 * toEnd, lastDay, nextDay and choose calls.
 */
public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int[] start = {1900, 1};
    private int[] end = {2100, 12};
    private int[] chooseFrom;
    private int[] chooseTo;
    private int[] initMonth;
    private int[] shown;
    private int[] selected;
    private OnPagerChangeListener pagerListener;
    private OnSingleChooseListener singleListener;
    private final LinearLayout grid;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only the LinearLayout attributes are applied; the library's own calendar attributes in the
     * layout, such as show_last_next or switch_choose, are not read.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        for (String w : WEEK) {
            TextView t = cell(w);
            t.setTextColor(Color.GRAY);
            header.addView(t);
        }
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
    }

    public CalendarView setStartEndDate(String startDate, String endDate) {
        start = parse(startDate, 1);
        end = parse(endDate, 1);
        return this;
    }

    public CalendarView setDisableStartEndDate(String startDate, String endDate) {
        chooseFrom = parse(startDate, 1);
        chooseTo = parse(endDate, 31);
        return this;
    }

    public CalendarView setInitDate(String date) {
        initMonth = parse(date, 1);
        return this;
    }

    public CalendarView setSingleDate(String date) {
        selected = parse(date, 1);
        return this;
    }

    public void init() {
        int[] m = initMonth != null ? initMonth : CalendarUtil.getCurrentDate();
        shown = new int[]{m[0], m[1]};
        draw();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener l) {
        pagerListener = l;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener l) {
        singleListener = l;
    }

    public void lastMonth() {
        show(month(shown) - 1);
    }

    public void nextMonth() {
        show(month(shown) + 1);
    }

    public void lastYear() {
        show(month(shown) - 12);
    }

    public void nextYear() {
        show(month(shown) + 12);
    }

    public void toStart() {
        show(month(start));
    }

    public void toEnd() {
        show(month(end));
    }

    public void lastDay(int year, int month, int day) {
        moveDay(year, month, day, -1);
    }

    public void nextDay(int year, int month, int day) {
        moveDay(year, month, day, 1);
    }

    private void moveDay(int year, int month, int day, int by) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        c.add(Calendar.DAY_OF_MONTH, by);
        int[] d = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
        if (!choosable(d)) {
            return;
        }
        show(month(d));
        choose(d);
    }

    /** Chooses day d, showing its month if it is a neighbouring month's day. */
    private void choose(int[] d) {
        int type = Integer.signum(month(d) - month(shown)) + 1;
        selected = d;
        if (type == 1) {
            draw();
        } else {
            show(month(d));
        }
        if (singleListener != null) {
            singleListener.onSingleChoose(cellOf(d), new DateBean(d, type));
        }
    }

    /** Shows month index m (year * 12 + month - 1), kept within the start and end months. */
    private void show(int m) {
        m = Math.max(month(start), Math.min(month(end), m));
        if (m == month(shown)) {
            return;
        }
        shown = new int[]{m / 12, m % 12 + 1};
        draw();
        if (pagerListener != null) {
            pagerListener.onPagerChanged(new int[]{shown[0], shown[1]});
        }
    }

    private void draw() {
        grid.removeAllViews();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shown[0], shown[1] - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final int[] d = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
                TextView t = cell(String.valueOf(d[2]));
                t.setTag(d);
                boolean inMonth = month(d) == month(shown);
                t.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
                if (!choosable(d)) {
                    t.setEnabled(false);
                    t.setTextColor(inMonth ? Color.LTGRAY : 0xFFEEEEEE);
                } else if (sameDay(d, selected)) {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setShape(GradientDrawable.OVAL);
                    bg.setColor(0xFF3A8EE6);
                    t.setBackgroundDrawable(bg);
                    t.setTextColor(Color.WHITE);
                }
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (choosable(d)) {
                            choose(d);
                        }
                    }
                });
                row.addView(t);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(row);
        }
    }

    private TextView cell(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        t.setPadding(0, pad, 0, pad);
        t.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return t;
    }

    private View cellOf(int[] d) {
        for (int r = 0; r < grid.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (sameDay((int[]) row.getChildAt(i).getTag(), d)) {
                    return row.getChildAt(i);
                }
            }
        }
        return null;
    }

    private boolean choosable(int[] d) {
        int key = day(d);
        return month(d) >= month(start) && month(d) <= month(end)
                && (chooseFrom == null || key >= day(chooseFrom))
                && (chooseTo == null || key <= day(chooseTo));
    }

    private static boolean sameDay(int[] a, int[] b) {
        return b != null && day(a) == day(b);
    }

    private static int month(int[] d) {
        return d[0] * 12 + d[1] - 1;
    }

    private static int day(int[] d) {
        return (d[0] * 100 + d[1]) * 100 + d[2];
    }

    /** "y.m[.d]" as {y, m, d}, with dayIfMissing when there is no day. */
    private static int[] parse(String date, int dayIfMissing) {
        String[] p = date.split("\\.");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                p.length > 2 ? Integer.parseInt(p[2]) : dayIfMissing};
    }
}
