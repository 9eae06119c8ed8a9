package com.dranovan.classifieds.feature.pal.data.models

import android.os.Build
import androidx.annotation.Keep
import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import images.toRealmModel
import io.DefaultPostIp
import io.realm.RealmList
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import listingmodels.RealmGeneralListing
import listings.Listing
import media.Media
import com.dranovan.classifieds.model.CarMake
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.CarTrim
import options.CategoryOption
import options.ListingOption
import com.dranovan.classifieds.model.Photo
import specs.RealmCategorySpecificationListingEntry
import com.dranovan.classifieds.model.Vertical

/**
 * [Listing] representation of a general listing.
 */
@Keep
internal data class GeneralPalListing(
    override val id: String,
    @Transient override val vertical: Vertical = Vertical.General,
    @Transient val photos: List<Photo>,
    @Transient override val media: List<Media>,
    val title: String?,
    val description: String?,
    val category: String?,
    val subCategory: String?,
    val price: String?,
    val priceModifier: String?,
    val newUsed: String?,
    val paymentTypesAccepted: List<String>?,
    val video: String?,
    val sellerType: String?,
    val contactMethod: List<String>,
    val name: String?,
    val zip: String?,
    val city: String?,
    val state: String?,
    val email: String?,
    val cellPhone: String?,
    val homePhone: String?,
    val marketType: String?,
    val business: String?,
    val businessName: String?,
    val businessLicenseNumber: String?,
    val businessLicenseState: String?,
    val street1: String?,
    val street2: String?,
    val classifiedStatus: String,
    val specifications: List<Pair<String, String>>,
    val rentalRules: List<String>,
    val ribbon: DisplayRibbon?,
    val photoOrder: String?,
    private val postingPlatformName: String = "android",
    private val postingPlatformVersion: String? = Build.VERSION.RELEASE,
    private val postIp: String = DefaultPostIp.getIpLocalOrWan(),
): Listing {
	/**
	 * Builds a new RealmGeneralListing from this listing. Category and subcategory are looked up
	 * in categoryOptions by name, ignoring case, so a null categoryOptions leaves both unset. Only
	 * options flagged isSubCategory can fill subCategory.
	 */
	override fun toListing(
		phase: ListingPhase,
		baseOptions: List<ListingOption>,
		makes: List<CarMake>?,
		models: List<CarModel>?,
		trims: List<CarTrim>?,
		categoryOptions: List<CategoryOption>?,
	): RealmGeneralListing {
		val listing = RealmGeneralListing()
		listing.assignId(id)
		// Photos are converted one by one and keep their list order.
		listing.photos = RealmList(*photos.map { it.toRealmModel() }.toTypedArray())
		listing.title = title
		listing.description = description

		// Set category from category options
		listing.category = categoryOptions?.firstOrNull { it.name.equals(category, true) }?.toRealmCategory()

		// Set subcategory from category options
		listing.subCategory = categoryOptions?.firstOrNull { it.name.equals(subCategory, true) && it.isSubCategory }?.toRealmCategory()

		// Set marketType from base options
		listing.marketType =
			baseOptions.firstOrNull {
				// market_type is matched ignoring case, unlike priceModifier, condition and
				// sellerType below, which need an exact match. When no option matches, marketType
				// stays null.
				it.fieldName() == "market_type" && it.optionValue().equals(marketType, true)
			}

		// Set scrubbed price and price from listing
		val scrubbedPrice = price
		// The scrubbed price and the price both receive the same unmodified price string.
		listing.updateScrubbedPrice(scrubbedPrice)
		listing.updatePrice(scrubbedPrice)

		// Set priceModifier from listing base options
		listing.priceModifier = baseOptions.firstOrNull {
			// A priceModifier with no exactly matching option leaves this field null.
			it.fieldName() == "priceModifier" && it.optionValue() == priceModifier
		}

		// Set newUsed (condition) from listing base options
		listing.condition = baseOptions.firstOrNull {
			it.fieldName() == "condition" && it.optionValue() == newUsed
		}

		// Set payment types accepted from listing
		listing.paymentTypesAccepted = paymentTypesAccepted?.toTypedArray()?.let { RealmList(*it) }

		// Set video from listing
		listing.video = video

		// Set seller type from listing base options
		listing.sellerType = baseOptions.firstOrNull {
			// The sellerType option is matched by exact value, so a value differing only in case
			// finds no option.
			it.fieldName() == "sellerType" && it.optionValue() == sellerType
		}

		// Set contact method from listing
		listing.contactMethod = RealmList(*contactMethod.toTypedArray())
		// Set name from listing
		listing.name = name
		// Set city from listing
		listing.city = city
		// Set state from listing
		listing.state = state
		// Set zip from listing
		listing.zip = zip
		// Set email from listing
		listing.email = email
		// Set cellPhone from listing
		listing.cellPhone = cellPhone
		// Set homePhone from listing
		listing.homePhone = homePhone


		// Set isSold from listing
		listing.isSold = classifiedStatus.equals("Sold", true)

		// Set status from listing
		listing.status = classifiedStatus

		// Set businessLicenseNumber from listing
		listing.businessLicenseNumber = businessLicenseNumber

		// Set businessName from listing
		listing.businessName = businessName

		// Set businessLicenseState from listing
		listing.businessLicenseState = businessLicenseState

		// Set rentalRules from listing
		listing.rentalRules = RealmList(*rentalRules.toTypedArray())

		// Set field specs from listing
		listing.specifications =
			RealmList(*specifications.map {
				// The entry id joins key and value with an underscore, so ("Color", "Red") gives
				// "Color_Red". Two identical pairs therefore produce the same id.
				RealmCategorySpecificationListingEntry(
					id = "${it.first}_${it.second}",
					key = it.first,
					value = it.second
				)
			}.toTypedArray())

		return listing
	}
}
