package di

import javax.inject.Inject

/** The detail pages' dependency handle that ListingDetailCarViewModel takes. */
class DetailsDependency @Inject constructor()
