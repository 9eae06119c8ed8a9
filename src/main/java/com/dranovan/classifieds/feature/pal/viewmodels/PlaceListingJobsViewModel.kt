/*
 * Drives a job-listing form: the form input lives as a RenewListingState inside the base view
 * model's state, and every change is written back as an immutable copy through changeState. The
 * init block starts loading jobs and pricing. User events come in through handleAction, which
 * updates one field per action and then, when the form is not busy, either resets progress or
 * rebuilds currentListing from the input. setFilterOptions supplies the option lists that
 * populateFromListing matches against, so it must run first. validate collects errors, marks the
 * failing fields and publishes message ids, and photo results are routed back through
 * handleAction.
 */
package com.dranovan.classifieds.feature.pal.viewmodels

import analytics.AnalyticsTracker
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import events.AppEventSink
import callbacks.ListingCallback
import categories.CategoryRepository
import com.dranovan.classifieds.feature.pal.data.models.GeneralPalListing
import com.dranovan.classifieds.feature.pal.data.models.PlaceListingJobsInput.ValidationError.ERROR_INVALID_EMAIL
import com.dranovan.classifieds.feature.pal.data.models.PlaceListingJobsInput.ValidationError.ERROR_INVALID_PAYMENT_METHOD
import com.dranovan.classifieds.feature.pal.data.models.PlaceListingJobsInput.ValidationError.ERROR_INVALID_PHONE
import com.dranovan.classifieds.feature.pal.data.models.PlaceListingJobsInput.ValidationError.ERROR_INVALID_ZIP
import com.dranovan.classifieds.feature.pal.data.models.PlaceListingJobsInput.ValidationError.ERROR_REQUIRED_MISSING
import com.dranovan.classifieds.feature.pal.data.models.PlaceListingJobsInput
import forms.ApplySource
import forms.FormDropdown
import forms.FormField
import forms.FormOptions
import forms.FormSection
import forms.FormToggle
import forms.LinkType
import forms.PhotoField
import forms.ValidationError
import howtoapply.ApplyOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import jobs.JobsRepository
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import linktypes.LinkTypes
import listingdata.JobListing
import listings.ListingRepository
import options.SelectionOption
import listings.Listing
import palmodels.ListingFactory
import palmodels.RenewListingState
import photomapping.PhotoMappers
import com.dranovan.classifieds.model.Photo
import images.ImageConverter
import placelisting.AllowTextsChanged
import placelisting.ApplyMethodSelected
import placelisting.BackgroundActionJob
import placelisting.BackgroundActionRequested
import placelisting.BaseViewModel
import placelisting.BenefitsChanged
import placelisting.BillingAddressChanged
import placelisting.BillingAddressLine2Changed
import placelisting.BillingCityChanged
import placelisting.BillingCountryChanged
import placelisting.BillingFirstNameChanged
import placelisting.BillingLastNameChanged
import placelisting.BillingStateSelected
import placelisting.BillingZipChanged
import placelisting.CardNumberChanged
import placelisting.CompanyNameChanged
import placelisting.ContactNameChanged
import placelisting.DescriptionChanged
import placelisting.DiscountCodeApplied
import placelisting.DiscountCodeChanged
import placelisting.EducationLevelSelected
import placelisting.EmailChanged
import placelisting.EmployerStatusSelected
import placelisting.EmploymentTypeSelected
import placelisting.ErrorDismissed
import placelisting.ExperienceSelected
import placelisting.ExpirationMonthChanged
import placelisting.ExpirationYearChanged
import placelisting.HideEmailChanged
import placelisting.HidePhoneChanged
import placelisting.JobCategorySelected
import placelisting.JobTitleChanged
import placelisting.LinkClicked
import placelisting.ListingEvent
import placelisting.JobListingLoaded
import placelisting.JobOptionsLoaded
import placelisting.PayFromChanged
import placelisting.PayRangeTypeSelected
import placelisting.PayToChanged
import placelisting.PaymentMethodSelected
import placelisting.PerkToggled
import placelisting.PhoneChanged
import placelisting.PhotoDeleted
import placelisting.PhotoPicked
import placelisting.PhotoRefreshed
import placelisting.PhotoCleared
import placelisting.PhotoReplaced
import placelisting.PhotoResult
import placelisting.PhotoSelected
import placelisting.PlaceListingAction
import placelisting.PlaceListingJobsState
import placelisting.PricingLoadJob
import placelisting.PromptRequested
import placelisting.RequirementsChanged
import placelisting.ResponsibilitiesChanged
import placelisting.SecurityCodeChanged
import placelisting.StartDateSelected
import placelisting.StartupLoadJob
import placelisting.StartupObserveJob
import placelisting.StartupSyncJob
import placelisting.StepSelected
import placelisting.TermsAcceptedChanged
import placelisting.ZipCodeChanged
import placelisting.ZipLookupJob
import preferences.UserPreferencesRepository
import preferencesdao.PreferencesDao
import realm.CarMakesRepository
import user.UserData
import validation.BlankChecks
import com.dranovan.classifieds.model.Vertical

