/*
 * Shows the cars listing form in Compose inside a fragment, whose view model comes from
 * ComponentViewModelFactory built on the application's component. CarsListingForm collects the
 * view model's uiState and redraws on each new state. Every edit, pick and button press becomes a
 * PlaceListingCarsAction sent through onAction with false as its second argument. The view model
 * therefore owns all form values, and the form only shows them back. Messages from a
 * PlaceListingInvalid or PlaceListingFailed state appear above the fields. CarText and CarChoice
 * are the field widgets, and CarChoice's menu-open flag is the only state the form keeps itself.
 */
package cj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingCarsViewModel
import di.ComponentViewModelFactory
import forminputs.SelectInput
import forminputs.TextInput
import formoptions.SelectionOption
import palstate.AddPhoto
import palstate.DecodeVin
import palstate.PlaceListingCarsAction
import palstate.PlaceListingFailed
import palstate.PlaceListingInvalid
import palstate.RemovePhoto
import palstate.SelectBody
import palstate.SelectCity
import palstate.SelectDrive
import palstate.SelectExteriorColor
import palstate.SelectFuel
import palstate.SelectMake
import palstate.SelectModel
import palstate.SelectSellerType
import palstate.SelectState
import palstate.SelectTitleType
import palstate.SelectTransmission
import palstate.SelectTrim
import palstate.SetTermsAccepted
import palstate.ShowPreview
import palstate.UpdateDealerLicense
import palstate.UpdateDealershipName
import palstate.UpdateDescription
import palstate.UpdateEmail
import palstate.UpdateMileage
import palstate.UpdateName
import palstate.UpdatePhone
import palstate.UpdatePrice
import palstate.UpdateVin
import palstate.UpdateYear
import palstate.UpdateZip

/** The cars form of the place-a-listing screen (hosted by PlaceListingActivity under TAG_PLACE_AD_FRAGMENT). */
open class CarsListingFragment : Fragment() {
    /**
     * Created lazily on first access through defaultViewModelProviderFactory, so it can't be read
     * before the fragment is attached to its activity.
     */
    private val model: PlaceListingCarsViewModel by viewModels()

    /**
     * A new factory on each read, built from the app component of the hosting activity's
     * application. requireActivity throws when the fragment is not attached.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    /**
     * Returns the same instance the form draws from, so outside callers see the form's own state.
     */
    fun getViewModel(): PlaceListingCarsViewModel = model

