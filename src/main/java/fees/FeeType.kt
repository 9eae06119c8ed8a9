package fees

/** The fees a payment form charges, each kept under its type (the renewal screen charges the rental fee). */
enum class FeeType { RENTAL_FEE }
