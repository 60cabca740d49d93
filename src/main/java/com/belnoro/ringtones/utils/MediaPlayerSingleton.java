/*
 * Keeps one shared ExoPlayer in a static field behind a lazily created holder object. Each play
 * call releases any current player, builds a fresh one for the given URI and starts playback as
 * soon as it is ready. The last network URL, its context and the last listener are remembered, so
 * playSoundAgain can replay and the listener is reattached to every new player. playLocalSound
 * leaves the remembered URL and context unchanged. clearExoPlayer and deleteInstance release the
 * player, and deleteInstance also drops the holder.
 */
package com.belnoro.ringtones.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MediaPlayerSingleton {

    private static MediaPlayerSingleton mediaPlayerSingleton;
    private static final Object lockObj = new Object();
    /**
     * Static and shared by every caller; null until the first play and again after any release.
     */
    private static ExoPlayer exoPlayer;
    private Context lContext;
    private String lastUrl;
    /**
     * Only the most recent listener is kept, so a later addListener replaces it for future
     * players.
     */
    private Player.Listener lastListener;

    private MediaPlayerSingleton() {

    }

    public static MediaPlayerSingleton getInstance() {

        // Creation is guarded so concurrent first calls cannot build two holders.
        synchronized (lockObj) {
            if (mediaPlayerSingleton == null) {

                mediaPlayerSingleton = new MediaPlayerSingleton();
            }
        }
        return mediaPlayerSingleton;
    }

    public static void deleteInstance() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        // Dropping the holder also discards the remembered URL, context and listener; the next
        // getInstance starts empty.
        mediaPlayerSingleton = null;
    }

    public ExoPlayer getPlayer() {
        return exoPlayer;
    }

    public boolean isPlaying() {
        // Buffering or a paused player returns false; both readiness and play-when-ready must
        // hold.
        return exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY
                && exoPlayer.getPlayWhenReady();
    }

    public void playSound(String url, Context context) {
        // The old player is released before its reference is overwritten.
        if (exoPlayer != null) exoPlayer.release();
        lContext = context;
        lastUrl = url;

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // Caps selected video tracks at standard definition.
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context)
                .setMaxVideoSizeSd()
                .build());

        exoPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .build();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);

        // Reattaches the remembered listener, since the new player starts with none.
        if (lastListener != null) exoPlayer.addListener(lastListener);
    }

    public void addListener(Player.Listener listener) {

        if (exoPlayer != null) {
            exoPlayer.addListener(listener);
        }
        // Stored even when no player exists, so it is attached at the next play.
        lastListener = listener;
    }

    /**
     * Keeps lastUrl and lContext, so playSoundAgain still works after clearing.
     */
    public void clearExoPlayer() {
        Log.e("!!!!!!!!!!!!!!", "clearExoPlayer: ");
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            Log.e("!!!!!!!!!!!!!!", "clearExoPlayer: delete ");
        }
    }

    public void playSoundAgain() {
        // Does nothing until playSound has run at least once.
        if (lastUrl != null && lContext != null) {
            playSound(lastUrl, lContext);
        }
    }

    public void playLocalSound(Context context, String localFilePath) {
        if (exoPlayer != null) exoPlayer.release();

        // Unlike playSound, this uses the default track selector.
        exoPlayer = new ExoPlayer.Builder(context).build();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(localFilePath));

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);

        if (lastListener != null) exoPlayer.addListener(lastListener);
    }

}