/**
 * Passes the Jobs vertical to the base class together with an initial RenewListingState of empty
 * fields, with several of them marked required and one toggle starting checked. Every method casts
 * the state's input to RenewListingState, so any other input type in the state would throw
 * ClassCastException.
 */
class PlaceListingJobsViewModel(
    val repository: JobsRepository,
    val preferences: CategoryRepository,
    val listingRepository: ListingRepository,
    val analytics: AnalyticsTracker,
    linkTypes: LinkTypes,
    userPreferences: UserPreferencesRepository,
    carMakesRepository: CarMakesRepository,
    userData: UserData,
    categoryRepository: CategoryRepository,
    imageConverter: ImageConverter,
    preferencesDao: PreferencesDao,
    appEvents: AppEventSink,
    savedStateHandle: SavedStateHandle
) : BaseViewModel(
    Vertical.Jobs,
    savedStateHandle,
    appEvents,
    preferencesDao,
    imageConverter,
    categoryRepository,
    linkTypes,
    userPreferences,
    carMakesRepository,
    userData,
    RenewListingState(
        FormField(isRequired = true), FormField(isRequired = true),
        FormDropdown(isRequired = true), FormField(isRequired = true), FormField(isRequired = true),
        FormDropdown(isRequired = true), FormDropdown(isRequired = true), FormDropdown(isRequired = true),
        FormField(), FormField(isRequired = true), FormField(isRequired = true),
        FormToggle(), FormField(isRequired = true), FormToggle(),
        FormToggle(checked = true), FormDropdown(), FormField(),
        FormField(), FormDropdown(), FormDropdown(),
        FormOptions(), FormField(), FormField(),
        FormField(), FormDropdown(), PhotoField(null),
        FormField(), FormField(), FormField(),
        FormField(), FormField(), FormField(),
        FormField(), FormDropdown(), FormField(),
        FormSection(), null, null, FormToggle(isRequired = true), false, null, false, 75.0f, 60
    )
) {

    // Snapshot of the form as a Listing. handleAction rebuilds it after actions that are not
    // marked completed, and it is passed to openLink. It is null until the first such rebuild.
    var currentListing: Listing? = null

    // Read once from the saved state. It defaults to false when the key is absent, and
    // populateFromListing copies it into the input.
    val isRenew: Boolean = savedStateHandle.get<Boolean>("EXTRA_IS_RENEW") ?: false

    init {
        // prepare runs before any job is launched, so the jobs start from whatever state it sets
        // up.
        prepare()

        // launch returns at once, so these three jobs run in viewModelScope while init continues;
        // their completion order is not fixed by this code.
        viewModelScope.launch(block = StartupLoadJob(this, null))
        viewModelScope.launch(block = StartupObserveJob(this, null))
        viewModelScope.launch(block = StartupSyncJob(this, null))
        // Runs without waiting for the startup jobs launched above.
        loadInitialData()
        // The initial price load uses an empty discount code; DiscountCodeApplied later relaunches
        // the same job with the typed code.
        viewModelScope.launch(block = PricingLoadJob(this, "", null))
    }

    // Returns true when no check fails. Otherwise it sets field error flags and error messages in
    // the state and returns false. The checks run in a fixed order (required, zip, email, phone,
    // payment), so the errors list, and therefore the message list, follow that order.
    override fun validate(): Boolean {
        val stateFlow = mutableState
        val input = stateFlow.value.input as RenewListingState
        val errors = ArrayList<ValidationError>()

        // A single ERROR_REQUIRED_MISSING covers all missing required fields; the per-field flags
        // are worked out in the loop below.
        if (!input.hasRequiredFields()) {
            errors.add(ERROR_REQUIRED_MISSING)
        }
        if (!BlankChecks.isValidZip(input.zipCode.value)) {
            errors.add(ERROR_INVALID_ZIP)
        }
        val emailText = input.email.value
        // Email and phone are optional: an empty value skips the format check, so only non-empty
        // text can yield an error.
        if (emailText.length > 0 && !BlankChecks.isValidEmail(emailText)) {
            errors.add(ERROR_INVALID_EMAIL)
        }
        val phoneText = input.phone.value
        if (phoneText.length > 0 && !BlankChecks.isValidPhone(phoneText)) {
            errors.add(ERROR_INVALID_PHONE)
        }
        // A missing payment token counts as an error only while payment is enabled.
        if (input.paymentToken == null && input.payment.isEnabled) {
            errors.add(ERROR_INVALID_PAYMENT_METHOD)
        }

        // Each field is captured once from this snapshot, and every branch below copies from these
        // captured values rather than from the running result.
        var updated = stateFlow.value.input as RenewListingState
        val termsAccepted = updated.termsAccepted
        val billingCountry = updated.billingCountry
        val billingState = updated.billingState
        val contactName = updated.contactName
        val applyMethod = updated.applyMethod
        val employerStatus = updated.employerStatus
        val employmentType = updated.employmentType
        val description = updated.description
        val jobCategory = updated.jobCategory
        val companyName = updated.companyName
        val jobTitle = updated.jobTitle
        val payment = updated.payment
        val phoneField = updated.phone
        val emailField = updated.email
        val zipCode = updated.zipCode

        // Field error flags only reach the screen together with the error messages below.
        if (errors.isEmpty()) {
            updated = updated.copy(
                jobTitle = jobTitle.copy(isError = false),
                companyName = companyName.copy(isError = false),
                jobCategory = jobCategory.copy(isError = false),
                description = description.copy(isError = false),
                zipCode = zipCode.copy(isError = false),
                employmentType = employmentType.copy(isError = false),
                employerStatus = employerStatus.copy(isError = false),
                applyMethod = applyMethod.copy(isError = false),
                applyDetails = updated.applyDetails.copy(isError = false),
                contactName = contactName.copy(isError = false),
                email = emailField.copy(isError = false),
                phone = phoneField.copy(isError = false),
                billingState = billingState.copy(isError = false),
                billingCountry = billingCountry.copy(isError = false),
                payment = payment.copy(isError = false),
                termsAccepted = termsAccepted.copy(isError = false)
            )
        } else {
            // Branches apply in error order, so a later branch overrides an earlier one for the
            // same field. For example, with errors [REQUIRED_MISSING, INVALID_ZIP] and a zip that
            // passes isValid but fails the format check, the first branch sets zipCode.isError to
            // false and the second sets it to true.
            for (error in errors) {
                when (error as PlaceListingJobsInput.ValidationError) {
                    // Flags every field whose isValid() is false and clears the flag on the rest.
                    // applyDetails keeps its current flag here, unlike in the all-clear branch
                    // above.
                    ERROR_REQUIRED_MISSING -> updated = updated.copy(
                        jobTitle = jobTitle.copy(isError = !jobTitle.isValid()),
                        companyName = companyName.copy(isError = !companyName.isValid()),
                        jobCategory = jobCategory.copy(isError = !jobCategory.isValid()),
                        description = description.copy(isError = !description.isValid()),
                        zipCode = zipCode.copy(isError = !zipCode.isValid()),
                        employmentType = employmentType.copy(isError = !employmentType.isValid()),
                        employerStatus = employerStatus.copy(isError = !employerStatus.isValid()),
                        applyMethod = applyMethod.copy(isError = !applyMethod.isValid()),
                        contactName = contactName.copy(isError = !contactName.isValid()),
                        email = emailField.copy(isError = !emailField.isValid()),
                        phone = phoneField.copy(isError = !phoneField.isValid()),
                        billingState = billingState.copy(isError = !billingState.isValid()),
                        billingCountry = billingCountry.copy(isError = !billingCountry.isValid()),
                        payment = payment.copy(isError = !payment.isValid()),
                        termsAccepted = termsAccepted.copy(isError = !termsAccepted.isValid())
                    )
                    // Each format error flags only its own field and leaves the other fields as
                    // the earlier branches set them.
                    ERROR_INVALID_ZIP -> updated = updated.copy(zipCode = zipCode.copy(isError = true))
                    ERROR_INVALID_EMAIL -> updated = updated.copy(email = emailField.copy(isError = true))
                    ERROR_INVALID_PHONE -> updated = updated.copy(phone = phoneField.copy(isError = true))
                    ERROR_INVALID_PAYMENT_METHOD -> updated = updated.copy(payment = payment.copy(isError = true))
                }
            }
        }

        // String resource ids of the messages for each validation error
        val errorMessages = ArrayList<Int>()
        // Produces one message id per error, in the same order as the errors.
        for (error in errors) {
            when (error as PlaceListingJobsInput.ValidationError) {
                ERROR_REQUIRED_MISSING -> errorMessages.add(2131952814)
                ERROR_INVALID_ZIP -> errorMessages.add(2131952813)
                ERROR_INVALID_EMAIL -> errorMessages.add(2131952810)
                ERROR_INVALID_PHONE -> errorMessages.add(2131952812)
                ERROR_INVALID_PAYMENT_METHOD -> errorMessages.add(2131952811)
            }
        }

        if (errorMessages.isNotEmpty()) {
            // Replaces the whole state, keeping details, account and extras from the current value
            // and swapping in the flagged input and the new message list.
            stateFlow.update {
                PlaceListingJobsState(
                    updated,
                    stateFlow.value.details,
                    errorMessages,
                    stateFlow.value.account,
                    stateFlow.value.extras
                )
            }
            // The early return means the true path never writes the state.
            return false
        }

        return true
    }

    // Toggles membership of the option in the selected perks. For example, with selected [A],
    // toggling A gives [] and toggling B gives [A, B], because new picks are appended at the end.
    fun toggleOption(option: SelectionOption) {
        val stateFlow = mutableState
        val list = (stateFlow.value.input as RenewListingState).companyPerks.selected.toMutableList()
        // contains and remove use equality, so only the first equal entry is removed if duplicates
        // exist.
        if (list.contains(option)) {
            list.remove(option)
        } else {
            list.add(option)
        }
        val input = stateFlow.value.input as RenewListingState
        changeState(input.copy(companyPerks = input.companyPerks.copy(selected = list)))
    }

    // Writes the typed zip into the state first, so the field shows it at once, and then starts
    // the lookup job for that same text.
    fun setZipCode(zipCode: String) {
        val input = mutableState.value.input as RenewListingState
        changeState(input.copy(zipCode = input.zipCode.copy(value = zipCode)))

        // The lookup runs asynchronously, so later keystrokes can launch further jobs before this
        // one ends.
        viewModelScope.launch(block = ZipLookupJob(this, zipCode, null))
    }

    // Applies one action to the input, then does post-processing that depends on completed.
    // completed true resets progress to 0; false rebuilds currentListing. Neither happens while
    // the input reports isBusy.
    fun handleAction(action: PlaceListingAction, completed: Boolean) {
        // Branches copy from this one snapshot, taken from uiState. Branches that call other
        // methods (setZipCode, toggleOption, populateFromListing, setFilterOptions) read the state
        // again themselves.
        val input = uiState.value.input as RenewListingState
        when (action) {
            is StepSelected -> goToStep(action.step, input.copy(progress = 0f))
            ErrorDismissed -> dismissError()
            is ApplyMethodSelected -> changeState(
                input.copy(
                    applyMethod = input.applyMethod.copy(selected = action.option),
                    applyDetails = input.applyDetails.copy(value = action.details ?: "")
                )
            )
            is JobOptionsLoaded -> setFilterOptions(action.options)
            is JobListingLoaded -> populateFromListing(action.listing)
            is EmploymentTypeSelected -> changeState(
                input.copy(employmentType = input.employmentType.copy(selected = action.option))
            )
            is CompanyNameChanged -> changeState(
                input.copy(companyName = input.companyName.copy(value = action.text, isError = false))
            )
            is DescriptionChanged -> changeState(
                input.copy(description = input.description.copy(value = action.text, isError = false))
            )
            is JobCategorySelected -> changeState(
                input.copy(jobCategory = input.jobCategory.copy(selected = action.option, isError = false))
            )
            is JobTitleChanged -> changeState(
                input.copy(jobTitle = input.jobTitle.copy(value = action.text, isError = false))
            )
            is EmployerStatusSelected -> changeState(
                input.copy(employerStatus = input.employerStatus.copy(selected = action.option, isError = false))
            )
            is ZipCodeChanged -> setZipCode(action.text)
            is BenefitsChanged -> changeState(
                input.copy(benefits = input.benefits.copy(value = action.text, isError = false))
            )
            is BillingAddressChanged -> changeState(
                input.copy(billingAddress = input.billingAddress.copy(value = action.text, isError = false))
            )
            is BillingAddressLine2Changed -> changeState(
                input.copy(
                    billingAddressLine2 = input.billingAddressLine2.copy(value = action.text, isError = false)
                )
            )
            is BillingCityChanged -> changeState(
                input.copy(billingCity = input.billingCity.copy(value = action.text, isError = false))
            )
            is BillingCountryChanged -> changeState(
                input.copy(billingCountry = input.billingCountry.copy(value = action.text, isError = false))
            )
            is BillingStateSelected -> changeState(
                input.copy(billingState = input.billingState.copy(selected = action.option, isError = false))
            )
            is BillingZipChanged -> {
                // The billing zip is kept in two places, the form field and the payment data, so
                // both are updated from the same text.
                val payment = input.payment.copy(billingZip = action.text, isError = false)
                changeState(
                    input.copy(
                        billingZip = input.billingZip.copy(value = action.text, isError = false),
                        payment = payment
                    )
                )
            }
            is StartDateSelected -> changeState(
                input.copy(startDate = input.startDate.copy(selected = action.option, isError = false))
            )
            is PerkToggled -> toggleOption(action.option)
            is EmailChanged -> changeState(
                input.copy(email = input.email.copy(value = action.text, isError = false))
            )
            is ContactNameChanged -> changeState(
                input.copy(contactName = input.contactName.copy(value = action.text, isError = false))
            )
            is PhoneChanged -> changeState(
                input.copy(phone = input.phone.copy(value = action.text, isError = false))
            )
            is CardNumberChanged -> changeState(
                input.copy(payment = input.payment.copy(cardNumber = action.value))
            )
            is HideEmailChanged -> changeState(
                input.copy(showEmail = input.showEmail.copy(checked = !action.hidden))
            )
            is HidePhoneChanged -> changeState(
                input.copy(showPhone = input.showPhone.copy(checked = !action.hidden))
            )
            is EducationLevelSelected -> changeState(
                input.copy(educationLevel = input.educationLevel.copy(selected = action.option))
            )
            is ExpirationMonthChanged -> changeState(
                input.copy(payment = input.payment.copy(expirationMonth = action.value))
            )
            is ExpirationYearChanged -> changeState(
                input.copy(payment = input.payment.copy(expirationYear = action.value))
            )
            is BillingFirstNameChanged -> changeState(
                input.copy(billingFirstName = input.billingFirstName.copy(value = action.text, isError = false))
            )
            is BillingLastNameChanged -> changeState(
                input.copy(billingLastName = input.billingLastName.copy(value = action.text, isError = false))
            )
            is PayToChanged -> changeState(
                input.copy(payTo = input.payTo.copy(value = action.text))
            )
            is PayFromChanged -> changeState(
                input.copy(payFrom = input.payFrom.copy(value = action.text))
            )
            is PayRangeTypeSelected -> changeState(
                input.copy(payRangeType = input.payRangeType.copy(selected = action.option))
            )
            is DiscountCodeChanged -> changeState(
                input.copy(discountCode = input.discountCode.copy(value = action.text))
            )
            is ResponsibilitiesChanged -> changeState(
                input.copy(responsibilities = input.responsibilities.copy(value = action.text))
            )
            is RequirementsChanged -> changeState(
                input.copy(requirements = input.requirements.copy(value = action.text))
            )
            is SecurityCodeChanged -> changeState(
                input.copy(payment = input.payment.copy(securityCode = action.value))
            )
            is ExperienceSelected -> changeState(
                input.copy(yearsOfExperience = input.yearsOfExperience.copy(selected = action.option))
            )
            is AllowTextsChanged -> changeState(
                input.copy(allowTexts = input.allowTexts.copy(checked = action.checked))
            )
            is TermsAcceptedChanged -> changeState(
                input.copy(termsAccepted = input.termsAccepted.copy(checked = action.checked, isError = false))
            )
            is PromptRequested -> showPrompt(action.request, ListingCallback(28, this))
            // Reads the current discount text and reloads pricing with it. Pricing does not change
            // just from typing a code, because DiscountCodeChanged only stores the text.
            DiscountCodeApplied -> {
                val discountCode = input.discountCode.currentText()
                viewModelScope.launch(block = PricingLoadJob(this, discountCode, null))
            }
            is PhotoSelected -> changeState(
                input.copy(photo = input.photo.copy(photo = action.photo))
            )
            is PhotoCleared -> changeState(
                input.copy(photo = input.photo.copy(photo = null))
            )
            // Replacing a photo keeps its path but assigns a new id; see generateListingId.
            PhotoRefreshed -> generateListingId()
            is BackgroundActionRequested -> viewModelScope.launch(block = BackgroundActionJob(this, action, null))
            is LinkClicked -> openLink(
                action.url, true, input.listing?.listingId, currentListing, screenSource()
            )
            is PaymentMethodSelected -> changeState(
                input.copy(paymentMethod = action.paymentMethod)
            )
        }

        // The state is re-read here because the branch above may have changed it, including
        // through nested calls.
        if (completed && !(uiState.value.input as RenewListingState).isBusy()) {
            changeState((uiState.value.input as RenewListingState).copy(progress = 0f))
            return
        }
        // With completed false and the form not busy, currentListing is rebuilt from the latest
        // input. The existing id is kept; the status is kept only when the current listing is a
        // GeneralPalListing, and otherwise the "Stub" default is used.
        if (!completed && !(uiState.value.input as RenewListingState).isBusy()) {
            val id = currentListing?.id
            val status = (currentListing as? GeneralPalListing)?.classifiedStatus ?: "Stub"
            this.currentListing = ListingFactory.fromInput(uiState.value.input, id, status, false)
        }
    }

    // When the input is not marked saved, reset runs first. isSaved is then cleared in either
    // case.
    fun dismissError() {
        val stateFlow = mutableState
        if (!(stateFlow.value.input as RenewListingState).isSaved) {
            reset()
        }

        // The state is read after reset, so the copy builds on the reset input rather than on the
        // value read before it.
        changeState((stateFlow.value.input as RenewListingState).copy(isSaved = false))
    }

    // Fills the form from a loaded JobListing. Selections are matched against the option lists
    // already in the state, so setFilterOptions must have run first; with empty option lists every
    // selection becomes an empty SelectionOption().
    fun populateFromListing(listing: JobListing) {
        // A null applyType falls back to ApplySource.Default. A non-null name that matches no enum
        // constant makes valueOf throw IllegalArgumentException.
        val applySource = listing.applyType?.let { ApplySource.valueOf(it) } ?: ApplySource.Default
        // Maps the source by ordinal: 0 gives WEBSITE and 1 gives KSL. Any other ordinal throws.
        val linkType = when (applySource.ordinal) {
            0 -> LinkType.WEBSITE
            1 -> LinkType.KSL
            else -> throw NoWhenBranchMatchedException()
        }
        val applyOption = ApplyOptions.optionFor(linkType)
        val applyDetails = listing.applyDetails
        // This goes through handleAction with completed false, so currentListing is rebuilt from
        // the input as it stands at this point, before the fields below are filled.
        handleAction(ApplyMethodSelected(applyOption, applyDetails), false)
        // A null zip becomes an empty string, which still updates the field and launches a lookup.
        setZipCode(listing.zip ?: "")

        // The state is re-read after the two calls above, so their applyMethod and zip changes
        // survive the copy below.
        val stateFlow = mutableState
        val input = stateFlow.value.input as RenewListingState
        val jobTitle = input.jobTitle.copy(value = listing.jobTitle)
        val companyName = input.companyName.copy(value = listing.companyName ?: "")
        // Matching is by label for most dropdowns. A listing value with no matching option leaves
        // an empty SelectionOption() selected.
        val jobCategory = input.jobCategory.copy(
            selected = input.jobCategory.options.firstOrNull { it.label == listing.jobCategory }
                ?: SelectionOption()
        )
        val description = input.description.copy(value = listing.description ?: "")
        // Employment type is matched by option value, not by label.
        val employmentType = input.employmentType.copy(
            selected = input.employmentType.options.firstOrNull { it.value == listing.employmentType }
                ?: SelectionOption()
        )
        val employerStatus = input.employerStatus.copy(
            selected = input.employerStatus.options.firstOrNull { it.label == listing.employerStatus }
                ?: SelectionOption()
        )
        val applyDetailsField = input.applyDetails.copy(value = applyDetails ?: "")
        val contactName = input.contactName.copy(value = listing.contactName ?: "")
        val email = input.email.copy(value = listing.email ?: "")
        val showEmail = input.showEmail.copy(checked = listing.showEmail)
        val phone = input.phone.copy(value = listing.phone ?: "")
        val showPhone = input.showPhone.copy(checked = listing.showPhone)
        val allowTexts = input.allowTexts.copy(checked = listing.allowTexts)
        val payRangeType = input.payRangeType.copy(
            selected = input.payRangeType.options.firstOrNull { it.label == listing.payRangeType }
                ?: SelectionOption()
        )
        // Pay amounts are kept without currency symbols and thousands separators
        val payFrom = input.payFrom.copy(
            value = listing.payFrom?.replace("$", "")?.replace(",", "") ?: ""
        )
        val payTo = input.payTo.copy(
            value = listing.payTo?.replace("$", "")?.replace(",", "") ?: ""
        )
        val educationLevel = input.educationLevel.copy(
            selected = input.educationLevel.options.firstOrNull { it.label == listing.educationLevel }
                ?: SelectionOption()
        )
        val yearsOfExperience = input.yearsOfExperience.copy(
            selected = input.yearsOfExperience.options.firstOrNull { it.label == listing.yearsOfExperience }
                ?: SelectionOption()
        )
        // Selects each option whose value appears in perkIds. A null perkIds selects none.
        val perks = input.companyPerks.copy(
            selected = input.companyPerks.options.filter { option ->
                listing.perkIds?.contains(option.value) == true
            }
        )
        val requirements = input.requirements.copy(value = listing.requirements ?: "")
        val responsibilities = input.responsibilities.copy(value = listing.responsibilities ?: "")
        val benefits = input.benefits.copy(value = listing.benefits ?: "")
        // The listing stores its start date in "MMMM d, yyyy" form, while the options hold
        // "MM/dd/yyyy" text. The date is parsed and reformatted for each option, then compared
        // with the option's value. A date outside the generated 30-day range leaves an empty
        // selection.
        val startDate = input.startDate.copy(
            selected = input.startDate.options.firstOrNull { option ->
                val displayFormat = SimpleDateFormat("MMMM d, yyyy", Locale.US)
                val valueFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                // SimpleDateFormat.parse throws ParseException when the text does not start with a
                // date in that pattern. A null start date compares as null and matches nothing.
                val date = listing.startDate?.let { displayFormat.parse(it) }
                option.value == date?.let { valueFormat.format(it) }
            } ?: SelectionOption()
        )
        // A null listing photo clears the photo field.
        val photo = input.photo.copy(photo = listing.photo?.let { PhotoMappers.toPhoto(it) })

        // Writes all the filled fields in one change. This includes the listing itself and the
        // renew flag, so observers see a single update.
        changeState(
            input.copy(
                jobTitle = jobTitle,
                companyName = companyName,
                jobCategory = jobCategory,
                description = description,
                employmentType = employmentType,
                employerStatus = employerStatus,
                applyDetails = applyDetailsField,
                contactName = contactName,
                email = email,
                showEmail = showEmail,
                phone = phone,
                showPhone = showPhone,
                allowTexts = allowTexts,
                payRangeType = payRangeType,
                payFrom = payFrom,
                payTo = payTo,
                educationLevel = educationLevel,
                yearsOfExperience = yearsOfExperience,
                companyPerks = perks,
                requirements = requirements,
                responsibilities = responsibilities,
                benefits = benefits,
                startDate = startDate,
                photo = photo,
                isRenew = this.isRenew,
                listing = listing
            )
        )
    }

    // Splits one option list into the dropdowns by each option's group tag; billing states use the
    // group "state". Only the option lists change, and the current selections are left as they
    // are. Job category and employment type options are not set here.
    fun setFilterOptions(selectionOptions: List<SelectionOption>) {
        val stateFlow = mutableState
        val input = stateFlow.value.input as RenewListingState
        // Options whose group matches none of the tags are dropped.
        val employerStatus = input.employerStatus.copy(
            options = selectionOptions.filter { it.group == "employerStatus" }
        )
        val payRangeType = input.payRangeType.copy(
            options = selectionOptions.filter { it.group == "payRangeType" }
        )
        val educationLevel = input.educationLevel.copy(
            options = selectionOptions.filter { it.group == "educationLevel" }
        )
        val yearsOfExperience = input.yearsOfExperience.copy(
            options = selectionOptions.filter { it.group == "yearsOfExperience" }
        )
        val perks = input.companyPerks.copy(
            options = selectionOptions.filter { it.group == "companyPerks" }
        )
        // Start dates offered for today and the following 29 days
        val startDate = input.startDate.copy(
            options = (0..29).map { day ->
                val calendar = Calendar.getInstance()
                // Each of the 30 options is built from a fresh Calendar in the default time zone,
                // shifted by day 0 through 29 from now.
                calendar.add(Calendar.DATE, day)
                val formatted = SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.time)
                SelectionOption(formatted)
            }
        )
        // All option lists are written in one state change.
        changeState(
            input.copy(
                employerStatus = employerStatus,
                payRangeType = payRangeType,
                educationLevel = educationLevel,
                yearsOfExperience = yearsOfExperience,
                companyPerks = perks,
                startDate = startDate,
                billingState = input.billingState.copy(
                    options = selectionOptions.filter { it.group == "state" }
                )
            )
        )
    }

    // When a photo is present, replaces it with a new Photo that has the same path and a new
    // random UUID as its id. With no photo it does nothing.
    fun generateListingId() {
        val stateFlow = mutableState
        val originalPhoto = (stateFlow.value.input as RenewListingState).photo.photo
        if (originalPhoto != null) {
            val copiedPhoto = Photo()
            copiedPhoto.path = originalPhoto.path
            // Only path and id are carried over; any other Photo properties take their defaults
            // from the new instance.
            copiedPhoto.id = UUID.randomUUID().toString()

            val input = stateFlow.value.input as RenewListingState
            changeState(input.copy(photo = input.photo.copy(photo = copiedPhoto)))
        }
    }

    // Each photo result is turned into the matching action with completed true. After the change,
    // progress is reset to 0 when the form is not busy, and currentListing is not rebuilt.
    override fun onPhotoResult(result: PhotoResult) {
        when (result) {
            is PhotoPicked -> handleAction(PhotoSelected(result.photo), true)
            is PhotoDeleted -> handleAction(PhotoCleared, true)
            is PhotoReplaced -> handleAction(PhotoRefreshed, true)
        }
    }

    override fun onListingEvent(event: ListingEvent) {
    }

    // The form holds at most one photo, so the count is 1 when it is set and 0 otherwise.
    override fun photoCount(): Int {
        return if ((mutableState.value.input as RenewListingState).photo.photo != null) 1 else 0
    }
}
