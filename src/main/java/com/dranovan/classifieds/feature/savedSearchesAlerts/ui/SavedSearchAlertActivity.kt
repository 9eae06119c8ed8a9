package com.dranovan.classifieds.feature.savedSearchesAlerts.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import savedsearch.SavedSearchAlertFragment

class SavedSearchAlertActivity : BaseActivity() {

    /**
     * Exposed as a plain field to Java callers; while it stays null, finish sets no result.
     */
    @JvmField
    var resultIntent: Intent? = null

    companion object {
        const val ZERO = 0
    }

    override val layoutResId: Int get() = 2131558433

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment itself and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            val extras: Bundle? = intent.extras
            val fragment = SavedSearchAlertFragment()
            // The caller's extras are passed on unchanged as the fragment's arguments; with no
            // extras, the arguments stay null.
            fragment.arguments = extras
            initViews()
            supportFragmentManager.commit {
                replace(R.id.container, fragment)
            }
        }
    }

    // Hands resultIntent back to the caller when one has been set.
    override fun finish() {
        resultIntent?.let { setResult(Activity.RESULT_OK, it) }
        super.finish()
    }
}
