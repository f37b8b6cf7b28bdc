/*
 * Wraps an already inflated view as its layout's binding, accepting any View type because the root
 * is kept as a plain View with no cast.
 */
package com.rensanix.android.tv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The view of R.layout.view_shadow, included by activity_video; it holds no views with IDs.
 */
public final class ViewShadowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewShadowBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShadowBinding bind(@NonNull View rootView) {
    // Only null is rejected; there are no child views to look up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ViewShadowBinding(rootView);
  }
}
