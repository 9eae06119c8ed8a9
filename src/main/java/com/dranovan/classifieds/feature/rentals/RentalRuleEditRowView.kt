/*
 * Custom row view that inflates the rental rules row layout into itself and keeps references to
 * two text views and an edit button taken from it.
 */
package com.dranovan.classifieds.feature.rentals

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dranovan.classifieds.R

class RentalRuleEditRowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet,
) :
    ConstraintLayout(context, attrs) {
    val rules: ArrayList<String> = ArrayList()
    lateinit var set_some_rules: TextView
    lateinit var set_some_rules_asterisk: TextView
    lateinit var edit_rules_button: Button

    init {
        // Inflation must come before the lookups below, or they find no views and the non-null
        // lateinit assignments fail.
        inflate(context, R.layout.rental_rules_row, this)
        set_some_rules_asterisk = findViewById(R.id.some_rules)
        edit_rules_button = findViewById(R.id.edit_rules_button)
        set_some_rules = findViewById(2131363308)
    }

}
