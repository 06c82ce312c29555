/*
 * Binds the member authorization screen's layout into a MemberAuthorActivity. The constructor
 * finds each required view in the source hierarchy, stores most of them in the activity's fields,
 * and sends clicks and long clicks on ten row layouts to the activity's handler methods. unbind
 * reverses this: it clears the activity's view fields, detaches every listener it set, then drops
 * the target, so it can succeed only once per binding.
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

public class MemberAuthorActivity_ViewBinding<T extends MemberAuthorActivity> implements Unbinder {
  /**
   * The bound activity. It is non-null from construction until unbind, and its null value is what
   * marks the binding as already cleared.
   */
  protected T target;

  /**
   * Row views kept here only so unbind can detach the listeners set on them. Five of them (id
   * card, the three IC rows and the password row) have no field on the activity and are reachable
   * only through these.
   */
  private View linMemberPwdTempView;

  private View linMemberPwdOfflineView;

  private View linMemberFingerprint1View;

  private View linMemberFingerprint2View;

  private View linMemberFingerprint3View;

  private View linMemberIdcardView;

  private View linMemberIc1View;

  private View linMemberIc2View;

  private View linMemberIc3View;

  private View linMemberPwdView;

  /**
   * Must run on the UI thread with a source whose hierarchy contains every id used below. A
   * missing id, or a view of the wrong class, makes the ButterKnife Utils lookup throw an
   * IllegalStateException that names the field or method from the description string, so the
   * binding fails at construction instead of later.
   */
  @UiThread
  public MemberAuthorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable row: it holds the raw view so listeners can be attached after the
    // typed cast into the activity field.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.iv_blstate = Utils.findRequiredViewAsType(source, R.id.iv_blstate, "field 'iv_blstate'", ImageView.class);
    target.tv_statememo = Utils.findRequiredViewAsType(source, R.id.tv_statememo, "field 'tv_statememo'", TextView.class);
    target.tvRightIdcard = Utils.findRequiredViewAsType(source, R.id.tv_idcard_right, "field 'tvRightIdcard'", TextView.class);
    target.tvRightIc1 = Utils.findRequiredViewAsType(source, R.id.tv_ic1_right, "field 'tvRightIc1'", TextView.class);
    target.tvRightIc2 = Utils.findRequiredViewAsType(source, R.id.tv_ic2_right, "field 'tvRightIc2'", TextView.class);
    target.tvRightIc3 = Utils.findRequiredViewAsType(source, R.id.tv_ic3_right, "field 'tvRightIc3'", TextView.class);
    target.tvRightFingerprint1 = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint1_right, "field 'tvRightFingerprint1'", TextView.class);
    target.tvRightFingerprint2 = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint2_right, "field 'tvRightFingerprint2'", TextView.class);
    target.tvRightFingerprint3 = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint3_right, "field 'tvRightFingerprint3'", TextView.class);
    target.tvPassword = Utils.findRequiredViewAsType(source, R.id.tv_pwd_right, "field 'tvPassword'", TextView.class);
    target.tvPasswordTemp = Utils.findRequiredViewAsType(source, R.id.tv_pwd_temp_right, "field 'tvPasswordTemp'", TextView.class);
    // The temporary-password row both fills llMemberPwdTemp and gets two listeners. Those
    // listeners capture target, which is why the parameter is final.
    view = Utils.findRequiredView(source, R.id.lin_member_pwd_temp, "field 'llMemberPwdTemp', method 'onClickAddTempPwd', and method 'onLongClickPwd'");
    target.llMemberPwdTemp = Utils.castView(view, R.id.lin_member_pwd_temp, "field 'llMemberPwdTemp'", LinearLayout.class);
    linMemberPwdTempView = view;
    // DebouncingOnClickListener swallows a second click that arrives before the first one's
    // handling is released, so a quick double tap calls onClickAddTempPwd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddTempPwd(v);
      }
    });
    // Returns whatever onLongClickPwd returns; true consumes the long press, so Android does not
    // also deliver a click for it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickPwd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_member_pwd_offline, "field 'llMemberPwdOffline' and method 'onClickGeneratorOfflinePwd'");
    target.llMemberPwdOffline = Utils.castView(view, R.id.lin_member_pwd_offline, "field 'llMemberPwdOffline'", LinearLayout.class);
    linMemberPwdOfflineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGeneratorOfflinePwd(v);
      }
    });
    // The three fingerprint rows share onAddClick and onLongClickFingerprint, so those handlers
    // can only tell the rows apart from the View they receive, for example by its id.
    view = Utils.findRequiredView(source, R.id.lin_member_fingerprint1, "field 'llMemberFingerprint1', method 'onAddClick', and method 'onLongClickFingerprint'");
    target.llMemberFingerprint1 = Utils.castView(view, R.id.lin_member_fingerprint1, "field 'llMemberFingerprint1'", LinearLayout.class);
    linMemberFingerprint1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickFingerprint(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_member_fingerprint2, "field 'llMemberFingerprint2', method 'onAddClick', and method 'onLongClickFingerprint'");
    target.llMemberFingerprint2 = Utils.castView(view, R.id.lin_member_fingerprint2, "field 'llMemberFingerprint2'", LinearLayout.class);
    linMemberFingerprint2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickFingerprint(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_member_fingerprint3, "field 'llMemberFingerprint3', method 'onAddClick', and method 'onLongClickFingerprint'");
    target.llMemberFingerprint3 = Utils.castView(view, R.id.lin_member_fingerprint3, "field 'llMemberFingerprint3'", LinearLayout.class);
    linMemberFingerprint3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickFingerprint(v);
      }
    });
    // From here on the rows are found but not cast or stored on the activity; only the local field
    // keeps them for unbind.
    view = Utils.findRequiredView(source, R.id.lin_member_idcard, "method 'onAddClick'");
    linMemberIdcardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    // Of the IC rows only the first gets a long-press handler; the second and third respond to
    // taps alone.
    view = Utils.findRequiredView(source, R.id.lin_member_ic1, "method 'onAddClick' and method 'onLongClickICCard'");
    linMemberIc1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickICCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_member_ic2, "method 'onAddClick'");
    linMemberIc2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_member_ic3, "method 'onAddClick'");
    linMemberIc3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    // The permanent-password row shares onLongClickPwd with the temporary-password row, so a long
    // press on either reaches the same method.
    view = Utils.findRequiredView(source, R.id.lin_member_pwd, "method 'onClickAddPwd' and method 'onLongClickPwd'");
    linMemberPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddPwd(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickPwd(v);
      }
    });
  }

  /**
   * Calling it a second time throws, because the guard below then sees this.target already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's view fields lets the views be collected even if the activity outlives
    // them. Afterwards any handler that reads these fields sees null.
    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.iv_blstate = null;
    target.tv_statememo = null;
    target.tvRightIdcard = null;
    target.tvRightIc1 = null;
    target.tvRightIc2 = null;
    target.tvRightIc3 = null;
    target.tvRightFingerprint1 = null;
    target.tvRightFingerprint2 = null;
    target.tvRightFingerprint3 = null;
    target.tvPassword = null;
    target.tvPasswordTemp = null;
    target.llMemberPwdTemp = null;
    target.llMemberPwdOffline = null;
    target.llMemberFingerprint1 = null;
    target.llMemberFingerprint2 = null;
    target.llMemberFingerprint3 = null;

    // Detaching listeners breaks the reference from each view back to target that the anonymous
    // listeners hold. Listeners are cleared only where they were set; for example, the offline row
    // never got a long-press listener, so none is cleared for it.
    linMemberPwdTempView.setOnClickListener(null);
    linMemberPwdTempView.setOnLongClickListener(null);
    linMemberPwdTempView = null;
    linMemberPwdOfflineView.setOnClickListener(null);
    linMemberPwdOfflineView = null;
    linMemberFingerprint1View.setOnClickListener(null);
    linMemberFingerprint1View.setOnLongClickListener(null);
    linMemberFingerprint1View = null;
    linMemberFingerprint2View.setOnClickListener(null);
    linMemberFingerprint2View.setOnLongClickListener(null);
    linMemberFingerprint2View = null;
    linMemberFingerprint3View.setOnClickListener(null);
    linMemberFingerprint3View.setOnLongClickListener(null);
    linMemberFingerprint3View = null;
    linMemberIdcardView.setOnClickListener(null);
    linMemberIdcardView = null;
    linMemberIc1View.setOnClickListener(null);
    linMemberIc1View.setOnLongClickListener(null);
    linMemberIc1View = null;
    linMemberIc2View.setOnClickListener(null);
    linMemberIc2View = null;
    linMemberIc3View.setOnClickListener(null);
    linMemberIc3View = null;
    linMemberPwdView.setOnClickListener(null);
    linMemberPwdView.setOnLongClickListener(null);
    linMemberPwdView = null;

    // Cleared last, so the guard above can only trip once all other cleanup has finished.
    this.target = null;
  }
}
