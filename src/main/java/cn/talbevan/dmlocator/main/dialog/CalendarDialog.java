/*
 * Pops up a month calendar for picking one date and reports the picked date, with its weekday, to
 * a DataListener. The constructor inflates the layout, configures the calendar around today's date
 * from CalendarUtil, and reports today once straight away. It then wires header labels that name
 * the months before and after the page being viewed. Choosing a day of type 1 reports it and
 * closes the popup, the arrow labels page by month, and the public helpers forward navigation to
 * the CalendarView.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.data.SPF;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;
import com.othershe.calendarview.utils.SolarUtil;
import com.othershe.calendarview.weiget.CalendarView;

public class CalendarDialog extends PopupWindow {

    private LinearLayout calendar_closed;
    private CalendarView calendarView;
    private TextView title;
    private TextView pre;
    private TextView next;
    View contentView;
    /**
     * Read once at construction. Index 0 is the year, 1 the month and 2 the day, as the title text
     * below uses them.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    public interface DataListener {
        void onDataResult(String week, int year, int month, int day);
        void onDismiss();
    }

    public CalendarDialog(Context context, final DataListener listener){
        super(context);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Touches outside do not dismiss the popup. It closes through the close area or by picking
        // a date.
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        // 设置弹出窗体的透明背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 引入窗口配置文件
        contentView = inflater.inflate(R.layout.pop_calendar, null, false);
        this.setContentView(contentView);

        title = contentView.findViewById(R.id.title);
        calendarView = contentView.findViewById(R.id.calendar);
        pre = contentView.findViewById(R.id.pre);
        next = contentView.findViewById(R.id.next);

        calendar_closed = contentView.findViewById(R.id.calendar_closed);
        calendar_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDismiss();
                dismiss();
            }
        });

        // The visible range runs from 1988.1 to 2028.12, and the disabled range ends at today's
        // date. The calendar opens on the current month with today preselected, and init() is
        // called after all settings are chained.
        calendarView
                .setStartEndDate("1988.1", "2028.12")
                .setDisableStartEndDate("1988.1.10",
                        cDate[0] + "." + cDate[1] + "." + cDate[2]).setInitDate(cDate[0] + "." + cDate[1] + "")
                .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2]).init();

        title.setText(cDate[0] + "年" + cDate[1] + "月");
        // The listener gets today's date during construction, before the popup is shown, so it
        // must already be able to handle a result.
        listener.onDataResult(SolarUtil.getWeekOfDay(cDate[0], cDate[1], cDate[2]), cDate[0],
                cDate[1], cDate[2]);

        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // The labels wrap at year ends. For month 5 they read 4 and 6; for month 1 the
                // computed 0 is replaced by 12; for month 12 the computed 13 is replaced by 1.
                pre.setText((date[1] - 1) + "月");
                next.setText((date[1] + 1)  + "月");
                if (date[1] == 1) {
                    pre.setText("12月");
                }
                if (date[1] == 12) {
                    next.setText("1月");
                }
                title.setText(date[0] + "年" + date[1] + "月");
            }
        });
        // This is the same labelling as the pager callback, applied here for the opening month so
        // the labels are set before any page change.
        pre.setText((cDate[1] - 1) + "月");
        next.setText((cDate[1] + 1)  + "月");
        if (cDate[1] == 1) {
            pre.setText("12月");
        }
        if (cDate[1] == 12) {
            next.setText("1月");
        }

        calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                title.setText(date.getSolar()[0] + "年" + date.getSolar()[1] + "月");
                // Only a date of type 1 is reported and closes the popup. Other taps only move the
                // title to that date's month.
                if (date.getType() == 1) {
                    listener.onDataResult(SolarUtil.getWeekOfDay(date.getSolar()[0], date.getSolar()[1],date.getSolar()[2]),
                            date.getSolar()[0], date.getSolar()[1], date.getSolar()[2]);
                    dismiss();
                }
            }
        });

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastMonth(v);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth(v);
            }
        });



    }


    public void lastMonth(View v) {
        calendarView.lastMonth();
    }

    public void nextMonth(View v) {
        calendarView.nextMonth();
    }

    public void start(View v) {
        calendarView.toStart();
    }


    public void end(View v) {
        calendarView.toEnd();
    }

    public void lastYear(View v) {
        calendarView.lastYear();
    }

    public void nextYear(View v) {
        calendarView.nextYear();
    }

    /**
     * Steps from the date stored in SPF, not from the calendar's current selection.
     */
    public void lastDay(){
        calendarView.lastDay(SPF.getYear(), SPF.getMonth(), SPF.getDay());
    }
    public void nextDay(){
        calendarView.nextDay(SPF.getYear(), SPF.getMonth(), SPF.getDay());
    }

}
