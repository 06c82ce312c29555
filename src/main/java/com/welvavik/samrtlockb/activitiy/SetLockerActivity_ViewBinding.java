/*
 * Binds the lock settings screen's toolbar, back and right icons, title, tab strip, view pager and
 * edit text into a SetLockerActivity's fields. unbind sets the same seven fields back to null and
 * then drops the target.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.welvavik.samrtlockb.R;

public class SetLockerActivity_ViewBinding<T extends SetLockerActivity> implements Unbinder {
  protected T target;

  /**
   * Runs on the UI thread. Any id missing from source, or a view of another class, makes the
   * lookup throw before the later fields are set.
   */
  @UiThread
  public SetLockerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    // No pairing of the tab layout with the pager happens here; the binding only stores both
    // views.
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", SlidingTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.edittext = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'edittext'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails on a second call because this.target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_back = null;
    target.title_name = null;
    target.iv_right = null;
    target.tablayout = null;
    target.viewpager = null;
    target.edittext = null;

    // Cleared after the fields so the guard marks a binding that is fully released.
    this.target = null;
  }
}
