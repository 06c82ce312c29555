/*
 * Keeps an EditText that holds a decimal amount valid while the user types. It cuts the fraction
 * to two digits, adds a zero before a leading point and drops extra digits after a leading zero.
 * Each fix is written back with setText, which runs onTextChanged again on the corrected text.
 */
package com.welvavik.samrtlockb.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * ClassName: PointTextWatcher
 * Description: 文本变化监听
 */
public class PointTextWatcher implements TextWatcher {

    private EditText editText;
    private View view;

    public PointTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public PointTextWatcher(EditText editText, View view) {
        this.editText = editText;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (TextUtils.isEmpty(s))
            return;


        // 判断小数点后只能输入两位
        if (s.toString().contains(".")) {
            // Counts the characters after the point. For "1.234" that is 5 - 1 - 1 = 3, so the
            // text is cut at indexOf + 3 and becomes "1.23".
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }

        if (s.toString().trim().charAt(0) == '.') {
            // Turns ".5" into "0.5" and puts the caret at 2, just after the point.
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }
        // A zero followed by anything but a point is cut back to the single zero, so "05" becomes
        // "0", while "0.5" is kept.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {


    }
}
