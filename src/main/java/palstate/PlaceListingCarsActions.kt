/*
 * Lists every message the car form's screen sends to its view model, plus the photo and video
 * events raised by the photo and video screens. Each action is a small class carrying just the
 * value it changes, or an object when it carries none, so a handler can match on the sealed type
 * with an exhaustive when. PhotoEvent and VideoEvent are separate sealed hierarchies, matching the
 * view model's onPhotoEvent and onVideoEvent.
 */
package palstate

import formoptions.NumberOption
import formoptions.SelectionOption
import listingmodels.ListingDetails
import listings.ContactMethod
import palmodels.ContactDetailsInput
import photos.PalPhoto
import sheets.SheetButton
import videos.ListingVideo

/** What the car form tells its view model: the user's edits and the loads that answer. */
sealed class PlaceListingCarsAction

/**
 * An answer to a load: the make choices to offer.
 */
class SetMakeOptions(val options: List<SelectionOption>) : PlaceListingCarsAction()
class SetFieldOptions(val options: List<SelectionOption>) : PlaceListingCarsAction()
class ToggleContactMethod(val method: ContactMethod) : PlaceListingCarsAction()
class SetDealerFieldsVisible(val value: Boolean) : PlaceListingCarsAction()
class UpdateContactDetails(val details: ContactDetailsInput) : PlaceListingCarsAction()
class LoadListing(val listing: ListingDetails) : PlaceListingCarsAction()
/**
 * The index is nullable, so an add may come with no position.
 */
class AddPhoto(val index: Int?, val photo: PalPhoto) : PlaceListingCarsAction()
class RemovePhoto(val index: Int) : PlaceListingCarsAction()
class ReplacePhoto(val index: Int) : PlaceListingCarsAction()
/**
 * When handed to reorderPhotos, from and to count a video as slot 0, so photo 0 is slot 1 when
 * hasVideo is true; a slot outside the photos leaves the order unchanged.
 */
class MovePhoto(val from: Int, val to: Int) : PlaceListingCarsAction()
class OpenSheet(val sheet: String) : PlaceListingCarsAction()
class SheetButtonClicked(val button: SheetButton) : PlaceListingCarsAction()
/**
 * An object carries no data, so the same single instance is sent each time.
 */
object CloseRequested : PlaceListingCarsAction()
class UpdateVin(val value: String) : PlaceListingCarsAction()
/**
 * Carries no VIN of its own; the VIN is the one entered through UpdateVin.
 */
object DecodeVin : PlaceListingCarsAction()
object SubmitVehicle : PlaceListingCarsAction()
object ConfirmVehicle : PlaceListingCarsAction()
class SelectMake(val option: SelectionOption) : PlaceListingCarsAction()
class SelectModel(val option: SelectionOption) : PlaceListingCarsAction()
class SelectYear(val option: SelectionOption) : PlaceListingCarsAction()
class SelectCity(val option: SelectionOption) : PlaceListingCarsAction()
class SelectState(val option: SelectionOption) : PlaceListingCarsAction()
class SelectSellerType(val option: SelectionOption) : PlaceListingCarsAction()
class SelectBody(val option: SelectionOption) : PlaceListingCarsAction()
class SelectCylinders(val option: SelectionOption) : PlaceListingCarsAction()
class SelectDrive(val option: SelectionOption) : PlaceListingCarsAction()
class SelectExteriorColor(val option: SelectionOption) : PlaceListingCarsAction()
class SelectExteriorCondition(val option: SelectionOption) : PlaceListingCarsAction()
class SelectFuel(val option: SelectionOption) : PlaceListingCarsAction()
class SelectInteriorColor(val option: SelectionOption) : PlaceListingCarsAction()
class SelectInteriorCondition(val option: SelectionOption) : PlaceListingCarsAction()
class SelectLiters(val option: SelectionOption) : PlaceListingCarsAction()
/**
 * Doors use NumberOption, matching numberDoors' NumberSelectInput, whose value only above zero
 * reaches the listing.
 */
class SelectDoors(val option: NumberOption) : PlaceListingCarsAction()
class SelectTitleType(val option: SelectionOption) : PlaceListingCarsAction()
class SelectTransmission(val option: SelectionOption) : PlaceListingCarsAction()
class SelectTrim(val option: SelectionOption) : PlaceListingCarsAction()
/**
 * Toggles carry the wanted Boolean state.
 */
class SetAllowText(val value: Boolean) : PlaceListingCarsAction()
class SetPhoneHidden(val value: Boolean) : PlaceListingCarsAction()
class SetTermsAccepted(val value: Boolean) : PlaceListingCarsAction()
/**
 * Each text edit carries a string value for its one field.
 */
class UpdateEmail(val value: String) : PlaceListingCarsAction()
class UpdateName(val value: String) : PlaceListingCarsAction()
class UpdatePhone(val value: String) : PlaceListingCarsAction()
class UpdateZip(val value: String) : PlaceListingCarsAction()
class UpdateDescription(val value: String) : PlaceListingCarsAction()
class UpdateMileage(val value: String) : PlaceListingCarsAction()
class UpdatePrice(val value: String) : PlaceListingCarsAction()
class UpdateYear(val value: String) : PlaceListingCarsAction()
class UpdateDealerLicense(val value: String) : PlaceListingCarsAction()
class UpdateDealershipName(val value: String) : PlaceListingCarsAction()
class UpdateRibbonText(val value: String) : PlaceListingCarsAction()
/** Preview the listing ([screen] names where the request came from). */
class ShowPreview(val screen: String) : PlaceListingCarsAction()
/**
 * Carries the requesting screen's name, as ShowPreview does.
 */
class ShowEditPreview(val screen: String) : PlaceListingCarsAction()

/** Changes to the photo grid that come from the photo screens. */
sealed class PhotoEvent
/**
 * Same shape as AddPhoto, RemovePhoto and ReplacePhoto, but these reach the view model through
 * onPhotoEvent.
 */
class PhotoAdded(val index: Int?, val photo: PalPhoto) : PhotoEvent()
class PhotoRemoved(val index: Int) : PhotoEvent()
class PhotoReplaced(val index: Int) : PhotoEvent()

sealed class VideoEvent
class VideoSelected(val video: ListingVideo) : VideoEvent()
/**
 * Title and message may each be null.
 */
class VideoFailed(val title: String?, val message: String?) : VideoEvent()
/**
 * Carries nothing, so it is a single object.
 */
object VideoRemoved : VideoEvent()
