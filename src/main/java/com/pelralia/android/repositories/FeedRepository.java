/*
 * Loads feed data for the app (live followed streams, top spots, nearby and local streams, active
 * countries, live listeners, protocols and past streams) by sending GraphQL queries through
 * RetrofitManager and unpacking one field of the raw response. Each remote method hands
 * apiCallAsync or apiCallSync a function that turns the query string it is given into a Retrofit
 * Call, using graphQLController (or cityController) and a map of variables. The Observable methods
 * then switchMap the Optional response into a value or a fallback, and the Sync methods run on a
 * caller-supplied executor and return a Future. The featured-playlist methods read bundled raw
 * JSON resources with the shared Jackson mapper instead of calling the network.
 */
package com.pelralia.android.repositories;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;
import com.pelralia.android.graphql.model.FollowingNonFollowingUsernameList;
import com.pelralia.android.graphql.model.PageRequestInput;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.graphql.response.GraphQLRawResponse;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Country;
import com.pelralia.android.model.FeaturedPlaylist;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Protocol;
import com.pelralia.android.model.User;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.controller.ICityController;
import com.pelralia.android.repositories.controller.IGraphQlController;
import com.pelralia.android.repositories.controller.IProtocolController;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import retrofit2.Call;

public class FeedRepository implements IFeedRepository {

    private static final String TAG = FeedRepository.class.getSimpleName();
    /**
     * Used only by getNearbyCity to move result delivery off the response thread; the Sync methods
     * take their own ExecutorService parameter, which shadows this field inside them.
     */
    private ExecutorService executorService;
    /**
     * Runs every remote request; each method gives it a function from the query string to a Call,
     * plus either a result callback or a switchMap on the returned Observable.
     */
    private RetrofitManager retrofitManager;
    /**
     * Turns a query string and the variables built from a GraphQLQueries constant into the Call
     * that retrofitManager executes; every method here except getNearbyCity and the two
     * featured-playlist readers goes through it.
     */
    private IGraphQlController graphQLController;
    /**
     * Backs getNearbyCity only; its near call takes latitude before longitude.
     */
    private ICityController cityController;
    private IProtocolController protocolController;

    /**
     * Stores the collaborators as given with no null checks, so a missing dependency shows up only
     * when a method that uses it runs.
     */
    public FeedRepository(
            RetrofitManager retrofitManager,
            IGraphQlController graphQLController,
            ICityController cityController,
            ExecutorService executorService,
            IProtocolController protocolController) {

        this.retrofitManager = retrofitManager;
        this.graphQLController = graphQLController;
        this.cityController = cityController;
        this.executorService = executorService;
        this.protocolController = protocolController;
    }

