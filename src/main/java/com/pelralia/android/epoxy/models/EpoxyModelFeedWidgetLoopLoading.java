package com.pelralia.android.epoxy.models;

/**
 * Loading placeholder at the end of the loops carousel while the next page loads.
 */
public abstract class EpoxyModelFeedWidgetLoopLoading extends EpoxyModelFeedWidgetExploreLocalStreamsLoading {
}
