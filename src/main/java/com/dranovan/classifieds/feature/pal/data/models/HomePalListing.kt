/*
 * Converts a form-style home listing into a HomeListing, copying plain text fields directly and
 * resolving coded fields by matching entries of baseOptions on field name and value. toListing
 * first fills two parallel parking lists through addParking, then builds the HomeListing, wrapping
 * every collection in a RealmList. It also parses open-house times, marks sale status, assigns a
 * draft id where needed and stamps created and posted dates according to the phase.
 */
package com.dranovan.classifieds.feature.pal.data.models

import com.dranovan.classifieds.model.CarMake
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.CarTrim
import options.CategoryOption
import options.ListingOption
import com.dranovan.classifieds.model.SubOption
import com.dranovan.classifieds.model.Vertical
import listings.Listing
import androidx.annotation.Keep
import io.realm.RealmList
import images.ImageConverter
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import com.dranovan.classifieds.model.OpenHouse
import media.Media
import com.dranovan.classifieds.model.Photo
import java.util.Date
import java.util.UUID

@Keep
data class HomePalListing(
    val name: String,
    val address1: String,
    val address2: String,
    val zip: String,
    val city: String,
    val state: String,
    val email: String,
    val cellPhone: String,
    val homePhone: String,
    val contactMethod: List<String>,
    val description: String,
    val price: String,
    val acre: String,
    val squareFoot: String,
    val buildYear: String,
    val bed: String,
    val bath: String,
    val schoolDistrict: String,
    val sellerType: String,
    val heating: String,
    val cooling: String,
    val category: String,
    val agencyName: String,
    val mlsNumber: String,
    val basementType: List<String>,
    val specialFeature: List<String>,
    val includedAppliance: List<String>,
    val floorCovering: List<String>,
    val exteriorMaterial: List<String>,
    val yard: List<String>,
    val parkingAttachedGarage: Int?,
    val parkingDetachedGarage: Int?,
    val parkingCarport: Int?,
    val parkingDriveway: Int?,
    val parkingStreet: Int?,
    val parkingOther: Int?,
    val parkingNone: Int?,
    val openHouseDate: List<HomePalOpenHouse>?,
    val homeStatus: String,
    val photoOrder: String?,
    val ribbons: List<String>?,
    val saveDraft: Int?,
    override val id: String,

    @Transient
    val photos: List<Photo>,

    @Transient
    override val media: List<Media>,

    @Transient
    override val vertical: Vertical = Vertical.Homes
) : Listing {

    override fun toListing(
        phase: ListingPhase,
        baseOptions: List<ListingOption>,
        carMakes: List<CarMake>?,
        carModels: List<CarModel>?,
        carTrims: List<CarTrim>?,
        categoryOptions: List<CategoryOption>?
    ): HomeListing {

        // Filled in step by step: each option added here gets exactly one SubOption holding its
        // count.
        val parkingListingOptions = mutableListOf<ListingOption>()
        val parkingSubOptions = mutableListOf<SubOption>()

        // These calls fix the order of parking entries. A null count skips that type, but a count
        // of 0 is still added. For example, parkingCarport = 2 adds the "parkingCarport" option
        // and a SubOption named "2".
        addParking(parkingAttachedGarage, "parkingAttachedGarage", parkingListingOptions, parkingSubOptions, baseOptions)
        addParking(parkingDetachedGarage, "parkingDetachedGarage", parkingListingOptions, parkingSubOptions, baseOptions)
        addParking(parkingCarport, "parkingCarport", parkingListingOptions, parkingSubOptions, baseOptions)
        addParking(parkingDriveway, "parkingDriveway", parkingListingOptions, parkingSubOptions, baseOptions)
        addParking(parkingStreet, "parkingStreet", parkingListingOptions, parkingSubOptions, baseOptions)
        addParking(parkingOther, "parkingOther", parkingListingOptions, parkingSubOptions, baseOptions)
        addParking(parkingNone, "parkingNone", parkingListingOptions, parkingSubOptions, baseOptions)

        // Inside apply, an unqualified name resolves to the HomeListing receiver first, so
        // same-named properties of this listing are read through this@HomePalListing.
        return HomeListing().apply {
            contactName = this@HomePalListing.name
            address1 = this@HomePalListing.address1
            address2 = this@HomePalListing.address2
            zip = this@HomePalListing.zip
            city = this@HomePalListing.city
            state = this@HomePalListing.state
            email = this@HomePalListing.email
            cellPhone = this@HomePalListing.cellPhone
            phone = this@HomePalListing.homePhone
            // The spread copies the strings into a new RealmList, and an empty list gives an empty
            // RealmList.
            contactMethods = RealmList(*contactMethod.toTypedArray())
            description = this@HomePalListing.description
            price = this@HomePalListing.price
            acre = this@HomePalListing.acre
            squareFoot = this@HomePalListing.squareFoot
            buildYear = this@HomePalListing.buildYear

            // find returns the first option with this field name and exact value, or null if none
            // matches. For example, bed "3" matches only an option whose field name is "bed" and
            // whose value is "3".
            bedrooms = baseOptions.find { it.getFieldName() == "bed" && it.getValue() == bed }
            bathrooms = baseOptions.find { it.getFieldName() == "bath" && it.getValue() == bath }
            schoolDistrict = baseOptions.find { it.getFieldName() == "schoolDistrict" && it.getValue() == this@HomePalListing.schoolDistrict }
            sellerType = baseOptions.find { it.getFieldName() == "sellerType" && it.getValue() == this@HomePalListing.sellerType }
            heating = baseOptions.find { it.getFieldName() == "heating" && it.getValue() == this@HomePalListing.heating }
            cooling = baseOptions.find { it.getFieldName() == "cooling" && it.getValue() == this@HomePalListing.cooling }
            // The category string is matched against options whose field name is "kslCategory".
            propertyType = baseOptions.find { it.getFieldName() == "kslCategory" && it.getValue() == category }

            agentAgency = this@HomePalListing.agencyName
            agentMls = this@HomePalListing.mlsNumber

            // Multi-select fields keep every base option of that field whose value appears in the
            // list. Results follow baseOptions order, values with no matching option are dropped,
            // and repeated input values add nothing extra.
            basementType = RealmList(
                *baseOptions.filter {
                    it.getFieldName() == "basementType" && this@HomePalListing.basementType.contains(it.getValue())
                }.toTypedArray()
            )

            specialFeatures = RealmList(
                *baseOptions.filter {
                    it.getFieldName() == "specialFeature" && this@HomePalListing.specialFeature.contains(it.getValue())
                }.toTypedArray()
            )

            appliances = RealmList(
                *baseOptions.filter {
                    it.getFieldName() == "includedAppliance" && includedAppliance.contains(it.getValue())
                }.toTypedArray()
            )

            floorCovering = RealmList(
                *baseOptions.filter {
                    it.getFieldName() == "floorCovering" && this@HomePalListing.floorCovering.contains(it.getValue())
                }.toTypedArray()
            )

            exteriorMaterial = RealmList(
                *baseOptions.filter {
                    it.getFieldName() == "exteriorMaterial" && this@HomePalListing.exteriorMaterial.contains(it.getValue())
                }.toTypedArray()
            )

            yard = RealmList(
                *baseOptions.filter {
                    it.getFieldName() == "yard" && this@HomePalListing.yard.contains(it.getValue())
                }.toTypedArray()
            )

            parking = RealmList(*parkingListingOptions.toTypedArray())
            subOptions = RealmList(*parkingSubOptions.toTypedArray())

            // A null open-house list is handled the same as an empty one.
            val houses = openHouseDate ?: listOf()

            // With no open houses, openHouseDates is left as the HomeListing already holds it.
            if (houses.isNotEmpty()) {
                // Each time is parsed from "date from" and "date to" by OpenHouse.dateFormatter.
                // Any entry that throws is logged and dropped while the others are kept, so the
                // result may be shorter than the input.
                val openHouses = houses.mapNotNull { house ->
                    try {
                        OpenHouse().apply {
                            start = OpenHouse.dateFormatter.parse("${house.date} ${house.from}")
                            end = OpenHouse.dateFormatter.parse("${house.date} ${house.to}")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                openHouseDates = RealmList(*openHouses.toTypedArray())
            }

            // ribbons is assigned only when the list is present and non-empty.
            this@HomePalListing.ribbons?.takeIf { it.isNotEmpty() }?.let {
                ribbons = RealmList(*it.toTypedArray())
            }

            id = this@HomePalListing.id
            homeStatus = this@HomePalListing.homeStatus
            // Each Photo goes through ImageConverter.convert, and the original order is kept.
            photos = RealmList(*this@HomePalListing.photos.map(ImageConverter::convert).toTypedArray())
            // Only the exact, case-sensitive status "Sold" sets sold.
            sold = this@HomePalListing.homeStatus == "Sold"
            // Assigned only while still unset, so an existing creation date is never overwritten.
            if (createdDate == null) {
                createdDate = Date()
            }
            // The phase is set before the checks below, which depend on the same phase value.
            setPhase(phase)

            // Only a draft with an empty id gets a generated id of the form "draft_<random UUID>".
            // Non-empty ids are always kept.
            if (phase == ListingPhase.DRAFT && this@HomePalListing.id.isEmpty()) {
                id = "draft_${UUID.randomUUID()}"
            }

            // A posted listing gets a posted date once, and a date that is already set stays
            // unchanged.
            if (phase == ListingPhase.POSTED && postedDate == null) {
                postedDate = Date()
            }
        }
    }

    /** Adds the parking option for [key] and an entry holding [value] as its capacity. */
    private fun addParking(
        value: Int?,
        key: String,
        parkingOptions: MutableList<ListingOption>,
        parkingCapacities: MutableList<SubOption>,
        baseOptions: List<ListingOption>
    ) {
        // Only null skips the type. Zero and negative counts still produce entries.
        if (value != null) {
            // Looks up the first "parkingType" option whose value equals key. If none exists,
            // neither list changes, so the two lists stay the same length.
            baseOptions.firstOrNull { it.getFieldName() == "parkingType" && it.getValue() == key }
                ?.let { option ->
                    parkingOptions.add(option)

                    val subOption = SubOption()
                    val amount = value.toString()

                    // Combines id, field name, value and count. For example, id 7, "parkingType",
                    // "parkingCarport" and count 2 give "7_parkingType_parkingCarport_2", so the
                    // same type with a different count gets a different id.
                    subOption.id = String.format(
                        "%s_%s_%s_%s",
                        option.getId(),
                        option.getFieldName(),
                        option.getValue(),
                        amount
                    )
                    // The capacity is kept as text in name, and option links this SubOption back
                    // to its parking type.
                    subOption.name = amount
                    subOption.option = option

                    parkingCapacities.add(subOption)
                }
        }
    }
}
