/*
 * Each constructor runs init after the superclass, so whatever the XML attributes set, the field
 * ends up with the phone keypad input type and an 11-character length filter.
 */
package com.welvavik.samrtlockb.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The mobile number field of the login screen: digits only, 11 at most.
 */
public class LoginTelEdit extends AppCompatEditText {

    public LoginTelEdit(Context context) {
        super(context);
        init();
    }

    public LoginTelEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginTelEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        // setFilters replaces any earlier filters, so an android:maxLength from XML is overridden;
        // typing past 11 characters is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }
}
