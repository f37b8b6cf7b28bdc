/*
 * Wraps an already inflated view as the binding of its layout, whose root is a FrameLayout; bind
 * checks only for null and then casts.
 */
package com.rensanix.android.tv.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The view of R.layout.view_control_try_ends, included by activity_video; it holds no views with IDs.
 */
public final class ViewControlTryEndsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ViewControlTryEndsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewControlTryEndsBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout passes this check and then fails the cast with a
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ViewControlTryEndsBinding((FrameLayout) rootView);
  }
}
