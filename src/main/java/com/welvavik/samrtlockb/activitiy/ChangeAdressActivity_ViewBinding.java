/*
 * Binds the address-change screen's toolbar, title text, back and right icons, confirm text and
 * two text inputs into ChangeAdressActivity's fields, following ButterKnife's Unbinder contract.
 * The constructor looks up each view in source by id and casts it to the field's type. unbind sets
 * the same seven fields to null and drops target, so a second unbind call finds target null and
 * throws IllegalStateException.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

public class ChangeAdressActivity_ViewBinding<T extends ChangeAdressActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChangeAdressActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name only appears in the error that Utils raises when a required view is
    // missing or has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.tv_confim = Utils.findRequiredViewAsType(source, R.id.tv_confim, "field 'tv_confim'", TextView.class);
    target.et_district = Utils.findRequiredViewAsType(source, R.id.et_district, "field 'et_district'", EditText.class);
    target.et_door_name = Utils.findRequiredViewAsType(source, R.id.et_door_name, "field 'et_door_name'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.iv_right = null;
    target.tv_confim = null;
    target.et_district = null;
    target.et_door_name = null;

    this.target = null;
  }
}
