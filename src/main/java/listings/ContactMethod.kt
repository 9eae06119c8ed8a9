package listings

/**
 * The ways a buyer may contact the seller of a listing, as chosen in the place-an-ad form.
 */
enum class ContactMethod {
    PHONE,
    TEXT,
    EMAIL
}
