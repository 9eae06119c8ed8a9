/*
 * A composite form field that inflates a layout holding a TextInputLayout, its edit text, an error
 * label and a character counter, and keeps their look in step with the text. initView reads the
 * XML attributes once to set lines, length, prefix, suffix, hint, input type and editability, and
 * registers this view as the edit text's TextWatcher. Each text change then runs onTextChanged and
 * afterTextChanged, which clear the error state, recompute padding and reapply the prefix and
 * suffix. A second registered watcher refreshes the counter. The lateinit child views exist only
 * after initView, so setters such as suffix and maxLength must not run before inflation.
 */
package com.dranovan.classifieds.ui.views

import callbacks.IndexedCallback
import styleable.StyleableAttrs
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dranovan.classifieds.R
import viewutils.ViewUtils
import androidx.core.content.ContextCompat
import com.dranovan.classifieds.view.OnValueChangedListener
import widgets.FormField
import widgets.VisibilityAware

/**
 * A [LinearLayout] wrapping a [TextInputLayout] with its own
 * [TextInputEditText] that takes care of error states,
 * prefix and suffix text and a character counter
 */
class TextInputView : LinearLayout, TextWatcher, FormField, VisibilityAware {
    /**
     * These are bound in initView right after inflation; any access before that throws.
     */
    lateinit var textInputLayout: TextInputLayout
    lateinit var editText: TextInputEditText
    lateinit var errorText: TextView
    lateinit var textCharacterCount: TextView
    /**
     * Setting this goes through updatePrefix, so the prefix only shows when the hint floats or the
     * field has text.
     */
    var prefix: String? = null
        set(value) {
            field = value
            updatePrefix()
        }

    /**
     * Pushed straight to the layout, and pushed again on every afterTextChanged.
     */
    var suffix: String? = null
        set(value) {
            field = value
            textInputLayout.suffixText = value
        }

    /**
     * Set only by setError and read by hasErrorState; every text change clears it through
     * setError(null, false).
     */
    private var hasError = false
    var floatingHint = false // Keeps the hint above the text even when the text is empty
    var editable = false // When false, the key listener is removed and the text can't be typed in
    private var clearButtonEnabled = false
    /**
     * Replaces all existing input filters with a single LengthFilter, then refreshes the counter;
     * with 50, an empty field shows "0 / 50".
     */
    var maxLength: Int = 0
        set(length) {
            field = length
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(length)
            editText.filters = filterArray
            updateCharacterCount()
        }

