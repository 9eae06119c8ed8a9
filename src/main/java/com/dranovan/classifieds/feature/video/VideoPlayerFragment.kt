/*
 * Plays one video in the layout's VideoView with a MediaController anchored to it. The URI comes
 * from a VideoPlayerViewModel scoped to this fragment.
 */
package com.dranovan.classifieds.feature.video

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dranovan.classifieds.R

/** Plays the video at the VIDEO_URI_KEY argument, with the platform's play/pause controls. */
class VideoPlayerFragment : Fragment(R.layout.fragment_video_player) {

    /**
     * The viewModels() instance belongs to this fragment and lasts across configuration changes.
     */
    private val viewModel: VideoPlayerViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val videoView = view.findViewById<VideoView>(R.id.video_view)
        videoView.setMediaController(MediaController(requireContext()).also { it.setAnchorView(videoView) })
        // With an empty URI the controller is still attached, but nothing is loaded or started.
        if (viewModel.videoUri.isNotEmpty()) {
            videoView.setVideoURI(Uri.parse(viewModel.videoUri))
            videoView.start()
        }
    }
}
