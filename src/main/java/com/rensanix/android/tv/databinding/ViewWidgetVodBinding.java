/*
 * Finds the error and title TextViews among the children of an inflated LinearLayout root and
 * keeps them in public final fields; bind looks them up in order and fails fast, naming the first
 * one missing.
 */
package com.rensanix.android.tv.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rensanix.android.tv.R;

/**
 * The views of R.layout.view_widget_vod, the title and error text over the video.
 */
public final class ViewWidgetVodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView title;

  private ViewWidgetVodBinding(@NonNull LinearLayout rootView, @NonNull TextView error,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.error = error;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWidgetVodBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump past the return with id still set to the view
    // that was missing.
    missingId: {
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewWidgetVodBinding((LinearLayout) rootView, error, title);
    }
    // For example, if the title view is absent, id holds R.id.title here and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
