/*
 * ButterKnife binding that copies the welcome screen's welcome_tv_version view into tvVersion and
 * nulls it in unbind(). A second unbind() throws because target is cleared at the end of the
 * first.
 */
package com.welvavik.samrtlockb.activitiy.wyf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

/**
 * Generated view binding for WyfWelcomeActivity: fills the version text field and clears it again
 * in unbind().
 */
public class WyfWelcomeActivity_ViewBinding<T extends WyfWelcomeActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WyfWelcomeActivity_ViewBinding(T target, View view) {
        this.target = target;

        // The field name differs from the id. If the view is missing, the error reports the quoted
        // field name.
        target.tvVersion = Utils.findRequiredViewAsType(view, R.id.welcome_tv_version, "field 'tvVersion'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvVersion = null;

        this.target = null;
    }
}
