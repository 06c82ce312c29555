/*
 * A Butter Knife binding that sets the activity's tv_cancel field and later clears it.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

/**
 * Binds the cancel text of ICSettingActivity; the activity attaches its click listener itself.
 */
public class ICSettingActivity_ViewBinding<T extends ICSettingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ICSettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when the layout has no TextView with the id tv_cancel.
    target.tv_cancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_cancel = null;

    this.target = null;
  }
}