    //LIVE
    @Override
    public Observable<PageResponse<List<FeedItem>>> getLiveFeedItems(int page) {
        // Runs when the method is called, not when the Observable is subscribed, because it sits
        // in the method body before the chain is returned; this method passes 2 where the explore,
        // refresh and nearby methods pass 1.
        Playd.setActive(2);

        // The androidx Function cannot throw checked exceptions, so the query-building errors
        // caught below are rethrown unchecked, and what happens to them then is up to
        // apiCallAsync.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    // Double-brace initialisation builds an anonymous HashMap subclass whose
                    // initialiser captures page; the map is rebuilt each time retrofitManager
                    // applies the function.
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        // The page size is not the caller's choice: PageRequestInput pairs the
                        // requested page index with the fixed limit() of GET_LIVE_FOLLOWED.
                        put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_LIVE_FOLLOWED.limit()));
                    }};

                    // build(vars) fills the query from the map and can throw
                    // GraphQLParameterMissingException or GraphQLQueryNotFoundException, the two
                    // types caught below.
                    return graphQLController.query(query, GraphQLQueries.GET_LIVE_FOLLOWED.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<PageResponse<List<FeedItem>>>>() {
            @Override
            public ObservableSource<PageResponse<List<FeedItem>>> apply(Optional<GraphQLRawResponse> response) {
                // Any missing level, whether a null Optional, an absent value, null data or a null
                // getLiveFollowed field, leads to the else branch, so subscribers always get
                // exactly one PageResponse and never an error from a sparse response.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetLiveFollowed() != null) {
                    return Observable.just(response.getVal().getData().getGetLiveFollowed());
                } else {
                    // Only the content list is set, so a caller can iterate the result without a
                    // null check; the other PageResponse fields keep their defaults.
                    PageResponse<List<FeedItem>> liveFollowed = new PageResponse<>();
                    liveFollowed.setContent(new ArrayList<>());
                    return Observable.just(liveFollowed);
                }
            }
        });
    }

    @Override
    public Future<PageResponse<List<FeedItem>>> getLiveFeedItemsSync(int page, ExecutorService executorService) {
        // The whole request runs inside the submitted task, so the blocking apiCallSync occupies a
        // thread of the caller's executor and Future.get() waits for the network round trip.
        return executorService.submit(() -> {
            // Builds the same live-followed query as getLiveFeedItems, with page and the query's
            // own limit, but through the one-argument apiCallSync.
            Optional<GraphQLRawResponse> rawResp = retrofitManager.apiCallSync(query -> {
                    try {

                        Map<String, Object> vars = new HashMap<String, Object>() {{
                            put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_LIVE_FOLLOWED.limit()));
                        }};

                        return graphQLController.query(query, GraphQLQueries.GET_LIVE_FOLLOWED.build(vars));
                    } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            );

            // Same chain of checks as the async version, minus the null check on rawResp itself.
            if (rawResp.isPresent() && rawResp.getVal().getData() != null && rawResp.getVal().getData().getGetLiveFollowed() != null) {
                return rawResp.getVal().getData().getGetLiveFollowed();
            }

            // Unlike getLiveFeedItems, which substitutes an empty page, the Future here yields
            // null when the response has no live-followed data, so callers of get() must check for
            // null.
            return null;
        });
    }

    @Override
    public Observable<Optional<FeedItem>> getSingleFeedItem(String concernedUsername) {
        // Looks up one user by username with GET_SINGLE_FEEDITEM and turns the returned User into
        // a FeedItem.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("username", concernedUsername);
                    }};
                    return graphQLController.query(query, GraphQLQueries.GET_SINGLE_FEEDITEM.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<Optional<FeedItem>>>() {
            @Override
            public ObservableSource<Optional<FeedItem>> apply(Optional<GraphQLRawResponse> response) {
                // The response itself is not null-checked here, unlike the other switchMaps in
                // this class.
                if (response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetUser() != null) {
                    User user = response.getVal().getData().getGetUser();

                    // JacksonFactory.convert maps the User's fields onto a FeedItem; the following
                    // null check shows it can return null, and the playback is then set explicitly
                    // from user.getPlayback() so the item carries it whatever the conversion
                    // produced.
                    FeedItem feedItem = JacksonFactory.convert(FeedItem.class, user);
                    if (feedItem != null) feedItem.setPlayback(user.getPlayback());

                    // The converted item is wrapped whether or not it is null; a response without
                    // user data yields an empty Optional instead.
                    return Observable.just(new Optional<>(feedItem));
                } else {
                    return Observable.just(new Optional<>());
                }
            }
        });
    }

    @Override
    public Future<Optional<FeedItem>> getSingleFeedItemSync(String concernedUsername, ExecutorService executorService) {
        // The loader is built first and submitted at the end, so nothing touches the network until
        // the caller's executor runs it.
        Callable<Optional<FeedItem>> usrLoader = () -> {

            // Unlike getLiveFeedItemsSync, this apiCallSync call passes an extra true argument.
            Optional<GraphQLRawResponse> rawResp = retrofitManager.apiCallSync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
                @Override
                public Call<GraphQLRawResponse> apply(String query) {
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("username", concernedUsername);
                    }};
                    // Here a query-building failure is printed and null is returned as the Call
                    // instead of being rethrown, so apiCallSync receives a null Call rather than
                    // an exception.
                    try {
                        return graphQLController.query(query, GraphQLQueries.GET_SINGLE_FEEDITEM.build(vars));
                    } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }, true);

            if (rawResp.isPresent() && rawResp.getVal().getData() != null && rawResp.getVal().getData().getGetUser() != null) {
                User user = rawResp.getVal().getData().getGetUser();

                FeedItem feedItem = JacksonFactory.convert(FeedItem.class, user);
                // Same conversion as getSingleFeedItem: null-safe set of the user's playback onto
                // the converted FeedItem.
                if (feedItem != null) feedItem.setPlayback(user.getPlayback());

                return new Optional<>(feedItem);
            } else {
                return new Optional<>();
            }
        };

        //load the single feeditem from backend

        return executorService.submit(usrLoader);
    }

    @Override
    public Observable<List<FeedItem>> refreshLiveFeed(long latestSpotStartedTimestamp, int limit) {
        // Called at method call time with 1, before the refresh chain is subscribed.
        Playd.setActive(1);

        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {
                    // Sends a count and a timestamp instead of a page request, so the caller sets
                    // how many items come back; for example refreshLiveFeed(t, 20) sends limit 20
                    // and timestamp t to GET_LIVE_FOLLOWED_TIMESTAMP.
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("limit", limit);
                        put("timestamp", latestSpotStartedTimestamp);
                    }};
                    return graphQLController.query(query, GraphQLQueries.GET_LIVE_FOLLOWED_TIMESTAMP.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<List<FeedItem>>>() {
            @Override
            public ObservableSource<List<FeedItem>> apply(Optional<GraphQLRawResponse> response) {
                // The result is a plain list, not a PageResponse, so the fallback is an empty
                // ArrayList rather than an empty page.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetLiveFollowedTimestamp() != null) {
                    return Observable.just(response.getVal().getData().getGetLiveFollowedTimestamp());
                } else {
                    return Observable.just(new ArrayList<>());
                }
            }
        });
    }

    @Override
    public Future<List<FeedItem>> refreshLiveFeedSync(long latestSpotStartedTimestamp, int limit, ExecutorService executorService) {
        // Blocking twin of refreshLiveFeed, run on the caller's executor with the same limit and
        // timestamp variables.
        return executorService.submit(()-> {
            Optional<GraphQLRawResponse> rawResp = retrofitManager.apiCallSync(query -> {
                        try {

                            Map<String, Object> vars = new HashMap<String, Object>() {{
                                put("limit", limit);
                                put("timestamp", latestSpotStartedTimestamp);
                            }};

                            return graphQLController.query(query, GraphQLQueries.GET_LIVE_FOLLOWED_TIMESTAMP.build(vars));
                        } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
            );

            if (rawResp.isPresent() && rawResp.getVal().getData() != null && rawResp.getVal().getData().getGetLiveFollowedTimestamp() != null) {
                return rawResp.getVal().getData().getGetLiveFollowedTimestamp();
            }

            // A missing getLiveFollowedTimestamp field yields null from the Future, where
            // refreshLiveFeed would emit an empty list.
            return null;
        });
    }

    @Override
    public Observable<List<UserOverview>> getLiveUsers(List<String> usernames) {
        // Sends the whole username list as one GET_USERS_BY_USERNAMES variable and emits the
        // UserOverview list, or an empty list when the field is missing.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {

            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("usernames", usernames);
                    }};
                    return graphQLController.query(query, GraphQLQueries.GET_USERS_BY_USERNAMES.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<List<UserOverview>>>() {
            @Override
            public ObservableSource<List<UserOverview>> apply(Optional<GraphQLRawResponse> response) {
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetUsersByUsernames() != null) {
                    return Observable.just(response.getVal().getData().getGetUsersByUsernames());
                } else {
                    return Observable.just(new ArrayList<>());
                }
            }
        });
    }

    //EXPLORE
    @Override
    public Observable<PageResponse<List<FeedItem>>> getExploreFeedItems(int page) {
        // Called with 1 when the method is invoked, as in the other explore and nearby Observable
        // methods.
        Playd.setActive(1);

        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        // GET_TOP_SPOTS supplies its own page size through limit(), as the live
                        // query does.
                        put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_TOP_SPOTS.limit()));
                    }};
                    return graphQLController.query(query, GraphQLQueries.GET_TOP_SPOTS.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<PageResponse<List<FeedItem>>>>() {
            @Override
            public ObservableSource<PageResponse<List<FeedItem>>> apply(Optional<GraphQLRawResponse> response) {
                // Missing top-spot data becomes an empty page with an empty content list, matching
                // the live feed fallback.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetTopSpots() != null) {
                    return Observable.just(response.getVal().getData().getGetTopSpots());
                } else {
                    PageResponse<List<FeedItem>> topSpots = new PageResponse<>();
                    topSpots.setContent(new ArrayList<>());
                    return Observable.just(topSpots);
                }
            }
        });
    }


    @Override
    public void getExploreFeedItems(int page, SimpleCallback<PageResponse<List<FeedItem>>> resp) {
            // The variables are built once, before the request starts, and captured by the query
            // lambda; this overload does not call Playd.setActive.
            Map<String, Object> vars = new HashMap<String, Object>() {{
                put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_TOP_SPOTS.limit()));
            }};

        retrofitManager.apiCallAsync(
                (query) -> {
                            try {
                                return graphQLController.query(query, GraphQLQueries.GET_TOP_SPOTS.build(vars));
                            } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                },
                (response) -> resp.onResult(response != null && response.isPresent() && response.getVal().getData() != null ? response.getVal().getData().getGetTopSpots() : null)
        );
    }

    @Override
    public void refreshExploreFeed(long latestSpotStartedTimestamp, int limit, SimpleCallback<List<FeedItem>> resp) {


            // Same limit and timestamp variables as refreshLiveFeed, but for
            // GET_TOP_SPOTS_TIMESTAMP.
            Map<String, Object> vars = new HashMap<String, Object>() {{
                put("limit", limit);
                put("timestamp", latestSpotStartedTimestamp);
            }};


        retrofitManager.apiCallAsync(
                (query) -> {
                            try {
                                return graphQLController.query(query, GraphQLQueries.GET_TOP_SPOTS_TIMESTAMP.build(vars));
                            } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                },
                (response) -> resp.onResult(response != null && response.isPresent() && response.getVal().getData() != null ? response.getVal().getData().getGetTopSpotsTimestamp() : null)
        );

    }

    @Override
    public Observable<PageResponse<List<FeedItem>>> getNearbyItems(int page, double distance, double myLongitude, double myLatitude) {
        // Called with 1 at method call time, like the explore methods.
        Playd.setActive(1);

        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    // Argument order is distance, longitude, latitude and each is sent under its
                    // own key; for example getNearbyItems(0, 5.0, 13.4, 52.5) sends distanceInKm
                    // 5.0, longitude 13.4, latitude 52.5 and the first page at GET_NEAR_BY's
                    // limit.
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("distanceInKm",  distance);
                        put("longitude", myLongitude);
                        put("latitude", myLatitude);
                        put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_NEAR_BY.limit()));
                    }};

                    return graphQLController.query(query, GraphQLQueries.GET_NEAR_BY.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<PageResponse<List<FeedItem>>>>() {
            @Override
            public ObservableSource<PageResponse<List<FeedItem>>> apply(Optional<GraphQLRawResponse> response) {
                // Missing nearby data yields an empty page, so a subscriber sees no items rather
                // than an error.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetNearBy() != null) {
                    return Observable.just(response.getVal().getData().getGetNearBy());
                } else {
                    PageResponse<List<FeedItem>> nearBy = new PageResponse<>();
                    nearBy.setContent(new ArrayList<>());
                    return Observable.just(nearBy);
                }
            }
        });
    }

    @Override
    public Observable<PageResponse<List<String>>> getAllActiveCountries(int page) {
        // Pages through active countries as strings, using GET_ALL_ACTIVE_COUNTRIES's own page
        // size.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_ALL_ACTIVE_COUNTRIES.limit()));
                    }};

                    return graphQLController.query(query, GraphQLQueries.GET_ALL_ACTIVE_COUNTRIES.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<PageResponse<List<String>>>>() {
            @Override
            public ObservableSource<PageResponse<List<String>>> apply(Optional<GraphQLRawResponse> response) {
                // An empty string page stands in when the response lacks getAllActiveCountries.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetAllActiveCountries() != null) {
                    return Observable.just(response.getVal().getData().getGetAllActiveCountries());
                } else {
                    PageResponse<List<String>> localStreams = new PageResponse<>();
                    localStreams.setContent(new ArrayList<>());
                    return Observable.just(localStreams);
                }
            }
        });
    }

    @Override
    public Observable<PageResponse<List<FeedItem>>> getLocalItems(int page, String countryCode) {
        // Fetches a page of streams for one country code, sent with the page request to
        // GET_LOCAL_STREAMS.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {

            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("countryCode", countryCode);
                        put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_LOCAL_STREAMS.limit()));
                    }};

                    return graphQLController.query(query, GraphQLQueries.GET_LOCAL_STREAMS.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<PageResponse<List<FeedItem>>>>() {
            @Override
            public ObservableSource<PageResponse<List<FeedItem>>> apply(Optional<GraphQLRawResponse> response) {
                // Missing local-stream data becomes an empty page with empty content.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetLocalStreams() != null) {
                    return Observable.just(response.getVal().getData().getGetLocalStreams());
                } else {
                    PageResponse<List<FeedItem>> localStreams = new PageResponse<>();
                    localStreams.setContent(new ArrayList<>());
                    return Observable.just(localStreams);
                }
            }
        });
    }

    @Override
    public void getNearbyCity(double distance, double myLongitude, double myLatitude, SimpleCallback<Country> resp) {
        // Goes through cityController.near instead of a GraphQL query; note the caller passes
        // longitude before latitude, while near receives latitude before longitude.
        retrofitManager.apiCallAsync(
                query -> {
                    return cityController.near(query, distance, myLatitude, myLongitude);
                },
                response -> {
                    // Result handling is submitted to the field executor, so resp.onResult runs on
                    // a pool thread, not the thread that delivered the response.
                    executorService.submit(() -> {
                        // Only the first Country in the returned list is passed on; for a list of
                        // three, get(0) is delivered and the rest are dropped, and a null or empty
                        // list delivers null.
                        List<Country> cityIds = response.getVal().getValue();
                        if (cityIds != null && cityIds.size() != 0) {
                            Log.d(TAG, "Nearby City fetched: " + cityIds.toString());
                            resp.onResult(cityIds.get(0));
                        } else {
                            Log.d(TAG, "Nearby City is null");
                            resp.onResult(null);
                        }
                    });
                }
        );
    }

    @Override
    public Observable<FollowingNonFollowingUsernameList> getLiveListener(String concernedUsername, int page) {

        // Asks GET_LIVE_USER_LISTENERS for one page of listeners of the given live username; this
        // apiCallAsync call also passes the extra true argument.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("liveUsername", concernedUsername);
                        put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_LIVE_USER_LISTENERS.limit()));
                    }};

                    return graphQLController.query(query, GraphQLQueries.GET_LIVE_USER_LISTENERS.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }, true).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<FollowingNonFollowingUsernameList>>() {
            @Override
            public ObservableSource<FollowingNonFollowingUsernameList> apply(Optional<GraphQLRawResponse> response) {
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getGetLiveUserListeners() != null) {
                    return Observable.just(response.getVal().getData().getGetLiveUserListeners());
                } else {
                    // Missing data ends the stream with no item, so subscribers get onComplete
                    // only, unlike the feed methods that emit an empty page.
                    return Observable.empty();
                }
            }
        });

    }

    @Override
    public Observable<Integer> getLiveListenerCount(String concernedUsername) {
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    // Always requests page 0, at the COUNT query's own limit.
                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("liveUsername", concernedUsername);
                        put("pageRequest", new PageRequestInput(0, GraphQLQueries.GET_LIVE_USER_LISTENERS_COUNT.limit()));
                    }};

                    return graphQLController.query(query, GraphQLQueries.GET_LIVE_USER_LISTENERS_COUNT.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Optional<GraphQLRawResponse> response) {
                // Reads the same getGetLiveUserListeners field as getLiveListener and emits its
                // getSize(); the Optional is checked through getVal() rather than isPresent, and
                // missing data completes without emitting.
                if (response.getVal() != null && response.getVal().getData() != null && response.getVal().getData().getGetLiveUserListeners() != null) {
                    return Observable.just(response.getVal().getData().getGetLiveUserListeners().getSize());
                } else {
                    return Observable.empty();
                }
            }
        });
    }

    @Override
    public List<FeaturedPlaylistWidget> getFeaturedPlaylistOverviews() {
        // Reads a bundled raw JSON resource synchronously on the calling thread through the app
        // context held by Playd.
        InputStream is = Playd.context().getResources().openRawResource(R.raw.featuredplaylists_overview);
        // Starting from an empty list means an IOException while parsing leaves the method
        // returning that empty list instead of throwing.
        List<FeaturedPlaylistWidget> featuredPlaylists = new ArrayList<>();

        try {
            // A TypeReference keeps the generic element type so Jackson builds
            // FeaturedPlaylistWidget objects rather than plain maps.
            featuredPlaylists = JacksonFactory.get().readValue(is, new TypeReference<List<FeaturedPlaylistWidget>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        return featuredPlaylists;
    }

    @Override
    public Observable<FeaturedPlaylist> getFeaturedPlaylist(String id) {
        // Observable.create defers the work to subscription, so the resource is opened and parsed
        // on whichever thread subscribes; an exception thrown inside subscribe reaches the
        // subscriber as onError.
        return Observable.create(new ObservableOnSubscribe<FeaturedPlaylist>() {
            @Override
            public void subscribe(ObservableEmitter<FeaturedPlaylist> emitter) throws Exception {
                int rawResId = 0;
                // Maps each of the three known ids to its raw resource; a null id throws
                // NullPointerException from the string switch, which the subscriber receives
                // through onError.
                switch (id) {
                    case "fp_newcomer":
                        rawResId = R.raw.featuredplaylist_newcomer;
                        break;
                    case "fp_hexer":
                        rawResId = R.raw.featuredplaylist_hexer;
                        break;
                    case "fp_samsillah":
                        rawResId = R.raw.featuredplaylist_samsillah;
                        break;
                }

                InputStream is = Playd.context().getResources().openRawResource(rawResId);
                // Parses the whole resource into one FeaturedPlaylist, which is emitted once
                // before completion.
                FeaturedPlaylist playlist = JacksonFactory.get().readValue(is, FeaturedPlaylist.class);
                emitter.onNext(playlist);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<List<Protocol>> getProtocols(String username) {
        // Sends the username to the PROTOCOLS query.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("username", username);
                    }};

                    return graphQLController.query(query, GraphQLQueries.PROTOCOLS.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<List<Protocol>>>() {
            @Override
            public ObservableSource<List<Protocol>> apply(Optional<GraphQLRawResponse> response) {
                // This emits whatever getProtocols returns, or an empty list when it is missing.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getProtocols() != null) {
                    return Observable.just(response.getVal().getData().getProtocols());
                }
                return Observable.just(new ArrayList<>());
            }
        });
    }

    @Override
    public Observable<List<FeedItem>> getPastStreams(String username) {
        // Sends the username to the PAST_STREAMS query; the result is a plain list, so the
        // fallback below is an empty ArrayList.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<GraphQLRawResponse>>() {
            @Override
            public Call<GraphQLRawResponse> apply(String query) {
                try {

                    Map<String, Object> vars = new HashMap<String, Object>() {{
                        put("username", username);
                    }};

                    return graphQLController.query(query, GraphQLQueries.PAST_STREAMS.build(vars));
                } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<List<FeedItem>>>() {
            @Override
            public ObservableSource<List<FeedItem>> apply(Optional<GraphQLRawResponse> response) {
                // This emits getPastStreams as it is, or an empty list when it is missing.
                if (response != null && response.isPresent() && response.getVal().getData() != null && response.getVal().getData().getPastStreams() != null) {
                    return Observable.just(response.getVal().getData().getPastStreams());
                }
                return Observable.just(new ArrayList<>());
            }
        });
    }

    @Override
    public Observable<Protocol> getSinglePastStream(String s) {
        return null;
    }
}
