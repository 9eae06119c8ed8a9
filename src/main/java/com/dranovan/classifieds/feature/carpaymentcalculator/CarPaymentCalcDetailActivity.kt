/*
 * Builds the calculator screen by copying the launching intent's extras into a new
 * CarPaymentCalcFragment's arguments and adding that fragment to R.id.container. String extras are
 * copied as they are, while numeric and boolean extras get defaults. The down-payment and
 * custom-interest values are copied only when positive, so a zero or negative value reaches the
 * fragment as a missing key.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator

import android.os.Bundle
import base.BaseActivity
import bindings.CarPaymentCalcDetailBinding
import carpaymentcalc.CarPaymentCalcFragment
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import widgets.CalcDetailContent

/**
 * Hosts the car payment calculator fragment and hands it the extras of the launching intent.
 */
@AndroidEntryPoint
class CarPaymentCalcDetailActivity : BaseActivity() {

    /**
     * Holds the content part of the screen's view binding once onCreate has run; it is null before
     * that.
     */
    var binding: CalcDetailContent? = null

    override val layoutId: Int get() = R.layout.activity_car_payment_calc_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isInitialized = false
        setupViews()

        // The cast throws ClassCastException if viewBinding is not a CarPaymentCalcDetailBinding.
        binding = (viewBinding as CarPaymentCalcDetailBinding).content

        val carPaymentCalcFragment = CarPaymentCalcFragment()
        val bundle = Bundle().apply {
            // getStringExtra yields null for an absent extra, and that null is stored under the
            // same key.
            putSerializable("EXTRA_LISTING_ID", intent.getStringExtra("EXTRA_LISTING_ID"))
            putSerializable("EXTRA_SELLER_ID", intent.getStringExtra("EXTRA_SELLER_ID"))
            putSerializable("EXTRA_VEHICLE_PRICE", intent.getStringExtra("EXTRA_VEHICLE_PRICE"))
            putSerializable("EXTRA_VEHICLE_YEAR", intent.getStringExtra("EXTRA_VEHICLE_YEAR"))
            // Absent int extras arrive as 0, so the fragment cannot tell them from an explicit 0.
            putSerializable("EXTRA_DOWN_PAYMENT", intent.getIntExtra("EXTRA_DOWN_PAYMENT", 0))
            putSerializable("EXTRA_MONTHLY_RATE_DOLLARS", intent.getIntExtra("EXTRA_MONTHLY_RATE_DOLLARS", 0))
            putSerializable("EXTRA_MONTH_TERM", intent.getIntExtra("EXTRA_MONTH_TERM", 0))
            putSerializable("EXTRA_RATE", intent.getStringExtra("EXTRA_RATE"))
            // A missing EXTRA_IS_DEALER is treated as true.
            putSerializable("EXTRA_IS_DEALER", intent.getBooleanExtra("EXTRA_IS_DEALER", true))

            // Example: a percent down of 20 is passed on as 20, while 0 or a missing extra leaves
            // the key out entirely; the dollar amount below follows the same rule.
            val percentDown = intent.getIntExtra("EXTRA_PERCENT_DOWN", 0)
            if (percentDown > 0) {
                putSerializable("EXTRA_PERCENT_DOWN", percentDown)
            }

            val dollarDown = intent.getIntExtra("EXTRA_DOLLAR_DOWN", 0)
            if (dollarDown > 0) {
                putSerializable("EXTRA_DOLLAR_DOWN", dollarDown)
            }

            putSerializable("EXTRA_DOWN_TYPE", intent.getIntExtra("EXTRA_DOWN_TYPE", 0))

            // The custom interest is read as a float and kept only when it is above 0f.
            val customInterest = intent.getFloatExtra("EXTRA_CUSTOM_INTEREST", 0f)
            if (customInterest > 0f) {
                putSerializable("EXTRA_CUSTOM_INTEREST", customInterest)
            }

            putSerializable("EXTRA_INTEREST_TYPE", intent.getIntExtra("EXTRA_INTEREST_TYPE", 0))
        }

        // Arguments are attached before the fragment is added, so they are in place when it is
        // created.
        carPaymentCalcFragment.arguments = bundle

        if (binding == null) {
            CalcDetailContent()
        }

        // commit schedules the transaction rather than running it immediately.
        supportFragmentManager.beginTransaction().add(
            R.id.container,
            carPaymentCalcFragment,
        ).commit()
    }
}
