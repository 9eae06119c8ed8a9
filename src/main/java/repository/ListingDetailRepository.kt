package repository

import javax.inject.Inject

/** The detail pages' listing repository, as ListingDetail{Car,General}ViewModel hold it. */
class ListingDetailRepository @Inject constructor()
