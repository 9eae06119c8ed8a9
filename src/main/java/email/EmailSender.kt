package email

import javax.inject.Inject

/** What sends a listing's e-mail to its seller; EmailSellerViewModel holds it. */
class EmailSender @Inject constructor()
