/*
 * Declares the feed data source: paged explore, live, local and nearby feed items, featured
 * playlists, past streams, their protocols, live listeners and live users. Several queries come in
 * two forms so that reactive, callback and blocking code can read the same data. Explore has an
 * Observable and a SimpleCallback form. Live pages, live refresh and single items have an
 * Observable and a Sync form that returns a Future and takes the caller's ExecutorService. Paged
 * reads take a page number, and most wrap their list in a PageResponse.
 */
package com.pelralia.android.repositories.base;

import com.pelralia.android.graphql.model.FollowingNonFollowingUsernameList;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.model.Country;
import com.pelralia.android.model.FeaturedPlaylist;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Protocol;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.callbacks.SimpleCallback;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public interface IFeedRepository {

    List<FeaturedPlaylistWidget> getFeaturedPlaylistOverviews();

    Observable<FeaturedPlaylist> getFeaturedPlaylist(String id);

    Observable<PageResponse<List<FeedItem>>> getExploreFeedItems(int page);

    /**
     * Callback form of the Observable getExploreFeedItems above, taking the same page argument.
     */
    void getExploreFeedItems(int page, SimpleCallback<PageResponse<List<FeedItem>>> callback);

    /**
     * Refresh calls take a timestamp besides the page and yield a plain list rather than a
     * PageResponse.
     */
    void refreshExploreFeed(long timestamp, int page, SimpleCallback<List<FeedItem>> callback);

    Observable<PageResponse<List<FeedItem>>> getLiveFeedItems(int page);

    Observable<List<FeedItem>> getPastStreams(String username);

    /**
     * The caller supplies and owns the ExecutorService. Future.get() blocks until the page is
     * available, so it must not be called on a thread that has to stay responsive.
     */
    Future<PageResponse<List<FeedItem>>> getLiveFeedItemsSync(int page, ExecutorService executor);

    Observable<List<FeedItem>> refreshLiveFeed(long timestamp, int page);

    Future<List<FeedItem>> refreshLiveFeedSync(long timestamp, int page, ExecutorService executor);

    Observable<PageResponse<List<FeedItem>>> getLocalItems(int page, String cityId);

    /**
     * Parameter order is page, latitude, longitude, distance, while getNearbyCity takes latitude,
     * longitude, distance. All of these are doubles, so a swapped argument compiles without
     * warning.
     */
    Observable<PageResponse<List<FeedItem>>> getNearbyItems(int page, double latitude, double longitude, double distance);

    void getNearbyCity(double latitude, double longitude, double distance, SimpleCallback<Country> callback);

    /**
     * The project's Optional lets a missing item be emitted as a value, because RxJava 2
     * Observables cannot emit null.
     */
    Observable<Optional<FeedItem>> getSingleFeedItem(String streamId);

    Future<Optional<FeedItem>> getSingleFeedItemSync(String streamId, ExecutorService executor);

    Observable<Protocol> getSinglePastStream(String streamId);

    Observable<PageResponse<List<String>>> getAllActiveCountries(int page);

    Observable<List<Protocol>> getProtocols(String streamId);

    /**
     * Reads the listeners one page at a time. getLiveListenerCount takes the same username and
     * returns an Integer.
     */
    Observable<FollowingNonFollowingUsernameList> getLiveListener(String username, int page);

    Observable<Integer> getLiveListenerCount(String username);

    Observable<List<UserOverview>> getLiveUsers(List<String> excludedUsernames);
}
