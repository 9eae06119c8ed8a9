/*
 * The jobs form for placing a listing. A fragment hosts a Compose form bound to
 * PlaceListingJobsViewModel. The form reads uiState and refusal as state and draws every field
 * from state.input. Each edit becomes a PlaceListingAction passed to handleAction, while photos go
 * through onPhotoResult instead. The fields change only when the model publishes new state, so the
 * screen always shows what the model holds after each action. Once its view exists, the fragment
 * follows the model's navigation flow and opens each link the model emits.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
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
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingJobsViewModel
import com.dranovan.classifieds.model.Photo
import di.ComponentViewModelFactory
import forminputs.TextInput
import forms.FormField
import kotlinx.coroutines.launch
import placelisting.ApplyMethodSelected
import placelisting.BackgroundActionRequested
import placelisting.CompanyNameChanged
import placelisting.ContactNameChanged
import placelisting.DescriptionChanged
import placelisting.DiscountCodeApplied
import placelisting.DiscountCodeChanged
import placelisting.EmailChanged
import placelisting.EmployerStatusSelected
import placelisting.EmploymentTypeSelected
import placelisting.HideEmailChanged
import placelisting.JobCategorySelected
import placelisting.JobTitleChanged
import placelisting.PayFromChanged
import placelisting.PayRangeTypeSelected
import placelisting.PayToChanged
import placelisting.PhoneChanged
import placelisting.PhotoDeleted
import placelisting.PhotoPicked
import placelisting.PlaceListingAction
import placelisting.TermsAcceptedChanged
import placelisting.ZipCodeChanged

/** The jobs form of the place-a-listing screen (PlaceListingActivity hosts it for jobs, new ads and renewals). */
class RenewListingFragment : Fragment() {
    /**
     * Scoped to this fragment and created on first access by the factory below.
     */
    private val model: PlaceListingJobsViewModel by viewModels()

    /**
     * Makes viewModels() build the model through the app component; it reads requireActivity(), so
     * it must only be used while the fragment is attached.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    /**
     * Gives the hosting activity the same model instance the form is bound to.
     */
    fun getViewModel(): PlaceListingJobsViewModel = model

    /**
     * There is no XML layout: the view is a ComposeView whose content is the jobs form bound to
     * model.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { JobsListingForm(model) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Collection runs in the view lifecycle's scope, so it stops when the view is destroyed
        // and starts again when the view is recreated.
        followNavigation(model.navigation, model.vertical)
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emitted string is parsed as a URI and opened with ACTION_VIEW by whichever
            // activity handles it.
            model.links.collect { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
    }
}

/** The jobs form: the job, how to apply, the contact, the pay and what the job costs (under a promo code); Post checks the job out. */
@Composable
fun JobsListingForm(viewModel: PlaceListingJobsViewModel) {
    // collectAsState recomposes the whole column each time uiState emits.
    val state by viewModel.uiState.collectAsState()
    // A nullable message that is shown as plain text under the resource-based errors when it is
    // set.
    val refusal by viewModel.refusal.collectAsState()
    val form = state.input
    // Every field action goes through this lambda with the second handleAction argument fixed to
    // false; photo results use onPhotoResult instead.
    val send = { action: PlaceListingAction -> viewModel.handleAction(action, false) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        // errorMessages holds string resource ids, and each one is resolved and shown in the error
        // colour.
        state.errorMessages.forEach { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        refusal?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // PhotoRow gets a count of 1 if form.photo.photo is set and 0 otherwise. Of the picked
        // files, only the first is wrapped in a Photo and sent; an empty list sends nothing.
        PhotoRow(if (form.photo.photo != null) 1 else 0, single = true, onPicked = { files ->
            files.firstOrNull()?.let { viewModel.onPhotoResult(PhotoPicked(Photo().apply { setFile(it) })) }
        }) { viewModel.onPhotoResult(PhotoDeleted) }
        JobText(R.string.pal_job_title, form.jobTitle) { send(JobTitleChanged(it)) }
        JobText(R.string.pal_job_company, form.companyName) { send(CompanyNameChanged(it)) }
        CarChoice(R.string.pal_field_category, form.jobCategory) { send(JobCategorySelected(it)) }
        CarChoice(R.string.pal_job_employment_type, form.employmentType) { send(EmploymentTypeSelected(it)) }
        CarChoice(R.string.pal_job_employer_status, form.employerStatus) { send(EmployerStatusSelected(it)) }
        JobText(R.string.pal_field_description, form.description) { send(DescriptionChanged(it)) }
        JobText(R.string.pal_field_zip, form.zipCode) { send(ZipCodeChanged(it)) }
        // The method and the details travel together: picking a method resends the current details
        // text with it.
        CarChoice(R.string.apply_through, form.applyMethod) { send(ApplyMethodSelected(it, form.applyDetails.value)) }
        // Editing the details resends the currently selected method, so every ApplyMethodSelected
        // carries both values.
        JobText(R.string.pal_job_apply_details, form.applyDetails) { send(ApplyMethodSelected(form.applyMethod.selected, it)) }
        JobText(R.string.pal_field_name, form.contactName) { send(ContactNameChanged(it)) }
        JobText(R.string.pal_field_email, form.email) { send(EmailChanged(it)) }
        Row {
            // The box means "show email", so its value is inverted: ticking it (it = true) sends
            // HideEmailChanged(false).
            Checkbox(form.showEmail.checked, { send(HideEmailChanged(!it)) })
            Text(stringResource(R.string.pal_job_show_email))
        }
        JobText(R.string.pal_field_phone, form.phone) { send(PhoneChanged(it)) }
        CarChoice(R.string.pal_job_pay_range, form.payRangeType) { send(PayRangeTypeSelected(it)) }
        JobText(R.string.pal_job_pay_from, form.payFrom) { send(PayFromChanged(it)) }
        JobText(R.string.pal_job_pay_to, form.payTo) { send(PayToChanged(it)) }
        Row {
            Checkbox(form.termsAccepted.checked, { send(TermsAcceptedChanged(it)) })
            // The Checkbox here has no error state of its own, so a terms error is shown by
            // colouring the agreement text.
            Text(stringResource(R.string.pal_field_agreement),
                color = if (form.termsAccepted.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        }
        // Shown only once the model has details. For example, listingDays 30 and dueNowCents 1500
        // fill the header with "30" and "$15.00".
        state.details?.let { Text(stringResource(R.string.jobs_post_ad_info_header, "${it.listingDays}", price(it.dueNowCents))) }
        // Typing only edits the code; it is applied by the button below, as a separate action.
        JobText(R.string.pal_job_promo_code, form.discountCode) { send(DiscountCodeChanged(it)) }
        Button(onClick = { send(DiscountCodeApplied) }) { Text(stringResource(R.string.pal_job_promo_apply)) }
        // Post sends the "post" background action; whatever follows reaches this screen through
        // the navigation flow followed in onViewCreated.
        Button(onClick = { send(BackgroundActionRequested("post", false)) }) { Text(stringResource(R.string.pal_job_post)) }
    }
}

/**
 * Adapts a FormField to the TextInput that CarText takes, carrying both its value and its error
 * flag.
 */
@Composable
private fun JobText(label: Int, field: FormField, onChange: (String) -> Unit) =
    CarText(label, TextInput(field.value, isError = field.isError), onChange)

