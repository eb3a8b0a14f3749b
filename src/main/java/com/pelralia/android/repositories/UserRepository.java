/*
 * Implements the user repository by turning each request into either a REST call on the user
 * controller or a GraphQL query or mutation sent through the GraphQL controller, and hands it to
 * the Retrofit manager's apiCallAsync. Most GraphQL methods share one shape: a lambda takes the
 * access token, fills a parameter map, builds the operation from a GraphQLQueries or
 * GraphQLMutations entry and sends it. A second callback then unwraps the Optional result into a
 * model value or a fallback such as null, 0 or an empty list. Every method except
 * getUserByUsername reports through a SimpleCallback; getUserByUsername returns an Observable
 * instead. The three collaborators are set in the constructor and shared by all methods.
 */
package com.pelralia.android.repositories;

import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;
import com.pelralia.android.graphql.model.FollowerFollowingUsernameList;
import com.pelralia.android.graphql.model.GraphQLUserUpdateInput;
import com.pelralia.android.graphql.model.PageRequestInput;
import com.pelralia.android.graphql.queries.GraphQLMutations;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.graphql.response.GraphQLRawResponse;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.User;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.repositories.controller.IGraphQlController;
import com.pelralia.android.repositories.controller.IUserController;
import com.pelralia.android.util.callbacks.SimpleCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepository implements IUserRepository {

    /**
     * Log tag taken from the class's simple name; setActive uses it.
     */
    private final String TAG = UserRepository.class.getSimpleName();

    private IUserController userController;
    private IGraphQlController graphQlController;
    private RetrofitManager retrofitManager;

    /**
     * Stores the collaborators without null checks, and every method dereferences them, so all
     * three must be non-null.
     */
    public UserRepository(RetrofitManager retrofitManager, IUserController userController, IGraphQlController graphQlController) {
        this.retrofitManager = retrofitManager;
        this.graphQlController = graphQlController;
        this.userController = userController;
    }

    @Override
    public void isActive(String username, SimpleCallback<String[]> callback) {
        // Passes a call already built by userController.active, not a token-taking lambda.
        retrofitManager.apiCallAsync(userController.active(username), new SimpleCallback<Optional<Response<String[]>>>() {
            @Override
            public void onResult(Optional<Response<String[]>> optional) {
                // With no response present, the caller gets a one-element array holding the status
                // code as text. For example, status 500 yields {"500"}, so callers must tell a
                // status string apart from real values.
                if(optional.isPresent()) callback.onResult(optional.getVal().getValue());
                else callback.onResult(new String[]{String.valueOf(optional.getStatusCode())});
            }
        });
    }

    @Override
    public void isRegistered(String  username, SimpleCallback<String> callback) {
        // Answers null when no response is present, so callers can separate a failed request from
        // any value the server sent.
        retrofitManager.apiCallAsync(userController.registered(username),new SimpleCallback<Optional<Response<String>>>(){
            @Override
            public void onResult(Optional<Response<String>> optional) {
                if(optional.isPresent()) callback.onResult(optional.getVal().getValue());
                else callback.onResult(null);
            }
        });
    }

    @Override
    public void getMe(SimpleCallback<User> callback) {
        // Passes userController::me as the request factory rather than a prebuilt call, as connect
        // and disconnect also do.
        retrofitManager.apiCallAsync(userController::me, optional -> {
            User user = optional.isPresent() ? optional.getVal().getValue() : null;
            // A failed request answers null.
            if (user == null) {
                callback.onResult(null);
                return;
            }
            // Marks the first image flagged principal as the user's principal image. The break
            // means later principal images are ignored, and if none is flagged the principal image
            // keeps whatever value it already had.
            for (ProfilePicture image : user.getImages()) {
                if (image.isPrincipal()) {
                    user.setPrincipalImage(image);
                    break;
                }
            }
            callback.onResult(optional.getVal().getValue());
        });
    }

    @Override
    public void isUsernameAssigned(String username, SimpleCallback<Boolean> callback) {
        // Gives three outcomes: true, false, or null when no response arrived.
        retrofitManager.apiCallAsync(userController.assigned(username),new SimpleCallback<Optional<Response<Boolean>>>(){
            @Override
            public void onResult(Optional<Response<Boolean>> optional) {
                if(optional.isPresent()) callback.onResult(optional.getVal().getValue());
                else callback.onResult(null);
            }
        });
    }

    @Override
    public void isUserLive(String username, SimpleCallback<Boolean> callback) {
        // If building IS_LIVE throws, the stack trace is printed and the lambda returns null in
        // place of a request; the same pattern recurs in the other GraphQL methods.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.IS_LIVE.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, optional -> {
            // null when no response or no such user arrived
            if (optional.isPresent() && optional.getVal().getData() != null && optional.getVal().getData().getGetUser() != null)
                callback.onResult(optional.getVal().getData().getGetUser().isLive());
            else callback.onResult(null);
        });
    }

    @Override
    public void updateMe(GraphQLUserUpdateInput userUpdateInput, SimpleCallback<Void> callback) {
        // Always answers null, whether the mutation succeeded or not, so callers learn only that
        // it finished. The extra true argument also appears in several other calls here.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("input",userUpdateInput);
                return graphQlController.query(token, GraphQLMutations.UPDATE_USER.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, true, optional -> callback.onResult(null));
    }

    @Override
    public void updateLocation(double longitude, double latitude, SimpleCallback<Void> callback) {
        // Sends longitude and latitude as separate parameters, and the callback always gets null
        // whatever the outcome.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("longitude",longitude);
                params.put("latitude",latitude);
                return graphQlController.query(token, GraphQLMutations.UPDATE_LOCATION.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, optional -> callback.onResult(null));
    }



    @Override
    public void getUserOverviewByUsername(String username, SimpleCallback<UserOverview> callback) {
        // Fetches a user and reduces it to a UserOverview holding only the username, profile image
        // URL and famous flag.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.GET_USEROVERVIEW.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, true, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                if (optional.isPresent()) {
                    User user = optional.getVal().getData().getGetUser();
                    // A response with no user is reported as null, the same as no response at all.
                    if(user == null){
                        callback.onResult(null);
                        return;
                    }
                    UserOverview userOverview = new UserOverview();
                    userOverview.setUsername(user.getUsername());
                    // Uses the principal image's URL, or null when the user has no principal
                    // image.
                    userOverview.setProfileImage(user.getPrincipalImage() != null ? user.getPrincipalImage().getUrl() : null);
                    userOverview.setFamous(user.isFamous());
                    callback.onResult(userOverview);
                } else
                    callback.onResult(null);
            }
        });
    }

    @Override
    public void getUserLiveInformation(String username, SimpleCallback<LiveUserInformation> callback) {
        // Reads a user's live state and copies the live flag, stream id, stream token and
        // recording flag into a LiveUserInformation.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.GET_LIVE_USER_INFORMATION.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, true, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                if (optional.isPresent()) {
                    User user = optional.getVal().getData().getGetUser();
                    // A missing user gives null rather than an empty LiveUserInformation.
                    if(user == null){
                        callback.onResult(null);
                        return;
                    }
                    LiveUserInformation liveUserInformation = new LiveUserInformation();
                    liveUserInformation.setLive(user.isLive());
                    liveUserInformation.setStreamId(user.getStreamId());
                    liveUserInformation.setStreamToken(user.getStreamToken());
                    liveUserInformation.setRecording(user.isRecording());
                    callback.onResult(liveUserInformation);
                } else
                    callback.onResult(null);
            }
        });
    }

    @Override
    public Observable<Optional<User>> getUserByUsername(String username) {
        // Calls Playd.setActive(1) before the request; searchUsers and getAllFollowedCount do the
        // same.
        Playd.setActive(1);
        return retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.GET_USER.build(params));
            } catch (GraphQLParameterMissingException | GraphQLQueryNotFoundException e) {
                // Unlike the callback-based methods, a build failure here is rethrown wrapped in a
                // RuntimeException instead of being printed and replaced with null.
                throw new RuntimeException(e);
            }
        }).switchMap(new Function<Optional<GraphQLRawResponse>, ObservableSource<Optional<User>>>() {
            @Override
            public ObservableSource<Optional<User>> apply(Optional<GraphQLRawResponse> optional) throws Exception {
                if (optional.isPresent() && optional.getVal().getData() != null) {
                    User u = optional.getVal().getData().getGetUser();
                    if(u == null){
                        return Observable.just(new Optional<>(null));
                    }
                    // Replaces a null language code, or the literal text "null", with "de-DE". For
                    // example, "null" becomes "de-DE", while "en-US" is kept.
                    if (u.getLanguageCode() == null || "null".equals(u.getLanguageCode()))
                        u.setLanguageCode("de-DE");
                    return Observable.just(new Optional<>(u));
                }
                return Observable.just(new Optional<>(null));
            }
        });
    }


    @Override
    public void getUserOverviewsByUsernames(List<String> usernames, SimpleCallback<List<UserOverview>> callback) {
        // Sends the whole username list as a single "usernames" parameter in one query.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("usernames", usernames);
                return graphQlController.query(token, GraphQLQueries.GET_USERS_BY_USERNAMES.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                // With a response present, the list from the data is passed through as is; only a
                // missing response is turned into a new empty list.
                if (optional.isPresent()) {
                    List<UserOverview> userOverviews = optional.getVal().getData().getGetUsersByUsernames();
                    callback.onResult(userOverviews);
                } else
                    callback.onResult(new ArrayList<>());
            }
        });
    }

    @Override
    public void searchUsers(String searchString, int page, SimpleCallback<PageResponse<List<UserOverview>>> callback) {
        Playd.setActive(1);
        // Sets the page size from SEARCH_USERS.limit(), so the caller supplies only the page
        // index.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("searchString", searchString);
                params.put("pageRequest", new PageRequestInput(page, GraphQLQueries.SEARCH_USERS.limit()));
                return graphQlController.query(token, GraphQLQueries.SEARCH_USERS.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, true, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                if (optional.isPresent()) {
                    // Passes the server's page through unchanged.
                    callback.onResult(optional.getVal().getData().getSearchUsers());
                } else {
                    // On failure, builds an empty page whose content is an empty list, so callers
                    // can iterate it without a null check; the page's other fields keep their
                    // defaults.
                    PageResponse<List<UserOverview>> pageResponse = new PageResponse<>();
                    pageResponse.setContent(new ArrayList<>());
                    callback.onResult(pageResponse);

                }
            }
        });
    }

    @Override
    public void getAllFollowed(String username, int page, SimpleCallback<FollowerFollowingUsernameList> callback) {
        // Requests one page of followed users, with the page size taken from
        // GET_ALL_FOLLOWED.limit().
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                params.put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_ALL_FOLLOWED.limit()));
                return graphQlController.query(token, GraphQLQueries.GET_ALL_FOLLOWED.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, optional -> callback.onResult(optional.isPresent() && optional.getVal().getData() != null ? optional.getVal().getData().getGetAllFollowed() : null));
    }

    @Override
    public void getAllFollowers(String username, int page, SimpleCallback<FollowerFollowingUsernameList> callback) {
        // Mirrors getAllFollowed with the followers query and its own limit.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                params.put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_ALL_FOLLOWERS.limit()));
                return graphQlController.query(token, GraphQLQueries.GET_ALL_FOLLOWERS.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                // Gives null when the response or its data is missing.
                callback.onResult(optional.isPresent() && optional.getVal().getData() != null ? optional.getVal().getData().getGetAllFollowers() : null);
            }
        });
    }

    @Override
    public void getAllFollowedCount(String username, SimpleCallback<Integer> callback) {
        Playd.setActive(1);
        // Asks for the number of users the given user follows.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.GET_ALL_FOLLOWED_COUNT.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                // Checks getVal for null rather than calling isPresent, and falls back to 0 when
                // the value or its data is missing, so a failure looks the same as a count of
                // zero.
                if(optional.getVal() == null || optional.getVal().getData() == null){
                    callback.onResult(0);
                }else
                    callback.onResult(optional.getVal().getData().getGetAllFollowingsCount());
            }
        });
    }

    @Override
    public void getAllFollowersCount(String username, SimpleCallback<Integer> callback) {
        // Asks for the given user's follower count.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);

                return graphQlController.query(token, GraphQLQueries.GET_ALL_FOLLOWERS_COUNT.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                // Uses the same null checks and zero fallback as getAllFollowedCount.
                if(optional.getVal() == null || optional.getVal().getData() == null) {
                    callback.onResult(0);
                }else
                    callback.onResult(optional.getVal().getData().getGetAllFollowersCount());
            }
        });
    }

    @Override
    public void getLiveMinutesCount(String username, SimpleCallback<Long> callback) {
        // Asks for the given user's live minutes as a long.
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.GET_LIVE_MINUTES_COUNT.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                // Falls back to 0L when the value or its data is missing, so callers cannot tell a
                // failure from zero minutes.
                if(optional.getVal() == null || optional.getVal().getData() == null){
                    callback.onResult(0L);
                }else
                    callback.onResult(optional.getVal().getData().getGetLiveMinutes());
            }
        });
    }

    @Override
    public void connect(SimpleCallback<Void> callback) {
        // The callback is optional; when one is given, it receives the Optional's value.
        retrofitManager.apiCallAsync(userController::connect, true, new SimpleCallback<Optional<Void>>() {
            @Override
            public void onResult(Optional<Void> optional) {
                if(callback != null) callback.onResult(optional.getVal());
            }
        });

    }

    @Override
    public void disconnect(SimpleCallback<Void> callback) {
        // Follows the same shape as connect, with the disconnect endpoint.
        retrofitManager.apiCallAsync(userController::disconnect, true, new SimpleCallback<Optional<Void>>() {
            @Override
            public void onResult(Optional<Void> optional) {
                if(callback != null) callback.onResult(optional.getVal());
            }
        });
    }

    @Override
    public void updateDeviceToken(String deviceToken, SimpleCallback<Void> callback) {
        // Registers the device token together with the fixed platform string "ANDROID". The
        // callback may be null.
        retrofitManager.apiCallAsync((token) -> userController.updateDeviceToken(token, "ANDROID", deviceToken), new SimpleCallback<Optional<Void>>() {
            @Override
            public void onResult(Optional<Void> optional) {
                if(callback != null) callback.onResult(optional.getVal());
            }
        });
    }

    @Override
    public void sendPasswordResetMail(String link, String mail, SimpleCallback<Void> callback) {
        // Sends the email under "email" and the link under "link" to forgotPassword as one map.
        Map<String, Object> params = new HashMap<>();
        params.put("email", mail);
        params.put("link", link);
        retrofitManager.apiCallAsync(userController.forgotPassword(params),new SimpleCallback<Optional<Response<Void>>>(){
            @Override
            public void onResult(Optional<Response<Void>> optional) {
                // Always answers null, so callers learn only that the request finished, not
                // whether it succeeded.
                callback.onResult(null);
            }
        });
    }

    @Override
    public void changePassword(String currentPassword, String newPassword, String token, SimpleCallback<Void> callback) {
        // Takes the token as an argument and passes it straight to changePassword instead of
        // having the manager supply it; the current and new passwords go under "param" and
        // "value".
        Map<String, Object> params = new HashMap<>();
        params.put("param", currentPassword);
        params.put("value", newPassword);
        retrofitManager.apiCallAsync(userController.changePassword(params, token),new SimpleCallback<Optional<Response<Void>>>(){
            @Override
            public void onResult(Optional<Response<Void>> optional) {
                // Always answers null, whatever the outcome.
                callback.onResult(null);
            }
        });
    }

    @Override
    public void setActive(boolean isActive, SimpleCallback<Void> callback) {
        // Logs every change of the active state at error level under TAG.
        Log.e(TAG, "Active State of user has changed to: " + isActive);
        // The callback may be null, and when one is given it always receives null.
        retrofitManager.apiCallAsync((accessToken) -> userController.setActive(accessToken, isActive), true, new SimpleCallback<Optional<Response<Void>>>() {
            @Override
            public void onResult(Optional<Response<Void>> optional) {
                if(callback != null) callback.onResult(null);
            }
        });
    }
}
