package loanoptions

/** How the down payment is entered: a percent of the price, or dollars. */
enum class DownPaymentType { PERCENT, DOLLAR }

/** Which interest rate the payment uses: the average rate for the term, or one typed in. */
enum class InterestRateType { AVERAGE, CUSTOM }
