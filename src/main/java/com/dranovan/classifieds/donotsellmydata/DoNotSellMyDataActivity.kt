/*
 * Shows one switch that reflects the stored do-not-sell-my-data setting and writes it back on
 * change. Each toggle is also reported as an analytics event.
 */
package com.dranovan.classifieds.donotsellmydata

import android.os.Bundle
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.BaseActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.GAEvent
import com.dranovan.classifieds.model.AppData

class DoNotSellMyDataActivity: BaseActivity() {

  private val layoutId = R.layout.activity_do_not_sell_my_data

  override fun getLayoutId() = layoutId

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    initActionBarBack(R.string.do_not_sell_my_data)

    val switch = findViewById<SwitchMaterial>(R.id.do_not_sell_data_switch)
    // The stored value is applied before the listener is attached, so setting the initial state
    // neither writes it back nor sends an analytics event.
    switch.isChecked = AppData.DoNotSellMyData.isDoNotSellMyDataEnabled()
    switch.setOnCheckedChangeListener { _, isChecked ->
      AppData.DoNotSellMyData.setPrivacyString(isChecked)

      // The action label is "response|confirm" when the switch turns on and "response|deny" when
      // it turns off.
      var event = GAEvent("do not sell my data", if (isChecked) "response|confirm" else "response|deny", null)
      Analytics.triggerGaEvent(event)
    }
  }
}
