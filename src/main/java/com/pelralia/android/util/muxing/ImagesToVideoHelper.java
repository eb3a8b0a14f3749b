/*
 * Turns one bitmap into a video that shows it for FRAME_COUNT frames. encode converts the bitmap
 * once to Y, U and V planes with toYuv420, then runs a polling loop: each pass queues the same
 * frame into a free encoder input with timestamps at FRAME_RATE (and an end-of-stream buffer after
 * the last frame), then takes one encoder output. The muxer gets its track and starts only when
 * the encoder reports its output format, and the loop ends when the end-of-stream buffer comes
 * out. Encoder and muxer are stopped and released in finally whether encoding succeeded or not.
 */
package com.pelralia.android.util.muxing;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Encodes a still image into a silent H.264 MP4 video. Blocking: call it off the main thread.
 */
public class ImagesToVideoHelper {

    private static final String TAG = ImagesToVideoHelper.class.getSimpleName();
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 10;
    /**
     * 15 seconds, the length of one Instagram story.
     */
    private static final int FRAME_COUNT = 15 * FRAME_RATE;
    /**
     * 4 Mbit/s.
     */
    private static final int BIT_RATE = 4000000;
    /**
     * Each dequeue waits at most 10 ms, so the loop keeps alternating between input and output
     * instead of blocking on one side.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Writes the video to outputPath; on failure the file is missing or incomplete.
     */
    public void encode(String outputPath, Bitmap frame) {
        // YUV 4:2:0 needs even dimensions.
        final int width = frame.getWidth() & ~1, height = frame.getHeight() & ~1;
        // The planes are built once and reused for every frame; & ~1 clears the lowest bit, e.g.
        // 1081x1921 becomes 1080x1920.
        final byte[][] yuv = toYuv420(frame, width, height);

        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int videoTrack = -1, frameIndex = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    final int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        // Frame 150 gets 150 * 1000000 / 10 = 15,000,000 µs; the long literal
                        // keeps the product from overflowing int.
                        final long presentationTimeUs = frameIndex * 1000000L / FRAME_RATE;
                        // Once FRAME_COUNT frames are queued, an empty buffer carries the
                        // end-of-stream flag.
                        if (frameIndex == FRAME_COUNT) {
                            encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            writeFrame(encoder.getInputImage(inputIndex), yuv, width, height);
                            // The size is the Y plane plus two quarter-size chroma planes, e.g.
                            // 1080x1920 gives 3,110,400 bytes.
                            encoder.queueInputBuffer(inputIndex, 0, width * height * 3 / 2, presentationTimeUs, 0);
                            frameIndex++;
                        }
                    }
                }
                final int outputIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A track can only be added before the muxer starts, so both happen when the
                    // encoder reports its format.
                    videoTrack = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (outputIndex >= 0) {
                    final ByteBuffer data = encoder.getOutputBuffer(outputIndex);
                    // The codec config is already part of the output format.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                    // Samples coming out before the muxer has started are dropped.
                    if (info.size > 0 && muxerStarted && data != null) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(videoTrack, data, info);
                    }
                    encoder.releaseOutputBuffer(outputIndex, false);
                    // Input end-of-stream was queued earlier; the loop ends only when the encoder
                    // passes that flag out.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so the caller gets no sign of failure.
            Log.e(TAG, "Encoding the video failed", e);
        } finally {
            if (encoder != null) {
                try {
                    // stop can throw, e.g. if the encoder never started; release still runs.
                    encoder.stop();
                } catch (Exception ignored) {
                }
                encoder.release();
            }
            if (muxer != null) {
                try {
                    // Stopping a muxer that never started would throw, so only a started one is
                    // stopped.
                    if (muxerStarted) muxer.stop();
                } catch (Exception ignored) {
                }
                muxer.release();
            }
        }
    }

    /**
     * The Y, U and V planes (BT.601, U and V at half resolution) of the bitmap's top-left
     * width x height pixels.
     */
    private static byte[][] toYuv420(Bitmap bitmap, int width, int height) {
        final int[] argb = new int[width * height];
        // Reads the top-left width x height pixels row by row with a stride of width.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        final byte[] y = new byte[width * height];
        final byte[] u = new byte[width * height / 4];
        final byte[] v = new byte[width * height / 4];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                final int pixel = argb[row * width + col];
                final int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
                // Integer BT.601 studio range: white (255,255,255) gives (56100 + 128) >> 8 = 219,
                // plus 16 = 235; black gives 16.
                y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each chroma value comes from the top-left pixel of a 2x2 block, not from an
                // average.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    // E.g. width 8, row 4, col 6 gives 2 * 4 + 3 = 11.
                    final int chroma = (row / 2) * (width / 2) + col / 2;
                    // For grey pixels the weights cancel, e.g. white gives (0 + 128) >> 8 = 0,
                    // plus 128 = 128.
                    u[chroma] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    v[chroma] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return new byte[][]{y, u, v};
    }

    /**
     * Copies the planes into the codec's input image, whatever its strides.
     */
    private static void writeFrame(Image image, byte[][] yuv, int width, int height) {
        final Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            // Plane 0 is Y at full size; planes 1 and 2 are U and V at half width and half height.
            final int planeWidth = p == 0 ? width : width / 2, planeHeight = p == 0 ? height : height / 2;
            final ByteBuffer buffer = planes[p].getBuffer();
            final int rowStride = planes[p].getRowStride(), pixelStride = planes[p].getPixelStride();
            for (int row = 0; row < planeHeight; row++) {
                // With pixel stride 1 a row is copied at once; otherwise each byte goes to its
                // absolute offset, e.g. row stride 1088, pixel stride 2, row 1, col 3 gives 1094.
                if (pixelStride == 1) {
                    buffer.position(row * rowStride);
                    // The relative put starts at the position set for this row, so the row stride
                    // padding is skipped.
                    buffer.put(yuv[p], row * planeWidth, planeWidth);
                } else {
                    for (int col = 0; col < planeWidth; col++) buffer.put(row * rowStride + col * pixelStride, yuv[p][row * planeWidth + col]);
                }
            }
        }
    }
}
