package com.dranovan.classifieds.feature.paymentcalculator

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import base.BaseActivity

import calculator.CalculatePaymentViewModel

import databinding.ActivityCalculatePaymentBinding

import injection.ViewModelFactory

import kotlinx.coroutines.launch

import analytics.AnalyticsTracker

import com.dranovan.classifieds.model.Vertical

class CalculatePaymentActivity : BaseActivity(20) {

    private val viewModel by viewModels<CalculatePaymentViewModel>()
    private var binding: ActivityCalculatePaymentBinding? = null

    lateinit var viewModelFactory: ViewModelFactory
    lateinit var analytics: AnalyticsTracker

    override val layoutResId: Int = 2131558436

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(2131951782)

        binding = DataBindingUtil.bind(findViewById<View>(2131362160))
        binding?.lifecycleOwner = this
        binding?.vm = viewModel

        // The extra holds a Vertical ordinal; a missing extra falls back to the first entry.
        val storedVertical = intent.getIntExtra("EXTRA_VERTICAL", DEFAULT_TYPE)
        // An ordinal outside the enum's range throws here.
        vertical = Vertical.values()[storedVertical]
        val initialPrice = intent.getStringExtra("EXTRA_INITIAL_PRICE")
        binding?.price?.setText(initialPrice)

        // image of the post button depends on the vertical
        when (vertical.ordinal) {
            // Only ordinals 1, 2 and 4 swap the post button image; others keep the layout default.
            1 -> 2131231333
            2 -> 2131230887
            4 -> 2131231259
            else -> null
        }?.let {
            binding?.postAdButton?.setImageDrawable(ContextCompat.getDrawable(this, it))
        }

        // term label
        binding?.term?.hint = getString(
                if (vertical == Vertical.Homes) 2131952872
                else 2131952883)

        binding?.term?.suffix =
                getString(if (vertical == Vertical.Homes) 2131953754 else 2131952474)

        // lease label
        binding?.leaseSwitch?.visibility = if (vertical == Vertical.Homes) View.GONE else View.VISIBLE
        // Homes gets the separate lease/loan buttons; other verticals use the switch instead.
        binding?.leaseLabel?.visibility = if (vertical == Vertical.Homes) View.VISIBLE else View.GONE
        binding?.leaseButtons?.visibility = if (vertical == Vertical.Homes) View.VISIBLE else View.GONE
        binding?.loanButtons?.visibility = if (vertical == Vertical.Homes) View.VISIBLE else View.GONE

        viewModel.refreshPaymentLiveData.observe(this, Observer {
            binding?.paymentAmount = it.paymentAmount
            binding?.paymentDescText = it.paymentDescription
            // Posting is enabled only while the current inputs give a valid payment.
            binding?.postAdButton?.isEnabled = it.isValid
        })

        // Unlike the post button, close also removes the task from recents.
        binding?.closeButton?.setOnClickListener { finishAndRemoveTask() }
        binding?.loanButton?.setOnClickListener { refreshPayment(isLease = false) }
        binding?.leaseButton?.setOnClickListener { refreshPayment(isLease = true) }
        binding?.postAdButton?.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            viewModel.refreshVariablesFromConstants(context = this@CalculatePaymentActivity)
        }
    }

    private fun refreshPayment(isLease: Boolean) {
        viewModel.refreshPayment(isLease)
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
