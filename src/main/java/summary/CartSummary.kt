package summary

import checkoutmodels.InputType
import checkoutmodels.PricingProduct
import checkoutmodels.ProductInput
import checkoutstate.CheckoutState
import com.dranovan.classifieds.feature.checkout.data.models.Product
import com.dranovan.classifieds.ui.models.InputDates
import java.time.LocalDate

data class CartItem(val product: PricingProduct)

/** What checkout would buy now: the products chosen, with what was entered for each. */
class CartSummary(val items: List<CartItem>, private val inputs: List<ProductInput>) {
    fun inputFor(product: PricingProduct): ProductInput? = inputs.firstOrNull { it.option.productId == product.id }

    fun datesFor(productId: Product.Id): List<LocalDate>? =
        (inputs.firstOrNull { it.option.productId == productId.value }?.value as? InputDates)?.dates

    /** The cost in cents: each product's cost times its quantity. */
    val total: Int
        get() = items.sumOf { it.product.cost * (inputFor(it.product)?.quantity ?: 1) }
}

/**
 * A product is in the cart when it is selected, or has an entry; one that takes a text or days is
 * in only while that entry is there.
 */
fun CheckoutState.toCartSummary(): CartSummary {
    val options = (sections + includedSections).flatMap { it.options }
    val items = products.filter { product ->
        val input = inputs.firstOrNull { it.option.productId == product.id }
        val selected = selections.any { it.product.id == product.id && it.selected }
        val type: InputType? = options.firstOrNull { it.productId == product.id }?.inputType
        if (type == null) selected || input != null else input != null
    }
    return CartSummary(items.map { CartItem(it) }, inputs)
}
