package wu

/** What feature/details/ListingPhotoViewPager reports to; it also provides the hosting activity. */
interface PhotoPagerListener
