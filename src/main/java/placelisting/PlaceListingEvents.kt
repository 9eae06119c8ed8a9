/*
 * Declares the events of the general place-a-listing form and its photo grid: the user's edits,
 * results of loads, photo changes from the photo screens, and the grid's edit mode. They carry
 * data only; apart from two text getters, none holds logic. Some classes also implement the jobs
 * form's PlaceListingAction or PhotoResult. Those objects can therefore be handed to the jobs form
 * as well.
 */
package placelisting

import catalog.Category
import catalog.Option
import com.dranovan.classifieds.feature.pal.data.models.ContactInput
import listings.ContactMethod
import listings.GeneralListing
import photos.PhotoItem
import specs.Specification
import uploads.PhotoUpload

/** What the general place-a-listing form tells its view model: the user's edits and the loads that answer. */
sealed class GeneralInputEvent

/**
 * The PhotoItem brings its own random id, so two adds of the same path can still be told apart.
 */
class AddPhoto(val index: Int?, val photo: PhotoItem) : GeneralInputEvent()
class RemovePhoto(val index: Int) : GeneralInputEvent()
class RefreshPhoto(val index: Int) : GeneralInputEvent()
/**
 * from and to are grid positions, and nothing here checks that they are in range.
 */
class PhotoMoved(val from: Int, val to: Int) : GeneralInputEvent()
class PhotosCommitted(val photos: List<PhotoItem>) : GeneralInputEvent()
/**
 * Holds the picker's answer as plain strings, not yet PhotoItems.
 */
class PhotoPickerResult(val result: List<String>) : GeneralInputEvent()
class TitleChanged(val text: String) : GeneralInputEvent()
/**
 * Also a PlaceListingAction, so the jobs form's view model can take it alongside its own actions.
 */
class DescriptionChanged(val text: String) : GeneralInputEvent(), PlaceListingAction
class CategoryOptionSelected(val option: Option) : GeneralInputEvent()
class CategorySelected(val category: Category) : GeneralInputEvent()
class SubcategorySelected(val subcategory: Category) : GeneralInputEvent()
class CategoriesLoaded(val categories: List<Category>) : GeneralInputEvent()
class SubcategoriesLoaded(val subcategories: List<Category>) : GeneralInputEvent()
class OptionsLoaded(val options: List<Option>) : GeneralInputEvent()
class ListingLoaded(val listing: GeneralListing) : GeneralInputEvent()
class MarketTypeSelected(val option: Option) : GeneralInputEvent()
class ConditionSelected(val option: Option) : GeneralInputEvent()
class PaymentTypeToggled(val option: Option) : GeneralInputEvent()
class PriceChanged(val price: String) : GeneralInputEvent()
/**
 * This and MarketOptionsChanged are the only events that carry a required flag with the choice.
 */
class PriceModifierChanged(val option: Option, val required: Boolean) : GeneralInputEvent()
class MarketOptionsChanged(val values: List<String>, val required: Boolean) : GeneralInputEvent()
class SellerTypeSelected(val option: Option) : GeneralInputEvent()
class SpecificationSelected(val option: Option, val specification: Specification) : GeneralInputEvent()
class VideoUrlChanged(val url: String) : GeneralInputEvent()
class ZipChanged(val zip: String) : GeneralInputEvent()
class CityChanged(val city: String) : GeneralInputEvent()
class StateChanged(val state: Option) : GeneralInputEvent()
class RibbonTextChanged(val text: String) : GeneralInputEvent()
class AgreementChanged(val checked: Boolean) : GeneralInputEvent()
class OptionCheckedChanged(val checked: Boolean) : GeneralInputEvent()
class ContactMethodToggled(val method: ContactMethod) : GeneralInputEvent()
class ContactChanged(val contact: ContactInput) : GeneralInputEvent()
class TextEnabledChanged(val enabled: Boolean) : GeneralInputEvent()
class DisplayContactChanged(val enabled: Boolean) : GeneralInputEvent()
class EmailChanged(val email: String) : GeneralInputEvent(), PlaceListingAction {
    // A read-only alias of email with no storage of its own, giving it the same text field the
    // jobs form's actions use.
    val text: String get() = email // used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt
}
class NameChanged(val name: String) : GeneralInputEvent()
/**
 * Like EmailChanged, a PlaceListingAction as well, with text aliasing phone.
 */
class PhoneChanged(val phone: String) : GeneralInputEvent(), PlaceListingAction {
    val text: String get() = phone // used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt
}
class ContactCityChanged(val city: Option) : GeneralInputEvent()
class ContactStateChanged(val state: Option) : GeneralInputEvent()
class ContactZipChanged(val zip: String) : GeneralInputEvent()
/** Continue (post, then pricing) and Save (keep as a draft); [source] names the button for analytics. */
class ContinueClicked(val source: String) : GeneralInputEvent()
class SaveClicked(val source: String) : GeneralInputEvent()
/**
 * Both carry no data, so each is a single shared object.
 */
object RefreshRequested : GeneralInputEvent()
object DismissRequested : GeneralInputEvent()

/** Changes to the photo grid that come from the photo screens. */
sealed class PhotoEvent
class PhotoAdded(val index: Int?, val photo: PhotoItem) : PhotoEvent()
class PhotoRemoved(val index: Int) : PhotoEvent()
/**
 * Also a PhotoResult, so a replacement can go where the jobs form takes PhotoPicked or
 * PhotoDeleted.
 */
class PhotoReplaced(val index: Int) : PhotoEvent(), PhotoResult

/** The grid's edit mode: an upload under way, a swap of two photos, or nothing. */
sealed class PhotoEditEvent
/**
 * Holds the upload in progress for as long as the grid stays in this mode.
 */
class PhotoEditStarted(val upload: PhotoUpload) : PhotoEditEvent()
/**
 * Two grid positions to exchange; like PhotoMoved, they are not checked here.
 */
class PhotoSwapRequested(val from: Int, val to: Int) : PhotoEditEvent()
/**
 * Ends either an upload or a swap.
 */
object PhotoEditCleared : PhotoEditEvent()
