/*
 * Declares a single clearing hook that each implementing manager must provide.
 */
package com.pelralia.android.managers.base;

public interface IManager {
    void onCleared();
}
