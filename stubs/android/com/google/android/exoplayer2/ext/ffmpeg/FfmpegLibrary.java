// Stand-in for com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary of ExoPlayer's
// extension-ffmpeg, which is not served; with no native FFmpeg decoders here, it reports the
// library unavailable.
package com.google.android.exoplayer2.ext.ffmpeg;

/**
 * Tells whether the FFmpeg decoders can be used.
 */
public final class FfmpegLibrary {

    private FfmpegLibrary() {
    }

    public static boolean isAvailable() {
        return false;
    }
}
