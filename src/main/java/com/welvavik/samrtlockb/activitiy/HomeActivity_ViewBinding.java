/*
 * Connects HomeActivity's fields to views in an inflated layout by id, and routes taps on six of
 * those views to the activity's handlers. The constructor looks up each required view and casts it
 * into the matching target field. For each clickable view it also sets a debounced listener and
 * keeps the view in a private field. unbind() reverses this: it nulls the target's fields, removes
 * the kept listeners and drops the target, so a binding is created once and released once.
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

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind() sets it to null, and that null is how a
   * second unbind() call is detected.
   */
  protected T target;

  /**
   * Clickable views are kept in these fields only so that unbind() can remove their click
   * listeners after the target's own view fields have been cleared.
   */
  private View tvOrderNormalView;

  private View tvOrderDoorNoView;

  private View tvOrderVolView;

  private View tvOrderActiveTimeView;

  private View llHomeSumView;

  private View llHomeVolView;

  @UiThread
  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.iv_setting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'iv_setting'", ImageView.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_tab_red = Utils.findRequiredViewAsType(source, R.id.iv_tab_red, "field 'iv_tab_red'", TextView.class);
    target.tv_all = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tv_all'", TextView.class);
    target.tv_using = Utils.findRequiredViewAsType(source, R.id.tv_using, "field 'tv_using'", TextView.class);
    target.tv_stop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tv_stop'", TextView.class);
    target.etParam = Utils.findRequiredViewAsType(source, R.id.et_param, "field 'etParam'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", LRecyclerView.class);
    target.ivSearchClose = Utils.findRequiredViewAsType(source, R.id.iv_search_close, "field 'ivSearchClose'", ImageView.class);
    // For clickable views the untyped view is fetched first, so the same object can be cast into
    // the field, kept for unbind(), and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_order_normal, "field 'tvOrderNormal' and method 'onClickOrderView'");
    target.tvOrderNormal = Utils.castView(view, R.id.tv_order_normal, "field 'tvOrderNormal'", TextView.class);
    tvOrderNormalView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still pending
    // on the main thread, so a fast double tap reaches the handler once. All four sort views call
    // onClickOrderView, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_order_door_no, "field 'tvOrderDoorNo' and method 'onClickOrderView'");
    target.tvOrderDoorNo = Utils.castView(view, R.id.tv_order_door_no, "field 'tvOrderDoorNo'", TextView.class);
    tvOrderDoorNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_order_vol, "field 'tvOrderVol' and method 'onClickOrderView'");
    target.tvOrderVol = Utils.castView(view, R.id.tv_order_vol, "field 'tvOrderVol'", TextView.class);
    tvOrderVolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_order_active_time, "field 'tvOrderActiveTime' and method 'onClickOrderView'");
    target.tvOrderActiveTime = Utils.castView(view, R.id.tv_order_active_time, "field 'tvOrderActiveTime'", TextView.class);
    tvOrderActiveTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderView(p0);
      }
    });
    // The sum and volume layouts share onClickChangeVolOrSum in the same way, and each passes
    // whichever layout was tapped.
    view = Utils.findRequiredView(source, R.id.ll_home_sum, "field 'llHomeSum' and method 'onClickChangeVolOrSum'");
    target.llHomeSum = Utils.castView(view, R.id.ll_home_sum, "field 'llHomeSum'", LinearLayout.class);
    llHomeSumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeVolOrSum(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_home_vol, "field 'llHomeVol' and method 'onClickChangeVolOrSum'");
    target.llHomeVol = Utils.castView(view, R.id.ll_home_vol, "field 'llHomeVol'", LinearLayout.class);
    llHomeVolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeVolOrSum(p0);
      }
    });
    // Five TextViews are bound in index order from tv_vol_sum_0 to tv_vol_sum_4. They have no
    // listeners, so unbind() only nulls them.
    target.tvVol0 = Utils.findRequiredViewAsType(source, R.id.tv_vol_sum_0, "field 'tvVol0'", TextView.class);
    target.tvVol1 = Utils.findRequiredViewAsType(source, R.id.tv_vol_sum_1, "field 'tvVol1'", TextView.class);
    target.tvVol2 = Utils.findRequiredViewAsType(source, R.id.tv_vol_sum_2, "field 'tvVol2'", TextView.class);
    target.tvVol3 = Utils.findRequiredViewAsType(source, R.id.tv_vol_sum_3, "field 'tvVol3'", TextView.class);
    target.tvVol4 = Utils.findRequiredViewAsType(source, R.id.tv_vol_sum_4, "field 'tvVol4'", TextView.class);
  }

  /**
   * Must be called at most once. It clears the target fields, detaches every kept listener and
   * drops the target. A second call throws IllegalStateException instead of touching released
   * views.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_back = null;
    target.iv_setting = null;
    target.title_name = null;
    target.iv_right = null;
    target.iv_tab_red = null;
    target.tv_all = null;
    target.tv_using = null;
    target.tv_stop = null;
    target.etParam = null;
    target.mRecyclerView = null;
    target.ivSearchClose = null;
    target.tvOrderNormal = null;
    target.tvOrderDoorNo = null;
    target.tvOrderVol = null;
    target.tvOrderActiveTime = null;
    target.llHomeSum = null;
    target.llHomeVol = null;
    target.tvVol0 = null;
    target.tvVol1 = null;
    target.tvVol2 = null;
    target.tvVol3 = null;
    target.tvVol4 = null;

    // The listeners are set to null so the views no longer hold the anonymous listener classes,
    // which capture the target activity.
    tvOrderNormalView.setOnClickListener(null);
    tvOrderNormalView = null;
    tvOrderDoorNoView.setOnClickListener(null);
    tvOrderDoorNoView = null;
    tvOrderVolView.setOnClickListener(null);
    tvOrderVolView = null;
    tvOrderActiveTimeView.setOnClickListener(null);
    tvOrderActiveTimeView = null;
    llHomeSumView.setOnClickListener(null);
    llHomeSumView = null;
    llHomeVolView.setOnClickListener(null);
    llHomeVolView = null;

    this.target = null;
  }
}
