// Stand-in for ExoPlayer 2.11's DefaultTrackSelector (not the real library).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
