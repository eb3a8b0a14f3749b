/*
 * Receives the result of a playback lookup for one feed item on behalf of its explore-feed view
 * model. A null result places that feed item in the view model's deletedFeedItemsQueue.
 */
package com.pelralia.android.viewmodels.fragments;

import com.pelralia.android.model.Playback;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.callbacks.SimpleCallback;

class ViewModelNestedFragmentExplorePlaydFeedPlaybackCallback implements SimpleCallback<Playback> {

	final FeedItem feedItem;
	final ViewModelNestedFragmentExplorePlaydFeed viewModel;

	ViewModelNestedFragmentExplorePlaydFeedPlaybackCallback(ViewModelNestedFragmentExplorePlaydFeed viewModel, FeedItem feedItem) {
		this.viewModel = viewModel;
		this.feedItem = feedItem;
	}

	@Override
	public void onResult(Playback result) {
		if (result == null) {
			viewModel.deletedFeedItemsQueue.onNext(feedItem);
		} else {
			if (!result.equals(feedItem.getPlayback())) {
			}
		}
	}
}
