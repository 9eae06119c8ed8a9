/*
 * Shows the general listing form from the view model's uiState, sending each edit to
 * dispatchAction with false as the second argument. The view model holds every value, and the form
 * shows them back. This file also holds the widgets that the cars and homes forms share. PhotoRow
 * lists the photos and opens the gallery picker, and FormChoice is a button with a dropdown menu
 * that reports the index picked. FormText and FormSelection adapt this form's TextField and
 * SelectionField to those widgets, and FormSelection maps each index back to the option at the
 * same position.
 */
package cj

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.data.models.ListingType
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingGeneralViewModel
import com.dranovan.classifieds.helper.PhotoChooser
import formfields.SelectionField
import formfields.TextField
import placelisting.AgreementChanged
import placelisting.CategorySelected
import placelisting.CityChanged
import placelisting.ConditionSelected
import placelisting.ContinueClicked
import placelisting.DescriptionChanged
import placelisting.EmailChanged
import placelisting.InvalidInputState
import placelisting.MarketTypeSelected
import placelisting.NameChanged
import placelisting.PhoneChanged
import placelisting.PhotoPickerResult
import placelisting.PriceChanged
import placelisting.RemovePhoto
import placelisting.SaveClicked
import placelisting.SellerTypeSelected
import placelisting.StateChanged
import placelisting.SubcategoriesLoaded
import placelisting.SubcategorySelected
import placelisting.TitleChanged
import placelisting.ZipChanged

/** The general form: each edit goes to the view model, which holds the whole form. */
@Composable
fun GeneralListingForm(viewModel: PlaceListingGeneralViewModel) {
    val state by viewModel.uiState.collectAsState()
    val input = state.input
    // Typed by the full name placelisting.GeneralInputEvent. Edits and button presses alike reach
    // dispatchAction with false.
    val send = { event: placelisting.GeneralInputEvent -> viewModel.dispatchAction(event, false) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        (state as? InvalidInputState)?.messages?.forEach {
            Text(stringResource(it), color = MaterialTheme.colorScheme.error)
        }
        // banner is plain text, shown in the error colour whatever the state type.
        state.banner?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // All picked files go in one PhotoPickerResult as a list of paths, whereas the cars form
        // sends one action per file. Remove sends the zero-based photo index.
        PhotoRow(input.photos.items.size, onPicked = { files -> send(PhotoPickerResult(files.map { it.path })) }) { send(RemovePhoto(it)) }
        FormText(R.string.pal_field_title, input.title) { send(TitleChanged(it)) }
        FormText(R.string.pal_field_description, input.description) { send(DescriptionChanged(it)) }
        // The menu lists category names, and the picked index is read back from
        // input.category.options when the member taps.
        FormChoice(R.string.pal_field_category, input.category.value.name, input.category.error,
            input.category.options.map { it.name }) { i ->
            val category = input.category.options[i]
            // The two events are sent in this order within one tap. SubcategoriesLoaded carries
            // the chosen category's own subcategories.
            send(CategorySelected(category))
            send(SubcategoriesLoaded(category.subcategories))
        }
        // The index maps into input.subcategory.options as captured at this composition, which is
        // the same list the names came from.
        FormChoice(R.string.pal_field_subcategory, input.subcategory.value.name, input.subcategory.error,
            input.subcategory.options.map { it.name }) { send(SubcategorySelected(input.subcategory.options[it])) }
        FormSelection(R.string.pal_field_market_type, input.marketType) { send(MarketTypeSelected(it)) }
        // Price is drawn only for ListingType.STANDARD. Other types hide the field, and any value
        // it had stays in input.price.
        if (state.listingType == ListingType.STANDARD) {
            FormText(R.string.pal_field_price, input.price) { send(PriceChanged(it)) }
        }
        // Condition appears only while input.condition.required is set.
        if (input.condition.required) {
            FormSelection(R.string.pal_field_condition, input.condition) { send(ConditionSelected(it)) }
        }
        FormSelection(R.string.pal_field_seller_type, input.sellerType) { send(SellerTypeSelected(it)) }
        FormText(R.string.pal_field_zip, input.zip) { send(ZipChanged(it)) }
        FormText(R.string.pal_field_city, input.city) { send(CityChanged(it)) }
        FormSelection(R.string.pal_field_state, input.state) { send(StateChanged(it)) }
        FormText(R.string.pal_field_name, input.contact.name) { send(NameChanged(it)) }
        FormText(R.string.pal_field_email, input.contact.email) { send(EmailChanged(it)) }
        FormText(R.string.pal_field_phone, input.contact.phone) { send(PhoneChanged(it)) }
        Row {
            Checkbox(input.agreement.value, { send(AgreementChanged(it)) })
            Text(stringResource(R.string.pal_field_agreement),
                color = if (input.agreement.error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        }
        Row {
            // Save and Continue send the fixed tags save and continue, and both stay disabled
            // while state.progress is set.
            OutlinedButton(onClick = { send(SaveClicked("save")) }, enabled = !state.progress) {
                Text(stringResource(R.string.pal_save))
            }
            Button(onClick = { send(ContinueClicked("continue")) }, enabled = !state.progress,
                modifier = Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.pal_continue)) }
        }
    }
}

