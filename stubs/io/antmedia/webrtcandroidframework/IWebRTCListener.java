// Stand-in for the Ant Media WebRTC Android framework (not served in a fitting version by any registry): the
// callbacks WebRTCClient makes.
package io.antmedia.webrtcandroidframework;

import de.tavendo.autobahn.WebSocket;

public interface IWebRTCListener {

    void onIceConnected();

    void onIceDisconnected();

    void onPublishFinished();

    void onPlayFinished();

    void onPublishStarted();

    void onPlayStarted();

    void onDisconnected();

    void noStreamExistsToPlay();

    void onError(String description);

    void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code);

    void onTrackList(String[] tracks);
}
