/*
 * Binds ten views of an IcSmartLockActivity layout to the activity's fields and later releases
 * them. The constructor looks up each view by resource ID inside the given root view, casts it to
 * the field's type and stores it in the target. Unbind sets each of those fields back to null and
 * then drops the target reference, so one binding is released by exactly one unbind call.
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

public class IcSmartLockActivity_ViewBinding<T extends IcSmartLockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public IcSmartLockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if the ID is missing or the view has another type,
    // findRequiredViewAsType fails, and its error message names the quoted field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.iv_blstate = Utils.findRequiredViewAsType(source, R.id.iv_blstate, "field 'iv_blstate'", ImageView.class);
    target.tv_statememo = Utils.findRequiredViewAsType(source, R.id.tv_statememo, "field 'tv_statememo'", TextView.class);
    target.tv_pz = Utils.findRequiredViewAsType(source, R.id.tv_pz, "field 'tv_pz'", TextView.class);
    target.lin_setic = Utils.findRequiredViewAsType(source, R.id.lin_setic, "field 'lin_setic'", LinearLayout.class);
    target.lin_not_connected = Utils.findRequiredViewAsType(source, R.id.lin_not_connected, "field 'lin_not_connected'", LinearLayout.class);
    target.lin_connected_ok = Utils.findRequiredViewAsType(source, R.id.lin_connected_ok, "field 'lin_connected_ok'", LinearLayout.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of doing
    // nothing. The reference is cleared only after every field has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.iv_blstate = null;
    target.tv_statememo = null;
    target.tv_pz = null;
    target.lin_setic = null;
    target.lin_not_connected = null;
    target.lin_connected_ok = null;
    target.tvRight = null;

    this.target = null;
  }
}
