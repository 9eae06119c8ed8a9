/*
 * Shows a switch whose starting position comes from the stored US privacy string. Each toggle is
 * written through DoNotSellMyDataPreference.setOptedOut.
 */
package com.dranovan.classifieds.feature.feedback

import android.content.Context
import android.os.Bundle
import base.BaseActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import privacy.DoNotSellMyDataPreference

@AndroidEntryPoint
class DoNotSellMyDataActivity : BaseActivity() {
    @Inject
    lateinit var doNotSellMyData: DoNotSellMyDataPreference

    override val layoutId: Int = R.layout.activity_do_not_sell_my_data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(R.string.do_not_sell_my_data)
        // If the layout has no such switch, the safe call skips both the read and the listener.
        findViewById<SwitchMaterial>(R.id.do_not_sell_my_data_switch)?.apply {
            // The stored string is read straight from the shared preferences file. A missing key
            // gives "1---", so the switch starts unchecked; only an exact "1YYN" checks it.
            val privacyString = doNotSellMyData.context
                .getSharedPreferences("ksl_classifieds_app_data", Context.MODE_PRIVATE)
                .getString("IABUSPrivacy_String", "1---")
            isChecked = "1YYN" == (privacyString ?: "1---")
            // The listener is attached after isChecked is set, so setting the starting state does
            // not call setOptedOut.
            setOnCheckedChangeListener { _, isChecked ->
                doNotSellMyData.setOptedOut(isChecked)
            }
        }
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}
