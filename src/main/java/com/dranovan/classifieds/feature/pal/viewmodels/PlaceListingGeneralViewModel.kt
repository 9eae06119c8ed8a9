/*
 * Runs the place-listing form for the general vertical. A PlaceAdGeneralInput held in the
 * inherited StateHolder state is the single source of truth. UI and navigator events go through
 * dispatchAction, which either marks photos as changed or rebuilds a PalListing draft in
 * currentListing from the current input. Choosing a category, subcategory or loaded listing sets
 * off a chain: setLocation calls updateSelectedRegions, which calls applyFilterOption, which calls
 * updateListingType. Along that chain the market-type choices, price, price modifier, market
 * options and the required flags are reset. Market-type choices come from pendingFilterValues, so
 * they stay empty until applyFilters has run with the loaded options.
 */
package com.dranovan.classifieds.feature.pal.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import appdata.AppData
import appdata.AppDataImpl
import audio.AudioRecorder
import binding.ListingBinding
import catalog.Category
import catalog.Option
import categories.CategoryRepository
import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import com.dranovan.classifieds.feature.pal.data.models.ContactInput
import com.dranovan.classifieds.feature.pal.data.models.GeneralPalListing
import com.dranovan.classifieds.feature.pal.data.models.ListingType
import com.dranovan.classifieds.feature.pal.data.models.PalListing
import com.dranovan.classifieds.feature.pal.data.models.PlaceAdGeneralInput
import com.dranovan.classifieds.feature.pal.data.models.toPalListing
import events.AppEventSink
import formfields.CategoryField
import formfields.ContactMethodsField
import formfields.InputValidationError
import formfields.MultiOptionField
import formfields.PhotoUploadField
import formfields.PhotosField
import formfields.PositionField
import formfields.SelectionField
import formfields.TextField
import formfields.ToggleField
import formfields.ValuesField
import images.ImageConverter
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import listings.ContactMethod
import listings.GeneralListing
import listings.MarketType
import mappers.toOption
import mappers.toPhotoItem
import navigation.Navigator
import photos.PhotoItem
import placelisting.AddPhoto
import placelisting.AgreementChanged
import placelisting.CategoriesLoaded
import placelisting.CategoryOptionSelected
import placelisting.CategorySelected
import placelisting.CityChanged
import placelisting.ConditionSelected
import placelisting.ContactChanged
import placelisting.ContactCityChanged
import placelisting.ContactMethodToggled
import placelisting.ContactStateChanged
import placelisting.ContactZipChanged
import placelisting.ContinueClicked
import placelisting.DescriptionChanged
import placelisting.DismissRequested
import placelisting.DisplayContactChanged
import placelisting.EmailChanged
import placelisting.GeneralInputEvent
import placelisting.InvalidInputState
import placelisting.ListingLoaded
import placelisting.MarketOptionsChanged
import placelisting.MarketTypeSelected
import placelisting.NameChanged
import placelisting.OptionCheckedChanged
import placelisting.OptionsLoaded
import placelisting.PaymentTypeToggled
import placelisting.PhoneChanged
import placelisting.PhotoAdded
import placelisting.PhotoEditCleared
import placelisting.PhotoEditEvent
import placelisting.PhotoEditStarted
import placelisting.PhotoEvent
import placelisting.PhotoMoved
import placelisting.PhotoPickerResult
import placelisting.PhotoRemoved
import placelisting.PhotoReplaced
import placelisting.PhotoSwapRequested
import placelisting.PhotoSwapState
import placelisting.PhotosCommitted
import placelisting.PriceChanged
import placelisting.PriceModifierChanged
import placelisting.RefreshPhoto
import placelisting.RefreshRequested
import placelisting.RemovePhoto
import placelisting.RibbonTextChanged
import placelisting.SaveClicked
import placelisting.SellerTypeSelected
import placelisting.SpecificationSelected
import placelisting.StateChanged
import placelisting.StateHolder
import placelisting.SubcategoriesLoaded
import placelisting.SubcategorySelected
import placelisting.TextEnabledChanged
import placelisting.TitleChanged
import placelisting.VideoUrlChanged
import placelisting.ZipChanged
import preferences.UserPreferencesDao
import preferences.UserPreferencesRepository
import session.SessionManager
import source.DataSource
import specs.Specification
import strings.StringProvider
import uploads.PhotoUpload
import uploads.UploadStatus
import user.UserData
import com.dranovan.classifieds.model.Vertical
import verticals.VerticalList

/**
 * Passes Vertical.General and a starting PlaceAdGeneralInput to StateHolder. The input is built
 * from positional arguments, so their order must match PlaceAdGeneralInput's constructor exactly;
 * swapping two fields of the same type would compile and silently bind the wrong field. In the
 * starting form, contact display is on, the agreement toggle is required, and several text and
 * selection fields start as required. Other dependencies are handed straight to the superclass.
 */
