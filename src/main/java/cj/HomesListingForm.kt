/*
 * Shows the homes listing form in Compose inside a fragment, with its view model made by
 * ComponentViewModelFactory from the application's component. While the view lives, the fragment
 * opens each link the view model emits and passes its navigation to followNavigation.
 * HomesListingForm draws its fields from uiState. Field edits go through handleAction with true,
 * the Save and Publish buttons through handleAction with false, and photo picks and removals
 * through handleEvent. HomesText, HomesChoice and HomesChecks adapt this form's field types to
 * text fields, the shared FormChoice menu and rows of check boxes.
 */
package cj

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingHomesViewModel
import com.dranovan.classifieds.model.Photo
import di.ComponentViewModelFactory
import dj.AddressChanged
import dj.AmenityToggled
import dj.AskingPriceChanged
import dj.BathroomsSelected
import dj.BedroomsSelected
import dj.CategorySelected
import dj.CityChanged
import dj.CoolingSelected
import dj.DescriptionChanged
import dj.ErrorState
import dj.GarageToggled
import dj.HeatingSelected
import dj.HomesVerticalEvent
import dj.ListTypeSelected
import dj.PhotoPicked
import dj.PhotoRemoveClicked
import dj.PublishClicked
import dj.SaveClicked
import dj.SellerCompanyNameChanged
import dj.SellerContactChanged
import dj.SellerEmailChanged
import dj.SellerNameChanged
import dj.SellerPhoneChanged
import dj.SellerTypeSelected
import dj.SquareFeetChanged
import dj.StreetNumberChanged
import dj.TermsToggled
import dj.YearBuiltChanged
import dj.ZipCodeChanged
import kotlinx.coroutines.launch

/** The homes form of the place-a-listing screen (hosted by PlaceListingActivity under TAG_PLACE_AD_FRAGMENT). */
open class HomesListingFragment : Fragment() {
    /**
     * Made on first access by the factory below, which needs the fragment attached to its
     * activity.
     */
    private val model: PlaceListingHomesViewModel by viewModels()

    /**
     * A new factory on each read; requireActivity throws if the fragment has no activity.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    /**
     * Hands out the same instance the form draws from.
     */
    fun getViewModel(): PlaceListingHomesViewModel = model

