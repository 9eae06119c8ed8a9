/*
 * Shows a billing form for renewing a listing with a fee, using a BillingFieldsFragment that holds
 * the card and address inputs. onCreate attaches the fragment at once and shows the fee total from
 * the intent as US currency. It then stores that total in the fragment's feeAmounts under
 * RENTAL_FEE and reads the listing id. The confirm, clear and cancel buttons all go through
 * onClick, which acts only once the fragment field is set. Confirm hands submission to the
 * fragment, clear empties every input and cancel closes the screen.
 */
package com.dranovan.classifieds.feature.renewalfee

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import billing.BillingFieldsFragment
import com.dranovan.classifieds.R
import fees.FeeType
import java.math.BigDecimal
import java.math.BigInteger
import java.text.Format
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch
import com.dranovan.classifieds.model.Vertical

class RenewListingWithFeeActivity : BaseActivity(), View.OnClickListener {
    var billingFieldsFragment: BillingFieldsFragment? = null
    override var listingId: String? = null

    override val layoutId: Int
        get() = R.layout.activity_renew_listing_with_fee

    override fun onClick(v: View) {
        // All three buttons are ignored until onCreate has stored the fragment, so a tap never
        // reaches a form that is not there.
        val currentFragment = billingFieldsFragment ?: return
        when (v.id) {
            R.id.confirm -> {
                // Submission suspends, so it runs in lifecycleScope and is cancelled if the
                // activity is destroyed mid-request.
                lifecycleScope.launch {
                    currentFragment.submitRenewal(this@RenewListingWithFeeActivity)
                }
            }

            R.id.clear -> {
                currentFragment.cardNumberInput?.setText("")
                currentFragment.expirationMonthButton?.selectedValues?.clear()
                currentFragment.expirationYearButton?.selectedValues?.clear()
                currentFragment.securityCodeInput?.setText("")
                currentFragment.firstNameInput?.setText("")
                currentFragment.lastNameInput?.setText("")
                currentFragment.addressInput?.setText("")
                currentFragment.address2Input?.setText("")
                currentFragment.cityInput?.setText("")
                currentFragment.emailInput?.setText("")
                currentFragment.stateButton?.selectedValues?.clear()
                currentFragment.zipInput?.setText("")
            }

            // Cancel closes the screen without clearing or submitting anything the user typed.
            R.id.cancel -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(2131952899)
        applyVertical(Vertical.values()[intent.getIntExtra("EXTRA_VERTICAL", 1)])
        findViewById<View>(R.id.cancel).setOnClickListener(this)
        findViewById<View>(R.id.clear).setOnClickListener(this)
        findViewById<View>(R.id.confirm).setOnClickListener(this)

        val args = Bundle().apply {
            putInt("BILLING_FIELDS_FRAGMENT", 0)
        }
        // The field is assigned inside the transaction before commit. replace runs on every
        // onCreate, including recreation, so a restored fragment is swapped for a new empty one.
        // commitNow attaches it before the total is written into it below.
        supportFragmentManager.beginTransaction().apply {
            val billingFieldsFragment = BillingFieldsFragment()
            billingFieldsFragment.arguments = args
            this@RenewListingWithFeeActivity.billingFieldsFragment = billingFieldsFragment
            replace(R.id.fragment_container, billingFieldsFragment, "BILLING_FIELDS_FRAGMENT")
        }.commitNow()

        val fragment = billingFieldsFragment
        if (fragment != null) {
            val total = intent.getFloatExtra("EXTRA_TOTAL", 0f)
            val totalView = findViewById<TextView?>(R.id.total_value)
            if (totalView != null) {
                val currencyFormat: Format = NumberFormat.getCurrencyInstance(Locale.US)
                var amount: Number = BigInteger.ZERO
                // For example, a total of 12.5 gives the string "12.5", which parses to 12.5 and
                // shows as $12.50. A string that BigDecimal rejects leaves the zero in place and
                // shows $0.00.
                val cleaned = total.toString().replace("$", "").replace(",", "")
                try {
                    amount = BigDecimal(cleaned)
                } catch (e: NumberFormatException) {
                    // an unparsable total is shown as zero
                }
                totalView.text = currencyFormat.format(amount)
            }
            // The fragment keeps the raw float from the intent as the fee, not the formatted text,
            // and this is done even when no total view exists.
            fragment.feeAmounts[FeeType.RENTAL_FEE] = total
        }
        listingId = intent.getStringExtra("EXTRA_LISTING_ID")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
