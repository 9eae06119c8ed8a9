package il

import Kf.SelectionOption

/** The homes amenities: each option of group "amenity" with the options of the group named by its value as children. */
fun groupOptions(options: List<SelectionOption>): List<SelectionOption> =
    options.filter { it.key == "amenity" }.map { amenity -> amenity.copy(children = options.filter { it.key == amenity.value }) }
