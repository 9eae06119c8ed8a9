/*
 * Runs the car listing form: the base class keeps a PlaceListingCarsInput inside uiState, and
 * onAction handles each user action by copying the affected field and passing the new form to
 * updateForm. At start-up it loads the field options and the car makes in separate coroutines, and
 * it fills the form from a saved listing when editListingId finds one. VIN decoding, stub listing
 * creation and validation move the state between the loading, invalid, failed and ready variants,
 * and each variant carries the form, progress, dialog and navigation forward. Before submission,
 * each non-photo action rebuilds pendingListing from the form, and the two preview actions read
 * that listing.
 */
package com.dranovan.classifieds.feature.pal.viewmodels

import analytics.AnalyticsTracker
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import appdata.AppData
import appdata.AppDataStore
import appsource.AppDataSource
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.data.models.CarPalListing
import config.ConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import events.AppEventSink
import forminputs.FormValidationError
import forminputs.DisplayText
import forminputs.SelectInput
import forminputs.TextInput
import forminputs.NumberSelectInput
import forminputs.PhotosInput
import forminputs.VideoInput
import forminputs.ContactMethodsInput
import forminputs.ToggleInput
import formoptions.NumberOption
import formoptions.SelectionOption
import images.ImageConverter
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listings.ContactMethod
import listingmodels.ListingDetails
import listings.ListingRepository
import location.LocationProvider
import media.MediaUploader
import network.NetworkFailure
import network.NetworkSuccess
import palmodels.ContactDetailsInput
import listings.Listing
import palmodels.PlaceListingCarsInput
import palmodels.PlaceListingCarsInput.ValidationError
import palmodels.toCarPalListing
import palservice.PlaceListingService
import palstate.AddPhoto
import palstate.CloseRequested
import palstate.ConfirmVehicle
import palstate.DecodeVin
import palstate.LoadListing
import palstate.MovePhoto
import palstate.OpenSheet
import palstate.PhotoAdded
import palstate.PhotoEvent
import palstate.PhotoRemoved
import palstate.PhotoReplaced
import palstate.PlaceListingCarsAction
import palstate.PlaceListingEditing
import palstate.PlaceListingFailed
import palstate.PlaceListingInvalid
import palstate.PlaceListingLoading
import palstate.PlaceListingReady
import palstate.PlaceListingViewModel
import palstate.RemovePhoto
import palstate.ReplacePhoto
import palstate.SelectBody
import palstate.SelectCity
import palstate.SelectCylinders
import palstate.SelectDoors
import palstate.SelectDrive
import palstate.SelectExteriorColor
import palstate.SelectExteriorCondition
import palstate.SelectFuel
import palstate.SelectInteriorColor
import palstate.SelectInteriorCondition
import palstate.SelectLiters
import palstate.SelectMake
import palstate.SelectModel
import palstate.SelectSellerType
import palstate.SelectState
import palstate.SelectTitleType
import palstate.SelectTransmission
import palstate.SelectTrim
import palstate.SelectYear
import palstate.SetAllowText
import palstate.SetDealerFieldsVisible
import palstate.SetFieldOptions
import palstate.SetMakeOptions
import palstate.SetPhoneHidden
import palstate.SetTermsAccepted
import palstate.SheetButtonClicked
import palstate.ShowEditPreview
import palstate.ShowPreview
import palstate.SubmitVehicle
import palstate.ToggleContactMethod
import palstate.UpdateContactDetails
import palstate.UpdateDealerLicense
import palstate.UpdateDealershipName
import palstate.UpdateDescription
import palstate.UpdateEmail
import palstate.UpdateMileage
import palstate.UpdateName
import palstate.UpdatePhone
import palstate.UpdatePrice
import palstate.UpdateRibbonText
import palstate.UpdateVin
import palstate.UpdateYear
import palstate.UpdateZip
import palstate.VideoEvent
import palstate.VideoFailed
import palstate.VideoRemoved
import palstate.VideoSelected
import photomapping.toPalPhoto
import photos.PalPhoto
import preferences.UserPreferencesRepository
import realm.CarMakesRepository
import sheets.SheetButton
import specsource.VehicleSpecSource
import uploads.UploadStatus
import user.UserData
import validation.isPlaceholderId
import validation.isValidEmail
import validation.isValidPhone
import validation.isValidZip
import vehiclespecs.VehicleSpecType
import com.dranovan.classifieds.model.Vertical
import verticals.VerticalList
import videos.ListingVideo

/**
 * Hilt builds this view model with its repositories. The last base-class argument is the empty
 * starting form. In it the listing id, VIN, make, model, year, body, title type, mileage, price,
 * seller type and terms are required, and the other selects and texts are optional. The show-phone
 * toggle starts on, the dealer fields start visible, and there is no video.
 */
