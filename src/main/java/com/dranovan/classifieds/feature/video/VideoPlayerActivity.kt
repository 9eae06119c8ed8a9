/*
 * Hosts the video player screen with its toolbar hidden. It copies the VIDEO_URI_KEY string extra
 * from the launching intent into a new VideoPlayerFragment's arguments under the same key. The
 * fragment is added only on first creation, so after recreation the fragment manager's restored
 * instance stays in place.
 */
package com.dranovan.classifieds.feature.video

import android.os.Bundle
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import base.BaseActivity

@AndroidEntryPoint
class VideoPlayerActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_player

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(intent) {
            val videoUri = getStringExtra("VIDEO_URI_KEY")
            showsToolbar = false

            setupToolbar()
            val videoPlayerFragment = VideoPlayerFragment()
            videoPlayerFragment.arguments = Bundle().apply {
                putString("VIDEO_URI_KEY", videoUri)
            }
            // On recreation the freshly built fragment is discarded, so a second player is not
            // stacked over the restored one.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, videoPlayerFragment)
                commit()
            }
        }
    }
}
