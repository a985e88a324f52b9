// Stand-in for ExoPlayer 2's SimpleExoPlayer (the served ExoPlayer lacks the API the app calls): it
// renders nothing, but goes through the player's states as the real one does. prepare reads the
// media's length from the source (STATE_BUFFERING, then STATE_READY, or an error); while ready and
// playWhenReady the position moves with the clock, and at the length the player is STATE_ENDED.
// Listeners are called on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.source.MediaSource;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::ended;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long playingSince = -1;
    private int prepares;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void prepare(MediaSource mediaSource) {
        int prepare = ++prepares;
        stopClock();
        positionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = mediaSource.readDurationMs();
                synchronized (this) {
                    if (prepare != prepares) return;
                    durationMs = duration;
                    setState(STATE_READY);
                }
            } catch (IOException e) {
                synchronized (this) {
                    if (prepare != prepares) return;
                    setState(STATE_IDLE);
                    ExoPlaybackException error = new ExoPlaybackException(e);
                    handler.post(() -> {
                        for (EventListener listener : listeners) listener.onPlayerError(error);
                    });
                }
            }
        }).start();
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        updateClock();
        announce();
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    public synchronized long getCurrentPosition() {
        if (playingSince < 0) return positionMs;
        long position = positionMs + SystemClock.uptimeMillis() - playingSince;
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public synchronized void seekTo(long positionMs) {
        stopClock();
        this.positionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            updateClock();
        }
    }

    public synchronized float getVolume() {
        return volume;
    }

    /**
     * The level is only stored and read back; with nothing rendered it changes no sound, unlike
     * ExoPlayer, where it scales the audio output.
     */
    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    /** No audio is rendered, so no audio session is ever opened. */
    public int getAudioSessionId() {
        return 0;
    }

    public synchronized void stop() {
        prepares++;
        setState(STATE_IDLE);
    }

    public synchronized void release() {
        prepares++;
        state = STATE_IDLE;
        updateClock();
        listeners.clear();
    }

    private synchronized void ended() {
        stopClock();
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        updateClock();
        announce();
    }

    private void announce() {
        boolean playWhenReady = this.playWhenReady;
        int state = this.state;
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        });
    }

    /** Runs the clock exactly while the player is ready and playWhenReady. */
    private void updateClock() {
        boolean playing = state == STATE_READY && playWhenReady;
        if (playing && playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
            if (durationMs != C.TIME_UNSET) {
                handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
            }
        } else if (!playing) {
            stopClock();
        }
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(endOfMedia);
    }
}
