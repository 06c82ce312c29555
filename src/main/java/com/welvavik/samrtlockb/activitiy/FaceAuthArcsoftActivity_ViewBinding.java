/*
 * A Butter Knife binding: the constructor fills the target's view fields from the layout, and
 * unbind sets them back to null. Both run on the UI thread, and unbind may run only once for each
 * binding object.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvavik.samrtlockb.R;

/**
 * Binds the four annotated views of FaceAuthArcsoftActivity; the preview, the face frame and the
 * two card texts are looked up by the activity itself.
 */
public class FaceAuthArcsoftActivity_ViewBinding<T extends FaceAuthArcsoftActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FaceAuthArcsoftActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change breaks binding when the screen starts rather than later.
    target.ivPhotoLeft = Utils.findRequiredViewAsType(source, R.id.ivPhotoLeft, "field 'ivPhotoLeft'", ImageView.class);
    target.ivPhotoRight = Utils.findRequiredViewAsType(source, R.id.ivPhotoRight, "field 'ivPhotoRight'", ImageView.class);
    target.tvFaceCompareResult = Utils.findRequiredViewAsType(source, R.id.tv_face_compare_result, "field 'tvFaceCompareResult'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.face_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivPhotoLeft = null;
    target.ivPhotoRight = null;
    target.tvFaceCompareResult = null;
    target.progressBar = null;

    this.target = null;
  }
}
