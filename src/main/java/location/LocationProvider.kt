package location

import binding.ListingBinding
import formoptions.SelectionOption

/** The city and state of a zip code, and the choices of each, for the place-an-ad forms. */
class LocationProvider(private val binding: ListingBinding) {
    class Location(
        val city: SelectionOption?,
        val cityOptions: List<SelectionOption>,
        val state: SelectionOption?,
        val stateOptions: List<SelectionOption>
    )

    /** Null unless [zip] has five characters and the back end knows it. */
    suspend fun lookup(zip: String): Location? {
        if (zip.length != 5) return null
        val found = binding.location(zip) ?: return null
        fun option(o: catalog.Option) = SelectionOption(o.key, o.text)
        return Location(found.city?.let(::option), found.cities.map(::option), found.state?.let(::option), found.states.map(::option))
    }
}
