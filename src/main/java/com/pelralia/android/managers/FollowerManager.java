/*
 * Sends follow and unfollow requests for a username through the authenticated asynchronous API
 * helper. When a result arrives, it goes first to the caller's optional callback. Then every
 * registered FollowEvent listener is told which username was followed or unfollowed. Listeners
 * live in a shared copy-on-write list that add and remove change.
 */
package com.pelralia.android.managers;

import com.pelralia.android.model.base.IListener;
import com.pelralia.android.repositories.controller.IUserController;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class FollowerManager {

    private RetrofitManager retrofitManager;
    private IUserController userController;

    /**
     * Copy-on-write means each loop in a result handler iterates a snapshot, so a listener may add
     * or remove listeners during notification without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FollowEvent> listener;

    public FollowerManager(final RetrofitManager retrofitManager, final IUserController userController) {
        this.retrofitManager = retrofitManager;
        this.userController = userController;

        listener = new CopyOnWriteArrayList<>();
    }

    public void followUser(String usernameToFollow, final SimpleCallback<Void> callback) {
        retrofitManager.apiCallAsync(
                auth -> {return userController.follow(auth, usernameToFollow);},
                result -> {
                    // The callback may be null. Listeners are notified after it in the same
                    // handler, whatever value the result holds.
                    if (callback != null) callback.onResult(result.getVal());

                    for (FollowEvent event : listener) {
                        event.onFollow(usernameToFollow);
                    }
                }
        );
    }

    public void unfollowUser(final String usernameToUnfollow, final SimpleCallback<Void> callback) {
        retrofitManager.apiCallAsync(
                auth -> {return userController.unfollow(auth, usernameToUnfollow);},
                result -> {
                    if (callback != null) callback.onResult(result.getVal());

                    for (FollowEvent event : listener) {
                        event.onUnfollow(usernameToUnfollow);
                    }
                }
        );
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public void add(FollowEvent followEvent) {
        listener.add(followEvent);
    }

    /**
     * Matching is by identifier, not by reference, so any object with the same identifier removes
     * the registered listener. Only the first match is removed, and an unknown identifier changes
     * nothing.
     */
    public void remove(FollowEvent followEvent) {
        FollowEvent target = null;
        for (FollowEvent event : listener) {
            if (event.getIdentifier().equals(followEvent.getIdentifier())) {
                target = event;
                break;
            }
        }
        if (target != null) listener.remove(target);
    }

    public interface FollowEvent extends IListener {
        void onFollow(String usernameToFollow);
        void onUnfollow(String usernameToUnfollow);
    }
}
