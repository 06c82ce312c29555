/*
 * Collects a title, a text and up to two button texts with their listeners in fields, and the
 * setters return this for chaining. show() then builds an AlertDialog from whatever was set and
 * keeps it, so isShowing and dismiss act on the last box shown.
 */
package com.welvavik.samrtlockb.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A confirm box: a title and/or a text with up to two buttons. The setters chain; show() builds
 * and shows the box. A button's listener gets the box as its DialogInterface and dismisses it
 * itself.
 */
public class AbstactDailog {

    private final Context mContext;
    private String mTitle;
    private String mContent;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private String mPositiveButtonText;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private String mNegativeButtonText;
    private AlertDialog mDialog;

    public AbstactDailog(Context context) {
        mContext = context;
    }

    public AbstactDailog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AbstactDailog setContent(String content) {
        mContent = content;
        return this;
    }

    /**
     * The text decides whether the button exists: with a null text, show() leaves the button out
     * even if a listener is set.
     */
    public AbstactDailog setmPositiveButtonListener(DialogInterface.OnClickListener listener, String text) {
        mPositiveButtonListener = listener;
        mPositiveButtonText = text;
        return this;
    }

    public AbstactDailog setmNegativeButtonListener(DialogInterface.OnClickListener listener, String text) {
        mNegativeButtonListener = listener;
        mNegativeButtonText = text;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mContent);
        // A button is added only when its text is non-null; a null listener still adds the button.
        if (mPositiveButtonText != null) {
            builder.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
        }
        if (mNegativeButtonText != null) {
            builder.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
        }
        // Each call builds a new dialog and replaces the reference, so an earlier box still on
        // screen is no longer reached by isShowing or dismiss.
        mDialog = builder.show();
    }

    public boolean isShowing() {
        // False before the first show().
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        // Does nothing before show() has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
