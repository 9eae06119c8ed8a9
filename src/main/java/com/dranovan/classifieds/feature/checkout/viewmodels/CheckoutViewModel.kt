/*
 * Runs a listing checkout. It loads a listing and its pricing, then steps the user through
 * sections, options and pages of products, recording what they enter as inputs and what they pick
 * as selections. The flow ends in one of three ways: a free activation or renewal, a cart that is
 * created and then purchased, or a finish with nothing to buy. All screen state lives in one
 * MutableStateFlow of CheckoutState subtypes, and each change builds a new state object that
 * carries the shared navigation, input and selection fields forward. UI events enter through
 * onCheckoutAction, which often calls itself with derived actions, so Previous and Next become
 * page, option or section jumps. Purchasing reads its cart only from a PaymentReady state, so
 * createCart or createSubscriptionCart must succeed first.
 */
package com.dranovan.classifieds.feature.checkout.viewmodels

import events.AppEventSink
import analytics.CheckoutCompletedEvent
import analytics.CheckoutSkippedEvent
import analytics.ExitPromptDismissedEvent
import analytics.ExitPromptedEvent
import analytics.HelpViewedEvent
import analytics.ProductRemovedEvent
import analytics.RemoveProductPromptedEvent
import analytics.RequiredProductDeclinedEvent
import analytics.SectionInfoViewedEvent
import analytics.SectionViewedEvent
import appdata.AppData
import checkoutdata.CheckoutRepository
import checkoutmodels.Cart
import checkoutmodels.CheckoutSection
import checkoutmodels.DateAvailability
import checkoutmodels.InputType
import checkoutmodels.PricingProduct
import checkoutmodels.ProductInput
import checkoutmodels.ProductOption
import checkoutmodels.ProductSelection
import checkoutmodels.Receipt
import checkoutmodels.ReceiptItem
import checkoutmodels.SubscriptionCart
import checkoutstate.CheckoutContent
import checkoutstate.CheckoutError
import checkoutstate.CheckoutState
import checkoutstate.ConfirmExit
import checkoutstate.ConfirmRemoveProduct
import checkoutstate.ContinueToPaymentClicked
import checkoutstate.DatesChanged
import checkoutstate.DialogDismissed
import checkoutstate.ExitClicked
import checkoutstate.ExitDismissed
import checkoutstate.GoToOption
import checkoutstate.GoToPage
import checkoutstate.GoToSection
import checkoutstate.HelpClicked
import checkoutstate.InitialLoad
import checkoutstate.NavigationDirection
import checkoutstate.Next
import checkoutstate.NoPurchaseNeeded
import checkoutstate.PaymentReady
import checkoutstate.PlaceOrderClicked
import checkoutstate.Previous
import checkoutstate.Processing
import checkoutstate.PurchaseComplete
import checkoutstate.Purchasing
import checkoutstate.RemoveProductConfirmed
import checkoutstate.RemoveProductRequested
import checkoutstate.RequiredProductSkipped
import checkoutstate.SectionInfoClicked
import checkoutstate.SelectionChanged
import checkoutstate.Skip
import checkoutstate.TextChanged
import checkoutstate.ToggleEvent
import com.dranovan.classifieds.feature.checkout.data.models.ListingUpgrade
import com.dranovan.classifieds.feature.checkout.data.models.Product
import com.dranovan.classifieds.feature.checkout.data.models.ProductQuantity
import com.dranovan.classifieds.ui.models.InputBoolean
import com.dranovan.classifieds.ui.models.InputDates
import com.dranovan.classifieds.ui.models.InputString
import com.dranovan.classifieds.ui.models.PlainText
import com.dranovan.classifieds.ui.models.ResourceText
import com.dranovan.classifieds.ui.models.UiText
import entry.EntryType
import java.time.LocalDate
import java.time.ZoneId
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import listingmodels.Listing
import listings.ListingRepository
import listingstatus.ListingStatusRepository
import outcome.CheckoutOutcome
import network.ApiFailure
import network.ApiSuccess
import session.UserSession
import storage.SessionStore
import storagekeys.StorageKey
import summary.toCartSummary
import user.User
import user.UserData
import com.dranovan.classifieds.model.Vertical
import androidx.lifecycle.ViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

/**
 * Gets repositories for listing, listing-status and checkout calls, session storage, an analytics
 * event sink and user and app data. Navigation arguments are read once from the SavedStateHandle
 * when the object is built.
 */
