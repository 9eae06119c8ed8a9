package media

/** Where the app keeps photos taken or picked for a listing. */
class MediaProvider
