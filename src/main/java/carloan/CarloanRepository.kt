package carloan

/** The car loan rates of the car payment calculator (its screen asks it for nothing yet). */
class CarloanRepository
