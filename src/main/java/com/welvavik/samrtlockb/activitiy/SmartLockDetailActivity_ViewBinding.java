/*
 * Binds the lock detail screen's views into fields of a SmartLockDetailActivity and routes taps on
 * two of them to its clickNextDetectionTime handler. The constructor looks up views by resource
 * id, stores them in the target and attaches debouncing click listeners. The two clickable views
 * are also kept in this binding so unbind can detach their listeners after clearing the target's
 * fields. Binding happens once in the constructor, and unbind may be called once.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.welvavik.samrtlockb.R;

public class SmartLockDetailActivity_ViewBinding<T extends SmartLockDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener; the same view is also stored in the target's
   * tv_nextDetectionTime field.
   */
  private View nextDetectionTimeView;

  /**
   * The label view has no field in the target, so this reference is the only handle unbind has to
   * detach its listener.
   */
  private View nextDetectionTimeNameView;

  @UiThread
  public SmartLockDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'iv_date'", ImageView.class);
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.tv_serialNo = Utils.findRequiredViewAsType(source, R.id.tv_serialNo, "field 'tv_serialNo'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_unlockTimes = Utils.findRequiredViewAsType(source, R.id.tv_unlockTimes, "field 'tv_unlockTimes'", TextView.class);
    target.tv_useTimes = Utils.findRequiredViewAsType(source, R.id.tv_useTimes, "field 'tv_useTimes'", TextView.class);
    target.tv_tomorrow = Utils.findRequiredViewAsType(source, R.id.tv_tomorrow, "field 'tv_tomorrow'", TextView.class);
    target.tv_confim = Utils.findRequiredViewAsType(source, R.id.tv_confim, "field 'tv_confim'", TextView.class);
    target.et_param = Utils.findRequiredViewAsType(source, R.id.et_param, "field 'et_param'", EditText.class);
    target.lin_address = Utils.findRequiredViewAsType(source, R.id.lin_address, "field 'lin_address'", LinearLayout.class);
    // One lookup serves both the field and the click handler, so the error message names both;
    // castView then checks the type separately.
    view = Utils.findRequiredView(source, R.id.tv_nextDetectionTime, "field 'tv_nextDetectionTime' and method 'clickNextDetectionTime'");
    target.tv_nextDetectionTime = Utils.castView(view, R.id.tv_nextDetectionTime, "field 'tv_nextDetectionTime'", TextView.class);
    nextDetectionTimeView = view;
    // The debouncing listener drops a click that arrives before an earlier one has finished being
    // handled, so a quick double tap reaches clickNextDetectionTime once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickNextDetectionTime(clicked);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.llUseTimes = Utils.findRequiredViewAsType(source, R.id.ll_useTimes, "field 'llUseTimes'", LinearLayout.class);
    // Both the value and its label open the same handler, which receives whichever view was tapped
    // as its argument.
    view = Utils.findRequiredView(source, R.id.tv_nextDetectionTime_name, "method 'clickNextDetectionTime'");
    nextDetectionTimeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickNextDetectionTime(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_back = null;
    target.title_name = null;
    target.iv_right = null;
    target.iv_date = null;
    target.tv_state = null;
    target.tv_serialNo = null;
    target.tv_address = null;
    target.tv_unlockTimes = null;
    target.tv_useTimes = null;
    target.tv_tomorrow = null;
    target.tv_confim = null;
    target.et_param = null;
    target.lin_address = null;
    target.tv_nextDetectionTime = null;
    target.mRecyclerView = null;
    target.ivLogo = null;
    target.llUseTimes = null;

    // Listeners are removed because they still hold the target; without this, a tap after unbind
    // would call into an activity whose view fields are null.
    nextDetectionTimeView.setOnClickListener(null);
    nextDetectionTimeView = null;
    nextDetectionTimeNameView.setOnClickListener(null);
    nextDetectionTimeNameView = null;

    this.target = null;
  }
}
