/*
 * Collects card and billing address input, charges the summed fees through the payment API and,
 * when the charge comes back paid, renews the listing named in the host activity's intent.
 * onCreateView must run first. It binds the nullable view fields and wires the month, year and
 * state pickers, whose picked values submitRenewal later reads back as selected keys. Before that,
 * every field reads as empty and submitRenewal stops at the required-fields dialog. Every outcome
 * ends in a dialog or, on success, in a toast and the activity closing with RESULT_OK.
 */
package billing

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import fees.FeeType
import network.ApiClient
import org.json.JSONObject
import java.util.Calendar

/**
 * The card and billing address form of a payment, and the payment it makes: [submitRenewal] charges
 * the fees in [feeAmounts] to the card through the payment API and, once paid, renews the listing.
 */
class BillingFieldsFragment : Fragment() {
    /**
     * Filled by the caller. Only the values are used, and their sum becomes the charge amount:
     * 10.0 and 5.5 send "15.5", and an empty map sends "0.0".
     */
    val feeAmounts = HashMap<FeeType, Float>()
    /**
     * These view fields stay null until onCreateView binds them; text() and the safe calls in
     * submitRenewal read a null view as an empty value.
     */
    var cardNumberInput: TextInputView? = null
    var securityCodeInput: TextInputView? = null
    var expirationMonthButton: ExpandOptionButton? = null
    var expirationYearButton: ExpandOptionButton? = null
    var firstNameInput: TextInputView? = null
    var lastNameInput: TextInputView? = null
    var addressInput: TextInputView? = null
    var address2Input: TextInputView? = null
    var cityInput: TextInputView? = null
    var emailInput: TextInputView? = null
    var stateButton: ExpandOptionButton? = null
    var zipInput: TextInputView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_billing_fields, container, false)
        cardNumberInput = view.findViewById(R.id.edit_billing_card_number)
        securityCodeInput = view.findViewById(R.id.edit_billing_security_code)
        expirationMonthButton = view.findViewById(R.id.billing_expiration_month_button)
        expirationYearButton = view.findViewById(R.id.billing_expiration_year_button)
        firstNameInput = view.findViewById(R.id.edit_billing_first_name)
        lastNameInput = view.findViewById(R.id.edit_billing_last_name)
        addressInput = view.findViewById(R.id.edit_billing_address_1)
        address2Input = view.findViewById(R.id.edit_billing_address_2)
        cityInput = view.findViewById(R.id.edit_billing_city)
        emailInput = view.findViewById(R.id.edit_billing_email)
        stateButton = view.findViewById(R.id.billing_state_button)
        zipInput = view.findViewById(R.id.edit_billing_zip)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Months are offered as two-digit strings, "01" through "12", and that string is what goes
        // into expMonth.
        picker(expirationMonthButton, (1..12).map { "%02d".format(it) })
        // The range is inclusive, so there are eleven choices: the current year through ten years
        // on.
        picker(expirationYearButton, (year..year + 10).map { it.toString() })
        picker(stateButton, resources.getStringArray(R.array.billing_states).toList())
        return view
    }

    /** A tap on [button] lists [choices]; the one picked becomes its value. */
    private fun picker(button: ExpandOptionButton?, choices: List<String>) {
        // Both the key and the shown text of the SelectValue are the chosen string, so whichever
        // one getFirstSelectedKey reads, it is the text the user picked.
        button?.setOnClickListener {
            AlertDialog.Builder(requireActivity()).setItems(choices.toTypedArray()) { _, which ->
                button.setSelectedValues(arrayListOf(SelectValue(choices[which], choices[which])))
                button.setDisplayText(choices[which])
            }.show()
        }
    }

    /**
     * A null view or null text gives "", and surrounding blanks are trimmed, so a field of only
     * spaces counts as empty.
     */
    private fun text(input: TextInputView?): String = input?.text?.toString()?.trim().orEmpty()

    /**
     * Charges the fees to the card and renews the listing ([activity]'s EXTRA_LISTING_ID, EXTRA_VERTICAL).
     * A missing field, a declined card or a failed call is told in a dialog; a renewal closes the screen.
     */
    suspend fun submitRenewal(activity: Activity) {
        val month = expirationMonthButton?.getFirstSelectedKey().orEmpty()
        val year = expirationYearButton?.getFirstSelectedKey().orEmpty()
        val state = stateButton?.getFirstSelectedKey().orEmpty()
        // The second address line and the email are not in this list, so they may be blank; every
        // other field must be non-empty.
        val required = listOf(text(cardNumberInput), text(securityCodeInput), month, year, text(firstNameInput),
            text(lastNameInput), text(addressInput), text(cityInput), state, text(zipInput))
        if (required.any { it.isEmpty() }) {
            tell(activity, getString(R.string.billing_fields_required))
            return
        }
        val listingId = activity.intent.getStringExtra("EXTRA_LISTING_ID").orEmpty()
        // The vertical is the enum constant at the intent's index; when the extra is absent, the
        // constant at index 1 is used.
        val vertical = Vertical.values()[activity.intent.getIntExtra("EXTRA_VERTICAL", 1)]
        val apiClient = MembersInjection.provide(MembersInjection.appComponent(activity.application), ApiClient::class.java)
        val memberId = AppData.currentUser.memberId.orEmpty()
        // The body is built only after validation passes. expMonth and expYear carry the picker
        // strings as shown, such as "03" and a four-digit year.
        val charge = JSONObject().put("memberId", memberId).put("amount", feeAmounts.values.sum().toString())
            .put("cardNum", text(cardNumberInput)).put("ccv", text(securityCodeInput)).put("expMonth", month).put("expYear", year)
            .put("firstName", text(firstNameInput)).put("lastName", text(lastNameInput)).put("address", text(addressInput))
            .put("address2", text(address2Input)).put("city", text(cityInput)).put("state", state).put("zip", text(zipInput))
            .put("email", text(emailInput)).put("description", "Renew listing $listingId")
        // An exception from the charge call, from parsing its answer or from the renew call makes
        // the result null, and the payment-failed dialog is shown.
        val answer = runCatching {
            // The answer may wrap its fields in "response"; when it does not, the root object is
            // read directly.
            val paid = JSONObject(apiClient.post("classifieds/common/payment/charge", charge.toString())).let { it.optJSONObject("response") ?: it }
            // optBoolean reads a missing "paid" as false, so such an answer counts as declined and
            // no renewal is sent.
            if (paid.optBoolean("paid")) {
                apiClient.post("classifieds/${vertical.apiName}/listing/renewListing?memberId=$memberId",
                    JSONObject().put("id", listingId).put("listingId", listingId).put("transactionId", paid.optString("transactionId")).toString())
            }
            paid
        }
        val paid = answer.getOrNull()
        when {
            paid == null -> tell(activity, getString(R.string.billing_payment_failed))
            // optString gives "" for a missing gateway_response_desc, and that "" fills the
            // message's placeholder.
            !paid.optBoolean("paid") -> tell(activity, getString(R.string.billing_payment_declined, paid.optString("gateway_response_desc")))
            else -> {
                Toast.makeText(activity, R.string.billing_listing_renewed, Toast.LENGTH_LONG).show()
                // RESULT_OK tells the calling screen the listing was renewed; it is set before
                // this activity finishes.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    private fun tell(activity: Activity, message: String) {
        // The OK button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
