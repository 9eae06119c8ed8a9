package models

/** Who pays one utility of a rental home: the landlord, the tenant, or neither is said (NA). */
enum class ValueState {
    Landlord,
    Tenant,
    NA;

    companion object {
        /** The state a stored name stands for; an unknown or missing name is NA. */
        @JvmStatic
        fun fromString(name: String?): ValueState = values().firstOrNull { it.name.equals(name, true) } ?: NA
    }
}
