// Stand-in for ExoPlayer 2.11's SimpleExoPlayer (not the real library): keeps its state and tells its listeners; decodes nothing.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean released;
    private MediaSource mediaSource;

    SimpleExoPlayer() {
    }

    /**
     * Moves to BUFFERING and then READY within this call and tells the listeners each time;
     * ExoPlayer reaches those states later, after loading the media.
     */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(STATE_READY);
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Always 0 here, where ExoPlayer reports the real playback position.
     */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        playbackState = STATE_IDLE;
        released = true;
        listeners.clear();
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
