/*
 * Runs the homes listing form. A ListingFormState sits inside the base view model's UI state, and
 * each event sent to handleAction becomes an immutable copy of that form, written back through
 * commitState. On creation it initializes the base class, launches two coroutines that load the
 * field options and any listing to edit, and loads a draft; both coroutines feed their results
 * back through handleAction with showErrors false. After most handled events the form is either
 * marked as changed or converted into the currentListing snapshot, unless it reports that it is
 * saving. Contact edits can deselect contact methods, and address edits start a lookup that fills
 * the county and state choices.
 */
package com.dranovan.classifieds.feature.pal.viewmodels

import io.AppVersion
import B.CategoryRepository
import user.UserData
import preferences.UserPreferencesDao
import Kf.SelectionOption
import Pq.ListingRepository
import preferences.UserPreferencesRepository
import com.dranovan.classifieds.model.Vertical
import events.AppEventSink
import Zi.ContactState
import Zi.Listing
import Zi.ListingFormState
import Zi.ValidationError
import Zi.toListing
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.data.models.HomePalListing
import dj.AddressChanged
import dj.AmenityToggled
import dj.AreaToggled
import dj.AskingPriceChanged
import dj.BaseViewModel
import dj.BasementToggled
import dj.BathroomsSelected
import dj.BedroomsSelected
import dj.CanTextToggled
import dj.CategorySelected
import dj.CityChanged
import dj.ContactMethodToggled
import dj.ContactUpdated
import dj.ContentState
import dj.CoolingSelected
import dj.DescriptionChanged
import dj.DiscardConfirmed
import dj.ErrorState
import dj.ExteriorMaterialToggled
import dj.ExternalLinkClicked
import dj.FloorCoveringToggled
import dj.GarageToggled
import dj.HeatingSelected
import dj.HelpClicked
import dj.HideEmailToggled
import dj.HighlightAdded
import dj.HighlightRemoved
import dj.HomesVerticalEvent
import dj.InternalLinkClicked
import dj.ListTypeSelected
import dj.ListingLoaded
import dj.OptionsLoaded
import dj.PaidListingChanged
import dj.PhotoAdded
import dj.PhotoEvent
import dj.PhotoMoved
import dj.PhotoPicked
import dj.PhotoRemoveClicked
import dj.PhotoRemoved
import dj.PhotoRotateClicked
import dj.PhotoRotated
import dj.PreviewClicked
import dj.PublishClicked
import dj.SaveClicked
import dj.SchoolDistrictSelected
import dj.ScreenEffect
import dj.SellerCompanyNameChanged
import dj.SellerContactChanged
import dj.SellerEmailChanged
import dj.SellerNameChanged
import dj.SellerPhoneChanged
import dj.SellerTypeSelected
import dj.SpecialFeatureToggled
import dj.SquareFeetChanged
import dj.StateHolder
import dj.StreetNameChanged
import dj.StreetNumberChanged
import dj.TermsToggled
import dj.VirtualTourUrlChanged
import dj.YearBuiltChanged
import dj.ZipCodeChanged
import ib.ListingCache
import il.groupOptions
import j1.toPhoto
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kq.Dispatcher
import listings.ContactMethod
import mf.PListing
import t9.ListingSource
import tk.FormChoice
import forms.FormField
import tk.FormList
import tk.FormMulti
import tk.FormSet
import tk.FormToggle
import tk.PhotoField

/**
 * The form passed to the base class sets each field's required flag before any options or listing
 * arrive. Listing type starts with "For Sale" selected out of two fixed options, the paid-listing
 * flag starts true, and no listing is attached. Of the constructor parameters, only repository and
 * the two dispatchers are kept as properties; the rest go straight to BaseViewModel.
 */
