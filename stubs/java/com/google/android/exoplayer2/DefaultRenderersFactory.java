/* Stand-in for the ExoPlayer 2.8 library, which Maven Central does not serve; written from this app's calls. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioProcessor;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }

    protected AudioProcessor[] buildAudioProcessors() {
        return new AudioProcessor[0];
    }
}