    /**
     * The whole view is one ComposeView, and the inflater and container go unused.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { HomesListingForm(model) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Launched in the view's lifecycle scope, so collecting stops when the view is destroyed
        // and starts afresh with each new view.
        viewLifecycleOwner.lifecycleScope.launch {
            // Each link string is parsed with Uri.parse and opened with ACTION_VIEW. startActivity
            // throws ActivityNotFoundException when no app can handle it.
            model.links.collect { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        // Passes navigation and vertical on to followNavigation after the link collector is
        // launched.
        followNavigation(model.navigation, model.vertical)
    }
}

/** The homes form: each edit goes to the view model, which holds the whole form. */
@Composable
fun HomesListingForm(viewModel: PlaceListingHomesViewModel) {
    // Recomposes on each uiState emission; input holds all the field values shown.
    val state by viewModel.uiState.collectAsState()
    val input = state.input
    // Edits mark the form changed; the buttons go without, so a refusal's messages stay on the form.
    val send = { event: HomesVerticalEvent -> viewModel.handleAction(event, true) }
    val press = { event: HomesVerticalEvent -> viewModel.handleAction(event, false) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        (state as? ErrorState)?.messages?.forEach { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        state.banner?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Each picked file becomes its own PhotoPicked wrapping a new Photo set to that file.
        // Picks and removals use handleEvent, so they carry neither of handleAction's flags.
        PhotoRow(input.photos.items.size, onPicked = { files ->
            files.forEach { viewModel.handleEvent(PhotoPicked(null, Photo().apply { setFile(it) })) }
        }) { viewModel.handleEvent(PhotoRemoveClicked(it)) }
        HomesText(R.string.pal_homes_street_number, input.streetNumber) { send(StreetNumberChanged(it)) }
        HomesText(R.string.pal_homes_address, input.address) { send(AddressChanged(it)) }
        HomesText(R.string.pal_field_city, input.city) { send(CityChanged(it)) }
        HomesText(R.string.pal_field_zip, input.zipCode) { send(ZipCodeChanged(it)) }
        HomesChoice(R.string.pal_field_state, input.listType) { send(ListTypeSelected(it)) }
        HomesChoice(R.string.pal_field_category, input.category) { send(CategorySelected(it)) }
        HomesText(R.string.pal_homes_year_built, input.yearBuilt) { send(YearBuiltChanged(it)) }
        HomesChoice(R.string.pal_homes_bedrooms, input.bedrooms) { send(BedroomsSelected(it)) }
        HomesChoice(R.string.pal_homes_bathrooms, input.bathrooms) { send(BathroomsSelected(it)) }
        HomesText(R.string.pal_field_price, input.askingPrice) { send(AskingPriceChanged(it)) }
        HomesText(R.string.pal_homes_square_feet, input.squareFeet) { send(SquareFeetChanged(it)) }
        HomesChoice(R.string.pal_homes_heating, input.heating) { send(HeatingSelected(it)) }
        HomesChoice(R.string.pal_homes_cooling, input.cooling) { send(CoolingSelected(it)) }
        // Amenities and garage are multi-choice fields. Each tap sends only the option tapped, not
        // its new checked value.
        HomesChecks(R.string.pal_homes_amenities, input.amenities) { send(AmenityToggled(it)) }
        HomesChecks(R.string.pal_homes_garage, input.garage) { send(GarageToggled(it)) }
        HomesText(R.string.pal_field_description, input.description) { send(DescriptionChanged(it)) }
        HomesChoice(R.string.pal_field_seller_type, input.sellerType) { send(SellerTypeSelected(it)) }
        // The agency and MLS fields both show only while sellerCompanyName.isRequired is set, so
        // sellerContact's field follows that same flag.
        if (input.sellerCompanyName.isRequired) {
            HomesText(R.string.pal_homes_agency, input.sellerCompanyName) { send(SellerCompanyNameChanged(it)) }
            HomesText(R.string.pal_homes_mls, input.sellerContact) { send(SellerContactChanged(it)) }
        }
        HomesText(R.string.pal_field_name, input.contact.sellerName) { send(SellerNameChanged(it)) }
        HomesText(R.string.pal_field_email, input.contact.sellerEmail) { send(SellerEmailChanged(it)) }
        HomesText(R.string.pal_field_phone, input.contact.sellerPhone) { send(SellerPhoneChanged(it)) }
        Row {
            // The checked state comes from termsAccepted.checked, and the label turns to the error
            // colour on hasError.
            Checkbox(input.termsAccepted.checked, { send(TermsToggled(it)) })
            Text(stringResource(R.string.pal_field_agreement), color = if (input.termsAccepted.hasError)
                MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        }
        Row {
            // Both buttons are disabled while input.isSaving() returns true. This reads from
            // input, whereas the other forms use state.progress.
            OutlinedButton(onClick = { press(SaveClicked("save")) }, enabled = !input.isSaving()) {
                Text(stringResource(R.string.pal_save))
            }
            Button(onClick = { press(PublishClicked("publish")) }, enabled = !input.isSaving(),
                modifier = Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.pal_homes_publish)) }
        }
    }
}

@Composable
private fun HomesText(label: Int, field: forms.FormField, onChange: (String) -> Unit) {
    // A controlled field showing field.value; hasError colours it.
    OutlinedTextField(field.value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) },
        isError = field.hasError)
}

@Composable
private fun HomesChoice(label: Int, field: tk.FormChoice, onSelect: (Kf.SelectionOption) -> Unit) {
    // Maps each option to its text for FormChoice, and maps the picked index back to the option at
    // that position in field.options.
    FormChoice(label, field.selected.text, field.hasError, field.options.map { it.text }) { onSelect(field.options[it]) }
}

/** A field of several choices: one check box each. */
@Composable
private fun HomesChecks(label: Int, field: tk.FormMulti, onToggle: (Kf.SelectionOption) -> Unit) {
    // Only the heading shows the field's error, in the error colour; the boxes do not.
    Text(stringResource(label), Modifier.padding(top = 8.dp),
        color = if (field.hasError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
    field.options.forEach { option ->
        Row {
            // A box is checked when its option is in field.selected. The new value the box reports
            // is dropped, and only the option goes to onToggle.
            Checkbox(option in field.selected, { onToggle(option) })
            Text(option.text)
        }
    }
}
