/*
 * The steps that follow the listing form: a pricing page, a premium form and a completion page.
 * Each step is a fragment whose view is a Compose body built by composeView. PricingFragment loads
 * the vertical's prices into a state flow that its page renders, and Continue passes the vertical
 * and listing id on to the premium-features activity. PremiumFeaturesFragment routes field edits
 * to PlacePremiumFeaturesViewModel through handleEvent and starts checkout when the state becomes
 * Submitted. ListingCompletedFragment picks its message from the "outcome" argument.
 */
package cj

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import checkoutdata.CheckoutRepository
import checkoutmodels.Pricing
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.checkout.CheckoutActivity
import com.dranovan.classifieds.feature.pal.activities.PlacePremiumFeaturesActivity
import com.dranovan.classifieds.feature.pal.viewmodels.PlacePremiumFeaturesViewModel
import com.dranovan.classifieds.model.Vertical
import di.ComponentViewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import network.ApiSuccess
import outcome.CheckoutOutcome
import premium.PremiumField
import premiumstate.DescriptionChanged
import premiumstate.EmailChanged
import premiumstate.Error
import premiumstate.PhoneChanged
import premiumstate.PriceChanged
import premiumstate.Saving
import premiumstate.Submit
import premiumstate.Submitted
import premiumstate.TitleChanged

/** A price in cents as the screens show it ($5.00). */
fun price(cents: Int): String = "$" + String.format(java.util.Locale.US, "%.2f", cents / 100.0)

/** Placing an ad, after the form: the vertical's prices; Continue goes on to the premium form. */
class PricingFragment : Fragment() {
    /** The price list, once the back end gave it. */
    val pricing = MutableStateFlow<Pricing?>(null)

    // The page reads the pricing flow, so it redraws when the prices arrive.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        composeView(requireContext()) { PricingPage() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The "vertical" argument is an ordinal index into Vertical.entries; requireArguments
        // throws if the fragment has no arguments.
        val vertical = Vertical.entries[requireArguments().getInt("vertical")]
        // The repository is taken from the app component each time the view is created.
        val repository = MembersInjection.provide(MembersInjection.appComponent(requireActivity().application), CheckoutRepository::class.java)
        // The listing id comes from the hosting activity's intent as a string, not from the
        // fragment arguments.
        val listingId = requireActivity().intent.getStringExtra("listingId")
        // A missing or non-numeric id is sent as 0 (for example, "abc" gives 0). Only an
        // ApiSuccess fills pricing; any other result leaves it null, so the page shows just the
        // title and Continue.
        viewLifecycleOwner.lifecycleScope.launch {
            (repository.getPricing(listingId?.toIntOrNull() ?: 0, vertical, false, false) as? ApiSuccess)?.let { pricing.value = it.data }
        }
    }

    // Passes the vertical argument and the activity's listing id on unchanged.
    fun next() {
        startActivity(Intent(requireContext(), PlacePremiumFeaturesActivity::class.java)
            .putExtra("vertical", requireArguments().getInt("vertical"))
            .putExtra("listingId", requireActivity().intent.getStringExtra("listingId")))
    }

    @Composable
    private fun PricingPage() {
        val list by pricing.collectAsState()
        // The padding is applied before verticalScroll, so it stays fixed while the content
        // scrolls inside it.
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            Text(stringResource(R.string.pal_pricing_title), style = MaterialTheme.typography.titleLarge)
            // Sections give the order and the headings, and products give the names and costs;
            // nothing is listed until pricing is non-null.
            list?.sections?.forEach { section ->
                Text(section.title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
                // Each option shows only if a product with its productId exists, so unmatched
                // options are skipped. A cost of 500 is shown as "$5.00".
                section.options.forEach { option ->
                    list?.products?.firstOrNull { it.id == option.productId }?.let { Text("${it.name}: ${price(it.cost)}") }
                }
            }
            // Continue is available even before pricing loads, and even if loading fails.
            Button(onClick = { next() }, modifier = Modifier.padding(top = 16.dp)) { Text(stringResource(R.string.pal_continue)) }
        }
    }
}

