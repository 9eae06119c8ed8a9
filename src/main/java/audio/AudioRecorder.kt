package audio

/** Stand-in: the place-a-listing forms take a voice recorder for dictating a description; this program records nothing. */
class AudioRecorder
