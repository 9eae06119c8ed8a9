package widgets

import android.text.Editable
import android.text.TextWatcher
import com.dranovan.classifieds.ui.views.FormEditText

/** Keeps a [FormEditText]'s "characters left" counter up to date as its text changes. */
class CharacterLimitWatcher(private val field: FormEditText, private val maxCharacters: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = field.updateRemainingText(maxCharacters)
}