/** The premium form: the listing's title, description, price and contact; once it is sent, checkout. */
class PremiumFeaturesFragment : Fragment() {
    private val model: PlacePremiumFeaturesViewModel by viewModels()

    /**
     * Same factory as the other forms: the model is built through the app component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    /**
     * Exposes the model so the hosting activity can reach it.
     */
    fun getViewModel(): PlacePremiumFeaturesViewModel = model

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        composeView(requireContext()) { PremiumForm() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every collected state is checked, and each Submitted state that arrives starts
            // checkout.
            model.uiState.collect { state ->
                if (state is Submitted) {
                    val activity = requireActivity()
                    // The listing id and vertical come from the arguments, but entryType comes
                    // from the activity's intent and defaults to 0; hasListingDataChanged is
                    // always true.
                    startActivity(Intent(activity, CheckoutActivity::class.java)
                        .putExtra("listingId", requireArguments().getString("listingId"))
                        .putExtra("vertical", requireArguments().getInt("vertical"))
                        .putExtra("hasListingDataChanged", true)
                        .putExtra("entryType", activity.intent.getIntExtra("entryType", 0)))
                }
            }
        }
    }

    @Composable
    private fun PremiumForm() {
        // Every state variant carries form, so the fields render the same way whether the state is
        // Error, Saving or Submitted.
        val state by model.uiState.collectAsState()
        val form = state.form
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            Field(R.string.pal_field_title, form.title) { model.handleEvent(TitleChanged(it)) }
            Field(R.string.pal_field_description, form.description) { model.handleEvent(DescriptionChanged(it)) }
            Field(R.string.pal_field_price, form.price) { model.handleEvent(PriceChanged(it)) }
            Field(R.string.pal_field_phone, form.phone) { model.handleEvent(PhoneChanged(it)) }
            Field(R.string.pal_field_email, form.email) { model.handleEvent(EmailChanged(it)) }
            // Error shows one general required-value message, while each field's own error flag
            // comes from PremiumField.error.
            if (state is Error) Text(stringResource(R.string.value_required), color = MaterialTheme.colorScheme.error)
            // Disabled while the state is Saving, so Submit cannot be sent again during a save.
            Button(onClick = { model.handleEvent(Submit) }, enabled = state !is Saving) { Text(stringResource(R.string.pal_continue)) }
        }
    }

    @Composable
    private fun Field(label: Int, field: PremiumField, onChange: (String) -> Unit) {
        // The field's error flag switches the outlined field to its error styling.
        OutlinedTextField(field.value, onChange, label = { Text(stringResource(label)) }, isError = field.error)
    }
}

/** The last step of placing an ad: what checkout did to the listing. */
class ListingCompletedFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        composeView(requireContext()) {
            // The outcome argument is compared with CheckoutOutcome names. For example, "UPGRADED"
            // gives the upgraded message, while a missing or unknown value gives the saved
            // message.
            val message = when (arguments?.getString("outcome")) {
                CheckoutOutcome.ACTIVATED.name -> R.string.pal_completed_activated
                CheckoutOutcome.UPGRADED.name -> R.string.pal_completed_upgraded
                else -> R.string.pal_completed_saved
            }
            Column(Modifier.padding(16.dp)) {
                Text(stringResource(message), style = MaterialTheme.typography.titleLarge)
                // Done finishes the hosting activity rather than going back a step.
                Button(onClick = { requireActivity().finish() }, modifier = Modifier.padding(top = 16.dp)) {
                    Text(stringResource(R.string.pal_done))
                }
            }
        }
}

/** A Compose view showing [content]. */
fun composeView(context: android.content.Context, content: @Composable () -> Unit): View =
    androidx.compose.ui.platform.ComposeView(context).apply { setContent(content) }
