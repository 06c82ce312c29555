/*
 * Attaches FaceAuthActivity's camera view, progress bar, result text and two image views to its
 * fields, and detaches them later as ButterKnife's Unbinder. The constructor runs on the UI thread
 * with the inflated layout as source. unbind sets all five fields to null and clears target, so
 * unbind can run only once before it throws IllegalStateException.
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

import com.camerakit.CameraKitView;
import com.welvavik.samrtlockb.R;

public class FaceAuthActivity_ViewBinding<T extends FaceAuthActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FaceAuthActivity_ViewBinding(T target, View source) {
    this.target = target;

    // R.id.camera is looked up like the other views and must be a CameraKitView, or the lookup
    // fails with the quoted field name in its message.
    target.cameraKitView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'cameraKitView'", CameraKitView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.face_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvFaceCompareResult = Utils.findRequiredViewAsType(source, R.id.tv_face_compare_result, "field 'tvFaceCompareResult'", TextView.class);
    target.ivPhotoRight = Utils.findRequiredViewAsType(source, R.id.ivPhotoRight, "field 'ivPhotoRight'", ImageView.class);
    target.ivPhotoLeft = Utils.findRequiredViewAsType(source, R.id.ivPhotoLeft, "field 'ivPhotoLeft'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraKitView = null;
    target.progressBar = null;
    target.tvFaceCompareResult = null;
    target.ivPhotoRight = null;
    target.ivPhotoLeft = null;

    this.target = null;
  }
}
