/*
 * Binds the web screen's status-bar spacer and fragment container into WebActivity fields, then
 * nulls both on unbind. The container is cast to FrameLayout, while the spacer stays a plain View.
 */
package com.welvavik.samrtlockb.activitiy.wyf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WebActivity_ViewBinding(T target, View view) {
        this.target = target;

        target.viewHead = Utils.findRequiredView(view, R.id.view_head, "field 'viewHead'");
        target.fl = Utils.findRequiredViewAsType(view, R.id.container_framelayout, "field 'fl'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a repeated unbind, since the first unbind clears target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viewHead = null;
        target.fl = null;

        this.target = null;
    }
}
