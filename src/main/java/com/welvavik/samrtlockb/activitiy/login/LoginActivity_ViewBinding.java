/*
 * Copies the login screen's views into fields of a LoginActivity and later clears them. The
 * constructor finds each view by id under the given root and casts it to the field's type. unbind
 * nulls the same five fields and drops the target, so it can succeed only once per binding.
 */
package com.welvavik.samrtlockb.activitiy.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.widget.CountDownTextView;
import com.welvavik.samrtlockb.widget.LoginTelEdit;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LoginActivity_ViewBinding(T target, View view) {
        this.target = target;

        target.tv_confim = Utils.findRequiredViewAsType(view, R.id.tv_confim, "field 'tv_confim'", TextView.class);
        target.et_code = Utils.findRequiredViewAsType(view, R.id.et_code, "field 'et_code'", EditText.class);
        target.tv_getcode = Utils.findRequiredViewAsType(view, R.id.tv_getcode, "field 'tv_getcode'", CountDownTextView.class);
        target.et_phone = Utils.findRequiredViewAsType(view, R.id.et_phone, "field 'et_phone'", LoginTelEdit.class);
        // top_view is bound as a plain View, so it needs no cast.
        target.top_view = Utils.findRequiredView(view, R.id.top_view, "field 'top_view'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and fails here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_confim = null;
        target.et_code = null;
        target.tv_getcode = null;
        target.et_phone = null;
        target.top_view = null;

        this.target = null;
    }
}
