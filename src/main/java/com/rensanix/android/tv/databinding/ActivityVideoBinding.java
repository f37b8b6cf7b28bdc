/*
 * Binds the views of the activity_video layout to typed fields, so activity code can reach them
 * without its own findViewById calls. The inflate methods build the layout and pass its root to
 * bind. bind looks up each view ID under that root and hands the results to the private
 * constructor. For each included sub-layout, bind wraps the found view in that layout's own
 * binding class. A required view that cannot be found stops the binding with an exception. The
 * aiTransition, aiTransitionFrame and aiTransitionLine lookups are never checked, so those three
 * fields may hold null.
 */
package com.rensanix.android.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.custom.LrcView;
import com.rensanix.android.tv.ui.custom.MarqueeTextView;
import com.rensanix.android.tv.ui.custom.ProgressLayout;
import com.google.android.material.imageview.ShapeableImageView;

import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

/**
 * Instances are only created by bind, since the constructor is private, and every field is final,
 * so a binding holds the same view references for its whole life.
 */
public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind stores whatever findChildViewById returns here without a null check, so callers must test
   * this field before use.
   */
  @Nullable
  public final FrameLayout aiTransition;

  /**
   * Nullable for the same reason as aiTransition: bind does not check its lookup.
   */
  @Nullable
  public final ImageView aiTransitionFrame;

  /**
   * Typed as plain View because bind looks it up as View; it may be null, like the other two ai*
   * fields.
   */
  @Nullable
  public final View aiTransitionLine;

  @NonNull
  public final TextView areas;

  @NonNull
  public final LinearLayout botShortcuts;

  @NonNull
  public final LinearLayout casts;

  @NonNull
  public final TextView content;

  /**
   * Holds a nested binding rather than a View; the included layout's root view is reached through
   * control.getRoot().
   */
  @NonNull
  public final ViewControlVodBinding control;

  @NonNull
  public final DanmakuView danmaku;

  /**
   * Nested binding over the included view with ID display, built by ViewWidgetDisplayBinding.bind
   * during this class's bind.
   */
  @NonNull
  public final ViewWidgetDisplayBinding display;

  @NonNull
  public final LinearLayout downloads;

  @NonNull
  public final RecyclerView episode;

  @NonNull
  public final RecyclerView flag;

  @NonNull
  public final IjkVideoView ijk;

  @NonNull
  public final ImageView imgKeeps;

  @NonNull
  public final TextView introduction;

  @NonNull
  public final LinearLayout keeps;

  @NonNull
  public final LrcView lrcView;

  @NonNull
  public final ShapeableImageView mobileCopyBanner;

  @NonNull
  public final LinearLayout mobileCopyBtn;

  @NonNull
  public final ImageView mobileCopyBtnIcon;

  @NonNull
  public final TextView mobileCopyBtnText;

  @NonNull
  public final TextView more;

  @NonNull
  public final TextView name;

  @NonNull
  public final MarqueeTextView paomadeng;

  @NonNull
  public final ShapeableImageView pic;

  @NonNull
  public final ProgressLayout progressLayout;

  @NonNull
  public final RecyclerView quality;

  @NonNull
  public final TextView qualityText;

  @NonNull
  public final RecyclerView quick;

  @NonNull
  public final LinearLayout resets;

  @NonNull
  public final ImageView reverse;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final FrameLayout sdkAd;

  @NonNull
  public final LinearLayout settings;

  /**
   * Nested binding for the included shadow layout; its root is the view found under R.id.shadow.
   */
  @NonNull
  public final ViewShadowBinding shadow;

  @NonNull
  public final LinearLayout shares;

  @NonNull
  public final TextView site;

  /**
   * surface and texture are both PlayerView and both required, so the layout must contain both IDs
   * even if only one is shown at a time.
   */
  @NonNull
  public final PlayerView surface;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final PlayerView texture;

  /**
   * Nested binding for the tryEnds include; any of its own missing children would fail inside
   * ViewControlTryEndsBinding.bind, before this binding is built.
   */
  @NonNull
  public final ViewControlTryEndsBinding tryEnds;

  @NonNull
  public final TextView type;

  /**
   * A ConstraintLayout found by ID under the root; it is a separate view from rootView, though
   * both have the same type.
   */
  @NonNull
  public final ConstraintLayout video;

  @NonNull
  public final ShapeableImageView voidAd;

  /**
   * Nested binding wrapping the view with ID widget.
   */
  @NonNull
  public final ViewWidgetVodBinding widget;

  @NonNull
  public final TextView year;

  private ActivityVideoBinding(@NonNull ConstraintLayout rootView,
      @Nullable FrameLayout aiTransition, @Nullable ImageView aiTransitionFrame,
      @Nullable View aiTransitionLine, @NonNull TextView areas, @NonNull LinearLayout botShortcuts,
      @NonNull LinearLayout casts, @NonNull TextView content, @NonNull ViewControlVodBinding control,
      @NonNull DanmakuView danmaku, @NonNull ViewWidgetDisplayBinding display,
      @NonNull LinearLayout downloads, @NonNull RecyclerView episode, @NonNull RecyclerView flag,
      @NonNull IjkVideoView ijk, @NonNull ImageView imgKeeps, @NonNull TextView introduction,
      @NonNull LinearLayout keeps, @NonNull LrcView lrcView,
      @NonNull ShapeableImageView mobileCopyBanner, @NonNull LinearLayout mobileCopyBtn,
      @NonNull ImageView mobileCopyBtnIcon, @NonNull TextView mobileCopyBtnText,
      @NonNull TextView more, @NonNull TextView name, @NonNull MarqueeTextView paomadeng,
      @NonNull ShapeableImageView pic, @NonNull ProgressLayout progressLayout,
      @NonNull RecyclerView quality, @NonNull TextView qualityText, @NonNull RecyclerView quick,
      @NonNull LinearLayout resets, @NonNull ImageView reverse, @NonNull NestedScrollView scroll,
      @NonNull FrameLayout sdkAd, @NonNull LinearLayout settings, @NonNull ViewShadowBinding shadow,
      @NonNull LinearLayout shares, @NonNull TextView site, @NonNull PlayerView surface,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull PlayerView texture,
      @NonNull ViewControlTryEndsBinding tryEnds, @NonNull TextView type,
      @NonNull ConstraintLayout video, @NonNull ShapeableImageView voidAd,
      @NonNull ViewWidgetVodBinding widget, @NonNull TextView year) {
    this.rootView = rootView;
    this.aiTransition = aiTransition;
    this.aiTransitionFrame = aiTransitionFrame;
    this.aiTransitionLine = aiTransitionLine;
    this.areas = areas;
    this.botShortcuts = botShortcuts;
    this.casts = casts;
    this.content = content;
    this.control = control;
    this.danmaku = danmaku;
    this.display = display;
    this.downloads = downloads;
    this.episode = episode;
    this.flag = flag;
    this.ijk = ijk;
    this.imgKeeps = imgKeeps;
    this.introduction = introduction;
    this.keeps = keeps;
    this.lrcView = lrcView;
    this.mobileCopyBanner = mobileCopyBanner;
    this.mobileCopyBtn = mobileCopyBtn;
    this.mobileCopyBtnIcon = mobileCopyBtnIcon;
    this.mobileCopyBtnText = mobileCopyBtnText;
    this.more = more;
    this.name = name;
    this.paomadeng = paomadeng;
    this.pic = pic;
    this.progressLayout = progressLayout;
    this.quality = quality;
    this.qualityText = qualityText;
    this.quick = quick;
    this.resets = resets;
    this.reverse = reverse;
    this.scroll = scroll;
    this.sdkAd = sdkAd;
    this.settings = settings;
    this.shadow = shadow;
    this.shares = shares;
    this.site = site;
    this.surface = surface;
    this.swipeLayout = swipeLayout;
    this.texture = texture;
    this.tryEnds = tryEnds;
    this.type = type;
    this.video = video;
    this.voidAd = voidAd;
    this.widget = widget;
    this.year = year;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root view that bind received and cast to ConstraintLayout, not a new lookup.
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToParent false, so the returned root is detached and the
    // caller must attach it, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because LayoutInflater.inflate returns the parent
    // instead of the new layout when attaching, and bind needs the layout's own root; the parent
    // still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      // The parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding happens after any attach, so the root is already in the parent when lookups run.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out of the block to the error below.
    int id;
    // id is declared outside the labeled block so that, after a break, it still holds the ID of
    // the lookup that failed, which the error message below reports.
    missingId: {
      id = R.id.aiTransition;
      // findChildViewById searches the descendants of rootView for the ID; when it finds nothing,
      // null is simply stored, as no check follows for the ai* views.
      FrameLayout aiTransition = ViewBindings.findChildViewById(rootView, id);
      id = R.id.aiTransitionFrame;
      ImageView aiTransitionFrame = ViewBindings.findChildViewById(rootView, id);
      id = R.id.aiTransitionLine;
      View aiTransitionLine = ViewBindings.findChildViewById(rootView, id);
      id = R.id.areas;
      TextView areas = ViewBindings.findChildViewById(rootView, id);
      // From here on, each lookup is required: a null result breaks out at once, and the later
      // lookups do not run.
      if (areas == null) {
        break missingId;
      }

      id = R.id.botShortcuts;
      LinearLayout botShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (botShortcuts == null) {
        break missingId;
      }

      id = R.id.casts;
      LinearLayout casts = ViewBindings.findChildViewById(rootView, id);
      if (casts == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.control;
      // An include's root is found as a plain View and checked here first, so the nested bind call
      // below never receives null.
      View control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }
      // ViewControlVodBinding.bind runs before the remaining lookups, so a fault inside the
      // included layout surfaces before any later missing view in this layout.
      ViewControlVodBinding controlBinding = ViewControlVodBinding.bind(control);

      id = R.id.danmaku;
      DanmakuView danmaku = ViewBindings.findChildViewById(rootView, id);
      if (danmaku == null) {
        break missingId;
      }

      id = R.id.display;
      View display = ViewBindings.findChildViewById(rootView, id);
      if (display == null) {
        break missingId;
      }
      ViewWidgetDisplayBinding displayBinding = ViewWidgetDisplayBinding.bind(display);

      id = R.id.downloads;
      LinearLayout downloads = ViewBindings.findChildViewById(rootView, id);
      if (downloads == null) {
        break missingId;
      }

      id = R.id.episode;
      RecyclerView episode = ViewBindings.findChildViewById(rootView, id);
      if (episode == null) {
        break missingId;
      }

      id = R.id.flag;
      RecyclerView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.ijk;
      IjkVideoView ijk = ViewBindings.findChildViewById(rootView, id);
      if (ijk == null) {
        break missingId;
      }

      id = R.id.imgKeeps;
      ImageView imgKeeps = ViewBindings.findChildViewById(rootView, id);
      if (imgKeeps == null) {
        break missingId;
      }

      id = R.id.introduction;
      TextView introduction = ViewBindings.findChildViewById(rootView, id);
      if (introduction == null) {
        break missingId;
      }

      id = R.id.keeps;
      LinearLayout keeps = ViewBindings.findChildViewById(rootView, id);
      if (keeps == null) {
        break missingId;
      }

      id = R.id.lrcView;
      LrcView lrcView = ViewBindings.findChildViewById(rootView, id);
      if (lrcView == null) {
        break missingId;
      }

      id = R.id.mobileCopyBanner;
      ShapeableImageView mobileCopyBanner = ViewBindings.findChildViewById(rootView, id);
      if (mobileCopyBanner == null) {
        break missingId;
      }

      id = R.id.mobileCopyBtn;
      LinearLayout mobileCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (mobileCopyBtn == null) {
        break missingId;
      }

      id = R.id.mobileCopyBtnIcon;
      ImageView mobileCopyBtnIcon = ViewBindings.findChildViewById(rootView, id);
      if (mobileCopyBtnIcon == null) {
        break missingId;
      }

      id = R.id.mobileCopyBtnText;
      TextView mobileCopyBtnText = ViewBindings.findChildViewById(rootView, id);
      if (mobileCopyBtnText == null) {
        break missingId;
      }

      id = R.id.more;
      TextView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.paomadeng;
      MarqueeTextView paomadeng = ViewBindings.findChildViewById(rootView, id);
      if (paomadeng == null) {
        break missingId;
      }

      id = R.id.pic;
      ShapeableImageView pic = ViewBindings.findChildViewById(rootView, id);
      if (pic == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      ProgressLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.quality;
      RecyclerView quality = ViewBindings.findChildViewById(rootView, id);
      if (quality == null) {
        break missingId;
      }

      // The resource ID uses the name quality_text, while the field and local variable are
      // qualityText; a search for one name will not find the other.
      id = R.id.quality_text;
      TextView qualityText = ViewBindings.findChildViewById(rootView, id);
      if (qualityText == null) {
        break missingId;
      }

      id = R.id.quick;
      RecyclerView quick = ViewBindings.findChildViewById(rootView, id);
      if (quick == null) {
        break missingId;
      }

      id = R.id.resets;
      LinearLayout resets = ViewBindings.findChildViewById(rootView, id);
      if (resets == null) {
        break missingId;
      }

      id = R.id.reverse;
      ImageView reverse = ViewBindings.findChildViewById(rootView, id);
      if (reverse == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.sdkAd;
      FrameLayout sdkAd = ViewBindings.findChildViewById(rootView, id);
      if (sdkAd == null) {
        break missingId;
      }

      id = R.id.settings;
      LinearLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }
      ViewShadowBinding shadowBinding = ViewShadowBinding.bind(shadow);

      id = R.id.shares;
      LinearLayout shares = ViewBindings.findChildViewById(rootView, id);
      if (shares == null) {
        break missingId;
      }

      id = R.id.site;
      TextView site = ViewBindings.findChildViewById(rootView, id);
      if (site == null) {
        break missingId;
      }

      id = R.id.surface;
      // surface is checked before swipeLayout and texture, so if several are missing the error
      // names surface, the first in this order.
      PlayerView surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.texture;
      PlayerView texture = ViewBindings.findChildViewById(rootView, id);
      if (texture == null) {
        break missingId;
      }

      id = R.id.tryEnds;
      View tryEnds = ViewBindings.findChildViewById(rootView, id);
      if (tryEnds == null) {
        break missingId;
      }
      ViewControlTryEndsBinding tryEndsBinding = ViewControlTryEndsBinding.bind(tryEnds);

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.video;
      // The cast is done by findChildViewById's generic return type, so a view with this ID that
      // is not a ConstraintLayout fails with ClassCastException rather than the missing-view
      // error.
      ConstraintLayout video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.voidAd;
      ShapeableImageView voidAd = ViewBindings.findChildViewById(rootView, id);
      if (voidAd == null) {
        break missingId;
      }

      id = R.id.widget;
      View widget = ViewBindings.findChildViewById(rootView, id);
      if (widget == null) {
        break missingId;
      }
      ViewWidgetVodBinding widgetBinding = ViewWidgetVodBinding.bind(widget);

      id = R.id.year;
      TextView year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; casting rootView to ConstraintLayout
      // means the layout's top-level element must be a ConstraintLayout, or a ClassCastException
      // is thrown.
      return new ActivityVideoBinding((ConstraintLayout) rootView, aiTransition, aiTransitionFrame,
          aiTransitionLine, areas, botShortcuts, casts, content, controlBinding, danmaku,
          displayBinding, downloads, episode, flag, ijk, imgKeeps, introduction, keeps, lrcView,
          mobileCopyBanner, mobileCopyBtn, mobileCopyBtnIcon, mobileCopyBtnText, more, name,
          paomadeng, pic, progressLayout, quality, qualityText, quick, resets, reverse, scroll,
          sdkAd, settings, shadowBinding, shares, site, surface, swipeLayout, texture,
          tryEndsBinding, type, video, voidAd, widgetBinding, year);
    }
    // getResourceName turns the failing numeric ID into a readable package:type/entry name; for
    // example, if casts is absent, id holds R.id.casts and the name ends in id/casts.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a binding object never exists with a required field
    // unset, so callers need not null-check those fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
