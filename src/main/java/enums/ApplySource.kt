package enums

/**
 * Where a job's applicants apply: on the employer's website or through the marketplace itself.
 * A job saved without one applies through the marketplace ([Default]).
 */
enum class ApplySource {
    WEBSITE,
    KSL;

    companion object {
        @JvmField
        val Default = KSL
    }
}
