// The player behind the YouTube Android Player API stand-in (a video service, not rebuilt here): it
// shows no picture, but keeps the loaded video, a position that moves with the clock while playing and
// its state, and calls its listeners on the main looper as the real player does. A video's length is
// read from the YouTube Data API's replacement (contentDetails.duration of
// GET <youtube.api.url>videos?part=contentDetails&id=<id>); when that can't be had, it is 4 minutes.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.json.JSONObject;

class VideoClockPlayer implements YouTubePlayer {
    static final String URL_PROPERTY = "youtube.api.url";
    private static final int DEFAULT_DURATION_MILLIS = 4 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfVideo = this::ended;
    private String videoId;
    private int loads;
    private int durationMillis;
    private int positionMillis;
    private long playingSince = -1;
    private boolean fullscreen;
    private OnFullscreenListener fullscreenListener;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;

    /**
     * Success is posted on every call with wasRestored false, and onInitializationFailure is never
     * called, whereas the YouTube service can fail to initialise, for instance when the YouTube
     * app is missing.
     */
    void initialize(Provider provider, OnInitializedListener listener) {
        handler.post(() -> listener.onInitializationSuccess(provider, this, false));
    }

    void release() {
        stopClock();
        loads++;
        videoId = null;
        fullscreenListener = null;
        stateListener = null;
        playbackListener = null;
    }

    /**
     * No ad is played and onAdStarted, onBuffering and onError are never called; once the duration
     * is read, the position simply runs with the uptime clock.
     */
    @Override
    public void loadVideo(String videoId, int timeMillis) {
        stopClock();
        int load = ++loads;
        this.videoId = videoId;
        durationMillis = 0;
        positionMillis = Math.max(0, timeMillis);
        handler.post(() -> {
            if (stateListener != null) stateListener.onLoading();
        });
        new Thread(() -> {
            int duration = readDurationMillis(videoId);
            handler.post(() -> {
                if (load != loads) return;
                durationMillis = duration;
                positionMillis = Math.min(positionMillis, duration);
                if (stateListener != null) stateListener.onLoaded(videoId);
                startClock();
                if (playbackListener != null) playbackListener.onPlaying();
                if (stateListener != null) stateListener.onVideoStarted();
            });
        }).start();
    }

    @Override
    public void play() {
        if (videoId == null || durationMillis == 0 || isPlaying()) return;
        startClock();
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onPlaying();
        });
    }

    @Override
    public void pause() {
        if (!isPlaying()) return;
        stopClock();
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onPaused();
        });
    }

    @Override
    public boolean isPlaying() {
        return playingSince >= 0;
    }

    @Override
    public void seekToMillis(int milliSeconds) {
        if (videoId == null || durationMillis == 0) return;
        boolean playing = isPlaying();
        stopClock();
        positionMillis = Math.max(0, Math.min(milliSeconds, durationMillis));
        if (playing) startClock();
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onSeekTo(milliSeconds);
        });
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!isPlaying()) return positionMillis;
        return (int) Math.min(durationMillis, positionMillis + SystemClock.uptimeMillis() - playingSince);
    }

    @Override
    public int getDurationMillis() {
        return durationMillis;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        handler.post(() -> {
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        });
    }

    /** No controls are drawn, so the button, the control flags and the style change nothing. */
    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void addFullscreenControlFlag(int controlFlag) {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    private void startClock() {
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(endOfVideo, durationMillis - positionMillis);
    }

    private void stopClock() {
        positionMillis = getCurrentTimeMillis();
        playingSince = -1;
        handler.removeCallbacks(endOfVideo);
    }

    private void ended() {
        stopClock();
        positionMillis = durationMillis;
        if (playbackListener != null) playbackListener.onStopped();
        if (stateListener != null) stateListener.onVideoEnded();
    }

    private static int readDurationMillis(String videoId) {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null || videoId == null) return DEFAULT_DURATION_MILLIS;
        try (InputStream in = new URL(base + "videos?part=contentDetails&id="
                + URLEncoder.encode(videoId, "UTF-8")).openStream()) {
            JSONObject video = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("items").getJSONObject(0);
            return (int) Duration.parse(video.getJSONObject("contentDetails").getString("duration")).toMillis();
        } catch (Exception e) {
            return DEFAULT_DURATION_MILLIS;
        }
    }
}