    /**
     * The inflater and container go unused; the whole view is one ComposeView that draws
     * CarsListingForm over the model.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { CarsListingForm(model) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Once the view exists, passes the model's navigationRequests and vertical to
        // followNavigation.
        followNavigation(model.navigationRequests, model.vertical)
    }
}

/** The cars form: the VIN finds the vehicle, then its details, price and the seller's contact. */
@Composable
fun CarsListingForm(viewModel: PlaceListingCarsViewModel) {
    // collectAsState turns the flow into Compose state, so each emission recomposes the form with
    // the new values.
    val state by viewModel.uiState.collectAsState()
    val form = state.form
    val contact = form.contactDetails
    // Every action of this form goes through this one lambda, so all of them reach onAction with
    // the same false flag.
    val send = { action: PlaceListingCarsAction -> viewModel.onAction(action, false) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        (state as? PlaceListingInvalid)?.messages?.forEach { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        (state as? PlaceListingFailed)?.message?.text?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Each picked file is sent as its own AddPhoto wrapping a new PalPhoto whose path is the
        // file's path; for example, three files give three actions. Remove sends the zero-based
        // index of the photo.
        PhotoRow(form.photos.photos.size, onPicked = { files ->
            files.forEach { send(AddPhoto(null, photos.PalPhoto().apply { path = it.path })) }
        }) { send(RemovePhoto(it)) }
        CarText(R.string.pal_car_vin, form.vin) { send(UpdateVin(it)) }
        // The two messages follow separate flags on the form, so both can show at once.
        if (form.listingExists) Text(stringResource(R.string.in_use_vin_string), color = MaterialTheme.colorScheme.error)
        if (form.vinDecodeFailed) Text(stringResource(R.string.pal_car_vin_not_found), color = MaterialTheme.colorScheme.error)
        // DecodeVin carries no VIN, so the view model acts on the VIN it already holds from
        // UpdateVin. Find stays disabled while state.progress is set.
        OutlinedButton(onClick = { send(DecodeVin) }, enabled = !state.progress) { Text(stringResource(R.string.pal_car_find)) }
        CarChoice(R.string.make, form.make) { send(SelectMake(it)) }
        CarChoice(R.string.model, form.model) { send(SelectModel(it)) }
        CarText(R.string.year, form.year) { send(UpdateYear(it)) }
        CarChoice(R.string.pal_car_trim, form.trim) { send(SelectTrim(it)) }
        CarChoice(R.string.pal_car_body, form.body) { send(SelectBody(it)) }
        CarChoice(R.string.pal_car_title_type, form.titleType) { send(SelectTitleType(it)) }
        CarText(R.string.pal_car_mileage, form.mileage) { send(UpdateMileage(it)) }
        CarText(R.string.pal_field_price, form.price) { send(UpdatePrice(it)) }
        CarChoice(R.string.pal_car_transmission, form.transmission) { send(SelectTransmission(it)) }
        CarChoice(R.string.pal_car_fuel, form.fuel) { send(SelectFuel(it)) }
        CarChoice(R.string.pal_car_drive, form.drive) { send(SelectDrive(it)) }
        CarChoice(R.string.pal_car_exterior_color, form.exteriorColor) { send(SelectExteriorColor(it)) }
        CarText(R.string.pal_field_description, form.description) { send(UpdateDescription(it)) }
        CarChoice(R.string.pal_field_seller_type, form.sellerType) { send(SelectSellerType(it)) }
        // Dealer fields are drawn only while showDealerFields is true. Their values stay in
        // contactDetails when hidden, since nothing here clears them.
        if (form.showDealerFields) {
            CarText(R.string.pal_car_dealership_name, contact.dealershipName) { send(UpdateDealershipName(it)) }
            CarText(R.string.pal_car_dealer_license, contact.dealerLicenseNumber) { send(UpdateDealerLicense(it)) }
        }
        CarText(R.string.pal_field_name, contact.name) { send(UpdateName(it)) }
        CarText(R.string.pal_field_email, contact.email) { send(UpdateEmail(it)) }
        CarText(R.string.pal_field_phone, contact.phone) { send(UpdatePhone(it)) }
        CarText(R.string.pal_field_zip, contact.zip) { send(UpdateZip(it)) }
        CarChoice(R.string.pal_field_city, contact.city) { send(SelectCity(it)) }
        CarChoice(R.string.pal_field_state, contact.state) { send(SelectState(it)) }
        Row {
            // The box shows termsAccepted.value and sends the new checked value. The label turns
            // to the error colour when termsAccepted.isError is set.
            Checkbox(form.termsAccepted.value, { send(SetTermsAccepted(it)) })
            Text(stringResource(R.string.pal_field_agreement),
                color = if (form.termsAccepted.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        }
        // Continue sends ShowPreview with the tag continue and, like Find, is disabled while
        // state.progress is set.
        Button(onClick = { send(ShowPreview("continue")) }, enabled = !state.progress) { Text(stringResource(R.string.pal_continue)) }
    }
}

@Composable
internal fun CarText(label: Int, field: TextInput, onChange: (String) -> Unit) {
    // A controlled field that shows field.text, so typed text appears only once the view model
    // puts it back into the state. isError colours the field.
    OutlinedTextField(field.text, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) }, isError = field.isError)
}

/** A field that opens a menu of its options. */
@Composable
internal fun CarChoice(label: Int, field: SelectInput, onSelect: (SelectionOption) -> Unit) {
    // Remembered per call site, so each choice field has its own open flag. The flag survives
    // recomposition and starts closed.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }, Modifier.fillMaxWidth().padding(top = 8.dp)) {
            // Shows the label, a colon and the selected option's label; for example, label Fuel
            // and option Diesel read "Fuel: Diesel".
            Text(stringResource(label) + ": " + field.selected.label,
                color = if (field.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        }
        // Dismissing the menu outside closes it without a selection.
        DropdownMenu(open, { open = false }) {
            // Picking an option closes the menu, then hands the option itself (not its index) to
            // onSelect.
            field.options.forEach { option ->
                DropdownMenuItem(text = { Text(option.label) }, onClick = { open = false; onSelect(option) })
            }
        }
    }
}
