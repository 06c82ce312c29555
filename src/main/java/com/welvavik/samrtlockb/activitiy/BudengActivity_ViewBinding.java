/*
 * Binds BudengActivity's annotated fields to views in a layout and wires the take-photo and submit
 * buttons to their handler methods; unbind undoes all of this. The constructor fills each view
 * field of the target from the source view. It also keeps the two button views so unbind can
 * remove their listeners. Call unbind once: it drops the target, and a second call throws.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

public class BudengActivity_ViewBinding<T extends BudengActivity> implements Unbinder {
  protected T target;

  private View view2131296324;

  private View view2131296323;

  @UiThread
  public BudengActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the layout lacks that id or the view has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head_img, "field 'ivHead'", ImageView.class);
    target.tvRealName = Utils.findRequiredViewAsType(source, R.id.tv_realName, "field 'tvRealName'", TextView.class);
    target.tvIdcard = Utils.findRequiredViewAsType(source, R.id.tv_idcard, "field 'tvIdcard'", TextView.class);
    target.tvDoorNo = Utils.findRequiredViewAsType(source, R.id.tv_doorNo, "field 'tvDoorNo'", TextView.class);
    target.tvLockNo = Utils.findRequiredViewAsType(source, R.id.tv_lock_serial_no, "field 'tvLockNo'", TextView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_takePhoto, "method 'clickTakePhoto'");
    // Kept so unbind can remove the take-photo listener.
    view2131296324 = view;
    // The debouncing listener filters repeated clicks before calling the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTakePhoto(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'clickSubmit'");
    // Kept so unbind can remove the submit listener.
    view2131296323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSubmit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.ivHead = null;
    target.tvRealName = null;
    target.tvIdcard = null;
    target.tvDoorNo = null;
    target.tvLockNo = null;
    target.ivPhoto = null;

    // Removing the listeners drops the references they hold to the activity.
    view2131296324.setOnClickListener(null);
    view2131296324 = null;
    view2131296323.setOnClickListener(null);
    view2131296323 = null;

    this.target = null;
  }
}
