package media

/** Uploads a place-an-ad form's photos and video; this program posts photos with the listing, so it holds nothing. */
class MediaUploader
