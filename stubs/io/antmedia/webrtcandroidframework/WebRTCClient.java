// Stand-in for the Ant Media WebRTC Android framework (not served in a fitting version by any registry): the
// client of one audio stream. It sends and receives no media; it calls the listener back, on the handler it was
// given, as the media server would:
// - initAndStartStream: onPlayStarted or onPublishStarted, then onIceConnected; isStreaming() is true from then.
//   A server address that is not a ws/wss/http/https URL with a host, an empty stream id or a mode other than
//   "play"/"publish" fails with onError instead.
// - stopStream (while streaming): onPlayFinished or onPublishFinished, onIceDisconnected, onSignalChannelClosed,
//   onDisconnected; isStreaming() is false from then.
package io.antmedia.webrtcandroidframework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import de.tavendo.autobahn.WebSocket;

public class WebRTCClient {

    private static final String MODE_PLAY = "play";
    private static final String MODE_PUBLISH = "publish";

    private final IWebRTCListener listener;
    private final Handler handler;

    private volatile boolean streaming;
    private volatile boolean muted;
    private String mode;
    private String serverUrl;
    private String streamId;

    public WebRTCClient(IWebRTCListener listener, Context context, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void initAndStartStream(String url, String streamId, String mode, String token, Intent intent) {
        final String error = check(url, streamId, mode);
        if (error != null) {
            handler.post(() -> listener.onError(error));
            return;
        }
        this.serverUrl = url;
        this.streamId = streamId;
        this.mode = mode;
        streaming = true;
        handler.post(() -> {
            if (MODE_PLAY.equals(mode)) listener.onPlayStarted();
            else listener.onPublishStarted();
            listener.onIceConnected();
        });
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    public void stopStream() {
        if (!streaming) return;
        streaming = false;
        final String stoppedMode = mode;
        handler.post(() -> {
            if (MODE_PLAY.equals(stoppedMode)) listener.onPlayFinished();
            else listener.onPublishFinished();
            listener.onIceDisconnected();
            listener.onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification.CLOSE);
            listener.onDisconnected();
        });
    }

    public void releaseAudioManager() {
        // The stand-in opens no audio device, so there is nothing to release.
    }

    private static String check(String url, String streamId, String mode) {
        if (url == null) return "No server address given.";
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("ws") || scheme.equals("wss") || scheme.equals("http") || scheme.equals("https"))
                || uri.getHost() == null || uri.getHost().isEmpty()) {
            return "Cannot connect to " + url + ".";
        }
        if (streamId == null || streamId.isEmpty()) return "No stream id given.";
        if (!MODE_PLAY.equals(mode) && !MODE_PUBLISH.equals(mode)) return "Unknown mode " + mode + ".";
        return null;
    }

    @Override
    public String toString() {
        return "WebRTCClient{serverUrl=" + serverUrl + ", streamId=" + streamId + ", mode=" + mode
                + ", streaming=" + streaming + ", muted=" + muted + "}";
    }
}