class CheckoutViewModel(
    private val listingRepository: ListingRepository,
    private val listingStatusRepository: ListingStatusRepository,
    private val checkoutRepository: CheckoutRepository,
    private val sessionStore: SessionStore,
    private val appEvents: AppEventSink,
    private val userData: UserData,
    private val appData: AppData,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * May be null. Each user of it checks for null or empty, or falls back: init passes an empty
     * string, and purchaseSubscription falls back to id 0.
     */
    private val listingId: String? = savedStateHandle["listingId"]
    /**
     * The vertical is stored in saved state as an ordinal. A missing key selects entries[0], and
     * an ordinal outside the enum's range throws while the view model is being built.
     */
    private val vertical: Vertical = Vertical.entries[savedStateHandle["vertical"] ?: 0]
    /**
     * Passed on to NoPurchaseNeeded and ConfirmExit so those states can report whether listing
     * data changed. A missing key means false.
     */
    private val hasListingDataChanged: Boolean = savedStateHandle["hasListingDataChanged"] ?: false
    /**
     * Resolved the same way as vertical: an ordinal index with a default of 0, and an out-of-range
     * value throws.
     */
    private val entryType: EntryType = EntryType.entries[savedStateHandle["entryType"] ?: 0]

    /**
     * Starts as InitialLoad with the sandbox flag from app data. Until loadPricing replaces it
     * with CheckoutContent, reads of listing, sections or indexes see whatever InitialLoad
     * exposes.
     */
    private val _state = MutableStateFlow<CheckoutState>(InitialLoad(appData.isSandbox))
    /**
     * Shared in viewModelScope while it has subscribers. Its initial value is the state at
     * construction, and later values mirror _state.
     */
    val stateFlow: StateFlow<CheckoutState> =
        _state.asStateFlow().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), _state.value)

    init {
        // Fetches the listing first because loadPricing needs it. On ApiFailure nothing is
        // updated, so the state stays InitialLoad.
        viewModelScope.launch {
            val id = listingId.orEmpty()
            val result = listingRepository.getListing(vertical, id)
            if (result is ApiSuccess) {
                // Pricing takes a numeric listing number. A null, empty or non-numeric id is sent
                // as 0.
                loadPricing(id.toIntOrNull() ?: 0, result.data)
            }
        }
    }

    /**
     * Places an order for the cart held by PaymentReady. In any other state, or when the cart is
     * missing, an error is shown and nothing is sent.
     */
    private suspend fun purchase() {
        val cart = (_state.value as? PaymentReady)?.cart
        if (cart == null) {
            showError(ResourceText(2131951867), ResourceText(2131952762))
            return
        }
        // The two type checks are independent ifs, not a when. A cart that matches neither type
        // falls through without a state change.
        if (cart is SubscriptionCart) {
            purchaseSubscription(cart)
        }
        if (cart is Cart) {
            purchaseCart(cart)
        }
    }

    /**
     * Splits pricing sections by isIncluded. Sections that are not included become the navigable
     * sections; included ones are kept apart. Products referenced by options of included sections,
     * and marked required, are pre-selected. For example, if an included section lists products 5
     * and 7 and only 7 is required, selections start as [ProductSelection(7, true)]. All indexes
     * start at 0 and inputs start empty.
     */
    private suspend fun loadPricing(listingNumber: Int, listing: Listing) {
        // Read from the current state, which here is still the InitialLoad built with
        // appData.isSandbox.
        val isSandbox = _state.value.isSandbox
        val isInternal = appData.isInternal
        when (val result = checkoutRepository.getPricing(listingNumber, vertical, isSandbox, isInternal)) {
            is ApiSuccess -> {
                val pricing = result.data
                val includedSections = pricing.sections.filter { it.isIncluded }
                // A product counts as included if any option of any included section points at its
                // id.
                val includedProducts = pricing.products.filter { product ->
                    includedSections
                        .flatMap { section -> section.options.map { it.productId } }
                        .contains(product.id)
                }
                // Required products of the included sections start out selected.
                val requiredSelections = includedProducts
                    .filter { it.isRequired }
                    .map { ProductSelection(it, true) }
                // The full product list is kept, not just the included products, so later lookups
                // by product id can find any priced product.
                updateContent(
                    listing,
                    entryType,
                    pricing.products,
                    pricing.sections.filter { !it.isIncluded },
                    includedSections,
                    0,
                    0,
                    0,
                    0,
                    emptyList(),
                    requiredSelections
                )
            }

            is ApiFailure -> {
                // A non-empty server message is shown verbatim. Otherwise a fixed resource text is
                // used. The same fallback pattern appears in activateListing.
                val message = result.error.message
                showError(
                    ResourceText(2131952132),
                    if (!message.isNullOrEmpty()) PlainText(message) else ResourceText(2131953926)
                )
            }
        }
    }

    /**
     * Every parameter defaults to the matching field of the current state, so callers name only
     * what changes. It always produces CheckoutContent, which replaces any error, dialog or
     * processing state; DialogDismissed depends on this. isSandbox defaults to appData, not to the
     * current state.
     */
    private fun updateContent(
        listing: Listing = _state.value.listing,
        entryType: EntryType = _state.value.entryType,
        products: List<PricingProduct> = _state.value.products,
        sections: List<CheckoutSection> = _state.value.sections,
        includedSections: List<CheckoutSection> = _state.value.includedSections,
        sectionIndex: Int = _state.value.sectionIndex,
        optionIndex: Int = _state.value.optionIndex,
        pageIndex: Int = _state.value.pageIndex,
        maxSectionIndex: Int = _state.value.maxSectionIndex,
        inputs: List<ProductInput> = _state.value.inputs,
        selections: List<ProductSelection> = _state.value.selections,
        isSandbox: Boolean = appData.isSandbox
    ) {
        // The update lambda ignores its argument. The new state is built from the parameters,
        // whose defaults were evaluated against _state.value before this call.
        _state.update {
            CheckoutContent(
                listing,
                entryType,
                products,
                sections,
                includedSections,
                sectionIndex,
                optionIndex,
                pageIndex,
                maxSectionIndex,
                inputs,
                selections,
                isSandbox
            )
        }
    }

    /**
     * Copies every navigation, input and selection field into CheckoutError, so a later
     * updateContent call, such as from DialogDismissed, returns the user to the same section,
     * option and page with their choices intact.
     */
    private fun showError(title: ResourceText, message: UiText) {
        val listing = _state.value.listing
        val entryType = _state.value.entryType
        val products = _state.value.products
        val sections = _state.value.sections
        val includedSections = _state.value.includedSections
        val sectionIndex = _state.value.sectionIndex
        val optionIndex = _state.value.optionIndex
        val pageIndex = _state.value.pageIndex
        val maxSectionIndex = _state.value.maxSectionIndex
        val inputs = _state.value.inputs
        val selections = _state.value.selections
        val isSandbox = appData.isSandbox
        _state.update {
            CheckoutError(
                listing,
                entryType,
                products,
                sections,
                includedSections,
                sectionIndex,
                optionIndex,
                pageIndex,
                maxSectionIndex,
                inputs,
                selections,
                isSandbox,
                title,
                message
            )
        }
    }

    /**
     * Handles a cart that needs no payment. The listing id must be present, the total price must
     * be 0, and the cart summary must contain an activation or a renewal product. The state moves
     * to Processing, the activation and renewal calls run one after the other as needed, and
     * completion happens only if neither left the state as CheckoutError.
     */
    suspend fun activateListing() {
        val listingId = listingId
        // A positive total means payment is required, so this route is refused and the error is
        // shown instead.
        if (listingId.isNullOrEmpty() || _state.value.totalPrice > 0) {
            showError(ResourceText(2131951867), ResourceText(2131951868))
            return
        }
        val cart = _state.value.toCartSummary()
        val hasActivation = cart.items.any { it.product.id == Product.Id.ACTIVE_LISTING.value }
        val hasRenewal = cart.items.any { it.product.id == Product.Id.RENEW_LISTING.value }
        // A free cart with neither product has nothing to do here.
        if (!hasActivation && !hasRenewal) {
            showError(ResourceText(2131952761), ResourceText(2131953915))
            return
        }
        // Processing keeps every current field so that an error shown later still has the user's
        // position and choices.
        _state.update {
            Processing(
                _state.value.listing,
                _state.value.entryType,
                _state.value.products,
                _state.value.sections,
                _state.value.includedSections,
                _state.value.sectionIndex,
                _state.value.optionIndex,
                _state.value.pageIndex,
                _state.value.maxSectionIndex,
                _state.value.inputs,
                _state.value.selections,
                appData.isSandbox
            )
        }
        if (hasActivation) {
            // listingId.toInt() throws if the id is not numeric. The isNullOrEmpty check above
            // only rules out null and empty.
            when (val result = listingStatusRepository.activateListing(vertical, listingId.toInt())) {
                is ApiFailure -> {
                    val message = result.error.message
                    showError(
                        ResourceText(2131951867),
                        if (!message.isNullOrEmpty()) PlainText(message) else ResourceText(2131952130)
                    )
                }

                is ApiSuccess -> if (!result.data) {
                    showError(ResourceText(2131951867), ResourceText(2131952130))
                }
            }
        }
        // Runs even if the activation call just failed. Either failure alone is enough to block
        // completion below.
        if (hasRenewal) {
            when (val result = listingStatusRepository.renewListing(vertical, listingId.toInt())) {
                is ApiFailure -> {
                    val message = result.error.message
                    showError(
                        ResourceText(2131951867),
                        if (!message.isNullOrEmpty()) PlainText(message) else ResourceText(2131952134)
                    )
                }

                is ApiSuccess -> if (!result.data) {
                    showError(ResourceText(2131951867), ResourceText(2131952134))
                }
            }
        }
        // Completion depends on the state type, not on the individual results. For example, if
        // activation succeeds but renewal returns false, the state is CheckoutError and
        // completeCheckout is skipped.
        if (_state.value !is CheckoutError) {
            // Uses the listing status from before any refresh: "Active" later selects the UPGRADED
            // outcome, and any status other than "Stub" counts as published.
            val isActive = _state.value.listing.status == "Active"
            val isPublished = _state.value.listing.status != "Stub"
            completeCheckout(null, isActive, isPublished, listingId)
        }
    }

    /**
     * Turns the cart summary into ListingUpgrade entries and sends them with the total price and
     * cart id. On success it completes checkout with the returned data as the receipt; on failure
     * it shows an error.
     */
    private suspend fun purchaseCart(cart: Cart) {
        val cartId = cart.cartId
        val listingId = listingId
        if (cartId.isNullOrEmpty() || listingId.isNullOrEmpty()) {
            showError(ResourceText(2131951867), ResourceText(2131952762))
            return
        }
        // Purchasing keeps the cart so the UI can still show it while the request runs.
        _state.update {
            Purchasing(
                _state.value.listing,
                _state.value.entryType,
                _state.value.products,
                _state.value.sections,
                _state.value.includedSections,
                _state.value.sectionIndex,
                _state.value.optionIndex,
                _state.value.pageIndex,
                _state.value.maxSectionIndex,
                _state.value.inputs,
                _state.value.selections,
                appData.isSandbox,
                cart
            )
        }
        // Captured before the purchase because completeCheckout fetches the listing again, and its
        // status may have changed by then.
        val isActive = _state.value.listing.status == "Active"
        val isPublished = _state.value.listing.status != "Stub"
        // Throws on a non-numeric id. The guard above only rejects null or empty.
        val id = listingId.toInt()
        val summary = _state.value.toCartSummary()
        val upgrades = ArrayList<ListingUpgrade>()
        for (item in summary.items) {
            val product = item.product
            val input = summary.inputFor(product)
            // Items without an input are bought once.
            val quantity = input?.quantity ?: 1
            // Summary items whose id matches no Product.Id value are left out of the upgrade list
            // without notice.
            val productId = Product.Id.entries.firstOrNull { it.value == product.id }
            if (productId != null) {
                when (productId) {
                    Product.Id.ACTIVE_LISTING -> upgrades.add(ListingUpgrade(product.id, quantity))
                    Product.Id.RENEW_LISTING -> upgrades.add(ListingUpgrade(product.id, quantity))
                    Product.Id.RIBBON -> {
                        // A ribbon must have a string input. A missing input or one of another
                        // type makes the cast throw. The entered text goes in the third argument.
                        val ribbon = input?.value as InputString
                        upgrades.add(ListingUpgrade(product.id, quantity, ribbon.value))
                    }

                    Product.Id.FEATURED_LISTING -> {
                        val dates = input?.value as InputDates
                        // Each date becomes local midnight in the device's time zone, converted to
                        // Unix seconds; dividing milliseconds by 1000 drops the sub-second part.
                        // Devices in different zones therefore send different numbers for the same
                        // calendar date.
                        val seconds = dates.dates.map {
                            it.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() / 1000
                        }
                        // Featured dates go in featuredDates. The boost branch below uses the same
                        // conversion but fills boosts.
                        upgrades.add(ListingUpgrade(product.id, quantity, featuredDates = seconds))
                    }

                    Product.Id.BOOST_LISTING -> {
                        val dates = input?.value as InputDates
                        val seconds = dates.dates.map {
                            it.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() / 1000
                        }
                        upgrades.add(ListingUpgrade(product.id, quantity, boosts = seconds))
                    }

                    // These products carry only an id and a quantity.
                    Product.Id.CARFAX_REPORT -> upgrades.add(ListingUpgrade(product.id, quantity))
                    Product.Id.ACTIVE_LISTING_SUBSCRIPTION -> upgrades.add(ListingUpgrade(product.id, quantity))
                }
            }
        }
        // The current state's totalPrice is sent along with the upgrades, so the charged amount
        // follows the selections at this moment.
        val result = checkoutRepository.purchase(
            id,
            vertical,
            upgrades,
            _state.value.totalPrice,
            cart.cartId!!,
            _state.value.isSandbox
        )
        when (result) {
            is ApiSuccess -> completeCheckout(result.data, isActive, isPublished, listingId)
            is ApiFailure -> showError(ResourceText(2131951867), ResourceText(2131951868))
        }
    }

    /**
     * Buys the active-listing subscription product for the current member against a
     * SubscriptionCart. It builds a Receipt from the response and completes checkout. If pricing
     * has no subscription product, it shows an error before any state change.
     */
    private suspend fun purchaseSubscription(cart: SubscriptionCart) {
        val listingId = listingId
        val isActive = _state.value.listing.status == "Active"
        val isPublished = _state.value.listing.status != "Stub"
        val subscription = _state.value.products.firstOrNull {
            it.id == Product.Id.ACTIVE_LISTING_SUBSCRIPTION.value
        }
        if (subscription == null) {
            showError(ResourceText(2131951867), ResourceText(2131951868))
            return
        }
        _state.update {
            Purchasing(
                _state.value.listing,
                _state.value.entryType,
                _state.value.products,
                _state.value.sections,
                _state.value.includedSections,
                _state.value.sectionIndex,
                _state.value.optionIndex,
                _state.value.pageIndex,
                _state.value.maxSectionIndex,
                _state.value.inputs,
                _state.value.selections,
                appData.isSandbox,
                cart
            )
        }
        // A missing listing id becomes 0 here, and becomes an empty string for completeCheckout
        // below.
        val id = listingId?.toInt() ?: 0
        // Falls back to "classifieds" when the vertical has no API name.
        val site = vertical.apiName ?: "classifieds"
        val user = UserSession.userData.user.value
        // Reads the member from the global UserSession, not from the injected userData. A missing
        // user or a non-numeric member id gives 0.
        val memberId = (user ?: User()).memberId.toIntOrNull() ?: 0
        val result = checkoutRepository.purchaseSubscription(
            id,
            site,
            memberId,
            cart.cartId!!,
            listOf(subscription),
            _state.value.isSandbox
        )
        when (result) {
            is ApiFailure -> showError(ResourceText(2131951867), ResourceText(2131951868))
            is ApiSuccess -> {
                val purchase = result.data
                val orderId = purchase.id.toString()
                // Only the first line item's amount is shown as the receipt amount. With no line
                // items it is 0.
                val amount = purchase.lineItems.firstOrNull()?.amount ?: 0
                // Treats createdAt as Unix seconds and divides by 86400 to get a whole epoch day,
                // which is a UTC calendar date. For example, createdAt = 3 * 86400 + 500 gives
                // epoch day 3.
                val date = LocalDate.ofEpochDay(purchase.createdAt.toLong() / 86400)
                // Each line item becomes a receipt row holding only its name, with null and true
                // for the other fields.
                val items = purchase.lineItems.map { ReceiptItem(null, it.name, true) }
                val receipt = Receipt(
                    orderId,
                    purchase.paymentMethod,
                    purchase.cardNumber,
                    amount,
                    date,
                    true,
                    items
                )
                completeCheckout(receipt, isActive, isPublished, listingId ?: "")
            }
        }
    }

    /**
     * Fetches the listing again so the completion event and state show its current data, falling
     * back to the cached copy on failure. The completion event is sent before the state changes.
     * If both lookups give null, the state keeps the listing it already had. The outcome is
     * UPGRADED when the listing was Active before purchase, otherwise ACTIVATED.
     */
    private suspend fun completeCheckout(receipt: Receipt?, isActive: Boolean, isPublished: Boolean, id: String) {
        val listing: Listing? = when (val result = listingRepository.getListing(vertical, id)) {
            is ApiSuccess -> result.data
            is ApiFailure -> listingRepository.getCachedListing(vertical, id)
        }
        appEvents.send(CheckoutCompletedEvent(vertical, listing, isPublished, receipt))
        _state.update {
            PurchaseComplete(
                listing ?: _state.value.listing,
                _state.value.entryType,
                _state.value.products,
                _state.value.sections,
                _state.value.includedSections,
                _state.value.sectionIndex,
                _state.value.optionIndex,
                _state.value.pageIndex,
                _state.value.maxSectionIndex,
                _state.value.inputs,
                _state.value.selections,
                receipt,
                if (isActive) CheckoutOutcome.UPGRADED else CheckoutOutcome.ACTIVATED,
                appData.isSandbox
            )
        }
    }

    /**
     * Creates a server cart from the current selections and moves to PaymentReady, which is what
     * purchase() later reads. With a null or empty listing id it returns without changing state or
     * showing an error.
     */
    suspend fun createCart() {
        val listingId = listingId
        if (listingId.isNullOrEmpty()) return
        // Collects every date chosen for featured options. The cast assumes those options only
        // ever hold InputDates. Boost dates are collected the same way below.
        val featuredDates = _state.value.inputs
            .filter { it.option.productId == Product.Id.FEATURED_LISTING.value }
            .flatMap { (it.value as InputDates).dates }
        val boostDates = _state.value.inputs
            .filter { it.option.productId == Product.Id.BOOST_LISTING.value }
            .flatMap { (it.value as InputDates).dates }
        // Throws on a non-numeric listing id.
        val id = listingId.toInt()
        // Uses the listing's contact email first, then the signed-in user's email, then an empty
        // string.
        val email = _state.value.listing.contactEmail ?: userData.user.value?.email ?: ""
        // The HIT value comes from session storage and is sent as an empty string when absent.
        val hit = sessionStore.get(StorageKey.HIT) ?: ""
        val summary = _state.value.toCartSummary()
        val quantities = ArrayList<ProductQuantity>()
        for (item in summary.items) {
            val input = summary.inputFor(item.product)
            // Each summary item's quantity comes from its input, or 1 when there is none,
            // mirroring purchaseCart.
            val quantity = input?.quantity ?: 1
            quantities.add(ProductQuantity(item.product.id, quantity))
        }
        val result = checkoutRepository.createCart(
            id,
            email,
            hit,
            vertical,
            quantities,
            _state.value.isSandbox,
            featuredDates,
            boostDates
        )
        when (result) {
            is ApiFailure -> showError(ResourceText(2131952761), ResourceText(2131953915))
            is ApiSuccess -> _state.update {
                // The cart returned by the server is stored in PaymentReady for purchase() to use.
                PaymentReady(
                    _state.value.listing,
                    _state.value.entryType,
                    _state.value.products,
                    _state.value.sections,
                    _state.value.includedSections,
                    _state.value.sectionIndex,
                    _state.value.optionIndex,
                    _state.value.pageIndex,
                    _state.value.maxSectionIndex,
                    _state.value.inputs,
                    _state.value.selections,
                    appData.isSandbox,
                    result.data
                )
            }
        }
    }

    /**
     * Creates a subscription cart for the current member. It needs no listing id. The member id
     * falls back to 0 just as in purchaseSubscription.
     */
    suspend fun createSubscriptionCart() {
        val user = UserSession.userData.user.value
        val memberId = (user ?: User()).memberId.toIntOrNull() ?: 0
        when (val result = checkoutRepository.createSubscriptionCart(memberId, _state.value.isSandbox)) {
            is ApiSuccess -> _state.update {
                PaymentReady(
                    _state.value.listing,
                    _state.value.entryType,
                    _state.value.products,
                    _state.value.sections,
                    _state.value.includedSections,
                    _state.value.sectionIndex,
                    _state.value.optionIndex,
                    _state.value.pageIndex,
                    _state.value.maxSectionIndex,
                    _state.value.inputs,
                    _state.value.selections,
                    appData.isSandbox,
                    result.data
                )
            }

            is ApiFailure -> showError(ResourceText(2131952761), ResourceText(2131953915))
        }
    }

    /**
     * Single entry point for checkout UI events. Navigation actions resolve into GoToPage,
     * GoToOption or GoToSection by calling this method again. The ordering and bounds rules for
     * moving through the steps live in those three branches.
     */
    fun onCheckoutAction(action: ToggleEvent) {
        when (action) {
            // Moves back one page if possible, else one option, else one section, and at the very
            // first step asks to exit. Going back to an option or a section lands on its first
            // page or first option, not its last. For example, section 2, option 0, page 0 becomes
            // section 1, option 0, page 0.
            Previous -> {
                val previousPage = _state.value.pageIndex - 1
                if (previousPage >= 0) {
                    onCheckoutAction(GoToPage(previousPage))
                    return
                }
                val previousOption = _state.value.optionIndex - 1
                if (previousOption >= 0) {
                    onCheckoutAction(GoToOption(previousOption, null))
                    return
                }
                val previousSection = _state.value.sectionIndex - 1
                if (previousSection < 0) {
                    onCheckoutAction(ExitClicked)
                    return
                }
                onCheckoutAction(GoToSection(previousSection, NavigationDirection.PREVIOUS))
            }

            // Moves forward one page, else one option, else to the next section. From the last
            // page of the last option it requests sectionIndex + 1, which may equal sections.size,
            // and GoToSection handles that case.
            Next -> {
                val nextPage = _state.value.pageIndex + 1
                // Assumes sectionIndex and optionIndex point at an existing section and option.
                // Out-of-range values throw here.
                val section = _state.value.sections[_state.value.sectionIndex]
                if (nextPage < section.options[_state.value.optionIndex].pages.size) {
                    onCheckoutAction(GoToPage(nextPage))
                    return
                }
                val nextOption = _state.value.optionIndex + 1
                if (nextOption < section.options.size) {
                    onCheckoutAction(GoToOption(nextOption, null))
                    return
                }
                onCheckoutAction(GoToSection(_state.value.sectionIndex + 1, NavigationDirection.NEXT))
            }

            // Clears the current text or date entry and deselects the current product. A required
            // product switches to RequiredProductSkipped and stops there. Otherwise it advances
            // when a next section exists, and on the last section it stays where it is.
            Skip -> {
                when (_state.value.currentInputType) {
                    InputType.TEXT_INPUT -> onCheckoutAction(TextChanged(""))
                    InputType.DATES_INPUT -> onCheckoutAction(DatesChanged(emptyList()))
                    else -> {}
                }
                onCheckoutAction(SelectionChanged(false))
                // A missing current product counts as not required.
                if (_state.value.currentProduct?.isRequired ?: false) {
                    val skipped = RequiredProductSkipped(
                        _state.value.listing,
                        _state.value.entryType,
                        _state.value.products,
                        _state.value.sections,
                        _state.value.includedSections,
                        _state.value.sectionIndex,
                        _state.value.optionIndex,
                        _state.value.pageIndex,
                        _state.value.maxSectionIndex,
                        _state.value.inputs,
                        _state.value.selections,
                        appData.isSandbox
                    )
                    // Set directly rather than through update, replacing the CheckoutContent that
                    // SelectionChanged just produced.
                    _state.value = skipped
                    appEvents.send(RequiredProductDeclinedEvent(_state.value.listing.listingType))
                    return
                }
                val nextSection = _state.value.sectionIndex + 1
                if (nextSection < _state.value.sections.size) {
                    onCheckoutAction(GoToSection(nextSection, NavigationDirection.NEXT))
                }
            }

            is GoToSection -> {
                // Checks for the last section with an empty cart before the bounds check. With 3
                // sections, index 2 and an empty cart, the flow finishes with NoPurchaseNeeded;
                // index 3 shows the error that includes the index.
                val index = action.index
                if (isLastSectionWithEmptyCart(index)) {
                    finishWithoutPurchase(hasListingDataChanged)
                    return
                }
                if (index >= _state.value.sections.size) {
                    showError(ResourceText(2131952283), ResourceText(2131952217, index))
                    return
                }
                // maxSectionIndex records the furthest section reached and never decreases here.
                val maxSection = _state.value.maxSectionIndex
                updateContent(
                    sectionIndex = action.index,
                    optionIndex = 0,
                    pageIndex = 0,
                    maxSectionIndex = if (action.index > maxSection) index else _state.value.maxSectionIndex
                )
                // Only the first navigation direction is reported as a section view.
                if (action.direction.ordinal == 0) {
                    // Read after the update. The bounds check above guarantees the index is valid.
                    val title = _state.value.sections[index].title
                    appEvents.send(SectionViewedEvent(title, _state.value.listing.listingType))
                }
            }

            is GoToOption -> {
                // Only the upper bound is checked. Previous never asks for a negative index.
                val optionCount = _state.value.sections[_state.value.sectionIndex].options.size
                val index = action.index
                if (index >= optionCount) {
                    showError(ResourceText(2131952284), ResourceText(2131952533, index))
                    return
                }
                // For EDIT, the option in view before the jump decides the landing page: if it has
                // more than one page, the target opens on page 1, otherwise on page 0. Other
                // directions always open on page 0.
                val editedOption =
                    if (action.direction == NavigationDirection.EDIT) _state.value.currentOption else null
                val pageIndex = if (editedOption != null && editedOption.pages.size > 1) 1 else 0
                updateContent(optionIndex = action.index, pageIndex = pageIndex)
            }

            is GoToPage -> {
                // Pages are counted on the current option, and only the upper bound is checked.
                val pageCount = _state.value.sections[_state.value.sectionIndex]
                    .options[_state.value.optionIndex].pages.size
                val index = action.index
                if (index >= pageCount) {
                    showError(ResourceText(2131952287), ResourceText(2131953171, index))
                    return
                }
                updateContent(pageIndex = index)
            }

            is TextChanged -> {
                // Text is ignored unless the current option takes text input, so a stray event
                // cannot write into a date or toggle option.
                if (_state.value.currentInputType == InputType.TEXT_INPUT) {
                    updateTextInput(
                        _state.value.sections[_state.value.sectionIndex].options[_state.value.optionIndex],
                        action
                    )
                }
            }

            is DatesChanged -> {
                if (_state.value.currentInputType == InputType.DATES_INPUT) {
                    updateDatesInput(
                        _state.value.sections[_state.value.sectionIndex].options[_state.value.optionIndex],
                        action
                    )
                }
            }

            is RemoveProductRequested -> {
                // Asks for confirmation only when the product is in the cart and not required. Any
                // other request shows an error titled with the product name, with a message that
                // depends on whether the product is required.
                val inCart = _state.value.toCartSummary().items.any { it.product.id == action.product.id }
                val product = action.product
                val isRequired = product.isRequired
                if (inCart && !isRequired) {
                    val confirmation = ConfirmRemoveProduct(
                        _state.value.listing,
                        _state.value.entryType,
                        _state.value.products,
                        _state.value.sections,
                        _state.value.includedSections,
                        _state.value.sectionIndex,
                        _state.value.optionIndex,
                        _state.value.pageIndex,
                        _state.value.maxSectionIndex,
                        _state.value.inputs,
                        _state.value.selections,
                        appData.isSandbox,
                        action.product
                    )
                    _state.value = confirmation
                    // The section title for the event comes from the first navigable section with
                    // an option for this product, or is empty if none has one.
                    val section = _state.value.sections.firstOrNull { section ->
                        section.options.any { it.productId == product.id }
                    }
                    appEvents.send(
                        RemoveProductPromptedEvent(section?.title ?: "", _state.value.listing.listingType)
                    )
                    return
                }
                showError(
                    ResourceText(2131951807, product.name),
                    ResourceText(if (isRequired) 2131953858 else 2131953857)
                )
            }

            is RemoveProductConfirmed -> {
                // Clears the product's entry in the first navigable section that offers it,
                // removes its selection, re-checks dates that depended on it and reports the
                // removal. Products found only in included sections are not matched and nothing is
                // removed for them.
                val product = action.product
                val option = _state.value.sections
                    .flatMap { it.options }
                    .firstOrNull { it.productId == product.id }
                if (option != null) {
                    when (option.inputType) {
                        // An empty text or date list removes the stored input entirely rather than
                        // storing an empty value.
                        InputType.TEXT_INPUT -> updateTextInput(option, TextChanged(""))
                        InputType.DATES_INPUT -> updateDatesInput(option, DatesChanged(emptyList()))
                        else -> toggleInput(option, false)
                    }
                    val selectedProduct = _state.value.products.firstOrNull { it.id == option.productId }
                    if (selectedProduct != null) {
                        // Removes every selection with this product id, so the cart summary no
                        // longer counts it.
                        val selections = _state.value.selections.toMutableList()
                        selections.removeAll { it.product.id == selectedProduct.id }
                        updateContent(selections = selections)
                        updateDependentDates(selectedProduct)
                    }
                    val section = _state.value.sections.firstOrNull { section ->
                        section.options.any { it.productId == product.id }
                    }
                    appEvents.send(ProductRemovedEvent(section?.title ?: "", _state.value.listing.listingType))
                }
                // Checked even when no option was found, so removing the last item while on the
                // final section ends checkout with NoPurchaseNeeded.
                if (isLastSectionWithEmptyCart(_state.value.sectionIndex)) {
                    finishWithoutPurchase(hasListingDataChanged)
                }
            }

            is SectionInfoClicked -> {
                val current = _state.value
                // Searches both navigable and included sections, since either may show an info
                // button.
                val section = (current.sections + current.includedSections)
                    .firstOrNull { it.id == action.sectionId }
                if (section != null) {
                    appEvents.send(SectionInfoViewedEvent(section.title, _state.value.listing.listingType))
                }
            }

            HelpClicked -> {
                // Uses the current section's title and assumes sectionIndex is valid.
                val title = _state.value.sections[_state.value.sectionIndex].title
                appEvents.send(HelpViewedEvent(title, _state.value.listing.listingType))
            }

            ExitClicked -> {
                _state.update {
                    // Carries hasListingDataChanged so the exit prompt can act on whether the
                    // listing was edited.
                    ConfirmExit(
                        _state.value.listing,
                        _state.value.entryType,
                        _state.value.products,
                        _state.value.sections,
                        _state.value.includedSections,
                        _state.value.sectionIndex,
                        _state.value.optionIndex,
                        _state.value.pageIndex,
                        _state.value.maxSectionIndex,
                        _state.value.inputs,
                        _state.value.selections,
                        appData.isSandbox,
                        hasListingDataChanged
                    )
                }
                appEvents.send(ExitPromptedEvent(_state.value.listing.listingType))
            }

            // Only reports the dismissal. The state is left unchanged here.
            ExitDismissed -> appEvents.send(ExitPromptDismissedEvent(_state.value.listing.listingType))

            // Rebuilds CheckoutContent from the current fields, which closes any dialog or error
            // without losing position or choices.
            DialogDismissed -> updateContent()

            // Launched without waiting, so the action returns at once and the outcome arrives
            // through the state.
            PlaceOrderClicked -> viewModelScope.launch { purchase() }

            ContinueToPaymentClicked -> viewModelScope.launch { createCart() }

            is SelectionChanged -> {
                // Ignored when there is no current option. A boolean input is toggled only for
                // options without an input type whose product is not required. The selection list
                // then has any entry for this product removed and the new one appended. For
                // example, [A:true, B:true] with A deselected becomes [B:true, A:false].
                val option = _state.value.currentOption ?: return
                val selected = action.selected
                if (_state.value.currentInputType == null) {
                    val current = _state.value
                    if (current.currentProduct != null && !current.currentProduct!!.isRequired) {
                        toggleInput(option, selected)
                    }
                }
                val product = _state.value.products.firstOrNull { it.id == option.productId }
                if (product != null) {
                    val selection = ProductSelection(product, selected)
                    val selections = _state.value.selections.toMutableList()
                    val existing = selections.firstOrNull { it.product.id == selection.product.id }
                    if (existing != null) {
                        selections.remove(existing)
                    }
                    selections.add(selection)
                    updateContent(selections = selections)
                    // A change here can block dates already chosen for other products, so those
                    // dates are re-checked.
                    updateDependentDates(product)
                }
            }
        }
    }

    // Drops dates of other date products that the newly chosen product makes unavailable.
    private fun updateDependentDates(product: PricingProduct) {
        // Only products with a duration trigger the check. The cart summary is taken once, before
        // any date is changed, and each item's dates are checked against it.
        if (product.duration != null) {
            val cart = _state.value.toCartSummary()
            for (item in cart.items) {
                val productId = Product.Id.entries.firstOrNull { it.value == item.product.id }
                if (productId != null) {
                    val dates = cart.datesFor(productId)
                    if (dates != null) {
                        val availability = DateAvailability(productId, _state.value.listing, cart)
                        if (dates.isNotEmpty() && availability.blockedDates.isNotEmpty()) {
                            val remaining = dates.toMutableList()
                            // Only the blocked dates are dropped. updateDatesInput then also
                            // clamps the rest to the product's date window and removes the input
                            // if nothing is left.
                            remaining.removeAll(availability.blockedDates)
                            val option = _state.value.sections
                                .flatMap { it.options }
                                .firstOrNull { it.productId == productId.value }
                            if (option != null) {
                                updateDatesInput(option, DatesChanged(remaining))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only on the final navigable section with no cart items. For example, with 4 sections,
     * index 3 and an empty summary it returns true.
     */
    private fun isLastSectionWithEmptyCart(index: Int): Boolean {
        return index == _state.value.sections.size - 1 && _state.value.toCartSummary().items.isEmpty()
    }

    // Returns true when the ribbon text matches a disallowed term.
    fun validateRibbon(userInputRibbon: String) : Boolean {
        // Input shorter than 4 characters is never flagged. The length is measured before
        // punctuation and spaces are removed.
        if (userInputRibbon.length < 4) return false

        // Removes every character that is not an ASCII letter, including digits, spaces and
        // accented letters. For example, "Feat-ured 1" becomes "featured" after lowercasing.
        val regex = Pattern.compile("[^a-zA-Z]")
        val inputSanitized = regex.matcher(userInputRibbon)
            .replaceAll("")
            .lowercase()

        val ribbon = _state.value.products.firstOrNull { it.id == Product.Id.RIBBON.value }
        // Server-supplied terms are sanitized the same way as the input; the built-in list is used
        // only when the ribbon product or its term list is absent. Example: "Price Reduced!"
        // sanitizes to "pricereduced" and matches.
        val invalidTerms = ribbon?.text?.input?.disallowed?.map { it?.let { term -> regex.matcher(term).replaceAll("").lowercase() } }
            ?: listOf(
                "pricereduced",
                "reducedprice",
                "spotlight",
                "featured",
                "spotlighted",
                "inlinespotlight",
                "pricedrop"
            )

        // Matches only the whole sanitized string, not part of it: "featured listing" becomes
        // "featuredlisting", which is not in the built-in list.
        return inputSanitized in invalidTerms
    }

    /**
     * Options store a boolean input only while selected. Selecting adds or replaces an
     * InputBoolean(true), deselecting removes the entry. Entries are matched by option equality.
     */
    private fun toggleInput(option: ProductOption, selected: Boolean) {
        val inputs = _state.value.inputs.toMutableList()
        val existing = inputs.firstOrNull { it.option == option }
        if (existing != null) {
            inputs.remove(existing)
            if (selected) {
                inputs.add(existing.copy(value = InputBoolean(true)))
            }
        } else if (selected) {
            inputs.add(ProductInput(InputBoolean(true), option))
        }
        updateContent(inputs = inputs)
    }

    /**
     * Keeps only the dates inside the product's availability window, then stores them or removes
     * the input when none are left. Products that match no Product.Id skip the window check.
     */
    private fun updateDatesInput(option: ProductOption, event: DatesChanged) {
        val inputs = _state.value.inputs.toMutableList()
        val existing = inputs.firstOrNull { it.option == option }
        val dates = event.dates.toMutableList()
        val productId = Product.Id.entries.firstOrNull { it.value == option.productId }
        if (productId != null) {
            val availability = DateAvailability(productId, _state.value.listing, _state.value.toCartSummary())
            // A missing start or end defaults to today's date in the system zone. If both are
            // missing, only today survives.
            val startDate = availability.startDate ?: LocalDate.now()
            val endDate = availability.endDate ?: LocalDate.now()
            // Both bounds are inclusive. A date equal to the start or end date is kept.
            dates.removeAll { it.isBefore(startDate) || it.isAfter(endDate) }
        }
        if (existing != null) {
            inputs.remove(existing)
            if (dates.isNotEmpty()) {
                inputs.add(existing.copy(value = InputDates(dates)))
            }
        } else if (dates.isNotEmpty()) {
            inputs.add(ProductInput(InputDates(dates), option))
        }
        updateContent(inputs = inputs)
    }

    /**
     * Moves to NoPurchaseNeeded with the given flag and reports that checkout was skipped.
     */
    private fun finishWithoutPurchase(listingDataChanged: Boolean) {
        _state.update {
            NoPurchaseNeeded(
                _state.value.listing,
                _state.value.entryType,
                _state.value.products,
                _state.value.sections,
                _state.value.includedSections,
                _state.value.sectionIndex,
                _state.value.optionIndex,
                _state.value.pageIndex,
                _state.value.maxSectionIndex,
                _state.value.inputs,
                _state.value.selections,
                appData.isSandbox,
                listingDataChanged
            )
        }
        appEvents.send(CheckoutSkippedEvent(_state.value.listing.listingType))
    }

    /**
     * Stores the text along with validateRibbon's result for any text option, not only the ribbon.
     * Empty text removes the input. An existing entry is matched by the given option, while a new
     * one is attached to the option at the current section and option indexes.
     */
    private fun updateTextInput(option: ProductOption, event: TextChanged) {
        val inputs = _state.value.inputs.toMutableList()
        val existing = inputs.firstOrNull { it.option == option }
        val text = event.text
        if (existing != null) {
            inputs.remove(existing)
            if (text.isNotEmpty()) {
                // The second InputString value is true when the text matches a disallowed ribbon
                // term.
                inputs.add(existing.copy(value = InputString(text, validateRibbon(text))))
            }
        } else if (text.isNotEmpty()) {
            inputs.add(
                ProductInput(
                    InputString(text, validateRibbon(text)),
                    _state.value.sections[_state.value.sectionIndex].options[_state.value.optionIndex]
                )
            )
        }
        updateContent(inputs = inputs)
    }
}
