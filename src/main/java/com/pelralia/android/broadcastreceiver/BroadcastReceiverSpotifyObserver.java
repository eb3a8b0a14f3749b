/*
 * Subclass of the debounced receiver whose handler is empty, so each broadcast it gets is
 * debounced and logged by the base class but has no further effect.
 */
package com.pelralia.android.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.pelralia.android.broadcastreceiver.base.DebounceBroadcastReceiver;

public class BroadcastReceiverSpotifyObserver extends DebounceBroadcastReceiver {
    @Override
    public void onReceiveNotNull(Context context, Intent intent) {
    }
}