class PlaceListingHomesViewModel(
    val repository: ListingRepository,
    val ioDispatcher: Dispatcher,
    val mainDispatcher: Dispatcher,
    listingSource: ListingSource,
    preferences: UserPreferencesRepository,
    appVersion: AppVersion,
    userData: UserData,
    categoryRepository: CategoryRepository,
    listingCache: ListingCache,
    userPreferencesDao: UserPreferencesDao,
    appEvents: AppEventSink,
    savedStateHandle: SavedStateHandle
) : BaseViewModel(
    Vertical.Homes,
    savedStateHandle,
    appEvents,
    userPreferencesDao,
    listingCache,
    categoryRepository,
    listingSource,
    preferences,
    appVersion,
    userData,
    ListingFormState(
        listingType = FormChoice(
            selected = SelectionOption("For Sale"),
            isRequired = true,
            options = listOf(SelectionOption("For Sale"), SelectionOption("For Rent"))
        ),
        streetNumber = FormField(isRequired = true),
        streetName = FormField(),
        address = FormField(isRequired = true),
        city = FormField(isRequired = true),
        listType = FormChoice(isRequired = true),
        zipCode = FormField(isRequired = true),
        category = FormChoice(isRequired = true),
        yearBuilt = FormField(isRequired = true),
        bedrooms = FormChoice(isRequired = true),
        bathrooms = FormChoice(isRequired = true),
        askingPrice = FormField(isRequired = true),
        squareFeet = FormField(isRequired = true),
        heating = FormChoice(isRequired = true),
        cooling = FormChoice(isRequired = true),
        amenities = FormMulti(isRequired = true),
        garage = FormMulti(isRequired = true),
        description = FormField(isRequired = true),
        basement = FormMulti(),
        area = FormMulti(),
        floorCovering = FormMulti(),
        exteriorMaterial = FormMulti(),
        schoolDistrict = FormChoice(),
        highlights = FormList(emptyList(), false),
        specialFeature = FormMulti(),
        sellerType = FormChoice(isRequired = true),
        sellerContact = FormField(),
        sellerCompanyName = FormField(),
        virtualTourUrl = FormField(),
        photos = PhotoField(),
        contactMethods = FormSet(),
        contact = ContactState(
            streetAddress = FormField(isRequired = false),
            countryCode = FormChoice(isRequired = false),
            state = FormChoice(isRequired = false),
            hidePhone = FormToggle(checked = false)
        ),
        termsAccepted = FormToggle(isRequired = true),
        isPaidListing = true,
        listing = null,
        hasChanges = false,
        showExitDialog = false,
        showPreview = false
    )
) {

    // Snapshot of the form built by toListing at the end of handleAction when showErrors is false
    // and the form is not saving. It stays null until the first such action. Each rebuild reuses
    // the previous snapshot's id and home status, and the link handlers pass it to openUrl.
    var currentListing: Listing? = null

    // initialize runs first so the base state exists before anything reads it. The two launched
    // coroutines are independent of each other and of loadDraft. If the listing arrives before the
    // options, loadCurrentListing finds no list-type option to match and falls back to a bare
    // SelectionOption.
    init {
        initialize()
        viewModelScope.launch {
            // Because showErrors is false, loading the options does not mark the form as changed;
            // it refreshes currentListing instead.
            handleAction(OptionsLoaded(repository.getHomesOptions()), false)
        }
        viewModelScope.launch {
            // ListingLoaded is dispatched only when the repository returns a listing; a null
            // result leaves the form as initialized.
            repository.getListingToEdit()?.let { handleAction(ListingLoaded(it), false) }
        }
        loadDraft()
    }

    // Always writes a ContentState carrying the given form plus the current field options, banner
    // and stateValue. Messages held by an ErrorState from validate are therefore dropped by the
    // next commit. Every field handler and helper in this class writes state only through this
    // method.
    fun commitState(formState: ListingFormState) {
        // Captured before update so that the new state carries them over unchanged.
        val fieldOptions = mutableUiState.value.fieldOptions
        val banner = mutableUiState.value.banner
        mutableUiState.update {
            ContentState(formState, fieldOptions, banner, mutableUiState.value.stateValue)
        }
    }

    // Gathers up to two errors, then sets each field's hasError flag to match them. On failure it
    // publishes an ErrorState with one string resource per error and returns false; with no errors
    // it returns true.
    override fun validate(): Boolean {
        val input = mutableUiState.value.asFormState()
        val errors = ArrayList<ValidationError>()
        // A single whole-form check. The flag on each individual field is worked out further down
        // from that field's own isValid.
        if (!input.hasRequiredFields()) {
            errors.add(ValidationError.ERROR_REQUIRED_MISSING)
        }
        // Only the character count is compared; the text is not parsed. "1998" passes while "98"
        // and "19980" fail. An empty year on an otherwise complete form yields both errors,
        // because yearBuilt is also a required field.
        if (input.yearBuilt.value.length != 4) {
            errors.add(ValidationError.ERROR_YEAR_BUILT_INVALID)
        }

        val current = mutableUiState.value.asFormState()
        var updated: ListingFormState
        if (errors.isEmpty()) {
            // Valid input: clear every error flag.
            updated = current.copy(
                streetNumber = current.streetNumber.copy(hasError = false),
                address = current.address.copy(hasError = false),
                city = current.city.copy(hasError = false),
                listType = current.listType.copy(hasError = false),
                zipCode = current.zipCode.copy(hasError = false),
                category = current.category.copy(hasError = false),
                yearBuilt = current.yearBuilt.copy(hasError = false),
                bedrooms = current.bedrooms.copy(hasError = false),
                bathrooms = current.bathrooms.copy(hasError = false),
                askingPrice = current.askingPrice.copy(hasError = false),
                squareFeet = current.squareFeet.copy(hasError = false),
                heating = current.heating.copy(hasError = false),
                cooling = current.cooling.copy(hasError = false),
                amenities = current.amenities.copy(hasError = false),
                garage = current.garage.copy(hasError = false),
                description = current.description.copy(hasError = false),
                basement = current.basement.copy(hasError = false),
                area = current.area.copy(hasError = false),
                floorCovering = current.floorCovering.copy(hasError = false),
                exteriorMaterial = current.exteriorMaterial.copy(hasError = false),
                schoolDistrict = current.schoolDistrict.copy(hasError = false),
                highlights = current.highlights.copy(hasError = false),
                specialFeature = current.specialFeature.copy(hasError = false),
                sellerType = current.sellerType.copy(hasError = false),
                sellerContact = current.sellerContact.copy(hasError = false),
                sellerCompanyName = current.sellerCompanyName.copy(hasError = false),
                virtualTourUrl = current.virtualTourUrl.copy(hasError = false),
                photos = current.photos.copy(hasError = false),
                contactMethods = current.contactMethods.copy(hasError = false),
                contact = current.contact.clearErrors(),
                termsAccepted = current.termsAccepted.copy(hasError = false)
            )
        } else {
            // Errors are applied in list order, and each step copies from updated so earlier flags
            // survive. The required error is always added first, so the year step runs last and
            // its forced flag wins on yearBuilt.
            updated = current
            for (error in errors) {
                when (error) {
                    ValidationError.ERROR_REQUIRED_MISSING -> {
                        // Each listed field is flagged by its own isValid, and contact takes the
                        // list from its own validationErrors. Fields left out of this copy keep
                        // their previous flags: streetName, basement, area, floorCovering,
                        // exteriorMaterial, schoolDistrict, highlights and specialFeature.
                        updated = updated.copy(
                            streetNumber = current.streetNumber.copy(hasError = !current.streetNumber.isValid()),
                            address = current.address.copy(hasError = !current.address.isValid()),
                            city = current.city.copy(hasError = !current.city.isValid()),
                            listType = current.listType.copy(hasError = !current.listType.isValid()),
                            zipCode = current.zipCode.copy(hasError = !current.zipCode.isValid()),
                            category = current.category.copy(hasError = !current.category.isValid()),
                            yearBuilt = current.yearBuilt.copy(hasError = !current.yearBuilt.isValid()),
                            bedrooms = current.bedrooms.copy(hasError = !current.bedrooms.isValid()),
                            bathrooms = current.bathrooms.copy(hasError = !current.bathrooms.isValid()),
                            askingPrice = current.askingPrice.copy(hasError = !current.askingPrice.isValid()),
                            squareFeet = current.squareFeet.copy(hasError = !current.squareFeet.isValid()),
                            heating = current.heating.copy(hasError = !current.heating.isValid()),
                            cooling = current.cooling.copy(hasError = !current.cooling.isValid()),
                            amenities = current.amenities.copy(hasError = !current.amenities.isValid()),
                            garage = current.garage.copy(hasError = !current.garage.isValid()),
                            description = current.description.copy(hasError = !current.description.isValid()),
                            sellerType = current.sellerType.copy(hasError = !current.sellerType.isValid()),
                            sellerContact = current.sellerContact.copy(hasError = !current.sellerContact.isValid()),
                            sellerCompanyName = current.sellerCompanyName.copy(
                                hasError = !current.sellerCompanyName.isValid()
                            ),
                            virtualTourUrl = current.virtualTourUrl.copy(hasError = !current.virtualTourUrl.isValid()),
                            photos = current.photos.copy(hasError = false),
                            contactMethods = current.contactMethods.copy(hasError = !current.contactMethods.isValid()),
                            contact = current.contact.withErrors(current.contact.validationErrors()),
                            termsAccepted = current.termsAccepted.copy(hasError = !current.termsAccepted.isValid())
                        )
                    }

                    // Sets the flag to true whatever the required step produced for yearBuilt. A
                    // non-empty but wrong-length year is therefore still marked.
                    ValidationError.ERROR_YEAR_BUILT_INVALID -> {
                        updated = updated.copy(yearBuilt = current.yearBuilt.copy(hasError = true))
                    }
                }
            }
        }

        // Messages are resource ids in the same order as errors. When both errors apply the list
        // is [required, year_built_invalid].
        val messages = ArrayList<Int>()
        for (error in errors) {
            when (error) {
                ValidationError.ERROR_REQUIRED_MISSING -> messages.add(R.string.required)
                ValidationError.ERROR_YEAR_BUILT_INVALID -> messages.add(R.string.year_built_invalid)
            }
        }
        // An ErrorState is posted only when at least one message exists. It keeps the flagged form
        // together with the current options, banner and stateValue, so per-field flags and
        // messages appear together.
        if (messages.isNotEmpty()) {
            mutableUiState.update {
                ErrorState(
                    updated,
                    mutableUiState.value.fieldOptions,
                    messages,
                    mutableUiState.value.banner,
                    mutableUiState.value.stateValue
                )
            }
            return false
        }
        return true
    }

    // Applies one event by copying the affected field and committing the result, or by delegating
    // to a helper. It then runs one of two follow-ups chosen by showErrors, skipped while the form
    // is saving. Branches that return early, such as a negative photo index, skip the follow-up
    // too.
    fun handleAction(action: HomesVerticalEvent, showErrors: Boolean) {
        when (action) {
            is OptionsLoaded -> {
                // Every copy below reads the same state, because nothing is committed until the
                // single commitState at the end.
                val input = uiState.value.asFormState()
                // Each choice field keeps only the options whose key equals its tag. A tag missing
                // from the response leaves that field with an empty options list, and current
                // selections are not touched.
                val listType = uiState.value.asFormState().listType.copy(
                    options = action.options.filter { it.key == "state" }
                )
                val category = uiState.value.asFormState().category.copy(
                    options = action.options.filter { it.key == "kslCategory" }
                )
                val bedrooms = uiState.value.asFormState().bedrooms.copy(
                    options = action.options.filter { it.key == "bed" }
                )
                val bathrooms = uiState.value.asFormState().bathrooms.copy(
                    options = action.options.filter { it.key == "bath" }
                )
                val heating = uiState.value.asFormState().heating.copy(
                    options = action.options.filter { it.key == "heating" }
                )
                val cooling = uiState.value.asFormState().cooling.copy(
                    options = action.options.filter { it.key == "cooling" }
                )
                val garage = uiState.value.asFormState().garage.copy(
                    options = action.options.filter { it.key == "yard" }
                )
                val basement = uiState.value.asFormState().basement.copy(
                    options = action.options.filter { it.key == "basementType" }
                )
                val area = uiState.value.asFormState().area.copy(
                    options = action.options.filter { it.key == "includedAppliance" }
                )
                val floorCovering = uiState.value.asFormState().floorCovering.copy(
                    options = action.options.filter { it.key == "floorCovering" }
                )
                val exteriorMaterial = uiState.value.asFormState().exteriorMaterial.copy(
                    options = action.options.filter { it.key == "exteriorMaterial" }
                )
                val schoolDistrict = uiState.value.asFormState().schoolDistrict.copy(
                    options = action.options.filter { it.key == "schoolDistrict" }
                )
                val specialFeature = uiState.value.asFormState().specialFeature.copy(
                    options = action.options.filter { it.key == "specialFeature" }
                )
                val sellerType = uiState.value.asFormState().sellerType.copy(
                    options = action.options.filter { it.key == "sellerType" }
                )
                // amenities is the only field that takes the whole option list, run through
                // groupOptions rather than a single-key filter.
                commitState(
                    input.copy(
                        listType = listType,
                        category = category,
                        bedrooms = bedrooms,
                        bathrooms = bathrooms,
                        heating = heating,
                        cooling = cooling,
                        amenities = uiState.value.asFormState().amenities.copy(
                            options = groupOptions(action.options)
                        ),
                        garage = garage,
                        basement = basement,
                        area = area,
                        floorCovering = floorCovering,
                        exteriorMaterial = exteriorMaterial,
                        schoolDistrict = schoolDistrict,
                        specialFeature = specialFeature,
                        sellerType = sellerType
                    )
                )
            }

            is ListingLoaded -> loadCurrentListing(action.listing)

            is DiscardConfirmed -> {
                // A stored draft is discarded only outside edit mode. The exit dialog closes in
                // both cases.
                if (!uiState.value.asFormState().isEditMode()) {
                    discardDraft()
                }
                commitState(uiState.value.asFormState().copy(showExitDialog = false))
            }

            is StreetNumberChanged -> {
                // Text fields store the raw string with no trimming or checking; problems surface
                // only when validate runs.
                val input = uiState.value.asFormState()
                commitState(input.copy(streetNumber = input.streetNumber.copy(value = action.value)))
            }

            is StreetNameChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(streetName = input.streetName.copy(value = action.value)))
            }

            is AddressChanged -> updateAddress(action.value)

            is CityChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(city = input.city.copy(value = action.value)))
            }

            is ListTypeSelected -> {
                // Single-choice fields store the chosen option as given, without checking that it
                // belongs to the field's loaded options.
                val input = uiState.value.asFormState()
                commitState(input.copy(listType = input.listType.copy(selected = action.option)))
            }

            is SquareFeetChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(squareFeet = input.squareFeet.copy(value = action.value)))
            }

            is SellerContactChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(sellerContact = input.sellerContact.copy(value = action.value)))
            }

            is AreaToggled -> {
                // Multi-select fields delegate add/remove behaviour to their own toggle; only that
                // field is replaced.
                val input = uiState.value.asFormState()
                commitState(input.copy(area = input.area.toggle(action.value)))
            }

            is BasementToggled -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(basement = input.basement.toggle(action.value)))
            }

            is BathroomsSelected -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(bathrooms = input.bathrooms.copy(selected = action.option)))
            }

            is BedroomsSelected -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(bedrooms = input.bedrooms.copy(selected = action.option)))
            }

            is ContactMethodToggled -> {
                // Reached directly from the UI and also from updateContactSection when a method
                // loses its detail.
                val input = uiState.value.asFormState()
                commitState(input.copy(contactMethods = input.contactMethods.toggle(action.method)))
            }

            is CoolingSelected -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(cooling = input.cooling.copy(selected = action.option)))
            }

            is DescriptionChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(description = input.description.copy(value = action.value)))
            }

            is ExteriorMaterialToggled -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(exteriorMaterial = input.exteriorMaterial.toggle(action.value)))
            }

            is FloorCoveringToggled -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(floorCovering = input.floorCovering.toggle(action.value)))
            }

            is HeatingSelected -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(heating = input.heating.copy(selected = action.option)))
            }

            is SellerCompanyNameChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(sellerCompanyName = input.sellerCompanyName.copy(value = action.value)))
            }

            is AmenityToggled -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(amenities = input.amenities.toggle(action.value)))
            }

            is ZipCodeChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(zipCode = input.zipCode.copy(value = action.value)))
            }

            is CategorySelected -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(category = input.category.copy(selected = action.option)))
            }

            is SchoolDistrictSelected -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(schoolDistrict = input.schoolDistrict.copy(selected = action.option)))
            }

            is SellerTypeSelected -> updateSellerOptions(action.option)

            is SpecialFeatureToggled -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(specialFeature = input.specialFeature.toggle(action.value)))
            }

            is AskingPriceChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(askingPrice = input.askingPrice.copy(value = action.value)))
            }

            is TermsToggled -> {
                // Terms acceptance is a required toggle, so validate flags it through isValid when
                // it is not accepted.
                val input = uiState.value.asFormState()
                commitState(input.copy(termsAccepted = input.termsAccepted.copy(checked = action.value)))
            }

            is GarageToggled -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(garage = input.garage.toggle(action.value)))
            }

            is YearBuiltChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(yearBuilt = input.yearBuilt.copy(value = action.value)))
            }

            is PhotoRemoved -> {
                // A negative index is ignored. The return also skips the change-marking and
                // snapshot steps at the end.
                val index = action.index
                if (index < 0) {
                    return
                }
                // removePhoto receives this view model along with the current photo field and
                // returns the new item list.
                val photos = BaseViewModel.removePhoto(this, uiState.value.asFormState().photos, index)
                val input = uiState.value.asFormState()
                commitState(input.copy(photos = input.photos.copy(items = photos)))
            }

            is PhotoRotated -> {
                val index = action.index
                if (index < 0) {
                    return
                }
                val photos = BaseViewModel.rotatePhoto(uiState.value.asFormState().photos, index)
                val input = uiState.value.asFormState()
                commitState(input.copy(photos = input.photos.copy(items = photos)))
            }

            is PhotoMoved -> {
                // Unlike remove and rotate, from and to are passed on without any check here.
                val photos = BaseViewModel.movePhoto(
                    action.from,
                    action.to,
                    uiState.value.asFormState().photos,
                    false
                )
                val input = uiState.value.asFormState()
                commitState(input.copy(photos = input.photos.copy(items = photos)))
            }

            is PhotoAdded -> {
                // Example with three photos: index 1 inserts between the first and second, index
                // 3, 10 or null appends at the end, and -1 is dropped.
                val index = action.index
                if (index != null && index < 0) {
                    return
                }
                val photos = uiState.value.asFormState().photos.items.toMutableList()
                val photo = action.photo
                // Insert at the requested position when it is inside the list, else append.
                if (index != null && index < uiState.value.asFormState().photos.items.size) {
                    photos.add(index, photo)
                } else {
                    photos.add(photo)
                }
                val input = uiState.value.asFormState()
                commitState(input.copy(photos = input.photos.copy(items = photos)))
            }

            is HighlightAdded -> {
                // Duplicates are kept: adding "Pool" twice stores it twice.
                val items = uiState.value.asFormState().highlights.items.toMutableList()
                items.add(action.value)
                val input = uiState.value.asFormState()
                commitState(input.copy(highlights = input.highlights.copy(items = items)))
            }

            is HighlightRemoved -> {
                val items = uiState.value.asFormState().highlights.items.toMutableList()
                // remove drops only the first equal entry, so after two "Pool" additions one
                // removal leaves one. Removing a value that is absent changes nothing but still
                // commits.
                items.remove(action.value)
                val input = uiState.value.asFormState()
                commitState(input.copy(highlights = input.highlights.copy(items = items)))
            }

            is ContactUpdated -> updateContactSection(action.contact)

            is CanTextToggled -> {
                // Contact edits go through updateContactSection instead of commitState so the
                // contact methods that depend on them are checked again.
                val contact = uiState.value.asFormState().contact
                updateContactSection(
                    contact.copy(canTextEnabled = contact.canTextEnabled.copy(checked = action.value))
                )
            }

            is SellerEmailChanged -> {
                val contact = uiState.value.asFormState().contact
                updateContactSection(contact.copy(sellerEmail = contact.sellerEmail.copy(value = action.value)))
            }

            is SellerNameChanged -> {
                val contact = uiState.value.asFormState().contact
                updateContactSection(contact.copy(sellerName = contact.sellerName.copy(value = action.value)))
            }

            is SellerPhoneChanged -> {
                val contact = uiState.value.asFormState().contact
                updateContactSection(contact.copy(sellerPhone = contact.sellerPhone.copy(value = action.value)))
            }

            is HideEmailToggled -> {
                val contact = uiState.value.asFormState().contact
                updateContactSection(contact.copy(hideEmail = contact.hideEmail.copy(checked = action.value)))
            }

            is PaidListingChanged -> {
                // Only the paid flag changes; no field flags or options are touched.
                commitState(uiState.value.asFormState().copy(isPaidListing = action.value))
            }

            is VirtualTourUrlChanged -> {
                val input = uiState.value.asFormState()
                commitState(input.copy(virtualTourUrl = input.virtualTourUrl.copy(value = action.value)))
            }

            is PreviewClicked -> {
                // Only sets the flag; the screen reads it from the committed form.
                commitState(uiState.value.asFormState().copy(showPreview = true))
            }

            is HelpClicked -> openHelp(helpUrl())

            is ExternalLinkClicked -> {
                // The two link branches differ only in the boolean given to openUrl: true here,
                // false for internal links. Both pass the loaded listing's id, null when none was
                // loaded, and the currentListing snapshot.
                val url = action.url
                val listing = uiState.value.asFormState().listing
                openUrl(url, true, listing?.listingId, currentListing)
            }

            is InternalLinkClicked -> {
                val url = action.url
                val listing = uiState.value.asFormState().listing
                openUrl(url, false, listing?.listingId, currentListing)
            }

            is SaveClicked -> {
                // save is given a copy with hasChanges already false; this branch does not commit
                // that copy itself.
                save(action.value, uiState.value.asFormState().copy(hasChanges = false))
            }

            is PublishClicked -> {
                // validate is passed as a lambda, so it runs only when publish calls it, and it
                // can then flag fields and post an ErrorState.
                publish(action.value) { validate() }
            }
        }

        // Callers passing showErrors true, as handleEvent does for photo events, mark the form as
        // changed and return before the snapshot step.
        if (showErrors && !uiState.value.asFormState().isSaving()) {
            commitState(uiState.value.asFormState().copy(hasChanges = true))
            return
        }

        // Internally fed events instead rebuild currentListing: loaded options, loaded listing,
        // address lookup results and contact-method cascades.
        if (!showErrors && !uiState.value.asFormState().isSaving()) {
            val id = currentListing?.id
            // With no current listing, or one that is not a HomePalListing, the status defaults to
            // "Stub".
            val homeStatus = (currentListing as? HomePalListing)?.homeStatus ?: "Stub"
            currentListing = toListing(uiState.value.input, id, homeStatus, false)
        }
    }

    // Commits the contact, then deselects each method whose detail is gone: phone when the phone
    // text is empty, text when can-text is unchecked, email when the email is empty. The contains
    // checks stop a toggle from switching a method back on. ContactMethodToggled does not call
    // back into this method, so the recursion ends after one level. Example: clearing the phone
    // while PHONE and EMAIL are selected removes only PHONE.
    fun updateContactSection(contact: ContactState) {
        commitState(mutableUiState.value.asFormState().copy(contact = contact))
        // Drop contact methods whose details are now missing.
        if (mutableUiState.value.asFormState().contact.sellerPhone.value.length == 0) {
            // State is read again for each check because an earlier deselection has already
            // committed a new form.
            val contactMethods = mutableUiState.value.asFormState().contactMethods
            val method = ContactMethod.PHONE
            if (contactMethods.selected.contains(method)) {
                handleAction(ContactMethodToggled(method), false)
            }
        }

        if (!mutableUiState.value.asFormState().contact.canTextEnabled.checked) {
            val contactMethods = mutableUiState.value.asFormState().contactMethods
            val method = ContactMethod.TEXT
            if (contactMethods.selected.contains(method)) {
                handleAction(ContactMethodToggled(method), false)
            }
        }

        if (mutableUiState.value.asFormState().contact.sellerEmail.value.length == 0) {
            val contactMethods = mutableUiState.value.asFormState().contactMethods
            val method = ContactMethod.EMAIL
            if (contactMethods.selected.contains(method)) {
                handleAction(ContactMethodToggled(method), false)
            }
        }
    }

    // Makes two commits: first the selected seller type, then the required flags derived from it.
    // The comparison with "By Agent" is exact, so any other value, an empty selection included,
    // makes the contact and company name optional for validate.
    fun updateSellerOptions(type: SelectionOption) {
        val input = mutableUiState.value.asFormState()
        commitState(input.copy(sellerType = input.sellerType.copy(selected = type)))
        // Agent contact fields are required only when the seller is an agent.
        val updated = mutableUiState.value.asFormState()
        commitState(
            updated.copy(
                sellerContact = updated.sellerContact.copy(
                    isRequired = mutableUiState.value.asFormState().sellerType.selected.value == "By Agent"
                ),
                sellerCompanyName = updated.sellerCompanyName.copy(
                    isRequired = mutableUiState.value.asFormState().sellerType.selected.value == "By Agent"
                )
            )
        )
    }

    // The address is committed at once, while the lookup runs in a new coroutine with empty street
    // and zip. Each call launches its own lookup, and results are applied in the order they
    // complete.
    fun updateAddress(address: String) {
        val input = mutableUiState.value.asFormState()
        commitState(input.copy(address = input.address.copy(value = address)))
        viewModelScope.launch {
            fetchAddressDetails(address, "", "")
        }
    }

    // Copies every field of the loaded listing into the form. Nulls become empty strings, empty
    // SelectionOptions or empty lists, and the listing itself is stored on the form, where the
    // link handlers read its id. Required flags are left as they were, except on the virtual tour
    // URL.
    fun loadCurrentListing(listing: PListing) {
        val amenities = listing.amenities
        val selectedAmenities: List<SelectionOption> = amenities ?: emptyList()
        // Example: amenity A with children [a1, a2] and B with [b1] gives selectedChildren [a1,
        // a2, b1]; null amenities give empty lists for both.
        val selectedChildren = if (amenities != null) {
            amenities.map { it.children }.flatten()
        } else {
            emptyList()
        }

        val listTypeValue = listing.listType
        // Matches the raw list type against both the text and the value of the loaded options.
        // With no match, including before the options have loaded, it builds a SelectionOption
        // from the raw string, or from "" when that is null.
        val listTypeOption = mutableUiState.value.asFormState().listType.options.firstOrNull {
            it.text == listTypeValue || it.value == listTypeValue
        } ?: SelectionOption(listTypeValue ?: "")

        val virtualTourUrl = listing.virtualTourUrl
        // A non-empty tour URL makes the field required; null or "" leaves it optional.
        val hasVirtualTour = virtualTourUrl != null && virtualTourUrl.length > 0

        val input = mutableUiState.value.asFormState()
        // Can-text is checked only when the text number is non-null and non-empty.
        val textPhone = listing.sellerTextNumber
        commitState(
            input.copy(
                streetNumber = input.streetNumber.copy(value = listing.streetNumber ?: ""),
                streetName = input.streetName.copy(value = listing.streetName ?: ""),
                address = input.address.copy(value = listing.address ?: ""),
                city = input.city.copy(value = listing.city ?: ""),
                listType = input.listType.copy(selected = listTypeOption),
                zipCode = input.zipCode.copy(value = listing.zipCode ?: ""),
                category = input.category.copy(selected = listing.category ?: SelectionOption()),
                yearBuilt = input.yearBuilt.copy(value = listing.yearBuilt ?: ""),
                bedrooms = input.bedrooms.copy(selected = listing.bedrooms ?: SelectionOption()),
                bathrooms = input.bathrooms.copy(selected = listing.bathrooms ?: SelectionOption()),
                askingPrice = input.askingPrice.copy(value = listing.askingPrice ?: ""),
                squareFeet = input.squareFeet.copy(value = listing.squareFeet ?: ""),
                heating = input.heating.copy(selected = listing.heating ?: SelectionOption()),
                cooling = input.cooling.copy(selected = listing.cooling ?: SelectionOption()),
                amenities = input.amenities.copy(
                    selected = selectedAmenities,
                    selectedChildren = selectedChildren
                ),
                garage = input.garage.copy(selected = listing.garage ?: emptyList()),
                description = input.description.copy(value = listing.description ?: ""),
                basement = input.basement.copy(selected = listing.basement ?: emptyList()),
                area = input.area.copy(selected = listing.area ?: emptyList()),
                floorCovering = input.floorCovering.copy(selected = listing.floorCovering ?: emptyList()),
                exteriorMaterial = input.exteriorMaterial.copy(selected = listing.exteriorMaterial ?: emptyList()),
                schoolDistrict = input.schoolDistrict.copy(
                    selected = listing.schoolDistrict ?: SelectionOption()
                ),
                highlights = input.highlights.copy(items = listing.highlights ?: emptyList()),
                specialFeature = input.specialFeature.copy(selected = listing.specialFeature ?: emptyList()),
                sellerType = input.sellerType.copy(selected = listing.sellerType ?: SelectionOption()),
                sellerContact = input.sellerContact.copy(value = listing.sellerContact ?: ""),
                sellerCompanyName = input.sellerCompanyName.copy(value = listing.sellerCompanyName ?: ""),
                virtualTourUrl = input.virtualTourUrl.copy(value = virtualTourUrl ?: "", isRequired = hasVirtualTour),
                photos = input.photos.copy(items = listing.photos?.map { toPhoto(it) } ?: emptyList()),
                contactMethods = input.contactMethods.copy(selected = listing.contactMethods ?: emptyList()),
                contact = input.contact.copy(
                    sellerName = input.contact.sellerName.copy(value = listing.sellerName ?: ""),
                    sellerEmail = input.contact.sellerEmail.copy(value = listing.sellerEmail ?: ""),
                    sellerPhone = input.contact.sellerPhone.copy(value = listing.sellerPhone ?: ""),
                    canTextEnabled = input.contact.canTextEnabled.copy(
                        checked = !(textPhone == null || textPhone.length == 0)
                    ),
                    countryCode = input.contact.countryCode.copy(selected = SelectionOption(listing.city ?: "")),
                    state = input.contact.state.copy(selected = listTypeOption)
                ),
                listing = listing
            )
        )
    }

    // Does nothing when lookupAddress returns null. Otherwise it replaces both the options and the
    // selection of the county and state choices, falling back to an empty selection when an id is
    // missing. The result goes through ContactUpdated, so the contact-method cleanup also runs.
    suspend fun fetchAddressDetails(address: String, street: String, zip: String) {
        val result = lookupAddress(address, street, zip)
        if (result != null) {
            val contact = mutableUiState.value.asFormState().contact
            val countryCode = mutableUiState.value.asFormState().contact.countryCode.copy(
                selected = result.countyId ?: SelectionOption(),
                options = result.counties
            )
            val state = mutableUiState.value.asFormState().contact.state.copy(
                selected = result.stateId ?: SelectionOption(),
                options = result.states
            )
            handleAction(ContactUpdated(contact.copy(countryCode = countryCode, state = state)), false)
        }
    }

    // Photo events enter handleAction with showErrors true, so a successful photo change marks the
    // form as changed rather than refreshing currentListing.
    override fun handleEvent(event: PhotoEvent) {
        when (event) {
            is PhotoPicked -> handleAction(PhotoAdded(index = event.index, photo = event.photo), true)
            is PhotoRemoveClicked -> handleAction(PhotoRemoved(event.index), true)
            is PhotoRotateClicked -> handleAction(PhotoRotated(event.index), true)
        }
    }

    override fun handleEffect(effect: ScreenEffect) {
        TODO("Not yet implemented")
    }

    // Read from the live state on every access, so it reflects the latest committed photo list.
    override val photoCount: Int
        get() = mutableUiState.value.asFormState().photos.items.size

    // Casts the holder's input to ListingFormState; a holder carrying any other input type throws
    // ClassCastException.
    private fun StateHolder.asFormState(): ListingFormState {
        return input as ListingFormState
    }
}
