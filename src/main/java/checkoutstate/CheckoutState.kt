/*
 * Models checkout as a sealed state hierarchy. Every state carries the same twelve values: the
 * listing, its products and sections, the included sections, the section, option and page indices,
 * maxSectionIndex, the inputs, the selections and the sandbox flag. Some states add one or two
 * values of their own, such as the cart being paid or the receipt. All of these are constructor
 * vals, so moving on means building the next subclass from the current values, and any value not
 * passed on is lost. The getters work out the step shown from the indices, and the cart's total
 * from toCartSummary. The ToggleEvent objects and classes are the member's actions that drive
 * these moves.
 */
package checkoutstate

import checkoutmodels.CheckoutSection
import checkoutmodels.InputType
import checkoutmodels.PaymentCart
import checkoutmodels.PricingProduct
import checkoutmodels.ProductInput
import checkoutmodels.ProductOption
import checkoutmodels.ProductSelection
import checkoutmodels.Receipt
import com.dranovan.classifieds.ui.models.ResourceText
import com.dranovan.classifieds.ui.models.UiText
import entry.EntryType
import java.time.LocalDate
import listingmodels.Listing
import outcome.CheckoutOutcome
import summary.toCartSummary

/** Where checkout stands: the listing, its price list, the step shown, and what was entered and chosen. */
sealed class CheckoutState(
    val listing: Listing,
    val entryType: EntryType,
    val products: List<PricingProduct>,
    val sections: List<CheckoutSection>,
    val includedSections: List<CheckoutSection>,
    val sectionIndex: Int,
    val optionIndex: Int,
    val pageIndex: Int,
    val maxSectionIndex: Int,
    val inputs: List<ProductInput>,
    val selections: List<ProductSelection>,
    val isSandbox: Boolean
) {
    /** The option of the step shown; null before the price list is in. */
    val currentOption: ProductOption? get() = sections.getOrNull(sectionIndex)?.options?.getOrNull(optionIndex)
    /**
     * Finds the product whose id equals the current option's productId, and the first match wins
     * if ids repeat. It is null when there is no current option or when no product has that id.
     * Callers must handle null even after the price list is in.
     */
    val currentProduct: PricingProduct? get() = currentOption?.let { option -> products.firstOrNull { it.id == option.productId } }
    /**
     * Null in two cases that can't be told apart here: there is no current option, or the option
     * is a plain choice with no input.
     */
    val currentInputType: InputType? get() = currentOption?.inputType
    /** The cart's cost in cents. */
    val totalPrice: Int get() = toCartSummary().total
}

/** The listing and its price list are being loaded. */
class InitialLoad(isSandbox: Boolean) : CheckoutState(
    Listing(), EntryType.CREATE, emptyList(), emptyList(), emptyList(), 0, 0, 0, 0, emptyList(), emptyList(), isSandbox
)

/**
 * The plain state of stepping through the sections; it adds nothing to the shared values.
 */
class CheckoutContent(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Keeps every shared value next to the title and message, so the step, inputs and selections
 * survive into whatever state is built from it.
 */
class CheckoutError(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean, val title: ResourceText, val message: UiText) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Adds nothing to the shared values; only its type sets it apart from CheckoutContent.
 */
class Processing(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Carries the PaymentCart, either a Cart or a SubscriptionCart, and its cartId may be null.
 */
class Purchasing(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean, val cart: PaymentCart) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Same shape as Purchasing, cart included. The two differ only by type, so a when over the states
 * must name both.
 */
class PaymentReady(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean, val cart: PaymentCart) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * hasListingDataChanged travels with the exit prompt so the state built after it can still read
 * it.
 */
class ConfirmExit(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean, val hasListingDataChanged: Boolean) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Holds the product waiting to be confirmed for removal. RemoveProductRequested and
 * RemoveProductConfirmed each carry a PricingProduct as well.
 */
class ConfirmRemoveProduct(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean, val product: PricingProduct) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Carries no extra values; its type alone marks that a required product was passed by.
 */
class RequiredProductSkipped(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Its flag is named listingDataChanged, while the matching Boolean in ConfirmExit is
 * hasListingDataChanged.
 */
class NoPurchaseNeeded(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, isSandbox: Boolean, val listingDataChanged: Boolean) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * Unlike every other subclass, isSandbox comes after receipt and outcome here. A positional call
 * copied from another state would put its arguments out of place. receipt may be null.
 */
class PurchaseComplete(listing: Listing, entryType: EntryType, products: List<PricingProduct>, sections: List<CheckoutSection>, includedSections: List<CheckoutSection>, sectionIndex: Int, optionIndex: Int, pageIndex: Int, maxSectionIndex: Int, inputs: List<ProductInput>, selections: List<ProductSelection>, val receipt: Receipt?, val outcome: CheckoutOutcome, isSandbox: Boolean) :
    CheckoutState(listing, entryType, products, sections, includedSections, sectionIndex, optionIndex, pageIndex, maxSectionIndex, inputs, selections, isSandbox)

/**
 * The direction that GoToSection requires and that GoToOption may leave null.
 */
enum class NavigationDirection { NEXT, PREVIOUS, EDIT }

/** What the member does at checkout. */
sealed interface ToggleEvent
object Previous : ToggleEvent
object Next : ToggleEvent
object Skip : ToggleEvent
object HelpClicked : ToggleEvent
object ExitClicked : ToggleEvent
object ExitDismissed : ToggleEvent
object DialogDismissed : ToggleEvent
object PlaceOrderClicked : ToggleEvent
object ContinueToPaymentClicked : ToggleEvent
/**
 * index is a section index, and a direction must always be given.
 */
data class GoToSection(val index: Int, val direction: NavigationDirection) : ToggleEvent
/**
 * An option index, with a direction that may be null.
 */
data class GoToOption(val index: Int, val direction: NavigationDirection?) : ToggleEvent
data class GoToPage(val index: Int) : ToggleEvent
data class TextChanged(val text: String) : ToggleEvent
/**
 * A list of dates. When dates are held as InputDates in a ProductInput, their count is that
 * input's quantity; for example, three dates give a quantity of three.
 */
data class DatesChanged(val dates: List<LocalDate>) : ToggleEvent
/**
 * Whether the product of the step is chosen. ProductSelection keeps one such flag next to its
 * product.
 */
data class SelectionChanged(val selected: Boolean) : ToggleEvent
/**
 * Both the request and the confirmation carry the product, so a confirmation names its product
 * itself.
 */
data class RemoveProductRequested(val product: PricingProduct) : ToggleEvent
data class RemoveProductConfirmed(val product: PricingProduct) : ToggleEvent
/**
 * Points to a section by its CheckoutSection.id, not by index as GoToSection does.
 */
data class SectionInfoClicked(val sectionId: String) : ToggleEvent
