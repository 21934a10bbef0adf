/*
 * Exercises MusicOneProcessor as an audio processor configured for 44.1 kHz stereo 16-bit PCM with
 * one temporary .sol file. The tests cover whole-block output with leftovers carried over,
 * pass-through when the effect is off, rejection of other encodings, and how a volume change is
 * stored and then applied at the next block.
 */
package com.renvodor.sol_musicone_eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class MusicOneProcessorTest {
    /**
     * One processing block in bytes: 2048 frames of 2 channels at 2 bytes each, i.e. 8192.
     */
    private static final int FRAME_BYTES = 2048 * 2 * 2;

    private final PlaybackInformation info = new PlaybackInformation();

    private MusicOneProcessor configuredStereo() throws Exception {
        File metadata = File.createTempFile("track", ".sol");
        info.getSolFilePath().add(metadata.getPath());
        MusicOneProcessor processor = new MusicOneProcessor(info);
        processor.configure(44100, 2, C.ENCODING_PCM_16BIT);
        // flush after configure puts the processor into a state where it accepts input.
        processor.flush();
        return processor;
    }

    private static ByteBuffer stereoPcm(int frames) {
        return ByteBuffer.allocateDirect(frames * 4).order(ByteOrder.nativeOrder());
    }

    @Test
    public void outputsWholeFramesAndKeepsTheRemainderForTheNextInput() throws Exception {
        MusicOneProcessor processor = configuredStereo();

        // 3000 frames give one 2048-frame block and keep 952. Adding 1000 makes 1952, still short
        // of a block, so nothing comes out. Adding 96 more makes exactly 2048, so one block is
        // output.
        processor.queueInput(stereoPcm(3000));
        assertEquals(FRAME_BYTES, processor.getOutput().remaining());
        processor.queueInput(stereoPcm(1000));
        assertEquals(0, processor.getOutput().remaining());
        processor.queueInput(stereoPcm(96));
        assertEquals(FRAME_BYTES, processor.getOutput().remaining());
    }

    @Test
    public void withSolOffTheInputIsTheOutput() throws Exception {
        MusicOneProcessor processor = configuredStereo();
        info.setIsSolOn(false);
        ByteBuffer input = stereoPcm(100);

        processor.queueInput(input);
        // With the effect off, the very same buffer object comes back, so no copy or processing
        // happens.
        assertSame(input, processor.getOutput());
    }

    @Test(expected = AudioProcessor.UnhandledFormatException.class)
    public void onlySixteenBitPcmIsTaken() throws Exception {
        // Float PCM is refused at configure time, before any audio is queued.
        new MusicOneProcessor(info).configure(44100, 2, AudioFormat.ENCODING_PCM_FLOAT);
    }

    @Test
    public void eleqVolumeIsStoredAndReachesTheEngineAtTheNextFrame() throws Exception {
        MusicOneProcessor processor = configuredStereo();

        // The volume is stored in the information at once. The engine only logs its parameter
        // update when the next full 2048-frame block is processed.
        processor.updateEleqVolume(-21f);
        assertEquals(-21f, info.getEleqVolume(), 0f);
        processor.queueInput(stereoPcm(2048));
        assertTrue(TestMain.logged("update_parameters : 0"));
    }
}