@Composable
private fun FormText(label: Int, field: TextField, onChange: (String) -> Unit) {
    // A controlled field that shows field.value, so typed text only appears once the view model
    // sends the change back.
    OutlinedTextField(field.value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) },
        isError = field.error)
}

@Composable
private fun FormSelection(label: Int, field: SelectionField, onSelect: (catalog.Option) -> Unit) {
    // Names and options share one order, so index i from FormChoice picks field.options[i]; for
    // example, picking the second name sends the second option.
    FormChoice(label, field.value.text, field.error, field.options.map { it.text }) { onSelect(field.options[it]) }
}

/** The form's [count] photos, each with its Remove, and Add photo, which picks from the device's gallery as the older form's strip does ([single]: one photo). */
@Composable
internal fun PhotoRow(count: Int, single: Boolean = false, onPicked: (List<java.io.File>) -> Unit, onRemove: (Int) -> Unit) {
    // The context is read once here and used both for the chooser title and for reading the
    // gallery result.
    val context = LocalContext.current
    // The launcher is registered for this composition site. Its result code and data go to
    // PhotoChooser.handleGalleryResult, and the list of files it returns goes to onPicked.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPicked(PhotoChooser.handleGalleryResult(context, it.resultCode, it.data))
    }
    // Row text counts from one; with count 3 the rows read 1, 2 and 3 of 3. Remove still passes
    // the zero-based index i.
    repeat(count) { i ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.listing_detail_photo_count, i + 1, count))
            TextButton(onClick = { onRemove(i) }) { Text(stringResource(R.string.remove_photo)) }
        }
    }
    // Asks for any image through ACTION_GET_CONTENT inside a chooser. EXTRA_ALLOW_MULTIPLE is the
    // opposite of single, so by default many images may be picked.
    OutlinedButton(onClick = {
        gallery.launch(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single), context.getString(R.string.select_a_picture)))
    }, Modifier.fillMaxWidth().padding(top = 8.dp)) { Text(stringResource(R.string.pal_add_photo)) }
}

/** A field that opens a menu of [choices]; [onSelect] gets the index picked. */
@Composable
internal fun FormChoice(label: Int, value: String, error: Boolean, choices: List<String>, onSelect: (Int) -> Unit) {
    // Each FormChoice remembers its own open flag, which starts closed.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }, Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(stringResource(label) + ": " + value,
                color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        }
        DropdownMenu(open, { open = false }) {
            // After the menu closes, onSelect gets the position in choices, not the text.
            choices.forEachIndexed { i, text ->
                DropdownMenuItem(text = { Text(text) }, onClick = { open = false; onSelect(i) })
            }
        }
    }
}
