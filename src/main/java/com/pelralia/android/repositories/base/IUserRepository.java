/*
 * Declares the user-account data source: loading the current user or others by username, profile,
 * device token and location updates, activity and connection state, password change and reset,
 * follower and followed lists and counts, search and username checks. Every method answers through
 * a SimpleCallback, except getUserByUsername, which returns an Observable.
 */
package com.pelralia.android.repositories.base;

import com.pelralia.android.graphql.model.FollowerFollowingUsernameList;
import com.pelralia.android.graphql.model.GraphQLUserUpdateInput;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.User;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.callbacks.SimpleCallback;

import io.reactivex.Observable;

import java.util.List;

public interface IUserRepository {
    
    void getMe(SimpleCallback<User> callback);
    
    /**
     * The project's Optional lets an unknown user be emitted as a value, since RxJava 2
     * Observables cannot emit null.
     */
    Observable<Optional<User>> getUserByUsername(String streamId);

    void getUserOverviewByUsername(String streamId, SimpleCallback<UserOverview> callback);

    /**
     * Batch form of getUserOverviewByUsername, returning a list of overviews for the given
     * usernames.
     */
    void getUserOverviewsByUsernames(List<String> usernames, SimpleCallback<List<UserOverview>> callback);

    void getUserLiveInformation(String streamId, SimpleCallback<LiveUserInformation> callback);
    
    void setActive(boolean active, SimpleCallback<Void> callback);

    /**
     * The answer is a String array rather than a Boolean, matching IUserController.active.
     */
    void isActive(String user, SimpleCallback<String[]> callback);
    
    void updateMe(GraphQLUserUpdateInput userInput, SimpleCallback<Void> callback);

    void updateDeviceToken(String devicePlatform, SimpleCallback<Void> callback);

    void isRegistered(String email, SimpleCallback<String> callback);

    /**
     * Three String parameters in a row: keep the order oldPassword, newPassword,
     * passwordComparison, because the compiler cannot catch a swap.
     */
    void changePassword(String oldPassword, String newPassword, String passwordComparison, SimpleCallback<Void> callback);

    /**
     * connect and disconnect form a pair, with completion reported through a Void callback.
     */
    void connect(SimpleCallback<Void> callback);

    void disconnect(SimpleCallback<Void> callback);

    void updateLocation(double latitude, double longitude, SimpleCallback<Void> callback);

    void sendPasswordResetMail(String mail, String language, SimpleCallback<Void> callback);

    /**
     * Paged by page number. getAllFollowersCount returns the total as an Integer.
     */
    void getAllFollowers(String username, int page, SimpleCallback<FollowerFollowingUsernameList> callback);

    void getAllFollowedCount(String username, SimpleCallback<Integer> callback);

    /**
     * Paged by page number. getAllFollowedCount gives the total for the same username.
     */
    void getAllFollowed(String username, int page, SimpleCallback<FollowerFollowingUsernameList> callback);

    void getLiveMinutesCount(String username, SimpleCallback<Long> onGetCallback);

    void getAllFollowersCount(String currentUser, SimpleCallback<Integer> onGetCallback);

    void isUserLive(String streamId, SimpleCallback<Boolean> callback);

    /**
     * Paged search whose results come wrapped in a PageResponse.
     */
    void searchUsers(String username, int page, SimpleCallback<PageResponse<List<UserOverview>>> callback);

    void isUsernameAssigned(String username, SimpleCallback<Boolean> callback);
}
