/*
 * Sets up ExoPlayer instances that play a local file in the given player views. Each call builds a
 * new SimpleExoPlayer, binds it to the views and prepares a progressive media source for the
 * file's URI. The player is not kept in this class, so it is reachable afterwards only through the
 * views it was set on. Audio is prepared without starting, while video starts playing as soon as
 * it is ready.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.taldelia.waagent.Global.GeneralUtilsParent;

import java.io.File;

public class MyExoPlayer {

    public void prepareAudioPlaying(Context context, File file, PlayerControlView simpleExoPlayerView) {

        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();

        // 1000 / 30 is integer division, giving 33 ms, so the time bar updates about 30 times a
        // second at most.
        simpleExoPlayerView.setTimeBarMinUpdateInterval(1000 / 30);

        simpleExoPlayerView.setPlayer(player);

        // The user agent is built from the app's name string, and the default data source factory
        // reads the file URI from local storage.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(GeneralUtilsParent.getAppNameRes())));

        final Uri uri = Uri.fromFile(file);

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        // Without setPlayWhenReady, playback stays paused until the user starts it from the
        // control view.
        player.prepare(mediaSource);

    }

    public void prepareVideoPlaying(Context context, File file, PlayerView simpleExoPlayerView, PlayerControlView playerControlView) {

        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();

        simpleExoPlayerView.setPlayer(player);

        // The PlayerView's own controller is hidden because the separate PlayerControlView, bound
        // to the same player, provides the controls.
        simpleExoPlayerView.hideController();

        playerControlView.setPlayer(player);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(GeneralUtilsParent.getAppNameRes())));

        final Uri uri = Uri.fromFile(file);

        final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        player.prepare(mediaSource);

        player.setPlayWhenReady(true);

    }
}
