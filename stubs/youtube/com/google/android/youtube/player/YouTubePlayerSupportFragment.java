// Stand-in for the YouTube player library's YouTubePlayerSupportFragment, written from the app's
// callers: a support Fragment with a plain black view and a player that plays nothing but keeps its
// video, its playing time and its state, and calls the app's listeners.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pending;
    private Player player;

    /**
     * A null or empty key fails at once. Otherwise the listener gets a new player once the view
     * exists; of several calls before that, the last one's listener gets it.
     */
    public void initialize(String key, YouTubePlayer.OnInitializedListener listener) {
        if (key == null || key.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_KEY);
            return;
        }
        pending = listener;
        if (getView() != null)
            deliver();
    }

    private void deliver() {
        YouTubePlayer.OnInitializedListener listener = pending;
        pending = null;
        if (player != null)
            player.release();
        player = new Player();
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pending != null)
            deliver();
    }

    @Override
    public void onPause() {
        if (player != null)
            player.halt(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (player != null)
            player.release();
        super.onDestroyView();
    }

    private static class Player implements YouTubePlayer {
        PlaybackEventListener playback;
        PlayerStateChangeListener state;
        String video;
        int time;
        long startedAt;
        boolean playing, released;

        private void check() {
            if (released)
                throw new IllegalStateException("This YouTubePlayer has been released");
        }

        public void cueVideo(String videoId) {
            check();
            halt(true);
            video = videoId;
            time = 0;
            if (state != null)
                state.onLoading();
            if (videoId == null || videoId.isEmpty()) {
                video = null;
                if (state != null)
                    state.onError(ErrorReason.EMPTY_VIDEO_ID);
            } else if (state != null) {
                state.onLoaded(videoId);
            }
        }

        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        public void loadVideo(String videoId, int timeMillis) {
            cueVideo(videoId);
            if (video == null)
                return;
            time = timeMillis;
            if (state != null)
                state.onVideoStarted();
            start();
        }

        public void play() {
            check();
            if (video != null && !playing)
                start();
        }

        private void start() {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            if (playback != null)
                playback.onPlaying();
        }

        /** Keeps the time reached and tells the listener that playing stopped, or paused. */
        void halt(boolean stopped) {
            if (playing) {
                time = getCurrentTimeMillis();
                playing = false;
                if (playback == null)
                    return;
                if (stopped)
                    playback.onStopped();
                else
                    playback.onPaused();
            }
        }

        public int getCurrentTimeMillis() {
            check();
            // The time grows with uptime without any limit, so this stub never calls onVideoEnded,
            // which the library calls when the video finishes.
            return playing ? time + (int) (SystemClock.uptimeMillis() - startedAt) : time;
        }

        public void release() {
            if (!released) {
                halt(true);
                released = true;
            }
        }

        /**
         * Only the release check is done here and below; the fullscreen flag and the style are
         * ignored, whereas the library switches fullscreen and changes the player's controls.
         */
        public void setFullscreen(boolean fullscreen) {
            check();
        }

        public void setPlayerStyle(PlayerStyle style) {
            check();
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            check();
            playback = listener;
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            check();
            state = listener;
        }
    }
}
