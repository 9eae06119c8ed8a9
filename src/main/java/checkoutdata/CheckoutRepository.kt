/*
 * Turns checkout requests into GraphQL posts to the back end and maps the answers into checkout's
 * models. Each public method builds a variables object and passes it to the private call, along
 * with one of the three documents in the companion and a response class. call posts it with the
 * signed-in member in the query string and parses the reply. A reader lambda picks the needed part
 * out of the parsed answer. A null from the reader, any error in the reply, or a thrown exception
 * becomes ApiFailure. purchase and purchaseSubscription both go through checkout, which sends the
 * CHECKOUT mutation.
 */
package checkoutdata

import checkoutmodels.Cart
import checkoutmodels.CheckoutSection
import checkoutmodels.InputType
import checkoutmodels.LineItem
import checkoutmodels.Pricing
import checkoutmodels.PricingProduct
import checkoutmodels.ProductOption
import checkoutmodels.Receipt
import checkoutmodels.ReceiptItem
import checkoutmodels.SubscriptionCart
import checkoutmodels.SubscriptionPurchase
import com.dranovan.classifieds.feature.checkout.data.models.CheckoutResponse
import com.dranovan.classifieds.feature.checkout.data.models.CheckoutResponseData
import com.dranovan.classifieds.feature.checkout.data.models.ListingPricingResponse
import com.dranovan.classifieds.feature.checkout.data.models.ListingUpgrade
import com.dranovan.classifieds.feature.checkout.data.models.PaymentIntentResponse
import com.dranovan.classifieds.feature.checkout.data.models.Product
import com.dranovan.classifieds.feature.checkout.data.models.ProductQuantity
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.LocalDate
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess

/** Checkout's calls to the back end (GraphQL): the listing's price list, carts and purchases. */
class CheckoutRepository(private val apiClient: ApiClient) {
    /**
     * One Gson builds the request trees (products, dates, upgrades) and also parses every reply.
     */
    private val gson = Gson()

    /** The price list of listing [listingNumber] (0: of [vertical]), as steps of products. */
    suspend fun getPricing(listingNumber: Int, vertical: Vertical, isSandbox: Boolean, isInternal: Boolean): ApiResult<Pricing> =
        call(PRICING, JsonObject().apply {
            // Zero or a negative number leaves listingId out, so the back end prices by listing
            // type alone; for example, listingNumber 0 sends only listingType.
            if (listingNumber > 0) addProperty("listingId", listingNumber)
            addProperty("listingType", vertical.apiName)
        }, ListingPricingResponse::class.java) { answer ->
            val pricing = answer.data?.getListingPricing ?: return@call null
            // The products of every milestone are flattened in milestone order. The id falls back
            // to the name, then to an empty string.
            val products = pricing.milestones.orEmpty().flatMap { it.products.orEmpty() }.map { p ->
                val id = p.id ?: p.name ?: ""
                // The title falls back to the name, then the id. A missing cost or blackout count
                // becomes 0, and required is true only when the answer says true.
                PricingProduct(id, p.defaultText?.title ?: p.name ?: id, p.required == true, p.cost ?: 0, p.duration,
                    p.defaultText, p.calendarBlackoutDayCount ?: 0)
            }
            // Each milestone becomes a section whose id is its position as text; the third
            // milestone gets "2".
            val sections = pricing.milestones.orEmpty().mapIndexed { index, milestone ->
                val options = milestone.products.orEmpty().map { p ->
                    val type = when (p.id) {
                        // Only the ribbon takes text, and only featured and boost listings take
                        // dates. Every other product gets a null input type, which the screen
                        // shows as an add checkbox.
                        Product.Id.RIBBON.value -> InputType.TEXT_INPUT
                        Product.Id.FEATURED_LISTING.value, Product.Id.BOOST_LISTING.value -> InputType.DATES_INPUT
                        else -> null
                    }
                    // A missing description, info or calendar info becomes an empty string.
                    val about = p.defaultText?.description ?: ""
                    // The input's page tells what to enter: the days on a calendar, else the product's info.
                    val ask = (if (type == InputType.DATES_INPUT) p.defaultText?.calendarInfo else p.defaultText?.info) ?: ""
                    // A product without an input has one page, its description. One with an input
                    // has two pages: the description, then what to enter.
                    ProductOption(p.id ?: p.name ?: "", type, if (type == null) listOf(about) else listOf(about, ask))
                }
                // A section is hidden only when the answer says true.
                CheckoutSection(index.toString(), milestone.title ?: "", milestone.hidden == true, options)
            }
            Pricing(products, sections)
        }

    /** Opens a payment for the listing's cart (the products and days chosen). */
    suspend fun createCart(
        listingId: Int, email: String, hit: String, vertical: Vertical, products: List<ProductQuantity>,
        isSandbox: Boolean, featuredDates: List<LocalDate>, boostDates: List<LocalDate>
    ): ApiResult<Cart> = call(PAYMENT_INTENT, JsonObject().apply {
        // All fields go under a single input object, because the mutation takes one
        // StripeCreatePaymentIntentInput.
        add("input", JsonObject().apply {
            addProperty("listingId", listingId)
            addProperty("email", email)
            addProperty("hit", hit)
            addProperty("listingType", vertical.apiName)
            add("products", gson.toJsonTree(products))
            // LocalDate.toString gives the ISO yyyy-MM-dd form, so each date is sent as that text.
            add("featuredDates", gson.toJsonTree(featuredDates.map { it.toString() }))
            add("boostDates", gson.toJsonTree(boostDates.map { it.toString() }))
        })
    }, PaymentIntentResponse::class.java) { answer -> answer.data?.stripeCreatePaymentIntent?.token?.let { Cart(it) } }

