// Stand-in for ExoPlayer 2.11's LoadControl (not the real library): a marker type; nothing is buffered.
package com.google.android.exoplayer2;

public interface LoadControl {
}
