/*
 * Combines a silent video with the audio of a track preview into one MP4. createShareVideo reads
 * the video track's duration, then, when a preview URL is given, has transcodeToAac decode the
 * preview and re-encode it as AAC into in-memory lists of samples and their infos. Only then does
 * it open the muxer, add the video track and any audio track, copy all video samples and then all
 * audio samples, and stop it. transcodeToAac runs an extractor, decoder and encoder loop in which
 * drainEncoder takes at most one encoder output per call, and progress goes to the callback as
 * percent text.
 */
package com.pelralia.android.util.muxing;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import com.pelralia.android.Globals;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a track preview as sound under a silent video. Blocking: call it off the main thread.
 */
public class MuxingHelper {

    private static final String TAG = MuxingHelper.class.getSimpleName();
    private static final long TIMEOUT_US = 10000;
    private static final int AUDIO_BIT_RATE = 128000;
    /**
     * Return codes of drainEncoder; 0 means nothing to report.
     */
    private static final int FORMAT_CHANGED = 1, END_OF_STREAM = 2;

    /**
     * Writes Globals.SHARE_INSTAGRAM_FILEPATH_VIDEORESULT (on external storage): the video with the
     * preview (any format the device decodes, e.g. MP3) re-encoded as AAC and cut to the video's
     * length. Without a preview URL the video is copied without sound. progressCallback receives
     * the progress as text, e.g. "40%". Returns the file, or null on failure.
     */
    public static File createShareVideo(String trackPreviewUrl, File video, SimpleCallback<String> progressCallback) {
        // The output path is fixed under the external storage root.
        final File result = new File(Environment.getExternalStorageDirectory(), Globals.SHARE_INSTAGRAM_FILEPATH_VIDEORESULT);
        MediaExtractor videoExtractor = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(video.getPath());
            // selectTrack throws when the video has no video track; the catch below turns that
            // into null.
            final int videoTrackIn = selectTrack(videoExtractor, "video/");
            final MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIn);
            // The duration in µs limits how much audio is transcoded and drives the progress
            // percentage.
            final long durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);

            final List<MediaCodec.BufferInfo> audioInfos = new ArrayList<>();
            final List<byte[]> audioSamples = new ArrayList<>();
            // All audio is transcoded before the muxer is created because every track must be
            // added before muxer.start; the encoded audio stays in memory until then.
            final MediaFormat audioFormat = trackPreviewUrl == null ? null
                    : transcodeToAac(trackPreviewUrl, durationUs, audioInfos, audioSamples, progressCallback);

            muxer = new MediaMuxer(result.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            final int videoTrack = muxer.addTrack(videoFormat);
            // Without audio the index is -1, but then audioSamples is empty and the index is never
            // used.
            final int audioTrack = audioFormat == null ? -1 : muxer.addTrack(audioFormat);
            muxer.start();
            muxerStarted = true;

            // The buffer takes the largest sample the video format announces, or 4 MiB when it
            // announces none.
            final ByteBuffer buffer = ByteBuffer.allocate(videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 4 * 1024 * 1024);
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // Clearing lets readSampleData write each sample from offset 0.
                buffer.clear();
                final int size = videoExtractor.readSampleData(buffer, 0);
                if (size < 0) break;
                // Offset 0 matches the read at 0; sample time and flags, including key-frame
                // flags, pass through unchanged.
                info.set(0, size, videoExtractor.getSampleTime(), videoExtractor.getSampleFlags());
                muxer.writeSampleData(videoTrack, buffer, info);
                videoExtractor.advance();
            }
            // infos and samples are filled in pairs, so index i matches a sample with its timing.
            for (int i = 0; i < audioSamples.size(); i++) {
                muxer.writeSampleData(audioTrack, ByteBuffer.wrap(audioSamples.get(i)), audioInfos.get(i));
            }
            muxer.stop();
            // Cleared so that finally does not stop the muxer a second time.
            muxerStarted = false;
            // Transcoding reports at most 99%, so 100% comes only after the muxer has stopped.
            progressCallback.onResult("100%");
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Muxing the share video failed", e);
            // Every failure, including missing tracks or codec errors, ends here with null.
            return null;
        } finally {
            if (videoExtractor != null) videoExtractor.release();
            if (muxer != null) {
                try {
                    if (muxerStarted) muxer.stop();
                } catch (Exception ignored) {
                }
                muxer.release();
            }
        }
    }

    /**
     * Picks the first track whose MIME type starts with the prefix and selects it, so
     * readSampleData returns only that track's samples.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            final String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        throw new IllegalArgumentException("No " + mimePrefix + " track");
    }

    /**
     * Decodes the audio at url up to durationUs and encodes it as AAC into infos/samples. Returns
     * the AAC format for the muxer.
     */
    private static MediaFormat transcodeToAac(String url, long durationUs, List<MediaCodec.BufferInfo> infos, List<byte[]> samples, SimpleCallback<String> progressCallback) throws Exception {
        // Created before the try so that finally can always release it.
        final MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null, encoder = null;
        try {
            // setDataSource accepts a file path or a network URL string.
            extractor.setDataSource(url);
            final MediaFormat inputFormat = extractor.getTrackFormat(selectTrack(extractor, "audio/"));
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();

            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaFormat outputFormat = null;
            int bytesPerSecond = 0, lastPercent = -1;
            long pcmBytes = 0;
            boolean extractorDone = false, decoderDone = false;
            while (true) {
                if (!extractorDone) {
                    final int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        final int size = extractor.readSampleData(decoder.getInputBuffer(inputIndex), 0);
                        // Input stops at the end of the preview or at the first sample past the
                        // video's length, e.g. a sample at 15,020,000 µs for a 15,000,000 µs
                        // video.
                        if (size < 0 || extractor.getSampleTime() > durationUs) {
                            // An empty buffer carries end-of-stream into the decoder.
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            extractorDone = true;
                        } else {
                            decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    final int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    // The encoder is created on the first decoder output or format change, because
                    // the PCM sample rate and channel count are only known then.
                    if (encoder == null && (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)) {
                        // The encoder takes the decoder's PCM (16 bit) sample rate and channels.
                        final MediaFormat pcmFormat = decoder.getOutputFormat();
                        final int sampleRate = pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels = pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        // Two bytes per sample per channel, e.g. 44,100 Hz stereo gives 176,400
                        // bytes per second.
                        bytesPerSecond = sampleRate * channels * 2;
                        final MediaFormat aacFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
                        aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                        aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
                        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                        encoder.configure(aacFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        encoder.start();
                    }
                    if (outputIndex >= 0) {
                        final ByteBuffer pcm = decoder.getOutputBuffer(outputIndex);
                        pcm.position(info.offset);
                        pcm.limit(info.offset + info.size);
                        final boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // The loop also runs for an empty end-of-stream buffer, so the encoder
                        // still gets its end-of-stream flag.
                        while (pcm.hasRemaining() || endOfStream && !decoderDone) {
                            final int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                            // With no free encoder input, one encoder output is drained to make
                            // room, keeping the format if that is what arrives.
                            if (inputIndex < 0) {
                                if (drainEncoder(encoder, infos, samples) == FORMAT_CHANGED) outputFormat = encoder.getOutputFormat();
                                continue;
                            }
                            final ByteBuffer input = encoder.getInputBuffer(inputIndex);
                            // Copies as much PCM as fits in this encoder input.
                            final int count = Math.min(input.remaining(), pcm.remaining());
                            // The duplicate with a narrowed limit lets put copy exactly count
                            // bytes without changing pcm's own limit.
                            final ByteBuffer chunk = pcm.duplicate();
                            chunk.limit(pcm.position() + count);
                            input.put(chunk);
                            pcm.position(pcm.position() + count);
                            // Timestamps follow the amount of PCM, so they always increase.
                            final long presentationTimeUs = pcmBytes * 1000000L / bytesPerSecond;
                            pcmBytes += count;
                            // The end-of-stream flag goes only on the chunk that empties the
                            // decoder's last buffer.
                            final boolean last = endOfStream && !pcm.hasRemaining();
                            encoder.queueInputBuffer(inputIndex, 0, count, presentationTimeUs, last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            if (last) decoderDone = true;
                        }
                        decoder.releaseOutputBuffer(outputIndex, false);
                        // PCM time over video duration, capped at 99, e.g. 882,000 bytes at
                        // 176,400 bytes per second is 5,000,000 µs, which is 33% of 15,000,000 µs.
                        final int percent = (int) Math.min(99, pcmBytes * 1000000L / bytesPerSecond * 100 / Math.max(1, durationUs));
                        // The callback fires only when the percentage changes.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progressCallback.onResult(percent + "%");
                        }
                    }
                }
                // One encoder output is drained on each pass; once the encoder's end-of-stream
                // buffer comes out, the format reported earlier is returned.
                if (encoder != null) {
                    final int drained = drainEncoder(encoder, infos, samples);
                    if (drained == FORMAT_CHANGED) outputFormat = encoder.getOutputFormat();
                    else if (drained == END_OF_STREAM) return outputFormat;
                }
            }
        } finally {
            // Runs on success and on exceptions alike, and release handles codecs that were never
            // created.
            extractor.release();
            release(decoder);
            release(encoder);
        }
    }

    /**
     * stop can throw, e.g. for a codec that never started; release still runs.
     */
    private static void release(MediaCodec codec) {
        if (codec == null) return;
        try {
            codec.stop();
        } catch (Exception ignored) {
        }
        codec.release();
    }

    /**
     * Takes at most one output buffer of the encoder into infos/samples. Returns FORMAT_CHANGED
     * when the encoder reports its output format, END_OF_STREAM after its last buffer, else 0.
     */
    private static int drainEncoder(MediaCodec encoder, List<MediaCodec.BufferInfo> infos, List<byte[]> samples) {
        // A fresh info per call, because the stored sample infos must not share one object.
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        final int outputIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) return FORMAT_CHANGED;
        // Negative codes other than a format change, such as try-again, count as nothing to
        // report.
        if (outputIndex < 0) return 0;
        final ByteBuffer data = encoder.getOutputBuffer(outputIndex);
        // The codec config is already part of the output format.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
            // Copied into its own array because the codec reuses the output buffer once it is
            // released.
            final byte[] sample = new byte[info.size];
            data.position(info.offset);
            data.get(sample, 0, info.size);
            final MediaCodec.BufferInfo sampleInfo = new MediaCodec.BufferInfo();
            // The stored sample starts at offset 0 of its own array and is kept without the
            // end-of-stream flag.
            sampleInfo.set(0, info.size, info.presentationTimeUs, info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            infos.add(sampleInfo);
            samples.add(sample);
        }
        encoder.releaseOutputBuffer(outputIndex, false);
        // End-of-stream is reported even when that last buffer held no data.
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ? END_OF_STREAM : 0;
    }
}
