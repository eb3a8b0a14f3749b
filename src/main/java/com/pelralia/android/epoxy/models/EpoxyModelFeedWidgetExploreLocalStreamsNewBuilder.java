package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;

/**
 * A builder interface for {@link EpoxyModelFeedWidgetExploreLocalStreamsNew_} models.
 */
public interface EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder {
  /**
   * Add a listener that will be called when this model is bound to a view.
   *
   * @param bindListener A callback that will be run when the model is bound, or null to remove
   *                     the listener.
   */

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder onBind(
      OnModelBoundListener<EpoxyModelFeedWidgetExploreLocalStreamsNew_, EpoxyModelFeedWidgetExploreLocalStreamsNew.Holder> bindListener
  );

  /**
   * Add a listener that will be called when this model is unbound from a view.
   *
   * @param unbindListener A callback that will be run when the model is unbound, or null to remove
   *                       the listener.
   */

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelFeedWidgetExploreLocalStreamsNew_, EpoxyModelFeedWidgetExploreLocalStreamsNew.Holder> unbindListener
  );

  /**
   * Add a listener that will be called when this model's visibility state changes.
   */

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsNew_, EpoxyModelFeedWidgetExploreLocalStreamsNew.Holder> visibilityStateChangedListener
  );

  /**
   * Add a listener that will be called when this model's visibility changes.
   */

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsNew_, EpoxyModelFeedWidgetExploreLocalStreamsNew.Holder> visibilityChangedListener
  );

  /**
   * Overrides the span size of this model.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride
  );

  /**
   * The item shown by the card. When its getLazyImageUrl() is null, the card shows the nearby text
   * and the bundled image.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder cityItem(ExploreLocalStreamsWidget cityItem);

  /**
   * A plain view click listener. At bind it is attached to both the root layout and the button.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder clickListener(
      View.OnClickListener clickListener);

  /**
   * A variant whose callback also receives the model and holder, along with the clicked view and
   * its position.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder clickListener(
      OnModelClickListener<EpoxyModelFeedWidgetExploreLocalStreamsNew_, EpoxyModelFeedWidgetExploreLocalStreamsNew.Holder> clickListener);

  /**
   * Each overload sets the id that matches this model to its view across controller builds.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder id(long id);

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder id(long id1, long id2);

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder id(CharSequence key);

  /**
   * The first key and any further keys are combined into a single id.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder id(CharSequence key1,
      CharSequence... key2);

  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder id(CharSequence key1, long id2);

  /**
   * All of the given numbers are combined into a single id.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder id(Number... ids);

  /**
   * Replaces the default layout resource used to inflate this model's view.
   */
  EpoxyModelFeedWidgetExploreLocalStreamsNewBuilder layout(int layoutRes);
}
