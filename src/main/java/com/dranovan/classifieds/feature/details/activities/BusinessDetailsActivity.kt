/*
 * Shows up to three optional text sections (hours, business license, general info), each taken
 * from an intent extra, and hides any section whose text is missing.
 */
package com.dranovan.classifieds.feature.details.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import base.BaseActivity
import wk.UiUtils

class BusinessDetailsActivity : BaseActivity() {
    @JvmField
    var hoursContainer: View? = null
    @JvmField
    var licenseContainer: View? = null
    @JvmField
    var generalInfoContainer: View? = null
    @JvmField
    var hoursText: TextView? = null
    @JvmField
    var licenseText: TextView? = null
    @JvmField
    var generalInfoText: TextView? = null
    /**
     * Raw extra values, kept after onCreate; each is null when the starting intent did not carry
     * that extra.
     */
    @JvmField
    var hours: String? = null
    @JvmField
    var businessLicense: String? = null
    @JvmField
    var generalInfo: String? = null

    override val layoutId: Int
        get() = 2131558435

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHomeAsUp = true
        setupToolbar(null)
        hours = intent.getStringExtra("EXTRA_HOURS")
        businessLicense = intent.getStringExtra("EXTRA_BUSINESS_LICENSE")
        generalInfo = intent.getStringExtra("EXTRA_GENERAL_INFO")
        hoursContainer = findViewById(R.id.hoursContainer)
        licenseContainer = findViewById(R.id.lisenseContainer)
        generalInfoContainer = findViewById(R.id.generalInfoContainer)
        hoursText = findViewById<View>(R.id.hoursText) as TextView
        licenseText = findViewById<View>(R.id.licenseText) as TextView
        generalInfoText = findViewById<View>(R.id.generalInfoText) as TextView
        // Null and empty strings are treated alike, and either one hides the whole container with
        // GONE so that it takes no layout space.
        val hasHours = !hours.isNullOrEmpty()
        val hasLicense = !businessLicense.isNullOrEmpty()
        val hasGeneralInfo = !generalInfo.isNullOrEmpty()
        hoursContainer?.setVisibility(if (hasHours) View.VISIBLE else View.GONE)
        licenseContainer?.setVisibility(if (hasLicense) View.VISIBLE else View.GONE)
        generalInfoContainer?.setVisibility(if (hasGeneralInfo) View.VISIBLE else View.GONE)
        // Text is set even for hidden sections, so formatText can receive null or empty values
        // here.
        hoursText?.setText(UiUtils.formatText(hours))
        licenseText?.setText(UiUtils.formatText(businessLicense))
        generalInfoText?.setText(UiUtils.formatText(generalInfo))
    }
}