    /**
     * Uses the same payment-intent mutation as createCart, with only the member id in its input;
     * the returned token becomes the subscription cart.
     */
    suspend fun createSubscriptionCart(memberId: Int, isSandbox: Boolean): ApiResult<SubscriptionCart> =
        call(PAYMENT_INTENT, JsonObject().apply { add("input", JsonObject().apply { addProperty("memberId", memberId) }) },
            PaymentIntentResponse::class.java) { answer -> answer.data?.stripeCreatePaymentIntent?.token?.let { SubscriptionCart(it) } }

    /** Buys [upgrades] for the listing with the cart's payment; the receipt is null when nothing was paid. */
    suspend fun purchase(
        listingId: Int, vertical: Vertical, upgrades: List<ListingUpgrade>, total: Int, cartId: String, isSandbox: Boolean
    ): ApiResult<Receipt?> = checkout(listingId, vertical.apiName, upgrades, cartId) { data ->
        val card = data.paymentMethodDetails?.card ?: return@checkout null
        // Only upgrades the back end reports as added go on the receipt; a null added counts as
        // not added. A reply without a card yields a null receipt, which call turns into a
        // failure.
        val items = data.upgradeResults.orEmpty().filter { it.added == true }.map { ReceiptItem(null, it.productType, true) }
        // The total is the caller's figure, not the back end's, and the date is today on the
        // device.
        Receipt(cartId, card.brand, card.last4, total, LocalDate.now(), false, items)
    }

    /**
     * Each product is sent as a ListingUpgrade of its id and 1 and is listed at its own cost. site
     * goes out as the listing type, and the time is in seconds since the epoch.
     */
    suspend fun purchaseSubscription(
        listingId: Int, site: String, memberId: Int, cartId: String, products: List<PricingProduct>, isSandbox: Boolean
    ): ApiResult<SubscriptionPurchase> =
        checkout(listingId, site, products.map { ListingUpgrade(it.id, 1) }, cartId) { data ->
            SubscriptionPurchase(listingId.toLong(), products.map { LineItem(it.name, it.cost) },
                data.paymentMethodDetails?.card?.brand, data.paymentMethodDetails?.card?.last4, System.currentTimeMillis() / 1000)
        }

    /**
     * Sends CHECKOUT with its variables at the top level rather than under an input object. read
     * shapes the checkout part of the answer, and a missing checkout part fails the call.
     */
    private suspend fun <T> checkout(
        listingId: Int, listingType: String?, upgrades: List<ListingUpgrade>, cartId: String, read: (CheckoutResponseData) -> T
    ): ApiResult<T> = call(CHECKOUT, JsonObject().apply {
        addProperty("listingId", listingId)
        addProperty("listingType", listingType)
        addProperty("cartId", cartId)
        add("upgrades", gson.toJsonTree(upgrades))
    }, CheckoutResponse::class.java) { answer -> answer.data?.checkout?.let(read) }

    /** Posts a GraphQL document for the signed-in member; an error, or an answer [read] can't use, fails. */
    private suspend fun <R, T> call(query: String, variables: JsonObject, type: Class<R>, read: (R) -> T?): ApiResult<T> {
        // The user is read on every call, so the URL carries whoever is signed in at that moment;
        // a null memberId or persistent is sent as empty.
        val user = AppData.currentUser
        val body = JsonObject().apply {
            addProperty("query", query)
            add("variables", variables)
        }
        return try {
            val text = apiClient.post("graphql?memberId=${user.memberId ?: ""}&persistent=${user.persistent ?: ""}", body.toString())
            // The reply is parsed twice: once as a plain object to find the GraphQL errors array,
            // and once as the response class.
            val errors = gson.fromJson(text, JsonObject::class.java)?.getAsJsonArray("errors")
            val answer = gson.fromJson(text, type)
            // Any error entry takes priority over data, so read is skipped.
            val value = if (errors == null || errors.size() == 0) read(answer) else null
            // The failure message is the first error's message, or "No answer" when there was no
            // error but read gave null.
            val message = errors?.firstOrNull()?.asJsonObject?.get("message")?.asString ?: "No answer"
            if (value != null) ApiSuccess(value) else ApiFailure(ApiError(message, IllegalStateException(message)))
        } catch (e: Exception) {
            // Network, parse and read exceptions all become a failure; an exception without a
            // message gives an empty one.
            ApiFailure(ApiError(e.message ?: "", e))
        }
    }

    /**
     * The dollar signs are escaped so Kotlin keeps them as GraphQL variable markers instead of
     * string templates.
     */
    companion object {
        private const val PRICING = "query Pricing(\$listingId: Int, \$listingType: String) { getListingPricing(listingId: \$listingId, listingType: \$listingType) { stripePublishableKey milestones { title hidden products { id name required cost duration calendarBlackoutDayCount defaultText { title description info calendarInfo input { disallowed suggested } } } } } }"
        private const val PAYMENT_INTENT = "mutation Intent(\$input: StripeCreatePaymentIntentInput) { stripeCreatePaymentIntent(input: \$input) { publishableKey token } }"
        private const val CHECKOUT = "mutation Checkout(\$listingId: Int, \$listingType: String, \$cartId: String, \$upgrades: [ListingUpgrade]) { checkout(listingId: \$listingId, listingType: \$listingType, cartId: \$cartId, upgrades: \$upgrades) { listingActivated paymentMethodDetails { type card { brand last4 } } upgradeResults { added error productType } } }"
    }
}
