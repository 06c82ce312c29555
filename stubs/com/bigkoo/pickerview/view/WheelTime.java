/*
 * Each of the six wheels holds zero-padded numbers; the year position counts from the range's
 * first year, the month from 0 and the day from 1, and a turn of the year or month wheel rebuilds
 * the day list before the change listener runs.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Replacement for Android-PickerView (com.bigkoo.pickerview, not served): the row of time wheels
 * (year, month, day, hour, minute, second; the type says which are shown). The years run over the
 * range, the days over the chosen month; the time picked is kept within the range.
 */
public class WheelTime {

    public interface OnChangeListener {
        void onChange();
    }

    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final LinearLayout view;
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar start;
    private final Calendar end;
    private OnChangeListener listener;

    public WheelTime(Context context, boolean[] type, Calendar start, Calendar end, boolean centerLabel, int textSize, int dividerColor) {
        this.start = start;
        this.end = end;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            final WheelView wheel = new WheelView(context);
            wheel.setLabel(LABELS[i], centerLabel);
            wheel.setTextSize(textSize);
            wheel.setDividerColor(dividerColor);
            wheel.setVisibility(type == null || type.length <= i || type[i] ? View.VISIBLE : View.GONE);
            final boolean yearOrMonth = i < 2;
            wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (yearOrMonth) {
                        updateDays();
                    }
                    if (listener != null) {
                        listener.onChange();
                    }
                }
            });
            view.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        wheels[0].setItems(numbers(start.get(Calendar.YEAR), end.get(Calendar.YEAR)));
        // The library narrows the month and day wheels in the range's first and last years; here
        // all twelve months stay, and getTime clamps the result instead.
        wheels[1].setItems(numbers(1, 12));
        wheels[3].setItems(numbers(0, 23));
        wheels[4].setItems(numbers(0, 59));
        wheels[5].setItems(numbers(0, 59));
    }

    /**
     * Turns the wheels to the given time.
     *
     * @param month 0 for January, as Calendar counts
     */
    public void setPicker(int year, int month, int day, int hour, int minute, int second) {
        wheels[0].setCurrentItem(year - start.get(Calendar.YEAR));
        wheels[1].setCurrentItem(month);
        updateDays();
        wheels[2].setCurrentItem(day - 1);
        wheels[3].setCurrentItem(hour);
        wheels[4].setCurrentItem(minute);
        wheels[5].setCurrentItem(second);
    }

    /** the time the wheels show, kept within the range */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(start.get(Calendar.YEAR) + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(),
                wheels[2].getCurrentItem() + 1, wheels[3].getCurrentItem(), wheels[4].getCurrentItem(),
                wheels[5].getCurrentItem());
        if (calendar.before(start)) {
            return start.getTime();
        }
        if (calendar.after(end)) {
            return end.getTime();
        }
        return calendar.getTime();
    }

    public View getView() {
        return view;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(start.get(Calendar.YEAR) + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        wheels[2].setItems(numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private static List<String> numbers(int from, int to) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return items;
    }
}
