/* Stand-in for the ExoPlayer 2.8 library, which Maven Central does not serve; written from this app's calls. */
package com.google.android.exoplayer2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Plays the windows of a ConcatenatingMediaSource of local 16-bit PCM WAV files on the main
 * looper in real time: each chunk goes through the audio processors in turn and the last output
 * is written to an AudioTrack, and the next chunk is posted after the chunk's playing time.
 */
public class SimpleExoPlayer implements Player {
    private static final int CHUNKS_PER_SECOND = 10;

    private final AudioProcessor[] audioProcessors;
    private final ArrayList<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable playChunk = this::playChunk;
    private ConcatenatingMediaSource playlist;
    private boolean playWhenReady;
    private int repeatMode;
    private int windowIndex;
    private ByteBuffer samples;
    private int sampleRate;
    private int channelCount;
    private AudioTrack audioTrack;

    SimpleExoPlayer(AudioProcessor[] audioProcessors) {
        this.audioProcessors = audioProcessors;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        // Takes only a ConcatenatingMediaSource and throws ClassCastException for any other
        // source, unlike the library, which prepares any MediaSource; no buffering or ready state
        // is ever reported, as the library does.
        playlist = (ConcatenatingMediaSource) mediaSource;
        windowIndex = 0;
        samples = null;
        setPlayWhenReady(playWhenReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        handler.removeCallbacks(playChunk);
        if (playWhenReady && playlist != null && playlist.getSize() > 0) {
            handler.post(playChunk);
        }
    }

    /**
     * Unlike the library, listeners get no onRepeatModeChanged here.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public void stop() {
        release();
        tell(listener -> listener.onPlayerStateChanged(playWhenReady, STATE_IDLE));
    }

    public void release() {
        handler.removeCallbacks(playChunk);
        playlist = null;
        samples = null;
        releaseAudioTrack();
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void playChunk() {
        if (samples == null && !startWindow()) {
            return;
        }
        int frameBytes = channelCount * 2;
        int chunkBytes = Math.min(samples.remaining() / frameBytes, sampleRate / CHUNKS_PER_SECOND) * frameBytes;
        ByteBuffer buffer = ByteBuffer.allocateDirect(chunkBytes).order(ByteOrder.nativeOrder());
        ShortBuffer chunk = samples.asShortBuffer();
        chunk.limit(chunkBytes / 2);
        buffer.asShortBuffer().put(chunk);
        samples.position(samples.position() + chunkBytes);
        // Every processor gets the chunk whether isActive is true or not, and getOutput is read
        // once per chunk; the library's audio sink chains only active processors and drains their
        // output repeatedly.
        for (AudioProcessor audioProcessor : audioProcessors) {
            audioProcessor.queueInput(buffer);
            buffer = audioProcessor.getOutput();
        }
        audioTrack.write(buffer, buffer.remaining(), AudioTrack.WRITE_NON_BLOCKING);
        long chunkMs = 1000L * chunkBytes / frameBytes / sampleRate;

        // No processor gets queueEndOfStream when a window runs out, unlike the library, so output
        // a processor still holds at the end is not played.
        if (samples.remaining() < frameBytes) {
            samples = null;
            if (windowIndex + 1 < playlist.getSize() || repeatMode == REPEAT_MODE_ALL) {
                windowIndex = (windowIndex + 1) % playlist.getSize();
                tell(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
            } else {
                tell(listener -> listener.onPlayerStateChanged(playWhenReady, STATE_ENDED));
                return;
            }
        }
        handler.postDelayed(playChunk, chunkMs);
    }

    /** Reads the window's file, configures and flushes the processors and opens the AudioTrack. */
    private boolean startWindow() {
        File file = new File(((ExtractorMediaSource) playlist.getMediaSource(windowIndex)).getUri().getPath());
        try {
            readWave(file);
            for (AudioProcessor audioProcessor : audioProcessors) {
                audioProcessor.configure(sampleRate, channelCount, C.ENCODING_PCM_16BIT);
                audioProcessor.flush();
            }
        } catch (IOException | AudioProcessor.UnhandledFormatException e) {
            release();
            tell(listener -> listener.onPlayerError(new ExoPlaybackException(e)));
            tell(listener -> listener.onPlayerStateChanged(playWhenReady, STATE_IDLE));
            return false;
        }
        releaseAudioTrack();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, sampleRate * channelCount * 2, AudioTrack.MODE_STREAM);
        audioTrack.play();
        tell(listener -> listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        return true;
    }

    /** Listeners may remove themselves or release the player while they are told. */
    private void tell(Consumer<EventListener> event) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }

    /** Finds the "fmt " and "data" chunks of a RIFF/WAVE file; only 16-bit PCM is taken. */
    private void readWave(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer wave = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        boolean pcm16 = false;
        if (bytes.length >= 12 && new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            for (int position = 12; position + 8 <= bytes.length; ) {
                String id = new String(bytes, position, 4, StandardCharsets.US_ASCII);
                int size = wave.getInt(position + 4);
                if (id.equals("fmt ") && size >= 16) {
                    pcm16 = wave.getShort(position + 8) == 1 && wave.getShort(position + 22) == 16;
                    channelCount = wave.getShort(position + 10);
                    sampleRate = wave.getInt(position + 12);
                } else if (id.equals("data") && pcm16 && channelCount > 0 && sampleRate > 0) {
                    wave.limit((int) Math.min(bytes.length, position + 8L + size)).position(position + 8);
                    samples = wave.slice().order(ByteOrder.LITTLE_ENDIAN);
                    return;
                }
                position += 8 + size + (size & 1);
            }
        }
        throw new IOException(file + " is not a 16-bit PCM WAV file");
    }
}
