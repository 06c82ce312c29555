/*
 * Copies the activity's title bar, date icon, search field, record list and confirm text into its
 * fields at construction. unbind() sets them back to null. Until unbind() runs, the binding also
 * holds the activity as target.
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

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.welvavik.samrtlockb.R;

/**
 * Binds the views of an UnlockRecordMultiValidActivity layout to its fields; the activity sets
 * its listeners itself, so unbind() only clears fields.
 */
public class UnlockRecordMultiValidActivity_ViewBinding<T extends UnlockRecordMultiValidActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UnlockRecordMultiValidActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null. A layout lacking any of these ids,
    // or holding a different view type, therefore fails here, and the quoted string names the
    // field in the error.
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'iv_date'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.et_param = Utils.findRequiredViewAsType(source, R.id.et_param, "field 'et_param'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    target.tv_confim = Utils.findRequiredViewAsType(source, R.id.tv_confim, "field 'tv_confim'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind(), so a second call throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_back = null;
    target.iv_right = null;
    target.toolbar = null;
    target.iv_date = null;
    target.title_name = null;
    target.et_param = null;
    target.mRecyclerView = null;
    target.tv_confim = null;

    this.target = null;
  }
}
