/*
 * A labelled switch row. The constructor inflates the form_switch layout into itself, looks up the
 * container, label and switch, and sets the label from the first styleable attribute. The checked
 * and isChecked properties, the listener setter and setEnabled all act on the inner switch.
 */
package com.dranovan.classifieds.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dranovan.classifieds.R
import styleable.StyleableAttrs

class FormSwitch : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        View.inflate(getContext(), R.layout.form_switch, this)
        layoutContainer = findViewById(R.id.layout_container)
        label = findViewById(R.id.label)
        switchInput = findViewById(R.id.switch_input)

        context.obtainStyledAttributes(attrs, StyleableAttrs.formSwitch).let { attr ->
            label.text = attr.getString(0)
            // The TypedArray is recycled once the label text has been read.
            attr.recycle()
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        // View.setEnabled does not reach child views, so the switch is enabled or disabled here
        // explicitly.
        switchInput.isEnabled = isEnabled
    }

    lateinit var layoutContainer: ConstraintLayout
    lateinit var label: TextView
    lateinit var switchInput: SwitchMaterial

    var checked: Boolean
        get() = switchInput.isChecked
        set(value) {
            switchInput.isChecked = value
        }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switchInput.setOnCheckedChangeListener(listener)
    }

    // used by widget/SavedSearchesAdapter.kt
    /** The switch's state under a checkable view's name (Java: isChecked(); setChecked() is [checked]'s). */
    var isChecked: Boolean
        get() = checked
        /**
         * Renamed on the JVM because this setter and checked's setter would otherwise both compile
         * to setChecked(boolean).
         */
        @JvmName("setCheckedState") set(value) {
            checked = value
        }
}
