package repository

import javax.inject.Inject

/** The app's back-end repository as EmailSellerViewModel holds it. */
class KslRepository @Inject constructor()
