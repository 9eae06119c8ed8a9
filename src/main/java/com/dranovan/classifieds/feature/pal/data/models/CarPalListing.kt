/*
 * Holds a car listing as flat strings and numbers, and turns it into the app's CarListing model.
 * Plain fields such as contact details, location, price and colors are copied over as they are.
 * Coded attributes like body, fuel or drive are looked up in the supplied option list, and make,
 * model and trim are looked up in the supplied catalogs. Everything the conversion needs comes in
 * as arguments, so nothing is shared between calls.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import converters.toPhoto
import listings.Listing
import media.Media
import io.realm.RealmList
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import com.dranovan.classifieds.model.CarMake
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.CarTrim
import options.CategoryOption
import options.ListingOption
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Vertical

/**
 * Vertical, media and photos are marked transient, so JVM field-based serialization skips them;
 * vertical falls back to Cars when not given.
 */
@Keep
data class CarPalListing(
    override val id: String,
    @Transient override val vertical: Vertical = Vertical.Cars,
    @Transient override val media: List<Media>,
    val vin: String,
    val make: String,
    val model: String,
    val makeYear: String,
    val body: String?,
    val titleType: String?,
    val mileage: String?,
    val price: String,
    val trim: String?,
    val transmission: String?,
    val cylinders: String?,
    val liters: String?,
    val fuel: String?,
    val drive: String?,
    val numberDoors: Int?,
    val exteriorColor: String?,
    val interiorColor: String?,
    val exteriorCondition: String?,
    val interiorCondition: String?,
    val description: String?,
    @Transient val photos: List<Photo>,
    val contactMethod: List<String>,
    val firstName: String,
    val lastName: String,
    val email: String,
    val mobilePhone: String,
    val primaryPhone: String,
    val zip: String,
    val city: String,
    val state: String,
    val autoStatus: String,
    val newUsed: String,
    val sellerType: String,
    val dealerName: String,
    val dealerLicense: String,
    val ribbon: DisplayRibbon?,
    val photoOrder: String?,
    val caramelOptIn: Boolean = false,
) : Listing {

    /**
     * Builds a fresh CarListing on each call; any attribute that has no matching option or catalog
     * entry is left null.
     */
    override fun toListing(
        phase: ListingPhase,
        baseOptions: List<ListingOption>,
        makes: List<CarMake>?,
        models: List<CarModel>?,
        trims: List<CarTrim>?,
        categories: List<CategoryOption>?
    ) = CarListing().apply {
        id = this@CarPalListing.id
        // Joins the two name parts with one space, so "Ann" and "Lee" become "Ann Lee".
        name = "$firstName $lastName"

        this.zip = this@CarPalListing.zip
        this.city = this@CarPalListing.city
        this.state = this@CarPalListing.state

        this.email = this@CarPalListing.email
        this.phone = this@CarPalListing.mobilePhone
        this.phoneType = this@CarPalListing.primaryPhone
        // The spread copies the contact method strings into a RealmList in the same order.
        this.contactMethods = RealmList(*contactMethod.toTypedArray())

        body = description
        this.price = this@CarPalListing.price
        vinNumber = vin
        year = makeYear
        // Each find returns the first option whose attribute key and value both match, or null if
        // none does; a null field only matches an option whose value is also null.
        this.bodyType = baseOptions.find { option ->
            option.verticalAttribute == "body" && option.verticalValue == this@CarPalListing.body
        }
        this.titleType = baseOptions.find { option ->
            option.verticalAttribute == "titleType" && option.verticalValue == this@CarPalListing.titleType
        }
        this.mileage = this@CarPalListing.mileage
        this.transmission = baseOptions.find { option ->
            option.verticalAttribute == "transmission" && option.verticalValue == this@CarPalListing.transmission
        }
        // Kotlin's toString on a null value gives the text "null", so a missing cylinders value is
        // compared against "null".
        this.cylinders = baseOptions.find { option ->
            option.verticalAttribute == "cylinders" && option.verticalValue == this@CarPalListing.cylinders.toString()
        }
        engineSize = baseOptions.find { option ->
            option.verticalAttribute == "liters" && option.verticalValue == this@CarPalListing.liters
        }
        fuelType = baseOptions.find { option ->
            option.verticalAttribute == "fuel" && option.verticalValue == fuel
        }
        driveType = baseOptions.find { option ->
            option.verticalAttribute == "drive" && option.verticalValue == drive
        }
        // numberDoors is an Int, so it is turned into text before the compare; 4 becomes "4", and
        // null becomes "null".
        numberOfDoors = baseOptions.find { option ->
            option.verticalAttribute == "numberDoors" && option.verticalValue == numberDoors.toString()
        }
        this.exteriorColor = this@CarPalListing.exteriorColor
        this.interiorColor = this@CarPalListing.interiorColor

        this.exteriorCondition = baseOptions.find { option ->
            option.verticalAttribute == "exteriorCondition" && option.verticalValue == this@CarPalListing.exteriorCondition
        }
        this.interiorCondition = baseOptions.find { option ->
            option.verticalAttribute == "interiorCondition" && option.verticalValue == this@CarPalListing.interiorCondition
        }
        this.sellerType = baseOptions.find { option ->
            option.verticalAttribute == "sellerType" && option.verticalValue == this@CarPalListing.sellerType
        }

        // Each Photo goes through toPhoto, and the result keeps the original photo order.
        this.photoDocuments = RealmList(*this@CarPalListing.photos.map { it.toPhoto() }.toTypedArray())

        // Makes match by name, ignoring case; if no make list is given, make stays null.
        this.make = makes?.firstOrNull { it.name.equals(this@CarPalListing.make, ignoreCase = true) }
        // A model must match both the make name and the model name, so the same model name under
        // two makes cannot be mixed up.
        this.model = models?.firstOrNull { it.makeName.equals(this@CarPalListing.make, ignoreCase = true) && it.modelName.equals(this@CarPalListing.model, ignoreCase = true) }
        // A trim must match make, model and trim name, all ignoring case.
        this.trim = trims?.firstOrNull { it.makeName.equals(this@CarPalListing.make, ignoreCase = true) && it.modelName.equals(this@CarPalListing.model, ignoreCase = true) && it.name.equals(this@CarPalListing.trim, ignoreCase = true) }
    }
}
