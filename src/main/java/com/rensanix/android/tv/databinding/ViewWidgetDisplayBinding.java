/*
 * Binds an inflated view as its layout's binding; with no children to find, bind only rejects null
 * and casts the root to FrameLayout.
 */
package com.rensanix.android.tv.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The view of R.layout.view_widget_display, included by activity_video; it holds no views with IDs.
 */
public final class ViewWidgetDisplayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ViewWidgetDisplayBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWidgetDisplayBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // getRoot later returns this same FrameLayout instance, so callers can add it to or remove it
    // from a parent.
    return new ViewWidgetDisplayBinding((FrameLayout) rootView);
  }
}
