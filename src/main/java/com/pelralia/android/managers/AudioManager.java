/*
 * Wraps the platform audio service to mute, unmute, duck and restore streams, to detect calls,
 * alarms and active recording, and to scale the voice-call volume from the music volume.
 * decreaseVolume and increaseVolume share the musicStreamDecreased flag, and unmute reads that
 * flag to duck the music stream again after unmuting it. Most volume-changing calls print and
 * swallow exceptions, so callers get no failure signal. Registering the recording listener stores
 * the callback in a field, and unregisterRecordingListener removes that same instance.
 */
package com.pelralia.android.managers;

import android.content.Context;
import android.media.AudioManager.AudioRecordingCallback;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.util.AudioSystem;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioManager implements IAudioManager {
    private final String TAG = AudioManager.class.getSimpleName();

    private android.media.AudioManager audioManager;
    /**
     * True between a successful ducking focus request and the next abandonment of focus; unmute
     * reads it.
     */
    private AtomicBoolean musicStreamDecreased = new AtomicBoolean(false);
    private OnAudioFocusChangeListener audioFocusChangeListener;
    private AudioRecordingCallback audioRecordingCallback;


    public AudioManager(Context context) {
        // The system audio service is fetched once here, and every method works through this
        // instance.
        audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // Public methods
    @Override
    public void mute(int stream) {
        try {
            // API 23 and later use ADJUST_MUTE with no flags; older versions fall back to
            // setStreamMute.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                audioManager.adjustStreamVolume(stream, android.media.AudioManager.ADJUST_MUTE, 0);
            else
                audioManager.setStreamMute(stream, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unmute(int stream) {
        try {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                audioManager.adjustStreamVolume(stream, android.media.AudioManager.ADJUST_UNMUTE, 0);
            else
                audioManager.setStreamMute(stream, false);

            // Unmuting the music stream re-requests ducking focus when it was ducked before, so an
            // unmute does not undo the ducked state.
            if (stream == android.media.AudioManager.STREAM_MUSIC && musicStreamDecreased.get())
                decreaseVolume(android.media.AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void decreaseVolume(int stream) {
        try {
            // Requests transient focus that lets other players duck, with no focus listener; the
            // stream argument is passed as the focus stream type. The flag is set only if the
            // request returns without throwing.
            audioManager.requestAudioFocus(
                    null,
                    stream,
                    android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            musicStreamDecreased.set(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void increaseVolume(int stream) {
        try {
            // Abandons focus with a null listener, matching the null listener passed when focus
            // was requested, then clears the flag; the stream argument is not used.
            audioManager.abandonAudioFocus(null);
            musicStreamDecreased.set(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPhoneCallActive() {
        // True in a call mode, while the device is ringing, or when the ring stream is playing.
        return (audioManager.getMode() == android.media.AudioManager.MODE_IN_CALL)
                ||
                (audioManager.getMode() == android.media.AudioManager.MODE_RINGTONE)
                ||
                AudioSystem.isStreamActive(android.media.AudioManager.STREAM_RING);
    }

    @Override
    public boolean isAlarmActive() {
        return AudioSystem.isStreamActive(android.media.AudioManager.STREAM_ALARM);
    }

    @Override
    public boolean isVoiceCallActive() {
        boolean voiceCallStreamActive = AudioSystem.isStreamActive(android.media.AudioManager.STREAM_VOICE_CALL);

        // On API 24 and later, if the first active recording configuration has a client sample
        // rate other than 48000, the method returns true regardless of the voice-call stream. For
        // example, a 16000 Hz recording returns true. Otherwise the voice-call stream check
        // decides.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            if(audioManager.getActiveRecordingConfigurations().size() > 0)
                if(audioManager.getActiveRecordingConfigurations().get(0).getClientFormat().getSampleRate() != 48000)
                    return true;

        return voiceCallStreamActive;
    }

    @Override
    public void registerRecordingListener(Handler handler, SimpleCallback<Boolean> recordingCallback) {
        // Below API 24 nothing is registered, and the callback is never called.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Only the latest callback instance is kept in the field, so
            // unregisterRecordingListener can only remove that one.
            audioRecordingCallback = new AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    super.onRecordingConfigChanged(configs);

                    // A non-empty list of active recording configurations reports true; a null or
                    // empty list reports false. The callback runs on the thread of the handler
                    // passed at registration.
                    if(configs != null && configs.size() > 0) {
                        Log.d(TAG, "RecordingState is true");
                        recordingCallback.onResult(true);
                    } else {
                        Log.d(TAG, "RecordingState is false");
                        recordingCallback.onResult(false);
                    }
                }
            };

            audioManager.registerAudioRecordingCallback(audioRecordingCallback, handler);
        }
    }

    @Override
    public void unregisterRecordingListener() {
        // The null check covers the case where registration never ran, for example below API 24.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && audioRecordingCallback != null) {
            audioManager.unregisterAudioRecordingCallback(audioRecordingCallback);
        }
    }

    @Override
    public void adjustAudioStreams() {
        try {
            // Stream volumes are integer steps; holding them as float keeps the following division
            // fractional.
            float volumeMusic = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
            Log.d(TAG, "Volume Music: " + volumeMusic);

            // Music volume becomes a fraction of its maximum; for example, 5 of 15 steps gives
            // 0.333.
            volumeMusic = volumeMusic / (float)audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
            Log.d(TAG, "Relative Volume Music to MAX: " + volumeMusic);

            // The fraction is scaled to the voice-call range; for example, 0.333 times a maximum
            // of 5 gives 1.667, which the int cast below truncates to 1.
            float newVolumeVoiceCall = volumeMusic * (float)audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "New Volume Voice: " + newVolumeVoiceCall);

            // A muted music stream gives exactly 0, which is raised to 1 step for the voice-call
            // stream.
            if(newVolumeVoiceCall == 0) {
                Log.d(TAG, "Set New Volume Voice to minimum");
                newVolumeVoiceCall = 1;
            }

            // Flags of 0 change the volume without showing volume UI or playing a sound.
            audioManager.setStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL, (int)newVolumeVoiceCall, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Private methods
    private OnAudioFocusChangeListener getAudioFocusChangeListener() {
        // Creates one listener lazily and reuses it afterwards; it only logs transient loss, gain
        // and loss, and ignores other focus changes.
        if(audioFocusChangeListener == null)
            audioFocusChangeListener = new OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if(focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                        Log.e(TAG, ("AUDIOFOCUS_LOSS_TRANSIENT"));
                    else if(focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN)
                        Log.e(TAG, ("AUDIOFOCUS_GAIN"));
                    else if(focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS)
                        Log.e(TAG, ("AUDIOFOCUS_LOSS"));
                }
            };

        return audioFocusChangeListener;
    }
}
