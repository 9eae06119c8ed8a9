package com.dranovan.classifieds.feature.categories

import android.text.Editable
import com.dranovan.classifieds.ui.views.TextInputView

/** The search field's hint and text as the category lists read them. */
var TextInputView.hint: String?
    get() = textInputLayout.hint?.toString()
    set(value) = setHint(value)

val TextInputView.text: Editable?
    get() = getText()
