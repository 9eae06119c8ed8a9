/*
 * Hosts the contact-info editing fragment and copies the listing contact info and display options
 * from its own intent into the fragment's arguments. Pressing back calls finishWithResult, which
 * returns the contact info received at start and the original checkbox state under
 * RESULT_CANCELED. The contactInfo field is set only in onCreate.
 */
package com.dranovan.classifieds.feature.pal.activities

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.ListingContactInfo as ContactInfo
import com.dranovan.classifieds.fragment.EditContactInfoFragment as ContactInfoFragment

class EditContactInfoActivity : BaseActivity() {
    private var contactInfo: ContactInfo? = null


    override val layoutResId: Int
        get() = R.layout.activity_edit_secondary_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.contact_info)
        // Null when the extra is absent, and that null is passed on to the fragment as well.
        contactInfo = getIntent().getSerializableExtra("EXTRA_LISTING_CONTACT_INFO") as ContactInfo?
        val fragment =
            ContactInfoFragment()

        val bundle = Bundle()
        bundle.putSerializable(
            "extra_contact_info_key",
            contactInfo
        )
        // Each option has its own default (vertical 1, messages-only true, dealer fields false,
        // address fields true), and putSerializable stores the primitive values boxed.
        bundle.putSerializable(
            "EXTRA_VERTICAL",
            getIntent().getIntExtra(
                "EXTRA_VERTICAL",
                1
            )
        )
        bundle.putSerializable(
            "EXTRA_MESSAGES_ONLY_ENABLED",
            getIntent().getBooleanExtra(
                "EXTRA_MESSAGES_ONLY_ENABLED",
                true
            )
        )
        bundle.putSerializable(
            "EXTRA_DISPLAY_DEALER_FIELDS",
            getIntent().getBooleanExtra(
                "EXTRA_DISPLAY_DEALER_FIELDS",
                false
            )
        )
        bundle.putSerializable(
            "EXTRA_DISPLAY_ADDRESS_FIELDS",
            getIntent().getBooleanExtra(
                "EXTRA_DISPLAY_ADDRESS_FIELDS",
                true
            )
        )

        fragment.arguments = bundle
        // Uses replace, so recreation does not stack a second fragment in the container.
        supportFragmentManager.commit { replace(R.id.container, fragment) }
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * The result code is RESULT_CANCELED even though data is attached, so the caller gets these
     * extras through a cancelled result.
     */
    fun finishWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra(
            "EXTRA_LISTING_CONTACT_INFO",
            contactInfo
        )
        resultIntent.putExtra(
            "EXTRA_ORIGINAL_CHECKBOX_STATE",
            getIntent().getBooleanExtra(
                "EXTRA_ORIGINAL_CHECKBOX_STATE",
                false
            )
        )
        setResult(RESULT_CANCELED, resultIntent)
        finish()
    }
}
