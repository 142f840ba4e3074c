// Stand-in for ExoPlayer 2.11's DefaultLoadControl (not the real library).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
