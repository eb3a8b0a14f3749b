/*
 * Declares the audio operations a manager must offer: checking whether a voice call, phone call or
 * alarm is active, and muting, unmuting or stepping the volume of streams identified by integer
 * type.
 */
package com.pelralia.android.managers.base;

import android.os.Handler;

import com.pelralia.android.util.callbacks.SimpleCallback;

public interface IAudioManager {
    boolean isVoiceCallActive();
    boolean isPhoneCallActive();
    boolean isAlarmActive();
    /**
     * The Boolean callback is run with the given Handler; unregisterRecordingListener takes no
     * argument, so only one listener is expected at a time.
     */
    void registerRecordingListener(Handler handler, SimpleCallback<Boolean> callback);
    void unregisterRecordingListener();
    void adjustAudioStreams();
    void mute(int stream);
    void unmute(int stream);

    void increaseVolume(int streamType);
    void decreaseVolume(int streamType);
}
