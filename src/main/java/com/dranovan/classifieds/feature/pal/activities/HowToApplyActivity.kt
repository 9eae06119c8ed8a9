/*
 * Lets the user choose between applying through an external website and applying inside the app,
 * prefilled from an optional ApplyResult extra. The radio buttons show or hide the website input.
 * The done button checks the URL when the website option is chosen, then returns a one-element
 * ApplyResult list under EXTRA_RESULT with RESULT_OK. The home button finishes with no result.
 */
package com.dranovan.classifieds.feature.pal.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.RadioButton
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.DisclosureTextButton
import com.dranovan.classifieds.ui.views.TextInputView
import enums.ApplySource
import options.ApplyResult

class HowToApplyActivity : BaseActivity(), View.OnClickListener {
    override val layoutResId: Int
        get() = R.layout.activity_apply


    private var websiteRadio: RadioButton? = null
    private var inAppRadio: RadioButton? = null
    private var websiteInput: TextInputView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton = true
        setToolbarTitle(R.string.apply_through)
        websiteRadio = findViewById<RadioButton>(R.id.website_radio)
        inAppRadio = findViewById<RadioButton>(R.id.in_app_radio)
        websiteInput = findViewById<TextInputView>(R.id.website_input)
        val done = findViewById<DisclosureTextButton>(R.id.done_button)
        websiteRadio!!.setOnClickListener(this)
        inAppRadio!!.setOnClickListener(this)
        done.setOnClickListener(this)
        val currentValue =
            getIntent().getSerializableExtra("EXTRA_INITIAL_VALUE") as ApplyResult?
        if (currentValue != null) {
            if (ApplySource.WEBSITE.name == currentValue.type) {
                websiteInput?.setVisibility(View.VISIBLE)
                websiteInput?.setText(currentValue.value)
                websiteRadio?.setChecked(true)
            } else {
                websiteInput?.setVisibility(View.GONE)
                inAppRadio?.setChecked(true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.in_app_radio) {
            websiteInput!!.setVisibility(View.GONE)
        } else if (id == R.id.website_radio) {
            // Clears any earlier validation error before the input is shown again.
            websiteInput?.setError(null, false)
            websiteInput?.setVisibility(View.VISIBLE)
        } else if (id == R.id.done_button) {
            if (websiteRadio?.isChecked == true) {
                val url = websiteInput?.getText().toString()
                if (url.length == 0 || !URLUtil.isValidUrl(url)) {
                    websiteInput?.setError(getString(R.string.error_website), true)
                    return
                }
            }
            val results = mutableListOf<ApplyResult>()
            // Any state other than website checked, including neither radio checked, produces the
            // in-app result.
            val result = if (websiteRadio?.isChecked == true) {
                val url = websiteInput?.getText().toString()
                ApplyResult().apply {
                    type = ApplySource.WEBSITE.name
                    this.value = url
                    label = "Apply Through Your Site"
                }
            } else {
                ApplyResult().apply {
                    type = "KSL"
                    this.value = "KSL"
                    label = "Apply Through Marketplace"
                }
            }
            results.add(result)

            val resultIntent = Intent()
            // The cast holds because mutableListOf gives an ArrayList on the JVM; the list always
            // holds exactly one entry.
            resultIntent.putExtra("EXTRA_RESULT", results as ArrayList<ApplyResult?>)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
