/*
 * Builds its three wheels hidden, in equal shares of one row, and hands that row to the panel
 * under the app's layout; setNPicker fills and shows them, resetting each to its first option, and
 * returnData reads their positions, so a wheel that was left out reports 0.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for Android-PickerView (com.bigkoo.pickerview.OptionsPickerView, not served), with the
 * members the app calls: up to three independent wheels of options (setNPicker) under the app's
 * layout; returnData hands the listener the index each wheel shows.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final WheelView[] wheels = new WheelView[3];

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        this.listener = builder.listener;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(context);
            wheels[i].setTextSize(builder.contentTextSize);
            wheels[i].setDividerColor(builder.dividerColor);
            wheels[i].setVisibility(View.GONE);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        initViews(builder.layoutRes, builder.customListener, row);
    }

    /**
     * The wheels' options (shown by toString); a null or empty list leaves its wheel out.
     */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        List<?>[] options = {options1, options2, options3};
        for (int i = 0; i < wheels.length; i++) {
            List<String> items = new ArrayList<>();
            if (options[i] != null) {
                for (Object option : options[i]) {
                    items.add(String.valueOf(option));
                }
            }
            wheels[i].setItems(items);
            wheels[i].setCurrentItem(0);
            wheels[i].setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), null);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private int contentTextSize = 18;
        private int dividerColor = 0xFFD5D5D5;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** the app's layout holds its own title */
        public Builder setTitleText(String title) {
            return this;
        }

        /** in sp */
        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
