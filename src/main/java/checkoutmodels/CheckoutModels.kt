package checkoutmodels

import com.dranovan.classifieds.feature.checkout.data.models.ListingPricingProductText
import com.dranovan.classifieds.feature.checkout.data.models.Product
import com.dranovan.classifieds.ui.models.InputDates
import com.dranovan.classifieds.ui.models.InputValue
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import listingmodels.Listing
import summary.CartSummary

/** A product of the listing's price list; [cost] in cents, [duration] in days. */
data class PricingProduct(
    val id: String,
    val name: String,
    val isRequired: Boolean,
    val cost: Int,
    val duration: Int?,
    val text: ListingPricingProductText?,
    val blackoutDays: Int = 0
)

/** How an option takes its input: a text (the ribbon) or days (featured, boost); null for a plain choice. */
enum class InputType { TEXT_INPUT, DATES_INPUT }

/** One product offered in a section, shown over [pages] (what it is, then its input). */
data class ProductOption(val productId: String, val inputType: InputType?, val pages: List<String>)

/** A step of checkout; an included section comes with the listing and is not stepped through. */
data class CheckoutSection(val id: String, val title: String, val isIncluded: Boolean, val options: List<ProductOption>)

/** The price list of a listing: its products and the sections that offer them. */
data class Pricing(val products: List<PricingProduct>, val sections: List<CheckoutSection>)

data class ProductInput(val value: InputValue, val option: ProductOption) {
    /** How many of the product are bought: one a day for days, else unset (one). */
    val quantity: Int? get() = (value as? InputDates)?.dates?.size
}

data class ProductSelection(val product: PricingProduct, val selected: Boolean)

/** A cart the back end opened for payment. */
sealed interface PaymentCart {
    val cartId: String?
}

data class Cart(override val cartId: String?) : PaymentCart

data class SubscriptionCart(override val cartId: String?) : PaymentCart

data class ReceiptItem(val product: PricingProduct?, val name: String?, val isIncluded: Boolean)

data class Receipt(
    val orderId: String,
    val paymentMethod: String?,
    val cardNumber: String?,
    val amount: Int,
    val date: LocalDate,
    val isSubscription: Boolean,
    val items: List<ReceiptItem>
)

/** A subscription bought: the order, its line items (cents), the card and when (epoch seconds). */
data class SubscriptionPurchase(
    val id: Long,
    val lineItems: List<LineItem>,
    val paymentMethod: String?,
    val cardNumber: String?,
    val createdAt: Long
)

data class LineItem(val name: String?, val amount: Int)

/**
 * The days a dated product may be bought on: from today (after the product's blackout days) to the
 * listing's end, moved on by a listing term in the cart. Days the listing is already featured can't
 * be featured again, and a boost on a featured day of the cart is refused.
 */
class DateAvailability(productId: Product.Id, listing: Listing, cart: CartSummary) {
    val startDate: LocalDate?
    val endDate: LocalDate?
    val blockedDates: List<LocalDate>

    init {
        val today = LocalDate.now()
        val product = cart.items.map { it.product }.firstOrNull { it.id == productId.value }
        startDate = today.plusDays((product?.blackoutDays ?: 0).toLong())
        val expiry = listing.expireTime?.let { day(it) }?.takeIf { !it.isBefore(today) }
        val term = cart.items.map { it.product }
            .firstOrNull { it.id == Product.Id.ACTIVE_LISTING.value || it.id == Product.Id.RENEW_LISTING.value }
            ?.duration
        endDate = if (term != null) (expiry ?: today).plusDays(term.toLong() - 1) else expiry
        blockedDates = when (productId) {
            Product.Id.FEATURED_LISTING -> listing.featuredDates.map { day(it) }
            Product.Id.BOOST_LISTING -> cart.datesFor(Product.Id.FEATURED_LISTING) ?: emptyList()
            else -> emptyList()
        }
    }

    private fun day(seconds: Long): LocalDate = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate()
}
