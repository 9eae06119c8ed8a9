package payments

/** The car payment calculator's data. */
class CarPaymentCalcRepository
