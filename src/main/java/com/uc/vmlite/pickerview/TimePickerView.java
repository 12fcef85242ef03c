package com.uc.vmlite.pickerview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks a date between the range's start and end on year, month and day wheels; setType chooses
 * which wheels show. A wheel lists only what the range allows for the choice on the wheels before
 * it, and the day wheel follows the month's length.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class TimePickerBuilder extends PickerConfig.Builder<TimePickerBuilder> {
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true};
        private String[] labels = {"", "", ""};
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Which of the year, month and day wheels show. */
        public TimePickerBuilder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerBuilder setLabel(String year, String month, String day) {
            this.labels = new String[]{year, month, day};
            return this;
        }

        public TimePickerBuilder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;

    private TimePickerView(TimePickerBuilder builder) {
        super(builder.config);
        this.listener = builder.listener;
        start = builder.startDate != null ? builder.startDate : yearStart(1900);
        end = builder.endDate != null ? builder.endDate : yearStart(2100);
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
        WheelView[] wheels = {yearWheel, monthWheel, dayWheel};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setLabel(builder.labels[i]);
            wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
        }
        yearWheel.setOnItemSelectedListener((wheel, index) -> showMonths(valueAt(monthWheel), valueAt(dayWheel)));
        monthWheel.setOnItemSelectedListener((wheel, index) -> showDays(valueAt(dayWheel)));
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        if (date.before(start)) {
            date = start;
        } else if (date.after(end)) {
            date = end;
        }
        fill(yearWheel, start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        showMonths(date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar yearStart(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar;
    }

    /** Lists the months the range allows in the selected year and selects month, or the nearest. */
    private void showMonths(int month, int day) {
        int year = valueAt(yearWheel);
        int first = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int last = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        fill(monthWheel, first, last, month);
        showDays(day);
    }

    /** Lists the days of the selected month that the range allows and selects day, or the nearest. */
    private void showDays(int day) {
        int year = valueAt(yearWheel);
        int month = valueAt(monthWheel);
        Calendar monthStart = yearStart(year);
        monthStart.set(Calendar.MONTH, month - 1);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        int first = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int last = endMonth ? end.get(Calendar.DAY_OF_MONTH) : monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        fill(dayWheel, first, last, day);
    }

    private static void fill(WheelView wheel, int first, int last, int value) {
        List<Integer> values = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            values.add(i);
        }
        wheel.setItems(values);
        wheel.setSelected(Math.max(first, Math.min(value, last)) - first);
    }

    private static int valueAt(WheelView wheel) {
        return (Integer) wheel.getItem(wheel.getSelected());
    }

    private Date selectedDate() {
        Calendar date = yearStart(valueAt(yearWheel));
        date.set(valueAt(yearWheel), valueAt(monthWheel) - 1, valueAt(dayWheel));
        return date.getTime();
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onTimeSelect(selectedDate(), submitView);
        }
    }
}
