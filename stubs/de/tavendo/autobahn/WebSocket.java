// Stand-in for the Autobahn Android WebSocket library (not served by any registry): only the close notification
// the Ant Media stand-in hands to IWebRTCListener.onSignalChannelClosed.
package de.tavendo.autobahn;

public interface WebSocket {

    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
            /** The signalling channel was closed by the client. */
            CLOSE
        }
    }
}
