/*
 * Processes an ExoPlayer audio stream through the SolMusicOne native core, accepting 16-bit PCM
 * only. Incoming samples build up in a short buffer; each time enough samples for a whole frame of
 * 2048 samples per channel are pending, that frame goes through runShort and is appended to a
 * direct output buffer. Leftover samples wait for the next call. If Sol is switched off or core
 * setup failed, input passes through untouched. The update methods write to the shared
 * PlaybackInformation and raise a flag, and the core receives all parameters at the start of the
 * next processed frame. configure must run before queueInput, because it allocates the buffers and
 * sets up the core.
 */
package com.renvodor.sol_musicone_eq;

import android.util.Log;

import com.renvodor.solmusicone.SolMusicOne;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicOneProcessor implements AudioProcessor {

    private boolean mInputEnded;

    private int mChannelCount;
    private int mSampleRateHz;

    private PlaybackInformation mInfo;

    private ShortBuffer mInputShortBuffer;
    private ShortBuffer mTempShortBuffer;
    private ShortBuffer mProcessedShortBuffer;

    private ByteBuffer mOutputBuffer;
    private ByteBuffer mProcessedBuffer;
    /**
     * Count of input samples (shorts, not bytes) accepted but not yet processed, carried across
     * queueInput calls.
     */
    private int mStackBufferSize;
    private int mBitsPerSample;
    private int mBytesPerSample;

    private int mFrameBufferSize;

    /**
     * True between a successful call to setupCore and the next reset or destroy; while it is
     * false, process drops frames instead of rendering them.
     */
    private AtomicBoolean mInitCore;
    /**
     * Set by the update methods and cleared once the core has received the new parameters.
     */
    private AtomicBoolean mIsUpdated;
    private SolMusicOne mSolMusicOne;

    private short[] mInputNativeShortArray;
    private short[] mOutputProcessedShortArray;

    private final int NUM_BUFFER_FOR_GUARD = 10;
    private final int SAMPLES_PER_FRAME = 2048;
    private final int BITS_PER_BYTE = 8;

    private int mTrackIndex;
    /**
     * Return code of the core's setup. Any non-zero value switches queueInput to pass-through.
     */
    private int mSetupResult;


    public MusicOneProcessor(
            PlaybackInformation playbackInformation
    ){
        super();

        this.mInfo = playbackInformation;

        this.mChannelCount = Format.NO_VALUE;
        this.mSampleRateHz = Format.NO_VALUE;
        this.mOutputBuffer = EMPTY_BUFFER;
        this.mProcessedBuffer = EMPTY_BUFFER;
        this.mStackBufferSize = 0;

        this.mInitCore = new AtomicBoolean(false);
        this.mIsUpdated = new AtomicBoolean(false);
        this.mSolMusicOne = new SolMusicOne();
        this.mSolMusicOne.init();

        Log.d("[GaudioSolMusicOne] ", "getVersion : " + mSolMusicOne.getVersion());

        int setLogLevelResult = mSolMusicOne.setLogLevel(0);
        Log.d("[GaudioSolMusicOne] ", "setLogLevel : " + String.valueOf(setLogLevelResult));

        this.mTrackIndex = 0;

        mSetupResult = 0;

    }

    /**
     * Calling configure again resets the core first, so the buffers are rebuilt and setup runs
     * again with the new format. For stereo the buffer holds 10 * 4096 * 2 * 2 = 163840 shorts.
     * The index goes up after setup, so the next configure loads the next metadata file.
     */
    @Override
    public boolean configure(int sampleRateHz, int channelCount, int encoding) throws UnhandledFormatException {

        if (encoding != C.ENCODING_PCM_16BIT) {
            throw new UnhandledFormatException(sampleRateHz, channelCount, encoding);
        }

        this.mBitsPerSample = 16;

        if (mInitCore.get()) {
            resetCore();
        }

        mSampleRateHz = sampleRateHz;
        mChannelCount = channelCount;
        mFrameBufferSize = SAMPLES_PER_FRAME * mChannelCount;
        mBytesPerSample = mBitsPerSample / BITS_PER_BYTE;

        final int maxSizeOfBuffer  = NUM_BUFFER_FOR_GUARD * mFrameBufferSize * mBytesPerSample * mChannelCount;

        if (!mInitCore.get()) {
            initBuffer(maxSizeOfBuffer);
            setupCore();
        }
        mTrackIndex++;

        return true;
    }

    /**
     * flip on freshly allocated buffers sets their limit to zero, so they read as empty until
     * process fills them. A call from queueInput also replaces the output buffers, dropping any
     * output not yet taken.
     */
    private void initBuffer(int size) {
        // Initialize all the input buffer and the debugging buffer.
        this.mInputNativeShortArray = new short[this.mFrameBufferSize];
        this.mOutputProcessedShortArray = new short[this.mFrameBufferSize];

        this.mInputShortBuffer = ShortBuffer.allocate(size);

        this.mProcessedBuffer =
                ByteBuffer.allocateDirect(mBytesPerSample * size).order(ByteOrder.nativeOrder());
        this.mProcessedShortBuffer = mProcessedBuffer.asShortBuffer();

        this.mProcessedBuffer.flip();
        this.mProcessedShortBuffer.flip();
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // Pass-through returns the caller's own buffer as output and does not move its position.
        if (!mInfo.getIsSolOn() || mSetupResult != 0) {
            mOutputBuffer = inputBuffer;
            return;
        }

        /*
        Skip when there is no input left or Sol is turned off
         */
        if (!inputBuffer.hasRemaining() || !mInfo.getIsSolOn()) {
            return;
        }

        final int remaining = inputBuffer.remaining();

        // Expanding Buffer
        if (mInputShortBuffer.capacity() < remaining) {
            mInputShortBuffer.flip();
            mTempShortBuffer = ShortBuffer.allocate(mInputShortBuffer.limit());
            mTempShortBuffer.put(mInputShortBuffer);
            mTempShortBuffer.position(0);
            initBuffer(this.mStackBufferSize + remaining);
            mInputShortBuffer.put(mTempShortBuffer);

            mTempShortBuffer.clear();
        }

        mProcessedBuffer.clear();
        mProcessedShortBuffer.clear();

        // The short view follows the input buffer's byte order, and reading through it leaves the
        // input buffer's own position where it was, which is why the position is moved by hand at
        // the end.
        mInputShortBuffer.put(inputBuffer.asShortBuffer());
        mInputShortBuffer.flip();

        mStackBufferSize += (remaining / mBytesPerSample);

        // Processing starts
        final int numberOfTargetFrames = mStackBufferSize / mFrameBufferSize;
        process(numberOfTargetFrames);

        // Moves unread samples to the front and reopens the buffer for writing, ready for the next
        // put.
        mInputShortBuffer.compact();

        mProcessedBuffer.flip();
        mProcessedShortBuffer.flip();

        mOutputBuffer = mProcessedBuffer;

        // Marks the whole input as consumed so the caller does not queue it again.
        inputBuffer.position(inputBuffer.position() + remaining);
    }

    /**
     * Each pass reads one frame from the input, sends pending parameters once, renders the frame,
     * and appends it to the output. The byte buffer's position is synced from the short view
     * (shorts times 2) so that its later flip exposes exactly the rendered bytes.
     */
    private void process(int numberOfTargetFrames) {

        for(int i = 0; i < numberOfTargetFrames; ++i) {

            mInputShortBuffer.get(mInputNativeShortArray, 0, mFrameBufferSize);

            if (mInitCore.get()) {

                if (mIsUpdated.get()) {

                    int updateParaResult = mSolMusicOne.update(
                            mInfo.getRenderingType(),
                            mInfo.getEleqVolume(),
                            mInfo.getIsEqualizer(),
                            mInfo.getGlobalGainDb(),
                            mInfo.getEqGainDbFloatArray(),
                            mInfo.getUpmixerType(),
                            mInfo.getReverbIntensity(),
                            mInfo.getIsDrc(),
                            mInfo.getIsLimiter(),
                            mInfo.getLoudnessType(),
                            mInfo.getLoudnessMode(),
                            mInfo.getIsAlbumMode(),
                            mInfo.getTargetLoudness(),
                            mInfo.getEnvironmentNoiseOffset()
                    );
                    // Resets the flag only after update has returned, so one update covers all
                    // changes made before this point.
                    mIsUpdated.compareAndSet(true, false);

                    Log.d("[GaudioSolMusicOne] ", "update_parameters : " + String.valueOf(updateParaResult));
                }

                mSolMusicOne.runShort(mInputNativeShortArray, mOutputProcessedShortArray);
                mProcessedShortBuffer.put(mOutputProcessedShortArray);
                mProcessedBuffer.position(mProcessedShortBuffer.position() * mBytesPerSample);
            }
            // Counts the frame as consumed even when the core is not ready; in that case its
            // samples produce no output.
            mStackBufferSize -= mFrameBufferSize;
        }
    }


    @Override
    public ByteBuffer getOutput() {
        return mOutputBuffer;
    }

    /**
     * Clears the format and output and resets the core, so the next configure runs setup again.
     */
    @Override
    public void reset() {

        mInputEnded = false;
        mSampleRateHz = Format.NO_VALUE;
        mChannelCount = Format.NO_VALUE;

        mProcessedBuffer = EMPTY_BUFFER;

        if (mInitCore.get()) {
            resetCore();
        }

    }

    @Override
    public void queueEndOfStream() {
        // isEnded reports true right away; there is no tail to drain, since partial frames are
        // never output.
        mInputEnded = true;
    }

    @Override
    public boolean isEnded() {
        return mInputEnded;
    }

    /**
     * Drops pending input and output but keeps the core set up; flushCore only flushes its
     * internal state.
     */
    @Override
    public void flush() {
        mOutputBuffer = EMPTY_BUFFER;
        mInputShortBuffer.clear();
        mStackBufferSize = 0;
        mInputEnded = false;
        flushCore();
    }

    /**
     * Always active, so ExoPlayer routes audio through this processor even when Sol is off.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getOutputChannelCount() {
        return mChannelCount;
    }

    @Override
    public int getOutputEncoding() {
        return C.ENCODING_PCM_16BIT;
    }

    @Override
    public int getOutputSampleRateHz() {
        return mSampleRateHz;
    }


    public void updateEqParameters(ArrayList<Float> gainDbFloatArrayList) {
        mInfo.setEqGainDb(gainDbFloatArrayList);
        mIsUpdated.compareAndSet(false, true);
    }

    public void updateDeviceType(int deviceType) {
        mInfo.setDeviceType(deviceType);
        mIsUpdated.compareAndSet(false, true);
    }
    public void updateEqualizerMode(int equalizerMode) {
        mInfo.setEqualizerMode(equalizerMode);
        mIsUpdated.compareAndSet(false, true);
    }

    public void updateEleqVolume(float eleqVolume) {
        mInfo.setEleqVolume(eleqVolume);
        mIsUpdated.compareAndSet(false, true);
    }

    public void updateAutoEQ(boolean isAutoEQ) {
        mInfo.setIsAutoEQ(isAutoEQ);
        mIsUpdated.compareAndSet(false, true);
    }

    public void updateLoudnessType(int loudnessType) {
        mInfo.setLoudnessType(loudnessType);
        mIsUpdated.compareAndSet(false, true);
    }

    /**
     * Changes to the target only mark an update when loudness is not kLoudnessTypeOff; the new
     * value is still stored and sent with the next update of any other kind.
     */
    public void updateTargetLoudness(float targetLoudness) {
        mInfo.setTargetLoudness(targetLoudness);
        if (mInfo.getLoudnessType() != SolMusicOne.kLoudnessTypeOff) {
            mIsUpdated.compareAndSet(false, true);
        }
    }

    private void setupCore() {
        if (!mInitCore.get()) {
            mInitCore.compareAndSet(false, true);

            // An index past the end of the list wraps to 0, so with three metadata files the order
            // runs 0, 1, 2, 0.
            if (mTrackIndex >= mInfo.getSolFilePath().size()) {
                mTrackIndex = 0;
            }

            byte[] ByteMetaData = getByteArrayFromFilePath(mInfo.getSolFilePath().get(mTrackIndex));

            mSetupResult = mSolMusicOne.setup(
                    mChannelCount,
                    mSampleRateHz,
                    SAMPLES_PER_FRAME,
                    mInfo.getRenderingType(),
                    mInfo.getEleqVolume(),
                    mInfo.getIsEqualizer(),
                    mInfo.getGlobalGainDb(),
                    mInfo.getEqGainDbFloatArray(),
                    mInfo.getUpmixerType(),
                    mInfo.getReverbIntensity(),
                    mInfo.getIsDrc(),
                    mInfo.getIsLimiter(),
                    mInfo.getLoudnessType(),
                    mInfo.getLoudnessMode(),
                    mInfo.getIsAlbumMode(),
                    mInfo.getTargetLoudness(),
                    mInfo.getEnvironmentNoiseOffset(),
                    ByteMetaData
            );

            Log.d("[GaudioSolMusicOne] ", "setupCore : " + String.valueOf(mSetupResult));
        }
    }

    private void destroyCore() {
        if (mInitCore.get()) {
            mInitCore.compareAndSet(true, false);

            int destroyResult = mSolMusicOne.destroy();

            Log.d("[GaudioSolMusicOne] ", "destroyCore : " + String.valueOf(destroyResult));
        }
    }

    private void resetCore() {
        if (mInitCore.get()) {
            mInitCore.compareAndSet(true, false);

            int resetResult = mSolMusicOne.reset();

            Log.d("[GaudioSolMusicOne] ", "resetCore : " + String.valueOf(resetResult));
        }
    }


    private void flushCore() {
        if (mInitCore.get()) {

            int flushResult = mSolMusicOne.flush();

            Log.d("[GaudioSolMusicOne] ", "flushCore : " + String.valueOf(flushResult));
        }
    }

    /**
     * Returns null for a file that is missing, unreadable or empty; in that case setup receives
     * null metadata. The array size comes from available(), and the loop keeps reading until end
     * of stream.
     */
    public byte[] getByteArrayFromFilePath(String metaDataFilePath){

        byte[] ByteMetaData = null;
        try {
            File file = new File(metaDataFilePath);
            FileInputStream fileInputStream = new FileInputStream(file);

            if (fileInputStream.available() == 0) {
                fileInputStream.close();
                return null;
            }

            ByteMetaData = new byte[fileInputStream.available()];

            while(fileInputStream.read(ByteMetaData) != -1);

            fileInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ByteMetaData = null;
        } catch (IOException e) {
            e.printStackTrace();
            ByteMetaData = null;
        }

        return ByteMetaData;
    }

    /**
     * Takes effect only on the next setupCore, which runs from configure.
     */
    public void setTrackIndex(int trackIndex) {
        this.mTrackIndex = trackIndex;
    }
}
