package geocoding

/** The answer of the geocoder's lat/lng to city, state and zip lookup. */
typealias ZipCityStateResult = com.dranovan.classifieds.api.event.GeocodeResponseEvents.LatLngToCityStateZip
