// Stand-in for ExoPlayer 2.11's DebugTextViewHelper (not the real library): once started, shows the player's state and
// the Uri of the prepared source in a TextView, updated at each state change until stopped.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

public class DebugTextViewHelper implements Player.EventListener {
    private final SimpleExoPlayer player;
    private final TextView textView;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public void start() {
        player.addListener(this);
        updateText();
    }

    public void stop() {
        player.removeListener(this);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateText();
    }

    /**
     * ExoPlayer's helper also refreshes on a one-second timer and shows format and decoder details
     * where this text shows the source Uri.
     */
    private void updateText() {
        MediaSource source = player.getMediaSource();
        Object media = source instanceof HlsMediaSource ? ((HlsMediaSource) source).getUri() : "none";
        textView.setText("playWhenReady:" + player.getPlayWhenReady()
                + " playbackState:" + stateName(player.getPlaybackState())
                + " window:" + player.getCurrentWindowIndex()
                + " position:" + player.getCurrentPosition()
                + " media:" + media);
    }

    private static String stateName(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "IDLE";
        }
    }
}
