/*
 * Keeps one ExoPlayer for each VideoPlayerId, built by getOrCreatePlayer and read from the
 * repository's cache when one exists. A caller must create a player before prepareVideo, which
 * pauses every player and then loads one clipped item into the chosen player, with subtitles if a
 * URL is given. A second map records each id's sound state: unmuteMain and mute write it, and new
 * players take their starting volume from it. Clearing the view model releases every player.
 */
package com.dranovan.classifieds.data.media.video

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import video.VideoPlayerId
import video.VideoRepository

@SuppressLint("UnsafeOptInUsageError")
class ExoPlayerViewModel(
    private val repository: VideoRepository,
    private val context: Context
) : ViewModel() {

    private val players = mutableMapOf<VideoPlayerId, ExoPlayer>()
    /**
     * A value of true means the player has sound at volume 1; false or no entry means it is
     * silent.
     */
    private val mutedStates = mutableMapOf<VideoPlayerId, Boolean>()

    fun getOrCreatePlayer(playerId: VideoPlayerId): ExoPlayer {
        // getOrPut builds at most once per id, so later calls return the same player with its
        // media and position intact.
        return players.getOrPut(playerId) {
            // Use a cache-backed media source factory when a cache is available,
            // otherwise fall back to DefaultMediaSourceFactory
            val mediaSourceFactory = repository.cache?.let { cache ->
                DefaultMediaSourceFactory(
                    CacheDataSource.Factory()
                        .setCache(cache)
                        .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                )
            } ?: DefaultMediaSourceFactory(context)

            ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .build().apply {
                    // Prepared media stays paused until a caller starts playback.
                    playWhenReady = false
                    repeatMode = Player.REPEAT_MODE_OFF
                    volume = if (mutedStates[playerId] == true) 1f else 0f

                }
        }
    }

    fun prepareVideo(
        videoUri: String,
        playerId: VideoPlayerId,
        srtUri: String? = null,
        clipEndMs: Long = Long.MIN_VALUE,
        startPositionMs: Long = 0L
    ) {

        // Pause all players
        players.forEach { (id, player) ->
            player.pause()

        }
        // After the pause above, an id with no player from getOrCreatePlayer is ignored.
        val player = players[playerId] ?: return

        // Stopping and clearing first drops the old item, so the player holds only the new one,
        // which starts at startPositionMs.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(
            createMediaItem(videoUri, srtUri, clipEndMs)
        )
        player.seekTo(startPositionMs)
        player.prepare()

    }

    /**
     * With the default clipEndMs of Long.MIN_VALUE, which is media3's end-of-source value, the
     * clip is not cut and plays to the end.
     */
    private fun createMediaItem(
        videoUrl: String,
        srtUrl: String? = null,
        clipEndMs: Long = Long.MIN_VALUE,
    ): MediaItem {
        // A null or empty subtitle URL gives an empty subtitle list.
        val subtitle = if (!srtUrl.isNullOrEmpty()) {
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(srtUrl))
                .setMimeType("text/vtt")
                .setLanguage("en")
                .setLabel("English")
                .build()
        } else {
            null
        }

        // Clip playback so that it ends at clipEndMs
        return MediaItem.Builder()
            .setUri(videoUrl)
                .setSubtitleConfigurations(listOfNotNull(subtitle))
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(0)
                        .setEndPositionMs(clipEndMs)
                        .build()
                )
            .build()
    }

    fun unmuteMain() {
        val mainId = VideoPlayerId.MAIN
        // Remember the main player as unmuted and give it volume
        mutedStates[mainId] = true
        players[mainId]?.volume = 1f
    }

    fun mute(playerId: VideoPlayerId) {
        mutedStates[playerId] = false
        players[playerId]?.volume = 0f
    }

    /**
     * Releases every player and empties the map, so a later getOrCreatePlayer builds new players.
     */
    override fun onCleared() {
        super.onCleared()
        players.forEach { (id, player) ->
            player.release()

        }
        players.clear()
    }
}
