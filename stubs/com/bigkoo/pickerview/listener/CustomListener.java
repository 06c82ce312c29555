package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Replacement for Android-PickerView (com.bigkoo.pickerview, not served): hands the app its own
 * layout for the picker once the picker is built, to find its views and set its clicks.
 */
public interface CustomListener {

    void customLayout(View v);
}
