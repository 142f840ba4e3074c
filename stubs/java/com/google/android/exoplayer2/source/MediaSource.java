// Stand-in for ExoPlayer 2.11's MediaSource (not the real library).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
