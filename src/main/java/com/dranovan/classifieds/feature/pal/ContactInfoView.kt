/*
 * Shows a listing's contact details in read-only form and decides which phone, email, dealer and
 * warning rows appear. A bind call copies the phone, email and texting flag into the public
 * properties, fills the text views, and shows name, address, phone and email only when their text
 * is non-blank. updatePhoneVisibility and setEmailVisible apply the caller's requirement flags,
 * keep them in private fields and recompute the missing-required warning from those flags and the
 * bound values. A later bind replaces the phone and email visibility those calls set and does not
 * recompute the warning.
 */
package com.dranovan.classifieds.feature.pal

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.dranovan.classifieds.R
import address.AddressLookup
import com.dranovan.classifieds.model.DealerInfo
import account.UserData
import lookup.Resolver
import contact.ContactInfo

class ContactInfoView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    val editContactInfo: MaterialButton
    val contactInfoHeader: TextView
    val contactInfoName: TextView
    val contactInfoCityStateZip: TextView
    val contactInfoPhone: TextView
    val contactInfoEmail: TextView
    val contactInfoDealerName: TextView
    val contactInfoDealerLicense: TextView
    val contactInfoMissingRequired: TextView

    /**
     * These three are set only by the bind methods. They stay null or false until a bind runs, and
     * the visibility rules below read them.
     */
    var phoneNumber: String? = null
        private set
    var phoneAcceptsTexts: Boolean = false
        private set
    var emailAddress: String? = null
        private set

    /**
     * These flags are remembered from the last updatePhoneVisibility and setEmailVisible calls.
     * Init resets all three to false at once, so the true initializers never reach the warning
     * logic.
     */
    private var phoneRequired: Boolean = true
    private var acceptsTextsRequired: Boolean = true
    private var emailVisible: Boolean = true

    init {
        inflate(context, R.layout.view_contact_info, this)
        editContactInfo = findViewById(R.id.contact_info_edit)
        contactInfoHeader = findViewById(R.id.contact_info_header)
        contactInfoName = findViewById(R.id.contact_info_name)
        contactInfoCityStateZip = findViewById(R.id.contact_info_city_state_zip)
        contactInfoPhone = findViewById(R.id.contact_info_phone)
        contactInfoEmail = findViewById(R.id.contact_info_email)
        contactInfoDealerName = findViewById(R.id.contact_info_dealer_name)
        contactInfoDealerLicense = findViewById(R.id.contact_info_dealer_license)
        contactInfoMissingRequired = findViewById(R.id.contact_info_missing_required)

        // No phone or email is bound yet and every flag is false, so these calls hide phone and
        // email and keep the missing-required warning hidden.
        updatePhoneVisibility(false, false)
        setEmailVisible(false)
    }

    suspend fun bindSellerContact(user: UserData, resolver: Resolver) {
        phoneNumber = user.phone
        emailAddress = user.email
        // A seller's phone counts as accepting texts whenever it is non-empty, so every non-empty
        // number gets the texting suffix.
        phoneAcceptsTexts = user.phone.isNotEmpty()

        contactInfoName.text = user.name()
        contactInfoCityStateZip.text = AddressLookup.resolveAddress(
            user.city, user.state, user.zip, vertical = false, resolver
        )
        setPhoneText(user.phone, user.phone.isNotEmpty())
        contactInfoEmail.text = user.email
        updateFieldVisibility()
    }

    suspend fun bindContactInfo(info: ContactInfo, resolver: Resolver) {
        phoneNumber = info.phone
        emailAddress = info.email
        phoneAcceptsTexts = info.phoneAcceptsTexts

        contactInfoName.text = info.name
        contactInfoCityStateZip.text =
                AddressLookup.resolveAddress(
                    info.city,
                    info.state,
                    info.zip,
                    vertical = false,
                    resolver
                )
        setPhoneText(info.phone, info.phoneAcceptsTexts)
        contactInfoEmail.text = info.email
        // The dealer texts are filled here, but this method leaves their visibility unchanged;
        // only setDealerInfo shows them.
        contactInfoDealerName.text = info.dealerName
        contactInfoDealerLicense.text = info.dealerLicense
        updateFieldVisibility()
    }

    fun setDealerInfo(dealer: DealerInfo) {
        contactInfoDealerName.text = dealer.name
        contactInfoDealerLicense.text = dealer.license
        contactInfoDealerName.isVisible = true
        contactInfoDealerLicense.isVisible = true
    }

    /**
     * Uses the formatted accepts-texts string only when asked to and a phone exists. Otherwise it
     * shows the raw phone, which may be null and then clears the text.
     */
    private fun setPhoneText(phone: String?, acceptsTexts: Boolean) {
        if (acceptsTexts && phone != null) {
            contactInfoPhone.text = context.getString(R.string.contact_info_accepts_texts, phone)
        } else {
            contactInfoPhone.text = phone
        }
    }

    fun updatePhoneVisibility(phoneIsRequired: Boolean, textsRequired: Boolean) {
        phoneRequired = phoneIsRequired
        acceptsTextsRequired = textsRequired
        // Example: phoneIsRequired false, textsRequired true, and a bound phone that accepts texts
        // gives visible. The same call with textsRequired false hides it. An empty or null phone
        // is always hidden.
        contactInfoPhone.isVisible = (phoneIsRequired || (textsRequired && phoneAcceptsTexts)) &&
                !phoneNumber.isNullOrEmpty()
        // The text is rewritten so the texting suffix appears only while texting is required and
        // the phone accepts texts.
        phoneNumber?.let { phone ->
            setPhoneText(phone, textsRequired && phoneAcceptsTexts)
        }
        updateMissingRequiredVisibility()
    }

    fun setEmailVisible(visible: Boolean) {
        emailVisible = visible
        contactInfoEmail.isVisible = visible && !emailAddress.isNullOrEmpty()
        updateMissingRequiredVisibility()
    }

    private fun updateMissingRequiredVisibility() {
        val hasPhone = !phoneNumber.isNullOrEmpty()
        val phoneSatisfied = hasPhone && phoneAcceptsTexts
        val hasEmail = !emailAddress.isNullOrEmpty()

        // The phone cases take priority; email decides only once both phone checks pass. Example:
        // a phone that does not accept texts, with texting required, shows the warning even when
        // an email exists. With no phone requirements, a missing email warns only while
        // emailVisible is true.
        val showError = when {
            // Phone is required but missing
            !hasPhone && (phoneRequired || acceptsTextsRequired) -> true
            // Accepts texts is required but phone not satisfied
            !phoneSatisfied && acceptsTextsRequired -> true
            // Email is visible but missing
            hasEmail -> false
            emailVisible -> true
            //The default case is that there is no error to show
            else -> false
        }

        contactInfoMissingRequired.isVisible = showError
    }

    private fun updateFieldVisibility() {
        // This uses only whether each text is blank. It ignores the requirement flags and leaves
        // the warning as it was.
        contactInfoName.isVisible = !contactInfoName.text.isNullOrBlank()
        contactInfoCityStateZip.isVisible = !contactInfoCityStateZip.text.isNullOrBlank()
        contactInfoPhone.isVisible = !contactInfoPhone.text.isNullOrBlank()
        contactInfoEmail.isVisible = !contactInfoEmail.text.isNullOrBlank()
    }
}
