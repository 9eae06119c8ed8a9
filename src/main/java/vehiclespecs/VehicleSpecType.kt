package vehiclespecs

/** The vehicle specs whose choices depend on an earlier one: a make's models, a model's trims. */
enum class VehicleSpecType { Model, Trim }
