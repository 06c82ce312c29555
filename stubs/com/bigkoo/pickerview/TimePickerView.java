package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.WheelTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Replacement for Android-PickerView (com.bigkoo.pickerview.TimePickerView, not served) with the
 * app's fork members: time wheels under the app's layout. Each turn of a wheel hands the listener
 * the time picked, with the app's layout as its view. The wheels can be hidden while the panel is
 * shown (visibility, getVisibility, setVisibility), and turned from code (getWheelTime().setPicker).
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final WheelTime wheelTime;

    private TimePickerView(Builder builder) {
        super(builder.context);
        Calendar start = builder.start;
        Calendar end = builder.end;
        if (start == null) {
            start = Calendar.getInstance();
            start.set(1900, 0, 1, 0, 0, 0);
        }
        if (end == null) {
            end = Calendar.getInstance();
            end.set(2100, 11, 31, 23, 59, 59);
        }
        wheelTime = new WheelTime(context, builder.type, start, end, builder.centerLabel, 18, builder.dividerColor);
        initViews(builder.layoutRes, builder.customListener, wheelTime.getView());
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        wheelTime.setPicker(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
        setVisibility(builder.visibility);
        setOutSideCancelable(builder.outSideCancelable);
        final OnTimeSelectListener listener = builder.listener;
        wheelTime.setOnChangeListener(new WheelTime.OnChangeListener() {
            @Override
            public void onChange() {
                if (listener != null) {
                    listener.onTimeSelect(wheelTime.getTime(), getLayoutView());
                }
            }
        });
    }

    public WheelTime getWheelTime() {
        return wheelTime;
    }

    /** the app's own layout */
    public View getmLayoutView() {
        return getLayoutView();
    }

    /** of the wheels */
    public int getVisibility() {
        return wheelTime.getView().getVisibility();
    }

    /** of the wheels */
    public void setVisibility(int visibility) {
        wheelTime.getView().setVisibility(visibility);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar start;
        private Calendar end;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type;
        private boolean centerLabel = true;
        private boolean outSideCancelable = true;
        private int dividerColor = 0xFFD5D5D5;
        private int visibility = View.VISIBLE;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** year, month, day, hour, minute, second: which wheels are shown */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** true: a wheel's label after its centre item only; false: after every item */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /** the app's layout holds its own title */
        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        /** of the wheels, when built */
        public Builder visibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
