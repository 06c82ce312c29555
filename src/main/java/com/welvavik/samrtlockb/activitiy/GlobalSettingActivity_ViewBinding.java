/*
 * Binds the global settings screen's views into the fields of the target activity, and clears them
 * again. The constructor looks up each view by id under the source view and casts it to the
 * field's widget type. unbind nulls every field and then drops the target, so a binding can be
 * unbound only once.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

public class GlobalSettingActivity_ViewBinding<T extends GlobalSettingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GlobalSettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type, and the
    // quoted text names the field in that error. Every field assigned here is cleared in unbind.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.lin_reset = Utils.findRequiredViewAsType(source, R.id.lin_reset, "field 'lin_reset'", LinearLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_update_version, "field 'tvVersion'", TextView.class);
    target.llUpdate = Utils.findRequiredViewAsType(source, R.id.lin_update_version, "field 'llUpdate'", LinearLayout.class);
    target.llModifyMobile = Utils.findRequiredViewAsType(source, R.id.lin_modify_mobile, "field 'llModifyMobile'", LinearLayout.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.llBudeng = Utils.findRequiredViewAsType(source, R.id.lin_budeng, "field 'llBudeng'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of the first unbind, so a second call fails fast here
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.lin_reset = null;
    target.tvVersion = null;
    target.llUpdate = null;
    target.llModifyMobile = null;
    target.tvRight = null;
    target.llBudeng = null;

    this.target = null;
  }
}
