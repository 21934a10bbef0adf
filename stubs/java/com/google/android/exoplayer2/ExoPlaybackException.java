/* Stand-in for the ExoPlayer 2.8 library, which Maven Central does not serve; written from this app's calls. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
