// Stand-in for ExoPlayer 2.11's TrackSelector (not the real library): a base type; no track is selected.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
