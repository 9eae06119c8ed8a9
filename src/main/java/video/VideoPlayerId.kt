package video

/** Names a video player of a screen; MAIN is the listing's main video, the one that is unmuted. */
enum class VideoPlayerId { MAIN }
