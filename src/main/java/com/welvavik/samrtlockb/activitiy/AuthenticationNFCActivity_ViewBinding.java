/*
 * Binds four views of the activity's layout into its fields when constructed and clears them again
 * on unbind. Each lookup finds the id in source and casts it to the given class, and the field
 * description appears in the error raised when a view is missing or of another type.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

public class AuthenticationNFCActivity_ViewBinding<T extends AuthenticationNFCActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AuthenticationNFCActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.authen_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title_name = null;
    target.title_back = null;
    target.progressBar = null;

    // Clearing target is what marks the bindings as released.
    this.target = null;
  }
}
