/*
 * Declares the messages the homes listing form sends its view model. Each one is a subclass of
 * HomesVerticalEvent that passes null as its vertical, so none of them names a vertical. Events
 * with no data (discard, preview, help) are singletons. Field edits carry the raw String or
 * Boolean, and choices carry a SelectionOption. Photo grid changes come in two shapes: the form's
 * PhotoAdded, PhotoRemoved, PhotoRotated and PhotoMoved, and the PhotoEvent subtypes, which repeat
 * the same index and photo arguments.
 */
package dj

import Kf.SelectionOption
import Zi.ContactState
import com.dranovan.classifieds.model.Photo
import listings.ContactMethod
import mf.PListing

/** What the homes form tells its view model: the user's edits and the loads that answer. */
class OptionsLoaded(val options: List<SelectionOption>) : HomesVerticalEvent(null)
/**
 * Carries the loaded listing as one PListing.
 */
class ListingLoaded(val listing: PListing) : HomesVerticalEvent(null)
/**
 * An object: it carries no data, and every send is the same instance.
 */
object DiscardConfirmed : HomesVerticalEvent(null)
/**
 * Text fields send their text as a String, numeric ones included (square feet, asking price, year
 * built, ZIP code), so the event itself neither parses nor checks it.
 */
class StreetNumberChanged(val value: String) : HomesVerticalEvent(null)
class StreetNameChanged(val value: String) : HomesVerticalEvent(null)
class AddressChanged(val value: String) : HomesVerticalEvent(null)
class CityChanged(val value: String) : HomesVerticalEvent(null)
/**
 * Carries the chosen SelectionOption itself, not its position in the list.
 */
class ListTypeSelected(val option: SelectionOption) : HomesVerticalEvent(null)
class SquareFeetChanged(val value: String) : HomesVerticalEvent(null)
class SellerContactChanged(val value: String) : HomesVerticalEvent(null)
class AreaToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class BasementToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class BathroomsSelected(val option: SelectionOption) : HomesVerticalEvent(null)
class BedroomsSelected(val option: SelectionOption) : HomesVerticalEvent(null)
/**
 * Carries a ContactMethod value rather than a SelectionOption.
 */
class ContactMethodToggled(val method: ContactMethod) : HomesVerticalEvent(null)
class CoolingSelected(val option: SelectionOption) : HomesVerticalEvent(null)
class DescriptionChanged(val value: String) : HomesVerticalEvent(null)
class ExteriorMaterialToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class FloorCoveringToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class HeatingSelected(val option: SelectionOption) : HomesVerticalEvent(null)
class SellerCompanyNameChanged(val value: String) : HomesVerticalEvent(null)
class AmenityToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class ZipCodeChanged(val value: String) : HomesVerticalEvent(null)
class CategorySelected(val option: SelectionOption) : HomesVerticalEvent(null)
class SchoolDistrictSelected(val option: SelectionOption) : HomesVerticalEvent(null)
class SellerTypeSelected(val option: SelectionOption) : HomesVerticalEvent(null)
class SpecialFeatureToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class AskingPriceChanged(val value: String) : HomesVerticalEvent(null)
/**
 * Terms, can-text, hide-email and paid-listing events carry a Boolean value.
 */
class TermsToggled(val value: Boolean) : HomesVerticalEvent(null)
class GarageToggled(val value: SelectionOption) : HomesVerticalEvent(null)
class YearBuiltChanged(val value: String) : HomesVerticalEvent(null)
/**
 * Photos are named by a plain Int index into the grid; the event does not check its range.
 */
class PhotoRemoved(val index: Int) : HomesVerticalEvent(null)
class PhotoRotated(val index: Int) : HomesVerticalEvent(null)
/**
 * A move carries both the source and the target index.
 */
class PhotoMoved(val from: Int, val to: Int) : HomesVerticalEvent(null)
/**
 * Unlike the other photo events, the index is nullable, and it comes with the photo.
 */
class PhotoAdded(val index: Int?, val photo: Photo) : HomesVerticalEvent(null)
/**
 * Highlights are named by their text, so adding and removing one both go by that String.
 */
class HighlightAdded(val value: String) : HomesVerticalEvent(null)
class HighlightRemoved(val value: String) : HomesVerticalEvent(null)
/**
 * Carries a whole ContactState at once.
 */
class ContactUpdated(val contact: ContactState) : HomesVerticalEvent(null)
class CanTextToggled(val value: Boolean) : HomesVerticalEvent(null)
class SellerEmailChanged(val value: String) : HomesVerticalEvent(null)
class SellerNameChanged(val value: String) : HomesVerticalEvent(null)
class SellerPhoneChanged(val value: String) : HomesVerticalEvent(null)
class HideEmailToggled(val value: Boolean) : HomesVerticalEvent(null)
class PaidListingChanged(val value: Boolean) : HomesVerticalEvent(null)
class VirtualTourUrlChanged(val value: String) : HomesVerticalEvent(null)
object PreviewClicked : HomesVerticalEvent(null)
object HelpClicked : HomesVerticalEvent(null)
class ExternalLinkClicked(val url: String) : HomesVerticalEvent(null)
class InternalLinkClicked(val url: String) : HomesVerticalEvent(null)
/** Save (keep as a draft) and Publish; [value] names the button for analytics. */
class SaveClicked(val value: String) : HomesVerticalEvent(null)
class PublishClicked(val value: String) : HomesVerticalEvent(null)

/** Changes to the photo grid that come from the photo screens. */
sealed class PhotoEvent
/**
 * Takes the same arguments as PhotoAdded: a nullable index and the photo.
 */
class PhotoPicked(val index: Int?, val photo: Photo) : PhotoEvent()
/**
 * Remove and rotate name the photo by its grid index, like PhotoRemoved and PhotoRotated.
 */
class PhotoRemoveClicked(val index: Int) : PhotoEvent()
class PhotoRotateClicked(val index: Int) : PhotoEvent()

/** A one-off request of the screen to its form. */
sealed class ScreenEffect
