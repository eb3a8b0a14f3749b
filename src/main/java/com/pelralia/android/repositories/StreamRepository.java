package com.pelralia.android.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.repositories.base.IStreamRepository;
import com.pelralia.android.repositories.controller.IStreamController;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates the name and address of the caller's stream.
 */
public class StreamRepository implements IStreamRepository {

    private RetrofitManager retrofitManager;
    private IStreamController streamController;

    public StreamRepository(RetrofitManager retrofitManager, IStreamController streamController) {
        this.retrofitManager = retrofitManager;
        this.streamController = streamController;
    }

    /**
     * The body carries both values under "spotName" and "address". The callback may be null and
     * always receives null once the call has answered.
     */
    @Override
    public void changeStream(String spotName, String address, SimpleCallback<Void> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("spotName", spotName);
        body.put("address", address);

        retrofitManager.apiCallAsync((token) -> streamController.changeStream(token, body), new SimpleCallback<Optional<Void>>() {
            @Override
            public void onResult(Optional<Void> optional) {
                if (callback != null) callback.onResult(null);
            }
        });
    }
}