    /**
     * Shows or hides the counter view; its text is written here only when the counter is turned
     * on.
     */
    var counterEnabled: Boolean = false
        set(value) {
            field = value
            ViewUtils.setVisible(textCharacterCount, value)
            if (value) {
                updateCharacterCount()
            }
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // initView later overwrites editable from the XML attribute, which defaults to true.
        editable = true
        clearButtonEnabled = true
        initView(context, attrs, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs
    ) {
        editable = true
        clearButtonEnabled = true
        initView(getContext(), attrs, null)
    }

    /**
     * Updates the appearance based on the current state
     */
    fun updatePadding() {
        // Moves the edit text so its text sits below a floating hint, or centered under a hint
        // that is shown alone, and does nothing when hints are disabled. It runs on focus changes,
        // on each text change, and during initView for multi-line fields.
        if (!textInputLayout.isHintEnabled) {
            return
        }

        // This should be called when the XML is being rendered and when text changes
        if (editText.maxLines == 1) {
            // We need to adjust the edittext's padding accordingly
            val verticalPadding = resources.getDimensionPixelOffset(R.dimen.captionSmallPadding)
            val horizontalPadding = resources.getDimensionPixelOffset(R.dimen.horizontalPaddingSmall)

            var rightPadding: Int
            // Editable fields keep the normal end padding; non-editable ones use the
            // no-trailing-icon dimension.
            rightPadding = if (editable) {
                resources.getDimensionPixelOffset(R.dimen.horizontalPaddingSmall)
            } else {
                resources.getDimensionPixelOffset(R.dimen.horizontalPaddingSmallNoTrailingIcon)
            }

            if (floatingHint || editText.text.toString().isNotEmpty()) {
                // Hint is above edit text
                val paddingBottom = -resources.getDimensionPixelOffset(R.dimen.textInputViewHintTranslationY)
                editText.setPadding(horizontalPadding, verticalPadding, rightPadding, paddingBottom)
                editText.translationY = paddingBottom.toFloat()
            } else {
                // Hint is the only text and needs to be centered
                editText.setPadding(horizontalPadding, verticalPadding, rightPadding, verticalPadding)
                editText.translationY = 0f
            }
        } else {
            val horizontalPadding = resources.getDimensionPixelOffset(R.dimen.horizontalPaddingSmall)

            val rightPadding: Int
            rightPadding = if (editable) {
                resources.getDimensionPixelOffset(R.dimen.horizontalPaddingSmall)
            } else {
                resources.getDimensionPixelOffset(R.dimen.horizontalPaddingSmallNoTrailingIcon)
            }

            val topPadding: Int
            val bottomPadding: Int
            // Multi-line fields use fixed dp values: 24dp top and 9dp bottom when the hint floats,
            // and 11dp and 22dp when it does not. For example, 24dp at density 2.0 gives 48px.
            if (floatingHint || editText.text.toString().isNotEmpty()) {
                // Hint is above edit text
                topPadding = (if (context != null) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics)
                } else {
                    24f
                }).toInt()
                bottomPadding = (if (context != null) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, context.resources.displayMetrics)
                } else {
                    9f
                }).toInt()
            } else {
                // Hint is the only text and needs to be centered
                topPadding = (if (context != null) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)
                } else {
                    11f
                }).toInt()
                bottomPadding = (if (context != null) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, context.resources.displayMetrics)
                } else {
                    22f
                }).toInt()
            }

            editText.setPadding(horizontalPadding, topPadding, rightPadding, bottomPadding)
        }
    }

    /**
     * Inflates the child layout into this view, binds the four children and applies the XML
     * attributes. Order matters: the children must be bound before the maxLength, prefix and
     * suffix setters run, and maxLines must be set before the single-line branch picks the height
     * and padding. Attributes left unset come back as -1 or null, and their setters are skipped.
     */
    private fun initView(
        context: Context,
        attrs: AttributeSet?,
        defaultMaxLines: Int?
    ) {
        // Framework state saving is off for this view; callers carry the text through saveState
        // and restoreState under their own key instead.
        isSaveEnabled = false

        inflate(getContext(), R.layout.text_input_view, this)
        textInputLayout = findViewById(2131363537)
        editText = findViewById(2131363533)
        errorText = findViewById(2131363529)
        textCharacterCount = findViewById(2131363526)
        if (defaultMaxLines != null) {
            setMaxLines(defaultMaxLines)
        }

        // The prefix and suffix views share one params object: full parent height, a top margin
        // from the internal padding dimension, and top gravity.
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.textInputViewInternalPadding)
        textInputLayout.prefixTextView.layoutParams = params
        textInputLayout.suffixTextView.layoutParams = params
        textInputLayout.prefixTextView.gravity = Gravity.TOP
        textInputLayout.suffixTextView.gravity = Gravity.TOP
        textInputLayout.suffixTextView.setTextColor(context.getColor(R.color.generic_gray_alt_2))

        editText.addTextChangedListener(this)

        editText.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> updatePadding() }
        val attributes = context.obtainStyledAttributes(
            attrs, StyleableAttrs.textInputView
        )
        val minLines = attributes.getInt(3, -1)
        val tmpMaxLines = attributes.getInt(1, -1)
        val lines = attributes.getInt(2, -1)
        val tmpMaxLength = attributes.getInt(5, -1)

        if (minLines != -1) {
            editText.minLines = minLines
        }

        if (tmpMaxLines != -1) {
            editText.maxLines = tmpMaxLines
        }

        if (lines != -1) {
            editText.setLines(lines)
        }

        if (tmpMaxLength != -1) {
            this.maxLength = tmpMaxLength
        }

        val prefix = attributes.getString(10)
        if (prefix != null) {
            this.prefix = prefix
        }

        val suffix = attributes.getString(11)
        if (suffix != null) {
            this.suffix = suffix
        }

        // Single-line fields get a fixed height on both the layout and the edit text. Multi-line
        // fields grow from the top and get their padding computed right away.
        if (editText.maxLines == 1) {
            editText.setSingleLine()
            val tilParams = textInputLayout.layoutParams
            val nestedLayoutParams = editText.layoutParams
            val nestedHeight = resources.getDimensionPixelSize(R.dimen.textInputViewLayoutHeight)
            tilParams.height = nestedHeight
            nestedLayoutParams.height = nestedHeight
            textInputLayout.layoutParams = tilParams
            editText.layoutParams = nestedLayoutParams
        } else {
            editText.isSingleLine = false
            editText.gravity = Gravity.TOP
            updatePadding()
        }

        val inputType = attributes.getInt(6, -1)

        textInputLayout.hint = attributes.getString(0)

        // Falls back to the edit text's current IME options when the attribute is absent.
        val imeOptions = attributes.getInt(7, editText.imeOptions)
        editText.imeOptions = imeOptions

        if (inputType != -1) {
            editText.inputType = inputType
        }

        editable = attributes.getBoolean(9, true)

        // Without a key listener, the text cannot be typed, though setText still changes it.
        if (!editable) {
            editText.keyListener = null
        }

        counterEnabled = attributes.getBoolean(8, false)

        // The counter refresh is registered as its own watcher, separate from this view's
        // TextWatcher callbacks.
        editText.addTextChangedListener(IndexedCallback(4) { updateCharacterCount() })

        attributes.recycle()
    }

    fun addTextChangedListener2(watcher: TextWatcher?) {
        editText.addTextChangedListener(watcher)
    }

    fun clear() {
        // Emptying the text hides the prefix unless the hint floats.
        editText.setText("")
        if (!prefix.isNullOrEmpty()) {
            updatePrefix()
        }
    }

    override fun isEmpty(): Boolean {
        // Counts every character, including whitespace, so a single space is not empty.
        return editText.length() == 0
    }

    override fun isVisible(): Boolean {
        return visibility == View.VISIBLE
    }

    /**
     * Gives the keyboard the edit text's action label, input type and IME options for this
     * container, through a basic connection that is not marked as a full editor.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection: InputConnection = BaseInputConnection(this, false)
        outAttrs.actionLabel = editText.imeActionLabel
        outAttrs.inputType = editText.inputType
        outAttrs.imeOptions = editText.imeOptions
        return connection
    }

    val inputType: Int?
        get() {
            return editText.inputType
        }

    override fun hasErrorState(): Boolean {
        return hasError
    }

    val maxLines: Int?
        get() {
            return editText.maxLines
        }

    fun removeTextChangedListener2(watcher: TextWatcher?) {
        editText.removeTextChangedListener(watcher)
    }

    override fun saveState(
        state: Bundle,
        keyName: String
    ) {
        // Stores the plain text under the caller's key; restoreState puts back an empty string
        // when the key is missing.
        state.putString(keyName, editText.text.toString())
    }

    override fun restoreState(
        state: Bundle,
        keyName: String
    ) {
        editText.setText(state.getString(keyName, ""))
    }

    fun setClearButtonEnabled(isClear: Boolean) {
        // Switches between the clear-text end icon and none. setEnabled(false) also removes the
        // icon, and setEnabled(true) brings it back only when this flag is set.
        clearButtonEnabled = isClear
        textInputLayout.endIconMode =
            if (isClear) TextInputLayout.END_ICON_CLEAR_TEXT else TextInputLayout.END_ICON_NONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        textInputLayout.isEnabled = enabled

        var endIconMode = TextInputLayout.END_ICON_NONE
        if (clearButtonEnabled && enabled) {
            endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }

        textInputLayout.endIconMode = endIconMode
        // The padding listener is reinstalled on enable; disabling keeps whatever focus listener
        // is already set.
        if (enabled) {
            editText.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> updatePadding() }
        }
    }

    override fun setError(
        message: String?,
        hasError: Boolean
    ) {
        // Background, hint color and text color are chosen by priority: error first, then empty,
        // then default. For example, an empty field without an error gets the disabled background.
        this.hasError = hasError

        textInputLayout.background = when {
            hasError -> {
                context.getDrawable(R.drawable.text_box_bg_error)
            }
            isEmpty() -> {
                context.getDrawable(R.drawable.text_box_bg_disabled)
            }
            else -> {
                context.getDrawable(R.drawable.text_box_bg_default)
            }
        }
        textInputLayout.defaultHintTextColor = when {
            hasError -> {
                ContextCompat.getColorStateList(context, R.color.error_alt)
            }
            isEmpty() -> {
                ContextCompat.getColorStateList(context, R.color.disabled_text_box)
            }
            else -> {
                ContextCompat.getColorStateList(context, R.color.text_box_stroke_color)
            }
        }

        // Update the edit text color
        editText.setTextColor(
            if (hasError) ContextCompat.getColorStateList(
                getContext(),
                R.color.error_alt
            ) else ContextCompat.getColorStateList(context, R.color.generic_gray_alt_2)
        )

        // The error label shows only when there is an error and a non-empty message.
        if (hasError && !TextUtils.isEmpty(message)) {
            errorText.text = message
            errorText.visibility = View.VISIBLE
        } else {
            errorText.visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Reapplies the suffix and, if one is set, the prefix, whose visibility depends on whether
        // text is now present.
        textInputLayout.suffixText = suffix
        if (!prefix.isNullOrEmpty()) {
            updatePrefix()
        }
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        if (floatingHint) {
            setValueChanged(true)
        }
        // Make sure the padding is correct
        updatePadding()
        // Every text change clears any shown error, so validation must run again after editing.
        setError(null, false)
    }

    fun setHint(hint: String?) {
        textInputLayout.hint = hint
    }

    /** The short text shown in the empty field. */
    fun setLabel(label: String?) {
        textInputLayout.placeholderText = label
    }

    fun setInputType(inputType: Int?) {
        if (inputType != null) {
            editText.inputType = inputType
        }
    }

    fun setMaxLines(maxLines: Int?) {
        if (maxLines != null) {
            editText.maxLines = maxLines
        }
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        editText.setOnEditorActionListener(listener)
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener?) {}
    fun setText(text: String?) {
        editText.setText(text)
        if (!prefix.isNullOrEmpty()) {
            updatePrefix()
        }
    }

    fun setValueChanged(valueChanged: Boolean) {}

    private fun updatePrefix() {
        // Shows the prefix only when one is set and either the hint floats or the field has text;
        // otherwise it is cleared from the layout.
        if (prefix.isNullOrEmpty()) {
            textInputLayout.prefixText = null
            return
        }
        var shouldSetPrefix = false
        if (floatingHint) {
            shouldSetPrefix = true
        } else if (!editText.text.isNullOrEmpty()) {
            shouldSetPrefix = true
        }
        textInputLayout.prefixText = if (shouldSetPrefix) prefix else null
    }

    private fun updateCharacterCount() {
        // Built as the length, a space, a slash, a space and the maximum: 7 characters with
        // maxLength 50 reads "7 / 50".
        val charCount = "${editText.length()} / $maxLength"
        this.textCharacterCount.text = charCount
    }

    fun getText(): Editable? {
        return editText.text
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

    // used by feature/categories/CategoryListActivity.kt
    fun addSearchListener(listener: TextWatcher) = addTextChangedListener2(listener)
}