class PlaceListingGeneralViewModel(
    private val listingRepository: CategoryRepository,
    private val dataSource: DataSource,
    private val stringProvider: StringProvider,
    private val sessionManager: SessionManager,
    private val navigator: Navigator,
    private val appData: AppData,
    userData: UserData,
    binding: ListingBinding,
    userPreferencesRepository: UserPreferencesRepository,
    audioRecorder: AudioRecorder,
    listingContactManager: StringProvider,
    workManager: ImageConverter,
    userPreferencesDao: UserPreferencesDao,
    appEvents: AppEventSink,
    savedStateHandle: SavedStateHandle
) : StateHolder<PlaceAdGeneralInput>(
    Vertical.General,
    savedStateHandle,
    appEvents,
    userPreferencesDao,
    workManager,
    listingContactManager,
    binding,
    userPreferencesRepository,
    audioRecorder,
    userData,
    PlaceAdGeneralInput(
        PhotosField(),
        PhotoUploadField(null),
        TextField(required = true),
        TextField(required = true),
        SelectionField(),
        CategoryField(),
        CategoryField(),
        TextField(),
        TextField(),
        SelectionField(),
        SelectionField(required = true),
        TextField(required = true),
        SelectionField(),
        SelectionField(required = true),
        MultiOptionField(),
        TextField(),
        emptyMap(),
        SelectionField(required = true),
        ValuesField(emptyList(), false, false),
        TextField(),
        ContactMethodsField(),
        ContactInput(displayContact = ToggleField(value = true)),
        emptyList(),
        ToggleField(required = true),
        true,
        null,
        false,
        false,
        false
    )
) {
    // Holds the draft that is rebuilt after each non-photo action while the input is unlocked. Its
    // id and classifiedStatus carry over from one rebuild to the next, and it is the listing
    // handed to submit on Continue and Save.
    private var currentListing: PalListing? = null

    // Holds the options whose group is "market_type", taken from the last applyFilters call. While
    // this list is empty, updateSelectedRegions finds no market types, so the market-type picker
    // stays empty.
    private var pendingFilterValues: List<Option> = emptyList()

    // restoreState runs synchronously before any coroutine starts. The four launches that follow
    // are independent, so their results may be applied in any order. Each load is dispatched with
    // fromPhotoEvent false, so it also rebuilds currentListing unless the input is locked.
    init {
        restoreState()
        viewModelScope.launch {
            // CategoriesLoaded only replaces the category picker's options and leaves any selected
            // category untouched.
            dispatchAction(CategoriesLoaded(listingRepository.getCategories(Vertical.General)), false)
        }
        viewModelScope.launch {
            // OptionsLoaded goes to applyFilters, which fills the seller type, price modifier,
            // condition, state and payment pickers and stores the market_type options.
            dispatchAction(OptionsLoaded(dataSource.getOptions()), false)
        }
        viewModelScope.launch {
            // A listing is loaded only when the session returns one; when it returns null, the
            // form stays as restored or defaulted.
            sessionManager.currentListing()?.let { dispatchAction(ListingLoaded(it), false) }
        }
        viewModelScope.launch {
            // This collection runs for the lifetime of viewModelScope and sends each navigator
            // photo event to onPhotoEvent.
            navigator.photoEvents.collect { onPhotoEvent(it) }
        }
        startObserving()
    }

    // Counts only the committed photo items; a pending upload held in pendingPhoto is not
    // included.
    override fun photoCount(): Int = state.value.input.photos.items.size

    // Turns navigator photo events into grid actions with fromPhotoEvent set to true. As a result,
    // dispatchAction sets photosChanged instead of rebuilding the draft.
    override fun onPhotoEvent(event: PhotoEvent) {
        when (event) {
            is PhotoAdded -> dispatchAction(AddPhoto(index = event.index, photo = event.photo), true)
            is PhotoRemoved -> dispatchAction(RemovePhoto(event.index), true)
            is PhotoReplaced -> dispatchAction(RefreshPhoto(event.index), true)
        }
    }

    // Tracks an in-progress photo edit. PhotoEditStarted stores the upload in pendingPhoto. While
    // that upload is set it occupies grid slot 0, so removeItem, duplicateItem and movePhoto shift
    // their indexes by one. PhotoEditCleared removes the upload again.
    override fun onPhotoEditEvent(event: PhotoEditEvent) {
        when (event) {
            is PhotoEditStarted -> {
                updateState(
                    state.value.input.copy(
                        pendingPhoto = state.value.input.pendingPhoto.copy(upload = event.upload)
                    )
                )
            }

            is PhotoSwapRequested -> {
                // Replaces the whole state object with a PhotoSwapState that carries the source
                // and target positions. The input, progress, banner and listingType are kept as
                // they are.
                state.update {
                    PhotoSwapState(
                        state.value.input,
                        state.value.progress,
                        PositionField(event.from),
                        PositionField(event.to),
                        state.value.banner,
                        state.value.listingType
                    )
                }
            }

            PhotoEditCleared -> {
                updateState(
                    state.value.input.copy(
                        pendingPhoto = state.value.input.pendingPhoto.copy(upload = null)
                    )
                )
            }
        }
    }

    // Single entry point for form events. Most branches copy one field with its new value and
    // clear that field's error flag. After the when, the tail either flags photosChanged or
    // rebuilds currentListing, and does neither while the input is locked. Helpers such as
    // updateContact, applyFilterOption and selectCategoryOption call back into this method, so the
    // tail can run several times for one user event.
    fun dispatchAction(action: GeneralInputEvent, fromPhotoEvent: Boolean) {
        when (action) {
            is AddPhoto -> addItem(action.index, action.photo)
            is RemovePhoto -> removeItem(action.index)
            is RefreshPhoto -> duplicateItem(action.index)
            is DescriptionChanged -> updateState(
                uiState.value.input.copy(
                    description = uiState.value.input.description.copy(value = action.text, error = false)
                )
            )

            is TitleChanged -> updateState(
                uiState.value.input.copy(
                    title = uiState.value.input.title.copy(value = action.text, error = false)
                )
            )

            is CategoryOptionSelected -> selectCategoryOption(action.option)
            is CategorySelected -> {
                // The chosen category is loaded again by name so the full record is stored. An
                // unknown name yields an empty Category. The write happens later through
                // updateState, not dispatchAction, so this call's tail does not rebuild the draft
                // for it.
                val category = action.category
                viewModelScope.launch {
                    val loaded = loadListingForState(category.name)
                    updateState(
                        state.value.input.copy(
                            category = state.value.input.category.copy(value = loaded, error = false)
                        )
                    )
                }
            }

            is SubcategorySelected -> setLocation(action.subcategory)
            is MarketTypeSelected -> applyFilterOption(action.option)
            is ConditionSelected -> updateState(
                uiState.value.input.copy(
                    condition = uiState.value.input.condition.copy(value = action.option, error = false)
                )
            )

            is PaymentTypeToggled -> updateState(
                uiState.value.input.copy(
                    paymentTypes = uiState.value.input.paymentTypes.copy(selected = toggleSelection(action))
                )
            )

            is PriceChanged -> updateState(
                uiState.value.input.copy(
                    price = uiState.value.input.price.copy(value = action.price, error = false)
                )
            )

            is PriceModifierChanged -> updateState(
                uiState.value.input.copy(
                    priceModifier = uiState.value.input.priceModifier.copy(
                        value = action.option,
                        error = false,
                        required = action.required
                    )
                )
            )

            is MarketOptionsChanged -> updateState(
                uiState.value.input.copy(
                    marketOptions = uiState.value.input.marketOptions.copy(
                        values = action.values,
                        error = false,
                        required = action.required
                    )
                )
            )

            is SellerTypeSelected -> updateState(
                uiState.value.input.copy(
                    sellerType = uiState.value.input.sellerType.copy(value = action.option, error = false)
                )
            )

            is SpecificationSelected -> updateOptionSelection(action.option, action.specification)
            is VideoUrlChanged -> updateState(
                uiState.value.input.copy(
                    videoUrl = uiState.value.input.videoUrl.copy(value = action.url)
                )
            )

            is ContinueClicked -> {
                // In edit mode, a listing that still awaits payment opens the payment screen
                // instead. The return leaves dispatchAction entirely, which skips submit and the
                // draft rebuild at the tail.
                if (uiState.value.input.isEditMode()) {
                    val listing = uiState.value.input.listing
                    if (listing != null && listing.isPendingPayment()) {
                        viewModelScope.launch {
                            navigator.openPayment(uiState.value.input.listing)
                        }
                        return
                    }
                }
                val source = action.source
                val paidVerticals = VerticalList.paidVerticals
                // A fee applies when the subcategory fee is above zero or the market type is
                // Service. For example, a fee of 0.0 with market type Service still counts as
                // having a fee.
                val hasFee = uiState.value.input.subcategory.value.fee > 0.0f ||
                    uiState.value.input.marketType.value.key == MarketType.Service.value
                // The cast assumes appData is an AppDataImpl; any other implementation makes this
                // line throw ClassCastException.
                val paidListingsEnabled = (appData as AppDataImpl).isPaidListingEnabled()
                // Chooses the status: with paid listings on and either a fee or a paid vertical,
                // the existing listing's status is kept, or "Stub" for a new one; otherwise it is
                // "Active". For example, a new listing with a fee of 5.0 and the flag on gets
                // "Stub". With the flag off, it gets "Active".
                val status = if (paidListingsEnabled && (hasFee || paidVerticals.contains(vertical))) {
                    uiState.value.input.listing?.status() ?: "Stub"
                } else {
                    "Active"
                }
                // Continue and Save differ only in the second argument and in how the status is
                // chosen. Whether an uploaded photo exists is read from the pending photo.
                submit(
                    source,
                    false,
                    status,
                    currentListing,
                    hasUploadedPhoto = uiState.value.input.pendingPhoto.uploadedPhoto() != null
                )
            }

            is SaveClicked -> {
                // Save reuses the loaded listing's status as is, which is null for a listing that
                // has never been loaded.
                submit(
                    action.source,
                    true,
                    uiState.value.input.listing?.status(),
                    currentListing,
                    hasUploadedPhoto = uiState.value.input.pendingPhoto.uploadedPhoto() != null
                )
            }

            is AgreementChanged -> updateState(
                uiState.value.input.copy(
                    agreement = uiState.value.input.agreement.copy(value = action.checked)
                )
            )

            is PhotosCommitted -> commitPhotos(action.photos, uiState.value.input.copy(photosChanged = false))
            is PhotoPickerResult -> handlePhotoResult(action.result) { onPhotoEvent(it) }
            is PhotoMoved -> movePhoto(action.from, action.to)
            is OptionsLoaded -> applyFilters(action.options)
            is CategoriesLoaded -> updateState(
                uiState.value.input.copy(
                    category = uiState.value.input.category.copy(options = action.categories)
                )
            )

            is SubcategoriesLoaded -> updateState(
                uiState.value.input.copy(
                    subcategory = uiState.value.input.subcategory.copy(options = action.subcategories)
                )
            )

            is ContactMethodToggled -> updateState(
                uiState.value.input.copy(
                    contactMethods = uiState.value.input.contactMethods.toggle(action.method)
                )
            )

            is ContactChanged -> updateContact(action.contact)
            is TextEnabledChanged -> updateContact(
                uiState.value.input.contact.copy(
                    textEnabled = uiState.value.input.contact.textEnabled.copy(value = action.enabled)
                )
            )

            is EmailChanged -> updateContact(
                uiState.value.input.contact.copy(
                    email = uiState.value.input.contact.email.copy(value = action.email)
                )
            )

            is NameChanged -> updateContact(
                uiState.value.input.contact.copy(
                    name = uiState.value.input.contact.name.copy(value = action.name)
                )
            )

            is PhoneChanged -> updateContact(
                uiState.value.input.contact.copy(
                    phone = uiState.value.input.contact.phone.copy(value = action.phone)
                )
            )

            is DisplayContactChanged -> updateContact(
                uiState.value.input.contact.copy(
                    displayContact = uiState.value.input.contact.displayContact.copy(value = action.enabled)
                )
            )

            // fetchDetails reloads the current subcategory; it does nothing in edit mode.
            RefreshRequested -> fetchDetails()
            is OptionCheckedChanged -> updateState(
                uiState.value.input.copy(optionChecked = action.checked)
            )

            is ContactCityChanged -> updateContact(
                uiState.value.input.contact.copy(
                    city = uiState.value.input.contact.city.copy(value = action.city)
                )
            )

            is ContactStateChanged -> updateContact(
                uiState.value.input.contact.copy(
                    state = uiState.value.input.contact.state.copy(value = action.state)
                )
            )

            is ContactZipChanged -> {
                // The zip is stored first, so the field updates right away. The launched lookup
                // then fills in city and state when it completes.
                updateContact(
                    uiState.value.input.contact.copy(
                        zip = uiState.value.input.contact.zip.copy(value = action.zip)
                    )
                )
                // City and state are sent as empty strings, so the lookup is driven by the zip
                // alone.
                viewModelScope.launch {
                    lookupContactLocation(action.zip, "", "")
                }
            }

            is ListingLoaded -> loadListing(action.listing)
            // Leaves the screen only when no dialog is showing; see onSaveRequested.
            DismissRequested -> onSaveRequested()
            is RibbonTextChanged -> updateState(
                uiState.value.input.copy(
                    ribbonText = uiState.value.input.ribbonText.copy(value = action.text)
                )
            )

            is ZipChanged -> updateState(
                uiState.value.input.copy(
                    zip = uiState.value.input.zip.copy(value = action.zip, error = false)
                )
            )

            is CityChanged -> {
                // The state field becomes required as soon as a city is typed and stops being
                // required when the city is cleared. For example, "Boise" makes state required,
                // and "" releases it. Neither the state's value nor its error flag is changed
                // here.
                val city = action.city
                updateState(
                    uiState.value.input.copy(
                        city = uiState.value.input.city.copy(value = city, error = false),
                        state = uiState.value.input.state.copy(required = city.length > 0)
                    )
                )
            }

            is StateChanged -> updateState(
                uiState.value.input.copy(
                    state = uiState.value.input.state.copy(value = action.state, error = false)
                )
            )
        }

        // Photo-driven actions only flag photosChanged and return, so the draft is not rebuilt for
        // them.
        if (fromPhotoEvent && !uiState.value.input.isLocked()) {
            updateState(uiState.value.input.copy(photosChanged = true))
            return
        }
        // Rebuilds the draft from the current input. It keeps the previous id and takes the status
        // from a GeneralPalListing draft, defaulting to "Stub" when there is no draft or it is of
        // another type.
        if (!fromPhotoEvent && !uiState.value.input.isLocked()) {
            val listingId = currentListing?.id
            val status = (currentListing as? GeneralPalListing)?.classifiedStatus ?: "Stub"
            currentListing = toPalListing(uiState.value.input, listingId, status, false)
        }
    }

    // A negative index is ignored. A null index, or one at or beyond the list size, appends the
    // photo. For example, with 3 items, index 1 inserts at position 1 and index 5 appends at
    // position 3. Unlike removeItem, the index is used as given, without the pending-upload
    // offset.
    fun addItem(index: Int?, photoItem: PhotoItem) {
        if (index != null && index < 0) return
        val updatedPhotos = state.value.input.photos.items.toMutableList()
        if (index != null && index < state.value.input.photos.items.size) {
            updatedPhotos.add(index, photoItem)
        } else {
            updatedPhotos.add(photoItem)
        }

        updateState(
            state.value.input.copy(
                photos = state.value.input.photos.copy(
                    items = updatedPhotos
                )
            )
        )
    }

    // The index is a grid position. With a pending upload, grid 0 is the upload: index 1 removes
    // items[0], while index 0 becomes -1 and is ignored. Indexes past the end are ignored too.
    fun removeItem(index: Int) {
        if (index < 0) return
        val updatedPhotos: MutableList<PhotoItem> = state.value.input.photos.items.toMutableList()
        var index = index
        // The pending upload takes the first slot of the photo grid.
        if (state.value.input.pendingPhoto.upload != null) index -= 1
        if (index < 0 || index >= updatedPhotos.size) return
        updatedPhotos.removeAt(index)

        updateState(
            state.value.input.copy(
                photos = state.value.input.photos.copy(
                    items = updatedPhotos
                )
            )
        )
    }

    // Replaces a photo in place at its grid position, using the same upload offset and range
    // checks as removeItem. For example, with an upload pending, grid index 2 replaces items[1].
    // Properties other than path and id are left at their PhotoItem defaults.
    fun duplicateItem(index: Int) {
        if (index < 0) return
        val updatedPhotos: MutableList<PhotoItem> = state.value.input.photos.items.toMutableList()
        var index = index
        // The pending upload takes the first slot of the photo grid.
        if (state.value.input.pendingPhoto.upload != null) index -= 1
        if (index < 0 || index >= updatedPhotos.size) return
        // The item is replaced by a new PhotoItem that carries only the path and gets a fresh
        // random id.
        val photoItem: PhotoItem = updatedPhotos.removeAt(index)
        val photoItemCopy = PhotoItem()
        photoItemCopy.path = photoItem.path
        photoItemCopy.id = UUID.randomUUID().toString()
        updatedPhotos.add(index, photoItemCopy)

        updateState(
            state.value.input.copy(
                photos = state.value.input.photos.copy(
                    items = updatedPhotos
                )
            )
        )
    }

    // The reordering is done by the inherited reorderPhotos, which is told whether a pending
    // upload occupies the first grid slot.
    fun movePhoto(from: Int, to: Int) {
        val reordered = reorderPhotos(
            from,
            to,
            state.value.input.photos,
            state.value.input.pendingPhoto.upload != null
        )
        updateState(
            state.value.input.copy(
                photos = state.value.input.photos.copy(
                    items = reordered
                )
            )
        )
    }

    // Selections are keyed by specification name. Choosing the option that is already selected
    // clears it: the key stays in the map with a null value. Choosing another option replaces the
    // value and keeps the field's other properties, and a new field is created when none exists
    // yet.
    fun updateOptionSelection(option: Option, specification: Specification) {
        val updatedSelections = state.value.input.specifications.toMutableMap()
        val existingField: SelectionField? = state.value.input.specifications[specification.name]
        if (existingField?.value == option) {
            updatedSelections[specification.name] = null
        } else {
            val updatedField: SelectionField = if (existingField != null) {
                existingField.copy(
                    value = option
                )
            } else {
                SelectionField(value = option)
            }
            updatedSelections[specification.name] = updatedField
        }

        updateState(
            state.value.input.copy(
                specifications = updatedSelections
            )
        )
    }

    // Splits one option list into pickers by group. States are sorted with compareBy: false sorts
    // before true, so keys in REGION_STATES come first, and each part is sorted by text. For
    // example, "CA" comes before "AK". Only the option lists are replaced; selected values are
    // kept.
    fun applyFilters(userFilterData: List<Option>) {
        val allFilters = userFilterData.filter {
            it.group == "state"
        }.sortedWith(
            compareBy(
                { option: Option -> option.key !in REGION_STATES },
                { option: Option -> option.text }
            )
        )
        val current = state.value.input
        val sellerType = state.value.input.sellerType.copy(
            options = userFilterData.filter { it.group == "sellerType" }
        )
        val priceModifier = state.value.input.priceModifier.copy(
            options = userFilterData.filter { it.group == "priceModifier" }
        )
        val condition = state.value.input.condition.copy(
            options = userFilterData.filter { it.group == "condition" }
        )
        val stateField = state.value.input.state.copy(options = allFilters)
        val paymentTypes = state.value.input.paymentTypes.copy(
            options = userFilterData.filter { it.group == "paymentTypesAccepted" }
        )
        updateState(
            current.copy(
                state = stateField,
                priceModifier = priceModifier,
                condition = condition,
                paymentTypes = paymentTypes,
                sellerType = sellerType
            )
        )
        // Market types are not shown yet; they are kept for updateSelectedRegions, which narrows
        // them to those the chosen subcategory allows.
        pendingFilterValues = userFilterData.filter {
            it.group == "market_type"
        }
    }

    // After writing the contact, this turns off any contact method that no longer has the data
    // behind it: an empty phone turns off PHONE, text disabled turns off TEXT, and an empty email
    // turns off EMAIL. ContactMethodToggled flips membership, so each contains check keeps the
    // toggle from switching a method on. Each nested dispatch also rebuilds the draft.
    fun updateContact(contact: ContactInput) {
        updateState(
            state.value.input.copy(
                contact = contact
            )
        )
        if (state.value.input.contact.phone.value.isEmpty() &&
            state.value.input.contactMethods.methods.contains(ContactMethod.PHONE)
        ) {
            dispatchAction(ContactMethodToggled(ContactMethod.PHONE), false)
        }
        if (!state.value.input.contact.textEnabled.value &&
            state.value.input.contactMethods.methods.contains(ContactMethod.TEXT)
        ) {
            dispatchAction(ContactMethodToggled(ContactMethod.TEXT), false)
        }
        if (state.value.input.contact.email.value.isEmpty() &&
            state.value.input.contactMethods.methods.contains(ContactMethod.EMAIL)
        ) {
            dispatchAction(ContactMethodToggled(ContactMethod.EMAIL), false)
        }
    }

    // Returns a new list with the option removed if it is present and added if it is not. State is
    // not changed here; the caller stores the result.
    fun toggleSelection(action: PaymentTypeToggled): List<Option> {
        val option = action.option
        return if (state.value.input.paymentTypes.selected.contains(option)) {
            state.value.input.paymentTypes.selected - option
        } else {
            state.value.input.paymentTypes.selected + option
        }
    }

    // Only one error can be added here, when input.isValid() is false, so the errors list holds at
    // most one entry. With no errors, the listed fields have their error flags cleared and true is
    // returned. Otherwise each field is marked with the negation of its own isValid(), one message
    // id is collected per error, and the state becomes an InvalidInputState.
    override fun isInputValid(): Boolean {
        val currentState = state
        val input = currentState.value.input
        val errors = ArrayList<InputValidationError>()
        if (!input.isValid()) {
            errors.add(PlaceAdGeneralInput.ValidationError.ERROR_REQUIRED_MISSING)
        }
        val current = currentState.value.input
        val noErrors = errors.isEmpty()
        val marketOptions = current.marketOptions
        val agreement = current.agreement
        val contactMethods = current.contactMethods
        val sellerType = current.sellerType
        val videoUrl = current.videoUrl
        val condition = current.condition
        val priceModifier = current.priceModifier
        val price = current.price
        val marketType = current.marketType
        val subcategory = current.subcategory
        val category = current.category
        val categorySelection = current.categorySelection
        val description = current.description
        val title = current.title
        var updated: PlaceAdGeneralInput
        if (noErrors) {
            updated = current.copy(
                title = title.copy(error = false),
                description = description.copy(error = false),
                categorySelection = categorySelection.copy(error = false),
                category = category.copy(error = false),
                subcategory = subcategory.copy(error = false),
                marketType = marketType.copy(error = false),
                price = price.copy(error = false),
                priceModifier = priceModifier.copy(error = false),
                condition = condition.copy(error = false),
                videoUrl = videoUrl.copy(error = false),
                sellerType = sellerType.copy(error = false),
                marketOptions = marketOptions.copy(error = false),
                contactMethods = contactMethods.copy(error = false),
                agreement = agreement.copy(error = false)
            )
        } else {
            updated = current
            for (error in errors) {
                // The branches are chosen by enum ordinal, so reordering the constants of
                // PlaceAdGeneralInput.ValidationError changes which branch and which message each
                // error gets.
                when ((error as PlaceAdGeneralInput.ValidationError).ordinal) {
                    0 -> {
                        val stateField = current.state
                        updated = updated.copy(
                            title = title.copy(error = !title.isValid()),
                            description = description.copy(error = !description.isValid()),
                            categorySelection = categorySelection.copy(error = !categorySelection.isValid()),
                            category = category.copy(error = !category.isValid()),
                            subcategory = subcategory.copy(error = !subcategory.isValid()),
                            state = stateField.copy(error = !stateField.isValid()),
                            marketType = marketType.copy(error = !marketType.isValid()),
                            price = price.copy(error = !price.isValid()),
                            priceModifier = priceModifier.copy(error = !priceModifier.isValid()),
                            condition = condition.copy(error = !condition.isValid()),
                            videoUrl = videoUrl.copy(error = !videoUrl.isValid()),
                            sellerType = sellerType.copy(error = !sellerType.isValid()),
                            marketOptions = marketOptions.copy(error = !marketOptions.isValid()),
                            contactMethods = contactMethods.copy(error = !contactMethods.isValid()),
                            agreement = agreement.copy(error = !agreement.isValid())
                        )
                    }

                    1, 2, 3 -> updated = updated.copy()
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
        // Each error ordinal maps to one string resource id, in the same order as errors.
        val messages = ArrayList<Int>()
        for (error in errors) {
            when ((error as PlaceAdGeneralInput.ValidationError).ordinal) {
                0 -> messages.add(2131952814)
                1 -> messages.add(2131952813)
                2 -> messages.add(2131952810)
                3 -> messages.add(2131952812)
                else -> throw NoWhenBranchMatchedException()
            }
        }
        if (messages.isNotEmpty()) {
            // Replaces the state with the marked input and messages, keeping progress, banner and
            // listingType.
            currentState.update {
                InvalidInputState(
                    updated,
                    currentState.value.progress,
                    messages,
                    currentState.value.banner,
                    currentState.value.listingType
                )
            }
            return false
        }
        return true
    }

    // With no dialog showing, this navigates back. Either way the dialog flag ends up false, so a
    // dismissal made while the dialog is open only closes the dialog.
    fun onSaveRequested() {
        if (!state.value.input.dialogVisible) {
            navigateBack()
        }
        updateState(state.value.input.copy(dialogVisible = false))
    }

    // Reloads the current subcategory by name and applies it through setLocation. That clears the
    // specifications and resets the market type and price.
    fun fetchDetails() {
        if (state.value.input.isEditMode()) return
        viewModelScope.launch {
            setLocation(loadListingForState(state.value.input.subcategory.value.name))
        }
    }

    // Fetches the named category of the General vertical, passing false as the third argument. A
    // null result becomes an empty Category, so callers never receive null.
    private suspend fun loadListingForState(listingId: String): Category {
        return listingRepository.getCategory(
            Vertical.General,
            listingId,
            false
        ) ?: Category()
    }

    // Uses the inherited lookupLocation. A null result leaves the contact unchanged. Otherwise the
    // city and state values become the result's choices, or empty Options when missing, and their
    // option lists are replaced. The change goes through ContactChanged, so updateContact prunes
    // contact methods and the draft is rebuilt.
    suspend fun lookupContactLocation(zip: String, city: String, stateCode: String) {
        val result = lookupLocation(zip, city, stateCode)
        if (result != null) {
            val contact = state.value.input.contact
            val cityField = state.value.input.contact.city.copy(
                value = result.city ?: Option(),
                options = result.cities
            )
            val stateField = state.value.input.contact.state.copy(
                value = result.state ?: Option(),
                options = result.states
            )
            dispatchAction(ContactChanged(contact.copy(city = cityField, state = stateField)), false)
        }
    }

    // Copies a loaded listing into the form. updateSelectedRegions runs first because it resets
    // the market type, price modifier, market options and price through applyFilterOption. The
    // full copy below then overwrites those with the listing's values, so moving this call after
    // the copy would wipe them.
    fun loadListing(listing: GeneralListing) {
        val listingMarketTypes = listing.subcategory?.marketTypes
        if (listingMarketTypes != null) {
            updateSelectedRegions(listingMarketTypes)
        }
        val listingSubcategory = listing.subcategory
        val specifications = listing.specifications
        // Each stored specification is matched by name against the subcategory's definitions, and
        // its option is matched by value or label. For example, a stored value equal to an
        // option's label still matches. When nothing matches, the field holds an empty Option.
        val specificationFields: Map<String, SelectionField?> = if (specifications != null) {
            specifications.associate { specification ->
                val option = listingSubcategory?.specifications
                    ?.firstOrNull { it.name == specification.name }
                    ?.options
                    ?.firstOrNull { it.value == specification.value || it.label == specification.value }
                    ?.let { toOption(it) }
                    ?: Option()
                specification.name to SelectionField(value = option)
            }
        } else {
            emptyMap()
        }
        // The state is matched by text against already loaded state options; if applyFilters has
        // not run yet, it ends up as an empty Option.
        val stateOption = state.value.input.state.options.firstOrNull { it.text == listing.state }
        val current = state.value.input
        val photos = state.value.input.photos.copy(
            items = listing.photos?.map { toPhotoItem(it) } ?: emptyList()
        )
        // The pending upload is the first PhotoUpload whose status is not FAILED, or null when
        // there is none.
        val upload = listing.uploads()
            ?.filterIsInstance<PhotoUpload>()
            ?.firstOrNull { it.status != UploadStatus.FAILED }
        val pendingPhoto = state.value.input.pendingPhoto.copy(upload = upload)
        val title = state.value.input.title.copy(value = listing.title)
        val description = state.value.input.description.copy(value = listing.description ?: "")
        val category = state.value.input.category.copy(value = listing.category ?: Category())
        val subcategory = state.value.input.subcategory.copy(value = listingSubcategory ?: Category())
        val marketType = state.value.input.marketType.copy(value = listing.marketType ?: Option())
        val price = state.value.input.price.copy(value = listing.price ?: "")
        val zip = state.value.input.zip.copy(value = listing.zip ?: "")
        val city = state.value.input.city.copy(value = listing.city ?: "")
        val stateField = state.value.input.state.copy(value = stateOption ?: Option())
        val priceModifier = state.value.input.priceModifier.copy(value = listing.priceModifier ?: Option())
        val condition = state.value.input.condition.copy(value = listing.condition ?: Option())
        val paymentTypes = state.value.input.paymentTypes.copy(selected = listing.paymentTypes ?: emptyList())
        // The provider is fixed, so a watch-page URL is built whenever youtubeId is non-empty;
        // otherwise the field gets an empty string.
        val provider = "youtube".lowercase(Locale.ROOT)
        val youtubeId = listing.youtubeId
        val videoUrl = if (provider == "youtube" && !youtubeId.isNullOrEmpty()) {
            "https://www.youtube.com/watch?v=$youtubeId"
        } else {
            null
        }
        val videoUrlField = state.value.input.videoUrl.copy(value = videoUrl ?: "")
        val sellerType = state.value.input.sellerType.copy(value = listing.sellerType ?: Option())
        val marketOptions = state.value.input.marketOptions.copy(values = listing.marketOptions ?: emptyList())
        val contactMethods = state.value.input.contactMethods.copy(methods = listing.contactMethods ?: emptyList())
        val ribbon: DisplayRibbon? = listing.displayRibbon
        val ribbonText = state.value.input.ribbonText.copy(value = ribbon?.text ?: "")
        val phone = listing.phone
        // Text messaging is switched on exactly when the listing has a non-empty phone. The
        // contact city and state are wrapped in Options built from the stored text.
        val contact = state.value.input.contact.copy(
            name = state.value.input.contact.name.copy(value = listing.contactName ?: ""),
            email = state.value.input.contact.email.copy(value = listing.email ?: ""),
            phone = state.value.input.contact.phone.copy(value = phone ?: ""),
            textEnabled = state.value.input.contact.textEnabled.copy(value = !phone.isNullOrEmpty()),
            city = state.value.input.contact.city.copy(value = Option(listing.contactCity ?: "")),
            state = state.value.input.contact.state.copy(value = Option(listing.contactState ?: ""))
        )
        // A single update writes every loaded field and records the listing, which isEditMode and
        // ContinueClicked read later.
        updateState(
            current.copy(
                photos = photos,
                pendingPhoto = pendingPhoto,
                title = title,
                description = description,
                category = category,
                subcategory = subcategory,
                zip = zip,
                city = city,
                state = stateField,
                marketType = marketType,
                price = price,
                priceModifier = priceModifier,
                condition = condition,
                paymentTypes = paymentTypes,
                videoUrl = videoUrlField,
                specifications = specificationFields,
                sellerType = sellerType,
                marketOptions = marketOptions,
                ribbonText = ribbonText,
                contactMethods = contactMethods,
                contact = contact,
                listing = listing
            )
        )
        // The checks run in order and the first one wins: a category name containing "free" in any
        // case gives FREE, then In Search Of gives ISO, then Service gives SERVICE. For example,
        // "Free Stuff" with market type Service is FREE.
        val type = if (state.value.input.category.value.name.contains("free", ignoreCase = true)) {
            ListingType.FREE
        } else if (state.value.input.marketType.value.key == MarketType.InSearchOf.value) {
            ListingType.ISO
        } else if (state.value.input.marketType.value.key == MarketType.Service.value) {
            ListingType.SERVICE
        } else {
            ListingType.STANDARD
        }
        // Only standard listings keep the loaded price.
        when (type) {
            // Non-standard types dispatch a price of "0", which also rebuilds the draft.
            ListingType.STANDARD -> Unit
            else -> dispatchAction(PriceChanged("0"), false)
        }
        // Price is required only for STANDARD, and condition is required for every type except
        // SERVICE. The type is also passed to updateState as listingType.
        val isStandard = type == ListingType.STANDARD
        val isNotService = type != ListingType.SERVICE
        updateState(
            state.value.input.copy(
                price = state.value.input.price.copy(required = isStandard),
                condition = state.value.input.condition.copy(required = isNotService)
            ),
            listingType = type
        )
    }

    // Keeps the stored market_type options whose key equals one of the given market types' values,
    // then selects the first one. For example, stored keys for sale, for rent and service with a
    // subcategory allowing only for rent give one option, which is selected. With no match, an
    // empty Option is selected.
    fun updateSelectedRegions(marketTypes: List<MarketType>) {
        val available = pendingFilterValues.filter { option ->
            marketTypes.map { it.value }.contains(option.key)
        }
        updateState(
            state.value.input.copy(
                marketType = state.value.input.marketType.copy(
                    options = available
                )
            )
        )
        applyFilterOption(available.firstOrNull() ?: Option())
    }

    // Clears the price modifier and market options. Both become required only when the option is
    // For Rent. The market type is then set, and updateListingType must run after that because it
    // reads the new value. Finally, condition becomes required unless the market type is Service.
    fun applyFilterOption(option: Option) {
        this.dispatchAction(
            PriceModifierChanged(
                Option(),
                option.key == MarketType.ForRent.value
            ), false
        )
        this.dispatchAction(
            MarketOptionsChanged(
                emptyList(),
                option.key == MarketType.ForRent.value
            ), false
        )

        updateState(
            state.value.input.copy(
                marketType = state.value.input.marketType.copy(value = option)
            )
        )
        updateListingType()
        val isService = state.value.input.marketType.value.key == MarketType.Service.value
        updateState(
            state.value.input.copy(
                condition = state.value.input.condition.copy(
                    required = !isService
                )
            )
        )
    }

    // The option's text is matched against category names and its key against subcategory names;
    // when a name does not match, the current value is kept. The category is then reloaded
    // asynchronously, while the subcategory is applied at once through setLocation.
    fun selectCategoryOption(option: Option) {
        val category = state.value.input.category.options.firstOrNull { it.name == option.text }
            ?: state.value.input.category.value
        val subcategory = state.value.input.subcategory.options.firstOrNull { it.name == option.key }
            ?: state.value.input.subcategory.value
        updateState(
            state.value.input.copy(
                categorySelection = state.value.input.categorySelection.copy(value = option)
            )
        )
        dispatchAction(CategorySelected(category), false)
        dispatchAction(SubcategorySelected(subcategory), false)
    }

    // Uses the same ordered classification as loadListing. STANDARD clears the price to "" and
    // every other type sets "0", so any price typed before a market-type or subcategory change is
    // discarded. The price field is required only for STANDARD.
    fun updateListingType() {
        val type = if (state.value.input.category.value.name.contains("free", ignoreCase = true)) {
            ListingType.FREE
        } else if (state.value.input.marketType.value.key == MarketType.InSearchOf.value) {
            ListingType.ISO
        } else if (state.value.input.marketType.value.key == MarketType.Service.value) {
            ListingType.SERVICE
        } else {
            ListingType.STANDARD
        }
        when (type) {
            ListingType.STANDARD -> this.dispatchAction(PriceChanged(""), false)
            else -> this.dispatchAction(PriceChanged("0"), false)
        }
        val priceField = state.value.input.price.copy(
            required = type == ListingType.STANDARD
        )
        updateState(state.value.input.copy(price = priceField), listingType = type)
    }

    // Stores the subcategory and clears every specification selection, since selections are keyed
    // by the previous subcategory's specification names. It then narrows the market types and
    // classifies the listing. updateListingType therefore runs twice: once through
    // applyFilterOption and once here.
    fun setLocation(category: Category) {
        updateState(
            state.value.input.copy(
                subcategory = state.value.input.subcategory.copy(value = category, error = false),
                specifications = emptyMap()
            )
        )
        updateSelectedRegions(category.marketTypes)
        updateListingType()
    }

    // REGION_STATES is read only by the sort in applyFilters. The order of its entries has no
    // effect, because matching states are sorted by text.
    companion object {
        // States that sort ahead of the rest in the state picker.
        private val REGION_STATES: List<String> = listOf("UT", "ID", "WY", "NV", "AZ", "CO", "CA")
    }
}
