/*
 * Wires the settings screen's views into fields of a SettingActivity and later releases them. The
 * constructor looks up each view by resource id in the given root view and assigns it to the
 * matching field of the target. unbind then clears every one of those fields and drops the target.
 * The constructor must run before the activity reads these fields, and unbind may run only once
 * per binding.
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

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * Held until unbind; a null value marks a binding already released, which the guard in unbind
   * relies on.
   */
  protected T target;

  @UiThread
  public SettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is missing from the layout
    // or the view is not of the requested class, so a layout edit that drops or retypes one of
    // these views fails here at bind time rather than later as a null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.tv_select = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tv_select'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.lin_frequency = Utils.findRequiredViewAsType(source, R.id.lin_frequency, "field 'lin_frequency'", LinearLayout.class);
    target.lin_setuser = Utils.findRequiredViewAsType(source, R.id.lin_setuser, "field 'lin_setuser'", LinearLayout.class);
    target.lin_setpassword = Utils.findRequiredViewAsType(source, R.id.lin_setpassword, "field 'lin_setpassword'", LinearLayout.class);
    target.lin_setic = Utils.findRequiredViewAsType(source, R.id.lin_setic, "field 'lin_setic'", LinearLayout.class);
    target.lin_setzw = Utils.findRequiredViewAsType(source, R.id.lin_setzw, "field 'lin_setzw'", LinearLayout.class);
    target.lin_stop = Utils.findRequiredViewAsType(source, R.id.lin_stop, "field 'lin_stop'", LinearLayout.class);
    // Field names need not match ids: tvStop comes from tv_stop, ll_unlock from lin_unlock and
    // lin_Firmware from lin_firmware, so renaming either side means editing this line and its
    // counterpart in unbind.
    target.tvStop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tvStop'", TextView.class);
    target.lin_reset = Utils.findRequiredViewAsType(source, R.id.lin_reset, "field 'lin_reset'", LinearLayout.class);
    target.tvStopHint = Utils.findRequiredViewAsType(source, R.id.tv_stop_hint, "field 'tvStopHint'", TextView.class);
    target.ll_unlock = Utils.findRequiredViewAsType(source, R.id.lin_unlock, "field 'll_unlock'", LinearLayout.class);
    target.lin_Firmware = Utils.findRequiredViewAsType(source, R.id.lin_firmware, "field 'lin_Firmware'", LinearLayout.class);
    target.tvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_firmware, "field 'tvFirmwareVersion'", TextView.class);
    target.llLockConfig = Utils.findRequiredViewAsType(source, R.id.lin_lock_config, "field 'llLockConfig'", LinearLayout.class);
    target.llLockReset = Utils.findRequiredViewAsType(source, R.id.lin_lock_reset, "field 'llLockReset'", LinearLayout.class);
    target.llUploadLogs = Utils.findRequiredViewAsType(source, R.id.lin_upload_logs, "field 'llUploadLogs'", LinearLayout.class);
    target.llSyncAccredit = Utils.findRequiredViewAsType(source, R.id.lin_sync_accredit, "field 'llSyncAccredit'", LinearLayout.class);
    target.llNBWorkMode = Utils.findRequiredViewAsType(source, R.id.lin_lock_nb_work_mode, "field 'llNBWorkMode'", LinearLayout.class);
    target.llNBNetworkMode = Utils.findRequiredViewAsType(source, R.id.lin_lock_nb_network_mode, "field 'llNBNetworkMode'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target null and throws, so each binding must be unbound exactly once.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is cleared here so the activity stops referencing its
    // views; a field added above needs a matching line here.
    target.toolbar = null;
    target.title_name = null;
    target.tv_select = null;
    target.title_back = null;
    target.lin_frequency = null;
    target.lin_setuser = null;
    target.lin_setpassword = null;
    target.lin_setic = null;
    target.lin_setzw = null;
    target.lin_stop = null;
    target.tvStop = null;
    target.lin_reset = null;
    target.tvStopHint = null;
    target.ll_unlock = null;
    target.lin_Firmware = null;
    target.tvFirmwareVersion = null;
    target.llLockConfig = null;
    target.llLockReset = null;
    target.llUploadLogs = null;
    target.llSyncAccredit = null;
    target.llNBWorkMode = null;
    target.llNBNetworkMode = null;

    // Clearing the target last arms the guard above for any later call.
    this.target = null;
  }
}