@HiltViewModel
class PlaceListingCarsViewModel @Inject constructor(
    private val appDataSource: AppDataSource,
    private val carMakesRepository: CarMakesRepository,
    private val vehicleSpecSource: VehicleSpecSource,
    private val configRepository: ConfigRepository,
    private val savedListings: ListingRepository,
    private val appData: AppData,
    userData: UserData,
    userPreferencesRepository: UserPreferencesRepository,
    listingService: PlaceListingService,
    locationProvider: LocationProvider,
    analyticsTracker: AnalyticsTracker,
    imageConverter: ImageConverter,
    mediaUploader: MediaUploader,
    appEvents: AppEventSink,
    savedStateHandle: SavedStateHandle
) : PlaceListingViewModel<PlaceListingCarsInput>(
    Vertical.Cars,
    savedStateHandle,
    appEvents,
    mediaUploader,
    imageConverter,
    analyticsTracker,
    listingService,
    userPreferencesRepository,
    locationProvider,
    userData,
    PlaceListingCarsInput(
        listingId = TextInput(isRequired = true),
        vin = TextInput(isRequired = true),
        showVehicleDetails = false,
        vinDecodeFailed = false,
        listingExists = false,
        make = SelectInput(isRequired = true),
        model = SelectInput(isRequired = true),
        year = TextInput(isRequired = true),
        yearSelection = SelectInput(),
        body = SelectInput(isRequired = true),
        titleType = SelectInput(isRequired = true),
        mileage = TextInput(isRequired = true),
        price = TextInput(isRequired = true),
        trim = SelectInput(),
        transmission = SelectInput(),
        cylinders = SelectInput(),
        liters = SelectInput(),
        fuel = SelectInput(),
        drive = SelectInput(),
        numberDoors = NumberSelectInput(),
        exteriorColor = SelectInput(),
        interiorColor = SelectInput(),
        exteriorCondition = SelectInput(),
        interiorCondition = SelectInput(),
        description = TextInput(),
        photos = PhotosInput(),
        video = VideoInput(null),
        ribbonText = TextInput(),
        sellerType = SelectInput(isRequired = true),
        contactMethods = ContactMethodsInput(),
        contactDetails = ContactDetailsInput(showPhoneNumber = ToggleInput(value = true)),
        notices = emptyList(),
        termsAccepted = ToggleInput(isRequired = true),
        showDealerFields = true,
        existingListing = null,
        photosChanged = false,
        isExiting = false
    )
) {
    // Listing rebuilt from the form at the end of each non-photo onAction call until the form
    // reports submitted. Its id and autoStatus carry into the next rebuild, and both preview
    // actions pass it to openPreview. It stays null until the first such action runs.
    var pendingListing: Listing? = null

    // initialize() runs before anything else. The three launches then run independently on
    // viewModelScope, so their results can arrive in any order. restoreState() is called once they
    // have been started.
    init {
        initialize()
        // Passing false marks these as non-photo actions, so each one also rebuilds pendingListing
        // once its options are in place.
        viewModelScope.launch { onAction(SetFieldOptions(appDataSource.getCarOptions()), false) }
        viewModelScope.launch { onAction(SetMakeOptions(carMakesRepository.getMakes()), false) }
        // The form is filled only when the repository returns a listing for editListingId. A null
        // result leaves the empty starting form unchanged.
        viewModelScope.launch { savedListings.getListing(editListingId)?.let { updateStateFromListing(it) } }
        restoreState()
    }

    // Models and trims are loaded first because the make, model and trim fields are matched
    // against the loaded option lists. Both loaders also reset the model and trim selections,
    // which the copy below then sets again. Models are fetched by the make label and trims by the
    // model label.
    suspend fun updateStateFromListing(listing: ListingDetails) {
        listing.make?.label?.let { loadModels(it) }
        listing.model?.label?.let { loadTrims(it) }

        // The form is read only after both loads, so the copy keeps the freshly loaded model and
        // trim options instead of the earlier ones.
        val form = uiState.value.form
        val vin = listing.vin
        val year = listing.year
        val contactDetails = form.contactDetails
        val phone = listing.phone
        // Make and trim match an option whose value equals the listing's label, model matches on
        // value, and doors match on label. A field with no match gets an empty option. The other
        // selects take the listing's value directly, and null strings become empty text. A
        // non-empty VIN shows the vehicle details, any phone number turns allowText on, and city
        // and state become bare selections built from the stored strings.
        updateForm(
            form.copy(
                listingId = form.listingId.copy(text = listing.id),
                vin = form.vin.copy(text = vin ?: ""),
                showVehicleDetails = !vin.isNullOrEmpty(),
                make = form.make.copy(
                    selected = form.make.options.firstOrNull { it.value == listing.make?.label } ?: SelectionOption()
                ),
                model = form.model.copy(
                    selected = form.model.options.firstOrNull { it.value == listing.model?.value } ?: SelectionOption()
                ),
                year = form.year.copy(text = year ?: ""),
                yearSelection = form.yearSelection.copy(selected = SelectionOption(year ?: "")),
                body = form.body.copy(selected = listing.body ?: SelectionOption()),
                titleType = form.titleType.copy(selected = listing.titleType ?: SelectionOption()),
                mileage = form.mileage.copy(text = listing.mileage ?: ""),
                price = form.price.copy(text = listing.price ?: ""),
                trim = form.trim.copy(
                    selected = form.trim.options.firstOrNull { it.value == listing.trim?.label } ?: SelectionOption()
                ),
                transmission = form.transmission.copy(selected = listing.transmission ?: SelectionOption()),
                cylinders = form.cylinders.copy(selected = listing.cylinders ?: SelectionOption()),
                liters = form.liters.copy(selected = listing.liters ?: SelectionOption()),
                fuel = form.fuel.copy(selected = listing.fuel ?: SelectionOption()),
                drive = form.drive.copy(selected = listing.drive ?: SelectionOption()),
                numberDoors = form.numberDoors.copy(
                    selected = form.numberDoors.options.firstOrNull { it.label == listing.numberDoors?.label }
                        ?: NumberOption()
                ),
                exteriorColor = form.exteriorColor.copy(selected = listing.exteriorColor ?: SelectionOption()),
                interiorColor = form.interiorColor.copy(selected = listing.interiorColor ?: SelectionOption()),
                exteriorCondition = form.exteriorCondition.copy(
                    selected = listing.exteriorCondition ?: SelectionOption()
                ),
                interiorCondition = form.interiorCondition.copy(
                    selected = listing.interiorCondition ?: SelectionOption()
                ),
                description = form.description.copy(text = listing.description ?: ""),
                photos = form.photos.copy(photos = listing.photos?.map { it.toPalPhoto() } ?: emptyList()),
                // The first video whose upload did not fail
                video = VideoInput(
                    listing.mediaItems().filterIsInstance<ListingVideo>().firstOrNull {
                        // When every video failed, or there is none, the result is
                        // VideoInput(null). removePhoto and movePhoto read that as no video
                        // occupying the first media slot.
                        it.status != UploadStatus.FAILED
                    }
                ),
                ribbonText = form.ribbonText.copy(text = listing.displayRibbon?.text ?: ""),
                sellerType = form.sellerType.copy(selected = listing.sellerType ?: SelectionOption()),
                contactMethods = form.contactMethods.copy(methods = listing.contactMethods ?: emptyList()),
                contactDetails = contactDetails.copy(
                    name = contactDetails.name.copy(text = listing.name ?: ""),
                    email = contactDetails.email.copy(text = listing.email ?: ""),
                    phone = contactDetails.phone.copy(text = phone ?: ""),
                    allowText = contactDetails.allowText.copy(value = !phone.isNullOrEmpty()),
                    city = contactDetails.city.copy(selected = SelectionOption(listing.city ?: "")),
                    state = contactDetails.state.copy(selected = SelectionOption(listing.state ?: "")),
                    dealershipName = contactDetails.dealershipName.copy(text = listing.dealershipName ?: ""),
                    dealerLicenseNumber = contactDetails.dealerLicenseNumber.copy(
                        text = listing.dealerLicenseNumber ?: ""
                    )
                ),
                existingListing = listing
            )
        )
    }

    // Creates a bare listing for the vehicle and stores the id it returns. The state goes to
    // loading first. If any of VIN, make, model and year fails its check, the state becomes
    // invalid with the required-missing message. A server reply saying the listing currently
    // exists only sets listingExists. Any other failure becomes the failed state with the server's
    // message. On success the four error flags are cleared and the vehicle details are shown.
    suspend fun createStubListing() {
        uiState.update {
            PlaceListingLoading(
                uiState.value.form,
                uiState.value.progress,
                uiState.value.dialog,
                uiState.value.navigation
            )
        }

        // Only these four fields are checked here; the rest of the form is validated later by
        // validate().
        val vinValid = uiState.value.form.vin.isValid()
        val makeValid = uiState.value.form.make.isValid()
        val modelValid = uiState.value.form.model.isValid()
        val yearValid = uiState.value.form.year.isValid()
        if (!vinValid || !makeValid || !modelValid || !yearValid) {
            uiState.update {
                val form = uiState.value.form
                // Only the failed fields get an error flag. The year error is placed on
                // yearSelection even though validity was read from the year text, which selectYear
                // fills from the selected option.
                PlaceListingInvalid(
                    form.copy(
                        vin = form.vin.copy(isError = !vinValid),
                        make = form.make.copy(isError = !makeValid),
                        model = form.model.copy(isError = !modelValid),
                        yearSelection = form.yearSelection.copy(isError = !yearValid)
                    ),
                    uiState.value.progress,
                    listOf(R.string.account_entry_errorRequiredMissing),
                    uiState.value.dialog,
                    uiState.value.navigation
                )
            }
            return
        }

        // The listing is built from the form as it stands after the checks, with no id yet. The id
        // comes back in the response.
        val listing = uiState.value.form.toListing(null, "Stub", true, null)
        when (val result = listingService.createListing(listing)) {
            is NetworkFailure -> {
                val message = result.error.message
                // The match ignores case, so a reply such as "Listing Currently Exists" marks the
                // VIN as a duplicate instead of failing the screen. UpdateVin clears the flag
                // again as soon as the user edits the VIN.
                if (message != null && message.contains("currently exists", ignoreCase = true)) {
                    updateForm(uiState.value.form.copy(listingExists = true))
                    return
                }
                // Any other failure keeps the form and shows the server message, or no message
                // when the error has none, with no title.
                uiState.update {
                    PlaceListingFailed(
                        uiState.value.form,
                        uiState.value.progress,
                        null,
                        result.error.message?.let { DisplayText(it) },
                        uiState.value.dialog,
                        uiState.value.navigation
                    )
                }
            }

            is NetworkSuccess -> {
                // The form is read again after the network call, so edits the user made while the
                // call ran are kept.
                val form = uiState.value.form
                updateForm(
                    form.copy(
                        listingId = form.listingId.copy(text = result.data.listing.listingId()),
                        vin = form.vin.copy(isError = false),
                        showVehicleDetails = true,
                        make = form.make.copy(isError = false),
                        model = form.model.copy(isError = false),
                        yearSelection = form.yearSelection.copy(isError = false)
                    )
                )
            }
        }
    }

    // Runs when DecodeVin is dispatched. An empty VIN only flags the VIN field, and a failed
    // decode only sets vinDecodeFailed. A successful decode can first create a stub listing, then
    // fills make, model, year, cylinders, fuel and drive and loads the matching models and trims.
    // The empty, failed-decode and successful paths all end in the ready state. The stub failure
    // path and the duplicate path return early and leave their own state in place.
    suspend fun saveListing() {
        uiState.update {
            PlaceListingLoading(
                uiState.value.form,
                uiState.value.progress,
                uiState.value.dialog,
                uiState.value.navigation
            )
        }

        val vin = uiState.value.form.vin.text
        if (vin.isEmpty()) {
            val form = uiState.value.form
            updateForm(form.copy(vin = form.vin.copy(isError = true)))
        } else {
            // The VIN is lowercased with the default locale and then trimmed. For example, "
            // 1HGCM82633A  " is sent as "1hgcm82633a".
            val normalizedVin = vin.lowercase(Locale.getDefault()).trim()
            val vinRepository = listingService.vinRepository
            // The decode runs on the dispatcher that the VIN repository supplies, so it stays off
            // the view model's own dispatcher.
            val decoded = withContext(vinRepository.dispatcher) { vinRepository.decodeVin(normalizedVin) }
            when (decoded) {
                is NetworkFailure -> {
                    updateForm(uiState.value.form.copy(vinDecodeFailed = true))
                }

                is NetworkSuccess -> {
                    // A stub listing is created first when there is no listing to attach the vehicle to
                    if (uiState.value.form.listingId.text.isEmpty() && editListingId.isNullOrEmpty()) {
                        // A stub is created only when the form has no listing id and the screen is
                        // not editing a saved listing. This repeats the stub flow of
                        // createStubListing, except that here no field checks run first.
                        val listing = uiState.value.form.toListing(null, "Stub", true, null)
                        when (val created = listingService.createListing(listing)) {
                            is NetworkFailure -> {
                                val message = created.error.message
                                if (message != null && message.contains("currently exists", ignoreCase = true)) {
                                    updateForm(uiState.value.form.copy(listingExists = true))
                                    return
                                }
                                uiState.update {
                                    PlaceListingFailed(
                                        uiState.value.form,
                                        uiState.value.progress,
                                        null,
                                        created.error.message?.let { DisplayText(it) },
                                        uiState.value.dialog,
                                        uiState.value.navigation
                                    )
                                }
                                // Returning here keeps the failed state, which the ready update at
                                // the end would otherwise overwrite.
                                return
                            }

                            is NetworkSuccess -> {
                                val form = uiState.value.form
                                updateForm(
                                    form.copy(
                                        listingId = form.listingId.copy(text = created.data.listing.listingId())
                                    )
                                )
                            }
                        }
                    }

                    val vehicle = decoded.data
                    // Models are loaded for the decoded make before the form copy, so the model
                    // match below searches that make's models. loadModels also clears any earlier
                    // model selection. The make match only succeeds when the decoded make is among
                    // the loaded make options.
                    vehicle.make?.let { loadModels(it) }

                    // The form is read after loadModels so the copy keeps the new model options.
                    val form = uiState.value.form
                    updateForm(
                        form.copy(
                            showVehicleDetails = true,
                            make = form.make.copy(
                                selected = form.make.options.firstOrNull { it.value == vehicle.make }
                                    ?: SelectionOption()
                            ),
                            model = form.model.copy(
                                selected = form.model.options.firstOrNull { it.value == vehicle.model }
                                    ?: SelectionOption()
                            ),
                            year = form.year.copy(text = vehicle.year ?: ""),
                            cylinders = form.cylinders.copy(
                                selected = form.cylinders.options.firstOrNull { it.value == vehicle.cylinders }
                                    ?: SelectionOption()
                            ),
                            fuel = form.fuel.copy(
                                selected = form.fuel.options.firstOrNull { it.value == vehicle.fuel }
                                    ?: SelectionOption()
                            ),
                            drive = form.drive.copy(
                                selected = form.drive.options.firstOrNull { it.value == vehicle.drive }
                                    ?: SelectionOption()
                            )
                        )
                    )

                    // Trims load only when the decoded model matched an option. An unmatched model
                    // leaves an empty value, and the trim options stay as they were.
                    val model = uiState.value.form.model.selected.value
                    if (model.length > 0) {
                        loadTrims(model)
                    }
                }
            }
        }

        // Reached after the empty-VIN flag, after a decode failure, or after a successful decode,
        // replacing the loading state set at the start.
        uiState.update {
            PlaceListingReady(
                uiState.value.form,
                uiState.value.progress,
                uiState.value.dialog,
                uiState.value.navigation
            )
        }
    }

    // Collects one error for each failed rule, turns them into per-field flags and message
    // resources, and returns true only when no message was produced. The state is left alone on
    // success. On failure it is replaced by the invalid state with the flagged form and the
    // messages. The zip is always checked. Email and phone are checked only when non-empty, so a
    // blank email passes here.
    override fun validate(): Boolean {
        val form = uiState.value.form
        val errors = ArrayList<FormValidationError>()
        if (!form.hasRequiredFields()) {
            errors.add(ValidationError.ERROR_REQUIRED_MISSING)
        }
        val contactDetails = form.contactDetails
        if (!isValidZip(contactDetails.zip.text)) {
            errors.add(ValidationError.ERROR_INVALID_ZIP)
        }
        val email = contactDetails.email
        if (email.text.length > 0 && !isValidEmail(email.text)) {
            errors.add(ValidationError.ERROR_INVALID_EMAIL)
        }
        val phone = contactDetails.phone
        if (phone.text.length > 0 && !isValidPhone(phone.text)) {
            errors.add(ValidationError.ERROR_INVALID_PHONE)
        }
        // contactInfoErrors is computed on the contact details as they are now. The same call
        // supplies the field flags further down.
        if (contactDetails.contactInfoErrors().isNotEmpty()) {
            errors.add(ValidationError.ERROR_INVALID_CONTACT_INFO)
        }

        val current = uiState.value.form
        val currentContactDetails = current.contactDetails
        var updated: PlaceListingCarsInput
        if (errors.isEmpty()) {
            updated = current.copy(
                vin = current.vin.copy(isError = false),
                make = current.make.copy(isError = false),
                model = current.model.copy(isError = false),
                year = current.year.copy(isError = false),
                body = current.body.copy(isError = false),
                titleType = current.titleType.copy(isError = false),
                mileage = current.mileage.copy(isError = false),
                price = current.price.copy(isError = false),
                trim = current.trim.copy(isError = false),
                transmission = current.transmission.copy(isError = false),
                cylinders = current.cylinders.copy(isError = false),
                liters = current.liters.copy(isError = false),
                fuel = current.fuel.copy(isError = false),
                drive = current.drive.copy(isError = false),
                numberDoors = current.numberDoors.copy(isError = false),
                exteriorColor = current.exteriorColor.copy(isError = false),
                interiorColor = current.interiorColor.copy(isError = false),
                exteriorCondition = current.exteriorCondition.copy(isError = false),
                interiorCondition = current.interiorCondition.copy(isError = false),
                description = current.description.copy(isError = false),
                photos = current.photos.copy(isError = false),
                sellerType = current.sellerType.copy(isError = false),
                contactMethods = current.contactMethods.copy(isError = false),
                contactDetails = currentContactDetails.clearErrors(),
                termsAccepted = current.termsAccepted.copy(isError = false)
            )
        } else {
            updated = current
            for (error in errors) {
                // Errors are folded into updated in the order they were added, so required-missing
                // comes first and contact info last. The contact-details copy therefore sits on
                // top of the required-field flags. The required-missing case recomputes each flag
                // from isValid, while doors and photos are always unflagged.
                updated = when (error as ValidationError) {
                    ValidationError.ERROR_REQUIRED_MISSING -> updated.copy(
                        vin = current.vin.copy(isError = !current.vin.isValid()),
                        make = current.make.copy(isError = !current.make.isValid()),
                        model = current.model.copy(isError = !current.model.isValid()),
                        year = current.year.copy(isError = !current.year.isValid()),
                        body = current.body.copy(isError = !current.body.isValid()),
                        titleType = current.titleType.copy(isError = !current.titleType.isValid()),
                        mileage = current.mileage.copy(isError = !current.mileage.isValid()),
                        price = current.price.copy(isError = !current.price.isValid()),
                        trim = current.trim.copy(isError = !current.trim.isValid()),
                        transmission = current.transmission.copy(isError = !current.transmission.isValid()),
                        cylinders = current.cylinders.copy(isError = !current.cylinders.isValid()),
                        liters = current.liters.copy(isError = !current.liters.isValid()),
                        fuel = current.fuel.copy(isError = !current.fuel.isValid()),
                        drive = current.drive.copy(isError = !current.drive.isValid()),
                        numberDoors = current.numberDoors.copy(isError = false),
                        exteriorColor = current.exteriorColor.copy(isError = !current.exteriorColor.isValid()),
                        interiorColor = current.interiorColor.copy(isError = !current.interiorColor.isValid()),
                        exteriorCondition = current.exteriorCondition.copy(
                            isError = !current.exteriorCondition.isValid()
                        ),
                        interiorCondition = current.interiorCondition.copy(
                            isError = !current.interiorCondition.isValid()
                        ),
                        description = current.description.copy(isError = !current.description.isValid()),
                        photos = current.photos.copy(isError = false),
                        sellerType = current.sellerType.copy(isError = !current.sellerType.isValid()),
                        termsAccepted = current.termsAccepted.copy(isError = !current.termsAccepted.isValid())
                    )

                    // Zip, email and phone errors leave the form copy as it is. They reach the
                    // user only through their messages below.
                    ValidationError.ERROR_INVALID_ZIP -> updated.copy()
                    ValidationError.ERROR_INVALID_EMAIL -> updated.copy()
                    ValidationError.ERROR_INVALID_PHONE -> updated.copy()
                    // The contact fields receive the errors that contactInfoErrors returns for the
                    // unchanged contact details.
                    ValidationError.ERROR_INVALID_CONTACT_INFO -> updated.copy(
                        contactDetails = currentContactDetails.withErrors(currentContactDetails.contactInfoErrors())
                    )
                }
            }
        }

        // Messages follow the order of the errors. A contact-info error reuses the
        // required-missing text and adds it only when it is not already there. A form missing both
        // a price and a required contact detail therefore shows that text once.
        val messages = ArrayList<Int>()
        for (error in errors) {
            when (error as ValidationError) {
                ValidationError.ERROR_REQUIRED_MISSING -> messages.add(R.string.account_entry_errorRequiredMissing)
                ValidationError.ERROR_INVALID_ZIP -> messages.add(R.string.account_entry_errorInvalidZip)
                ValidationError.ERROR_INVALID_EMAIL -> messages.add(R.string.account_entry_errorInvalidEmail)
                ValidationError.ERROR_INVALID_PHONE -> messages.add(R.string.account_entry_errorInvalidPhone)
                ValidationError.ERROR_INVALID_CONTACT_INFO -> {
                    if (!messages.contains(R.string.account_entry_errorRequiredMissing)) {
                        messages.add(R.string.account_entry_errorRequiredMissing)
                    }
                }
            }
        }

        // messages is non-empty exactly when errors is, because each error kind either adds its
        // message or finds the required-missing text already present.
        if (messages.isNotEmpty()) {
            uiState.update {
                PlaceListingInvalid(
                    updated,
                    uiState.value.progress,
                    messages,
                    uiState.value.dialog,
                    uiState.value.navigation
                )
            }
            return false
        }
        return true
    }

    // Inserts at index when it lies inside the current list and appends otherwise; a null index
    // also appends, and a negative one does nothing. With three photos, index 1 puts the photo
    // second, and index 3 or 7 makes it the fourth. The index is not shifted for a video slot
    // here, unlike in removePhoto.
    fun addPhoto(index: Int?, photo: PalPhoto) {
        if (index != null && index < 0) {
            return
        }

        val photos = uiState.value.form.photos.photos.toMutableList()
        if (index != null && index < uiState.value.form.photos.photos.size) {
            photos.add(index, photo)
        } else {
            photos.add(photo)
        }
        val form = uiState.value.form
        updateForm(form.copy(photos = form.photos.copy(photos = photos)))
    }

    // Keeps the year text and the year picker in step. The option's value becomes the text that
    // createStubListing and validate check.
    fun selectYear(option: SelectionOption) {
        val form = uiState.value.form
        updateForm(
            form.copy(
                year = form.year.copy(text = option.value),
                yearSelection = form.yearSelection.copy(selected = option)
            )
        )
    }

    // Stores the make and clears its error flag, then loads that make's models, which also clears
    // any model chosen for the previous make. The trim selection and trim options are not touched.
    suspend fun selectMake(option: SelectionOption) {
        val form = uiState.value.form
        updateForm(form.copy(make = form.make.copy(selected = option, isError = false)))
        loadModels(option.value)
    }

    // Only the exact value "Dealership" turns isDealer on and makes the dealership name and
    // licence number required. Any other option turns all three off. Visibility then follows
    // contactDetails.isDealership() and is sent through onAction, so pendingListing is rebuilt
    // there and again by the calling action.
    fun selectSellerType(option: SelectionOption) {
        val form = uiState.value.form
        val contactDetails = form.contactDetails
        val isDealership = option.value == "Dealership"
        updateForm(
            form.copy(
                sellerType = form.sellerType.copy(selected = option, isError = false),
                contactDetails = contactDetails.copy(
                    isDealer = contactDetails.isDealer.copy(value = isDealership),
                    dealershipName = contactDetails.dealershipName.copy(isRequired = isDealership),
                    dealerLicenseNumber = contactDetails.dealerLicenseNumber.copy(isRequired = isDealership)
                )
            )
        )
        onAction(SetDealerFieldsVisible(uiState.value.form.contactDetails.isDealership()), false)
    }

    fun removePhoto(index: Int) {
        // The index counts positions in the combined media list. With a video present, index 0
        // names the video and changes nothing, and index 2 removes photos[1]. Indexes beyond the
        // photo list are ignored.
        var photoIndex = index
        if (photoIndex >= 0) {
            val photos = uiState.value.form.photos.photos.toMutableList()
            // The video occupies the first slot of the media list
            if (uiState.value.form.video.video != null) {
                photoIndex--
            }
            if (photoIndex >= 0 && photoIndex < photos.size) {
                photos.removeAt(photoIndex)
                val form = uiState.value.form
                updateForm(form.copy(photos = form.photos.copy(photos = photos)))
            }
        }
    }

    // In this class isPhotoEvent is true only for photo events from onPhotoEvent. The end of the method
    // branches on it.
    fun onAction(action: PlaceListingCarsAction, isPhotoEvent: Boolean) {
        // Branches that launch coroutines return before the suspended work completes. The
        // pendingListing rebuild at the end therefore sees the form as it was before their results
        // arrive. Those results later reach the form through updateForm, and a rebuild happens
        // only on the next action.
        val form = uiState.value.form
        when (action) {
            is SetMakeOptions -> {
                // Only the make options are replaced. An existing make selection stays as it is
                // even when it is absent from the new list.
                updateForm(form.copy(make = form.make.copy(options = action.options)))
            }

            is SetFieldOptions -> {
                setFieldOptions(action.options)
            }

            is ToggleContactMethod -> {
                // Contact methods flip one at a time. updateContactDetails calls this only for a
                // method currently in the list.
                updateForm(form.copy(contactMethods = form.contactMethods.toggle(action.method)))
            }

            is SetDealerFieldsVisible -> {
                updateForm(form.copy(showDealerFields = action.value))
            }

            is UpdateContactDetails -> {
                updateContactDetails(action.details)
            }

            is LoadListing -> {
                // Filling from a listing suspends while models and trims load, so it runs in its
                // own coroutine.
                viewModelScope.launch { updateStateFromListing(action.listing) }
            }

            is AddPhoto -> {
                addPhoto(action.index, action.photo)
            }

            is RemovePhoto -> {
                removePhoto(action.index)
            }

            is ReplacePhoto -> {
                replacePhoto(action.index)
            }

            is MovePhoto -> {
                movePhoto(action.from, action.to)
            }

            is OpenSheet -> {
                // The sheet opens with photosChanged reset, so afterwards the flag reflects only
                // photo events that arrive while the sheet is open.
                openSheet(action.sheet, form.copy(photosChanged = false))
            }

            is SheetButtonClicked -> {
                val button = action.button
                // onClose is handed to the base-class sheet handling as its close callback.
                onSheetButtonClicked(button) { onClose() }
                // A neutral button press also starts stub creation, but only while the state is
                // the editing variant and the form has no listing id yet.
                if (button == SheetButton.NEUTRAL && uiState.value is PlaceListingEditing &&
                    !uiState.value.form.hasListingId()
                ) {
                    viewModelScope.launch { createStubListing() }
                }
            }

            CloseRequested -> {
                onClose()
            }

            is UpdateVin -> {
                // Any VIN edit clears the duplicate flag, so the "currently exists" notice
                // disappears as soon as the user types.
                updateForm(
                    form.copy(
                        vin = form.vin.copy(text = action.value, isError = false),
                        listingExists = false
                    )
                )
            }

            DecodeVin -> {
                // Decoding goes through saveListing, which also creates the stub listing when
                // there is none yet.
                viewModelScope.launch { saveListing() }
            }

            SubmitVehicle -> {
                // SubmitVehicle and ConfirmVehicle both start the same checked stub creation.
                viewModelScope.launch { createStubListing() }
            }

            is SelectMake -> {
                viewModelScope.launch { selectMake(action.option) }
            }

            is SelectModel -> {
                // Storing the model and loading its trims run in one coroutine, so trims always
                // load for the option just stored. loadTrims clears the trim selection.
                viewModelScope.launch {
                    val current = uiState.value.form
                    updateForm(current.copy(model = current.model.copy(selected = action.option, isError = false)))
                    loadTrims(action.option.value)
                }
            }

            is SelectYear -> {
                selectYear(action.option)
            }

            ConfirmVehicle -> {
                viewModelScope.launch { createStubListing() }
            }

            is SetAllowText -> {
                // Routed through updateContactDetails, so turning allowText off also removes the
                // text contact method.
                val contactDetails = form.contactDetails
                updateContactDetails(
                    contactDetails.copy(allowText = contactDetails.allowText.copy(value = action.value))
                )
            }

            is SelectCity -> {
                val contactDetails = form.contactDetails
                updateContactDetails(contactDetails.copy(city = contactDetails.city.copy(selected = action.option)))
            }

            is UpdateEmail -> {
                val contactDetails = form.contactDetails
                updateContactDetails(contactDetails.copy(email = contactDetails.email.copy(text = action.value)))
            }

            is UpdateName -> {
                val contactDetails = form.contactDetails
                updateContactDetails(contactDetails.copy(name = contactDetails.name.copy(text = action.value)))
            }

            is UpdatePhone -> {
                val contactDetails = form.contactDetails
                updateContactDetails(contactDetails.copy(phone = contactDetails.phone.copy(text = action.value)))
            }

            is SelectState -> {
                val contactDetails = form.contactDetails
                updateContactDetails(
                    contactDetails.copy(state = contactDetails.state.copy(selected = action.option))
                )
            }

            is SetPhoneHidden -> {
                val contactDetails = form.contactDetails
                updateContactDetails(
                    contactDetails.copy(isPhoneHidden = contactDetails.isPhoneHidden.copy(value = action.value))
                )
            }

            is UpdateZip -> {
                // The zip is stored at once. The coroutine then reads the city and state, which
                // updateContactDetails may have changed, and passes them to the lookup.
                val contactDetails = form.contactDetails
                updateContactDetails(contactDetails.copy(zip = contactDetails.zip.copy(text = action.value)))
                viewModelScope.launch {
                    val current = uiState.value.form.contactDetails
                    lookupCityState(action.value, current.city.selected.value, current.state.selected.value)
                }
            }

            is SetTermsAccepted -> {
                // Any change to the terms toggle clears its error, whether it is turned on or off.
                updateForm(form.copy(termsAccepted = form.termsAccepted.copy(value = action.value, isError = false)))
            }

            is SelectSellerType -> {
                selectSellerType(action.option)
            }

            is UpdateDescription -> {
                updateForm(form.copy(description = form.description.copy(text = action.value, isError = false)))
            }

            is SelectBody -> {
                updateForm(form.copy(body = form.body.copy(selected = action.option, isError = false)))
            }

            is SelectCylinders -> {
                updateForm(form.copy(cylinders = form.cylinders.copy(selected = action.option, isError = false)))
            }

            is SelectDrive -> {
                updateForm(form.copy(drive = form.drive.copy(selected = action.option, isError = false)))
            }

            is SelectExteriorColor -> {
                updateForm(
                    form.copy(exteriorColor = form.exteriorColor.copy(selected = action.option, isError = false))
                )
            }

            is SelectExteriorCondition -> {
                updateForm(
                    form.copy(
                        exteriorCondition = form.exteriorCondition.copy(selected = action.option, isError = false)
                    )
                )
            }

            is SelectFuel -> {
                updateForm(form.copy(fuel = form.fuel.copy(selected = action.option, isError = false)))
            }

            is SelectInteriorColor -> {
                updateForm(
                    form.copy(interiorColor = form.interiorColor.copy(selected = action.option, isError = false))
                )
            }

            is SelectInteriorCondition -> {
                updateForm(
                    form.copy(
                        interiorCondition = form.interiorCondition.copy(selected = action.option, isError = false)
                    )
                )
            }

            is SelectLiters -> {
                updateForm(form.copy(liters = form.liters.copy(selected = action.option, isError = false)))
            }

            is UpdateMileage -> {
                updateForm(form.copy(mileage = form.mileage.copy(text = action.value, isError = false)))
            }

            is SelectDoors -> {
                // Door changes clear the error flag, which validate never sets for doors anyway.
                updateForm(form.copy(numberDoors = form.numberDoors.copy(selected = action.option, isError = false)))
            }

            is UpdatePrice -> {
                updateForm(form.copy(price = form.price.copy(text = action.value, isError = false)))
            }

            is SelectTitleType -> {
                updateForm(form.copy(titleType = form.titleType.copy(selected = action.option, isError = false)))
            }

            is SelectTransmission -> {
                updateForm(
                    form.copy(transmission = form.transmission.copy(selected = action.option, isError = false))
                )
            }

            is SelectTrim -> {
                updateForm(form.copy(trim = form.trim.copy(selected = action.option, isError = false)))
            }

            is UpdateYear -> {
                updateForm(form.copy(year = form.year.copy(text = action.value, isError = false)))
            }

            is ShowPreview -> {
                // Signed-in users in a paid vertical preview with the existing listing's status,
                // or "Stub" when there is no existing listing or it has no status. Everyone else
                // previews with "Active".
                val screen = action.screen
                val signedIn = (appData as AppDataStore).isSignedIn()
                val status = if (signedIn && VerticalList.paidVerticals.contains(vertical)) {
                    form.existingListing?.status() ?: "Stub"
                } else {
                    "Active"
                }
                val listing = pendingListing
                // The form's listing id wins when it is non-empty. Otherwise the draft id is used
                // unless isPlaceholderId rejects it, in which case null is passed. With no listing
                // id and a draft id that fails the placeholder check, the draft id is the one
                // previewed.
                val id = if (form.listingId.text.length > 0) {
                    form.listingId.text
                } else {
                    val draftId = draftListingId()
                    if (draftId != null && isPlaceholderId(draftId)) null else draftListingId()
                }
                // The last argument tells the preview whether the form holds a video.
                openPreview(screen, false, status, listing, id, form.video.video != null)
            }

            is ShowEditPreview -> {
                val screen = action.screen
                // The edit preview passes the existing listing's status unchanged, which is null
                // when nothing is being edited.
                val status = form.existingListing?.status()
                val listing = pendingListing
                val id = if (form.listingId.text.length > 0) {
                    form.listingId.text
                } else {
                    val draftId = draftListingId()
                    if (draftId != null && isPlaceholderId(draftId)) null else draftListingId()
                }
                openPreview(screen, true, status, listing, id, form.video.video != null)
            }

            is UpdateDealerLicense -> {
                val contactDetails = form.contactDetails
                updateContactDetails(
                    contactDetails.copy(
                        dealerLicenseNumber = contactDetails.dealerLicenseNumber.copy(
                            text = action.value,
                            isError = false
                        )
                    )
                )
            }

            is UpdateDealershipName -> {
                val contactDetails = form.contactDetails
                updateContactDetails(
                    contactDetails.copy(
                        dealershipName = contactDetails.dealershipName.copy(text = action.value, isError = false)
                    )
                )
            }

            is UpdateRibbonText -> {
                // Ribbon text is never flagged by validate, so clearing the flag here only resets
                // one set elsewhere.
                updateForm(form.copy(ribbonText = form.ribbonText.copy(text = action.value, isError = false)))
            }
        }

        // Photo events pass isPhotoEvent as true. Before submission they only set photosChanged and return,
        // so the pending listing below is not rebuilt for photo changes. Once the form reports
        // submitted, neither branch runs and pendingListing stops changing.
        if (isPhotoEvent && !uiState.value.form.isSubmitted()) {
            updateForm(uiState.value.form.copy(photosChanged = true))
            return
        }

        if (!isPhotoEvent && !uiState.value.form.isSubmitted()) {
            // The previous pending listing's id and autoStatus carry into the rebuild. Without an
            // earlier CarPalListing the status starts as "Stub".
            val id = pendingListing?.id
            val status = (pendingListing as? CarPalListing)?.autoStatus ?: "Stub"
            pendingListing = toCarPalListing(uiState.value.form, id, status, false)
        }
    }

    // Each check below re-reads uiState because the previous toggle replaced the form. The phone
    // check looks only at the phone text, while the text check looks at the allowText flag, so a
    // phone number that is present does not keep the text method on once allowText is off.
    fun updateContactDetails(details: ContactDetailsInput) {
        updateForm(uiState.value.form.copy(contactDetails = details))

        // Contact methods that are no longer backed by contact details are switched off
        if (uiState.value.form.contactDetails.phone.text.length == 0) {
            val contactMethods = uiState.value.form.contactMethods
            val method = ContactMethod.PHONE
            if (contactMethods.methods.contains(method)) {
                onAction(ToggleContactMethod(method), false)
            }
        }
        if (!uiState.value.form.contactDetails.allowText.value) {
            val contactMethods = uiState.value.form.contactMethods
            val method = ContactMethod.TEXT
            if (contactMethods.methods.contains(method)) {
                onAction(ToggleContactMethod(method), false)
            }
        }
        if (uiState.value.form.contactDetails.email.text.length == 0) {
            val contactMethods = uiState.value.form.contactMethods
            val method = ContactMethod.EMAIL
            if (contactMethods.methods.contains(method)) {
                onAction(ToggleContactMethod(method), false)
            }
        }
    }

    // close() is called only on the first request. After that isExiting stays true, so later close
    // requests, including those from sheet buttons, only rewrite the flag.
    fun onClose() {
        if (!uiState.value.form.isExiting) {
            close()
        }
        updateForm(uiState.value.form.copy(isExiting = true))
    }

    // Splits one flat option list by category into each select field, and a category with no
    // entries leaves its field with an empty list. Door options become NumberOption, with the
    // value parsed as an integer or 0 when it does not parse, so "4" becomes 4 and "four" becomes
    // 0. Selections already made are kept.
    fun setFieldOptions(list: List<SelectionOption>) {
        val form = uiState.value.form
        val numberDoors = list.filter { it.category == "numberDoors" }
            .map { NumberOption(it.value.toIntOrNull() ?: 0, it.label, it.detail) }
        // Year options run from the current year down to 1900, newest first. They are built here,
        // not taken from the loaded options.
        val years = (Calendar.getInstance().get(Calendar.YEAR) downTo 1900).map { SelectionOption(it.toString()) }
        updateForm(
            form.copy(
                yearSelection = form.yearSelection.copy(options = years),
                body = form.body.copy(options = list.filter { it.category == "body" }),
                titleType = form.titleType.copy(options = list.filter { it.category == "titleType" }),
                transmission = form.transmission.copy(options = list.filter { it.category == "transmission" }),
                cylinders = form.cylinders.copy(options = list.filter { it.category == "cylinders" }),
                liters = form.liters.copy(options = list.filter { it.category == "liters" }),
                fuel = form.fuel.copy(options = list.filter { it.category == "fuel" }),
                drive = form.drive.copy(options = list.filter { it.category == "drive" }),
                numberDoors = form.numberDoors.copy(options = numberDoors),
                exteriorColor = form.exteriorColor.copy(options = list.filter { it.category == "exteriorColor" }),
                interiorColor = form.interiorColor.copy(options = list.filter { it.category == "interiorColor" }),
                exteriorCondition = form.exteriorCondition.copy(
                    options = list.filter { it.category == "exteriorCondition" }
                ),
                interiorCondition = form.interiorCondition.copy(
                    options = list.filter { it.category == "interiorCondition" }
                ),
                sellerType = form.sellerType.copy(options = list.filter { it.category == "sellerType" })
            )
        )
    }

    // Delegates to the base-class reorderPhotos with the positions as given and whether a video is
    // present. The list it returns replaces the photos.
    fun movePhoto(from: Int, to: Int) {
        val form = uiState.value.form
        val photos = PlaceListingViewModel.reorderPhotos(from, to, form.photos, form.video.video != null)
        updateForm(form.copy(photos = form.photos.copy(photos = photos)))
    }

    // A null lookup leaves city and state as they were. Otherwise both selections and both option
    // lists are replaced, and a missing city or state becomes an empty selection. The update goes
    // through onAction, so contact methods are rechecked and pendingListing is rebuilt.
    suspend fun lookupCityState(zip: String, city: String, state: String) {
        val location = lookupLocation(zip, city, state)
        if (location != null) {
            val contactDetails = uiState.value.form.contactDetails
            val updated = contactDetails.copy(
                city = contactDetails.city.copy(
                    selected = location.city ?: SelectionOption(),
                    options = location.cityOptions
                ),
                state = contactDetails.state.copy(
                    selected = location.state ?: SelectionOption(),
                    options = location.stateOptions
                )
            )
            onAction(UpdateContactDetails(updated), false)
        }
    }

    // Takes only the first emission of the spec flow, or an empty list when the flow ends without
    // emitting, and resets the model selection and error. Trims are left for the caller to reload.
    suspend fun loadModels(make: String) {
        val models = vehicleSpecSource.getOptions(VehicleSpecType.Model, make = make).firstOrNull() ?: emptyList()
        val form = uiState.value.form
        updateForm(
            form.copy(model = form.model.copy(selected = SelectionOption(), isError = false, options = models))
        )
    }

    // Puts a new PalPhoto with the same path and a fresh random localId in place of the photo at
    // index. No other property of the old photo is copied. The index is not shifted for a video,
    // unlike in removePhoto, and out-of-range indexes do nothing.
    fun replacePhoto(index: Int) {
        if (index >= 0) {
            val photos = uiState.value.form.photos.photos.toMutableList()
            if (index < photos.size) {
                val previous = photos.removeAt(index)
                val replacement = PalPhoto()
                replacement.path = previous.path
                replacement.localId = UUID.randomUUID().toString()
                photos.add(index, replacement)
                val form = uiState.value.form
                updateForm(form.copy(photos = form.photos.copy(photos = photos)))
                return
            }
        }
    }

    // Loads the trims for the given model from the first emission of the spec flow, or an empty
    // list when there is none, and resets the trim selection and error.
    suspend fun loadTrims(model: String) {
        val trims = vehicleSpecSource.getOptions(VehicleSpecType.Trim, model = model).firstOrNull() ?: emptyList()
        val form = uiState.value.form
        updateForm(
            form.copy(trim = form.trim.copy(selected = SelectionOption(), isError = false, options = trims))
        )
    }

    // Each photo event becomes the matching action with isPhotoEvent true. Before submission it
    // then sets photosChanged instead of rebuilding pendingListing. Move requests do not arrive
    // here.
    override fun onPhotoEvent(event: PhotoEvent) {
        when (event) {
            is PhotoAdded -> onAction(AddPhoto(event.index, event.photo), true)
            is PhotoRemoved -> onAction(RemovePhoto(event.index), true)
            is PhotoReplaced -> onAction(ReplacePhoto(event.index), true)
        }
    }

    // Video changes update the form directly without going through onAction, so they neither set
    // photosChanged nor rebuild pendingListing. A failed video puts the state into failed with the
    // event's title and message, and leaves the current video in place.
    override fun onVideoEvent(event: VideoEvent) {
        when (event) {
            is VideoSelected -> {
                updateForm(uiState.value.form.copy(video = VideoInput(event.video)))
            }

            is VideoFailed -> {
                uiState.update {
                    PlaceListingFailed(
                        uiState.value.form,
                        uiState.value.progress,
                        DisplayText(event.title),
                        DisplayText(event.message),
                        uiState.value.dialog,
                        uiState.value.navigation
                    )
                }
            }

            VideoRemoved -> {
                updateForm(uiState.value.form.copy(video = VideoInput(null)))
            }
        }
    }

    // Counts photos only; a selected video is not included in the count.
    override fun photoCount(): Int {
        return uiState.value.form.photos.photos.size
    }
}
