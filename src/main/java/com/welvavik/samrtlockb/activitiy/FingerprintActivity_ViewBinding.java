/*
 * Wires the views of a fingerprint screen into the fields of a FingerprintActivity-typed target
 * and routes clicks on three row containers to the target's onClick. The constructor looks up each
 * view by id in the source view and keeps the three clickable rows so their listeners can be
 * removed later. unbind must run at most once after construction: it nulls every bound field,
 * detaches the listeners and clears the target, and a second call throws.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

public class FingerprintActivity_ViewBinding<T extends FingerprintActivity> implements Unbinder {
  /**
   * Held until unbind; null afterwards means the bindings are cleared, which unbind checks before
   * doing anything.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the first row; the next two fields do
   * the same for the other rows.
   */
  private View view2131296492;

  private View view2131296493;

  private View view2131296494;

  @UiThread
  public FingerprintActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.iv_blstate = Utils.findRequiredViewAsType(source, R.id.iv_blstate, "field 'iv_blstate'", ImageView.class);
    target.tv_statememo = Utils.findRequiredViewAsType(source, R.id.tv_statememo, "field 'tv_statememo'", TextView.class);
    target.tv_left_fp1 = Utils.findRequiredViewAsType(source, R.id.tv_left_fp1, "field 'tv_left_fp1'", TextView.class);
    target.tv_left_fp2 = Utils.findRequiredViewAsType(source, R.id.tv_left_fp2, "field 'tv_left_fp2'", TextView.class);
    target.tv_left_fp3 = Utils.findRequiredViewAsType(source, R.id.tv_left_fp3, "field 'tv_left_fp3'", TextView.class);
    target.tv_right_fp1 = Utils.findRequiredViewAsType(source, R.id.tv_right_fp1, "field 'tv_right_fp1'", TextView.class);
    target.tv_right_fp2 = Utils.findRequiredViewAsType(source, R.id.tv_right_fp2, "field 'tv_right_fp2'", TextView.class);
    target.tv_right_fp3 = Utils.findRequiredViewAsType(source, R.id.tv_right_fp3, "field 'tv_right_fp3'", TextView.class);
    // The clickable rows are fetched as a plain View first so one reference can be cast into the
    // field, saved for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.lin_fp1, "field 'lin_fp1' and method 'onClick'");
    target.lin_fp1 = Utils.castView(view, R.id.lin_fp1, "field 'lin_fp1'", LinearLayout.class);
    view2131296492 = view;
    // Clicks that arrive while a previous one is still being handled are dropped. The rest are
    // forwarded to target.onClick with the clicked view, so the activity tells the rows apart by
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_fp2, "field 'lin_fp2' and method 'onClick'");
    target.lin_fp2 = Utils.castView(view, R.id.lin_fp2, "field 'lin_fp2'", LinearLayout.class);
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_fp3, "field 'lin_fp3' and method 'onClick'");
    target.lin_fp3 = Utils.castView(view, R.id.lin_fp3, "field 'lin_fp3'", LinearLayout.class);
    view2131296494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // On a second call the target is already null, so this throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.iv_blstate = null;
    target.tv_statememo = null;
    target.tv_left_fp1 = null;
    target.tv_left_fp2 = null;
    target.tv_left_fp3 = null;
    target.tv_right_fp1 = null;
    target.tv_right_fp2 = null;
    target.tv_right_fp3 = null;
    target.lin_fp1 = null;
    target.lin_fp2 = null;
    target.lin_fp3 = null;
    target.tvRight = null;

    // The anonymous listeners capture target, so they are detached here; otherwise the views would
    // still reference the activity.
    view2131296492.setOnClickListener(null);
    view2131296492 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
    view2131296494.setOnClickListener(null);
    view2131296494 = null;

    this.target = null;
  }
}
