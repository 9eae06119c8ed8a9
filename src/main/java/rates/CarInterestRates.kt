package rates

import androidx.annotation.Keep

/** The car loan interest rates the back end answers with (getCarInterestRates). */
@Keep
class CarInterestRates
