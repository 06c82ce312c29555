/*
 * Formats a month/day EditText. It inserts a slash after the two-digit month when the third
 * character is typed, and it removes the trailing slash when a deletion leaves three characters.
 */
package com.welvavik.samrtlockb.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SlashTextWatcher implements TextWatcher {

    private EditText targetEt;


    /**
     * @param targetEt 输入年月日的EditText
     */
    public SlashTextWatcher(EditText targetEt) {
        this.targetEt = targetEt;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.toString().length();
        if (count == 0 && length == 3) {//2月/
            targetEt.setText(s.subSequence(0, 2).toString());

        }
        // Typing a third character into "12" gives "123", which is rewritten as "12/3". The rerun
        // on four characters matches neither branch.
        if (count == 1 && length == 3) {
            String month = s.subSequence(0, 2).toString();
            String day = s.subSequence(2, length).toString();
            targetEt.setText(month + "/" + day);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Moves the caret to the end after each change, including these rewrites.
        targetEt.setSelection(targetEt.getText().toString().length());
    }
}
