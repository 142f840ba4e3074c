// Stand-in for ExoPlayer 2.11's DataSource (not the real library): marker types; nothing is read.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
