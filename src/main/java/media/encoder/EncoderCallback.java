/*
 * Receives asynchronous MediaCodec events for a VideoEncoder on that encoder's handler thread.
 * Encoded frames go to the encoder's FrameSink. Codec-config data, whether it comes from
 * config-flagged output buffers or from the output format's csd buffers, passes through
 * stripAv1Header into updateCsd. Non-transient errors become an event on the sink's StreamEngine.
 * Output and errors are dropped while the encoder's running flag is false, but format changes are
 * still handled.
 */
package media.encoder;

import app.stream2.EncoderErrorHandler;
import app.stream2.FrameSink;
import app.stream2.StreamEngine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Iterator;

public final class EncoderCallback extends MediaCodec.Callback {
    public final VideoEncoder encoder;

    public EncoderCallback(VideoEncoder videoEncoder) {
        this.encoder = videoEncoder;
    }

    @Override // android.media.MediaCodec.Callback
    public final void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
        Intrinsics.checkNotNullParameter(mediaCodec, "codec");
        Intrinsics.checkNotNullParameter(codecException, "e");
        Log.e("VideoEncoder", "codec error (transient=" + codecException.isTransient() + ", recoverable=" + codecException.isRecoverable() + ")", codecException);
        // Transient errors are only logged, as are errors that arrive after the encoder stopped
        // running.
        if (codecException.isTransient() || !this.encoder.running) {
            return;
        }
        FrameSink frameSink = this.encoder.sink;
        // getClass() here acts as a null check on the sink.
        frameSink.getClass();
        StreamEngine streamEngine = frameSink.engine;
        // The error is handed to the engine as an event rather than handled on this codec thread.
        streamEngine.emitEvent(continuation -> new EncoderErrorHandler(streamEngine, codecException).run(continuation));
    }

    /**
     * Input comes from the encoder's input Surface, so no input buffers are queued here.
     */
    @Override // android.media.MediaCodec.Callback
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
        Intrinsics.checkNotNullParameter(mediaCodec, "codec");
    }

    @Override // android.media.MediaCodec.Callback
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
        Intrinsics.checkNotNullParameter(mediaCodec, "codec");
        Intrinsics.checkNotNullParameter(bufferInfo, "info");
        if (this.encoder.running) {
            try {
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(index);
                // Empty buffers skip delivery but are still released below.
                if (outputBuffer != null && bufferInfo.size > 0) {
                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                    ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                    // Codec config buffers carry the stream's CSD rather than a frame.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The config bytes are copied out because the buffer returns to the codec
                        // once it is released.
                        byte[] data = new byte[bufferInfo.size];
                        outputBuffer.get(data);
                        VideoEncoder videoEncoder = this.encoder;
                        VideoEncoder.updateCsd(videoEncoder, VideoEncoder.stripAv1Header(videoEncoder, data));
                    } else {
                        this.encoder.frameCount++;
                        // The sink gets the live codec buffer, positioned on the frame. It must
                        // use or copy the bytes before returning, since the buffer is released
                        // right after.
                        this.encoder.sink.onEncodedFrame(outputBuffer, bufferInfo.presentationTimeUs, (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                    }
                }
                mediaCodec.releaseOutputBuffer(index, false);
            } catch (IllegalStateException e) {
                // After a stop the exception is silent. While the encoder still claims to be
                // running, it is logged as a warning.
                if (this.encoder.running) {
                    Log.w("VideoEncoder", "output after stop", e);
                }
            }
        }
    }

    @Override // android.media.MediaCodec.Callback
    public final void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        Intrinsics.checkNotNullParameter(mediaCodec, "codec");
        Intrinsics.checkNotNullParameter(mediaFormat, "format");
        VideoEncoder videoEncoder = this.encoder;
        // Format-supplied csd is used only when no config buffer has already set it.
        if (videoEncoder.csd != null) {
            return;
        }
        List buffers = ArraysKt.filterNotNull(new ByteBuffer[]{mediaFormat.getByteBuffer("csd-0"), mediaFormat.getByteBuffer("csd-1"), mediaFormat.getByteBuffer("csd-2")});
        if (buffers.isEmpty()) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Iterator it = buffers.iterator();
        while (it.hasNext()) {
            ByteBuffer byteBuffer = (ByteBuffer) it.next();
            byte[] data = new byte[byteBuffer.remaining()];
            // duplicate() reads without moving the format buffer's own position, so the data stays
            // readable from the format. Example: a 20-byte csd-0 and an 8-byte csd-1 give one
            // 28-byte array in csd order.
            byteBuffer.duplicate().get(data);
            byteArrayOutputStream.write(data, 0, data.length);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        VideoEncoder.updateCsd(videoEncoder, VideoEncoder.stripAv1Header(videoEncoder, byteArray));
    }
}
