/*
 * Declares one operation that changes a stream's spot name and address, with completion reported
 * through a callback.
 */
package com.pelralia.android.repositories.base;

import com.pelralia.android.util.callbacks.SimpleCallback;

public interface IStreamRepository {

    void changeStream(String spotName, String address, SimpleCallback<Void> callback);

}
