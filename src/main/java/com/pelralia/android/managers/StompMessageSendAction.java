/*
 * Completion callback for a single chat send. When the send finishes, it removes the message from
 * the manager's pending map only if the STOMP connection is still up, so a message finished while
 * offline stays pending.
 */
package com.pelralia.android.managers;

import android.util.Log;

import com.pelralia.android.stomp.StompChatMessage;

import rx.functions.Action0;

class StompMessageSendAction implements Action0 {

    final StompWebsocketManager websocketManager;
    final StompChatMessage stompChatMessage;

    StompMessageSendAction(StompWebsocketManager websocketManager, StompChatMessage stompChatMessage) {
        this.websocketManager = websocketManager;
        this.stompChatMessage = stompChatMessage;
    }

    @Override
    public void call() {
        if (websocketManager.isConnectedToStomp()) {
            Log.d(websocketManager.TAG, "Completed Action Send Message with ID " + stompChatMessage.getId());
            // The key is the id chosen in sendMessageSafe, so this removes exactly this send's
            // entry and leaves other pending messages alone.
            websocketManager.pendingMessagesMap.remove(stompChatMessage.getId());
        } else Log.d(websocketManager.TAG, "Message with ID " + stompChatMessage.getId() + "could not being transmitted. Send later.");
    }
}
