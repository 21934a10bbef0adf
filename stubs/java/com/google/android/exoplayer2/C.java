/* Stand-in for the ExoPlayer 2.8 library, which Maven Central does not serve; written from this app's calls. */
package com.google.android.exoplayer2;

import android.media.AudioFormat;

public final class C {
    public static final int ENCODING_PCM_16BIT = AudioFormat.ENCODING_PCM_16BIT;
}
