// Stand-in for ExoPlayer 2.11's RenderersFactory (not the real library): a marker type; nothing is rendered.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
