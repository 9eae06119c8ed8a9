package video

import androidx.media3.datasource.cache.Cache

/** Where the players read videos through; with no cache they stream straight from the network. */
class VideoRepository(val cache: Cache? = null)
