/*
 * Builds a form text field by inflating a layout that holds a Material text input layout, its edit
 * text, an error label and a character counter. `init` reads the styled attributes, registers this
 * view as the edit text's `TextWatcher` and installs a focus listener; it must run before any
 * setter that touches the `lateinit` views. Each text change marks the value as changed (only
 * while focused), recomputes the text padding and clears any error, and the suffix is then
 * refreshed from the current text. The focus state, editability and emptiness together decide the
 * padding and the colours chosen in `setError`.
 */
package com.dranovan.classifieds.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dranovan.classifieds.R
import appcontext.AppContextProvider
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.onTextChanged
import com.dranovan.classifieds.helper.setVisible

/**
 * A [LinearLayout] view that represents a text input field.
 * This allows easy implementation of [FormFieldObservable] and [FormFieldPersistable]
 * capability to any layout widget implementations that needs text input field and to
 * be a part of a form group.
 */
class TextInputView : LinearLayout, TextWatcher, FormFieldObservable, FormFieldPersistable {

//region Members

    var isClearButtonEnabled = true
        set(isClear) {
            // The `= true` initializer writes the backing field without running this setter, so
            // the `lateinit` layout is not touched before `init`. A later `setEnabled(false)`
            // still forces the icon off.
            field = isClear
            textInputLayout.endIconMode =
                if (isClear) TextInputLayout.END_ICON_CLEAR_TEXT else TextInputLayout.END_ICON_NONE
        }

    /**
     * Assigned in `init` from the inflated layout; reading any of these before `init` throws.
     */
    lateinit var textInputLayout: TextInputLayout
    lateinit var editText: TextInputEditText
    lateinit var errorText: TextView

    val text: Editable?
        get() = editText.text
    var maxLength = 0
        set(length) {
            // This replaces every existing filter with a single length filter. The default 0 never
            // runs the setter, so no filter exists until a length is set.
            field = length
            val filter1 = InputFilter.LengthFilter(length)
            val filters = arrayOfNulls<InputFilter>(1)
            filters[0] = filter1
            editText.filters = filters

            updateCounterText()
        }

    var counterEnabled: Boolean = false
        set(value) {
            field = value
            // Looked up by id on each change. When enabling, the counter text is refreshed at once
            // so it does not show stale numbers.
            val textCount: TextView = findViewById(R.id.text_character_count)
            textCount.setVisible(value)
            if (value) {
                updateCounterText()
            }
        }

    private var prefix: String? = null
    private var suffix: String? = null

    /**
     * Maps an exact text value to the suffix shown for it. Created lazily by `setSuffixForValue`,
     * and a value may map to null.
     */
    private var suffixValueMap: HashMap<String, String?>? = null

    private var mOnValueChangedListener: OnValueChangedListener? = null
    private var isEditable = true

    /**
     * Mirrors the edit text's focus. Text changes made while unfocused, such as `loadValue`, do
     * not mark the field as changed.
     */
    private var hasFocus = false
    private var hasValueChange = false
    private var hasError = false

    var inputType: Int?
        set(inputType) {
            // A null input type is ignored, so the getter keeps returning the edit text's current
            // type.
            if (inputType != null) {
                editText.inputType = inputType
            }
        }
        get() = editText.inputType

//endregion

//region Construction

    constructor(context: Context) : super(context, null) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    /**
     * Every text change, including programmatic ones, resets the error state, and the listener is
     * notified with `true` when focused.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (hasFocus) {
            setValueChanged(true)
        }
        updateTextPosition()

        setError(false, null)
    }

    override fun afterTextChanged(s: Editable) {
        // Runs after the edit, so the suffix lookup sees the final text.
        updateSuffix()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }


    private fun setOnFocusChangeListener() {
        // Replaces any earlier focus listener, so calling this again from `setEnabled` does not
        // stack listeners.
        editText.setOnFocusChangeListener() { v, hasFocus ->
            this.hasFocus = hasFocus

            if (hasFocus) {
                // Gaining focus clears a shown error and its message.
                setError(false, null)
            }
            // Deferred to the view's message queue so the padding is recomputed after this
            // callback returns rather than inside it.
            post {
                updateTextPosition()
            }
        }

    }

    /**
     * Update the suffix according to the value associated with it.
     */
    private fun updateSuffix() {
        // For example, a map entry "1" to "item" shows "item" while the text is exactly "1". Any
        // other text falls back to the plain suffix.
        if (suffixValueMap?.containsKey(this@TextInputView.text.toString()) == true) {
            textInputLayout.suffixText = suffixValueMap?.get(this@TextInputView.text.toString())
        } else {
            textInputLayout.suffixText = suffix
        }
    }

    /**
     * Handle on init of the view.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        // The field's value is persisted through `saveValue`/`loadValue` under a caller-supplied
        // name instead.
        isSaveEnabled = false
        View.inflate(getContext(), R.layout.view_text_input, this)
        textInputLayout = findViewById(R.id.text_input_layout)
        editText = findViewById(R.id.text_input_edit)
        errorText = findViewById<TextView>(R.id.text_error)

        // One params object is shared by both prefix and suffix views. It gives them full height,
        // a top margin and top gravity so they line up with the top-anchored text.
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)

        params.topMargin = resources.getDimensionPixelOffset(R.dimen.input_field_prefix_suffix_margin)
        textInputLayout.prefixTextView.layoutParams = params
        textInputLayout.suffixTextView.layoutParams = params

        textInputLayout.prefixTextView.gravity = Gravity.TOP
        textInputLayout.suffixTextView.gravity = Gravity.TOP


        // Registered before the attributes are applied, so setters below that change text already
        // reach this watcher.
        editText.addTextChangedListener(this)
        setOnFocusChangeListener()

        val a = context.obtainStyledAttributes(
            attrs, R.styleable.TextInputView
        )

        // -1 marks an absent attribute, so the edit text's own defaults are kept.
        val minLines = a.getInt(R.styleable.TextInputView_android_minLines, -1)
        val maxLines = a.getInt(R.styleable.TextInputView_android_maxLines, -1)
        val lines = a.getInt(R.styleable.TextInputView_android_lines, -1)
        val maxLength = a.getInt(R.styleable.TextInputView_android_maxLength, -1)

        if (minLines != -1) {
            editText.setMinLines(minLines)
        }
        if (maxLines != -1) {
            editText.setMaxLines(maxLines)
        }
        if (lines != -1) {
            editText.setLines(lines)
        }
        if (maxLength != -1) {
            // Assigning through the property runs its setter, which installs the length filter and
            // updates the counter text.
            this@TextInputView.maxLength = maxLength
        }

        a.getString(R.styleable.TextInputView_prefix)
            ?.let { setPrefix(it) }

        a.getString(R.styleable.TextInputView_suffix)
            ?.let { setSuffix(it) }

        // This depends on `maxLines` having been applied above. Moving this block earlier would
        // change which branch runs.
        if (isSingleLine()) {
            editText.setSingleLine()

            val layoutParams = textInputLayout.layoutParams as ViewGroup.LayoutParams
            val params2 = editText.layoutParams as ViewGroup.LayoutParams

            // Single-line fields get a fixed height from a dimension, applied to both the layout
            // and the edit text so they match.
            layoutParams.height = resources.getDimensionPixelSize(R.dimen.input_field_height)
            params2.height = layoutParams.height

            textInputLayout.layoutParams = layoutParams
            editText.layoutParams = params2
        } else {
            editText.setSingleLine(false)
            editText.gravity = Gravity.TOP
            // Multi-line fields start at the top with padding chosen for the current focus and
            // text.
            updateTextPosition()
        }

        val inputType = a.getInt(
            R.styleable.TextInputView_android_inputType, -1
        )

        textInputLayout.hint = a.getString(R.styleable.TextInputView_hint)
        // Falls back to the edit text's existing IME options when the attribute is absent.
        editText.imeOptions =
            a.getInt(R.styleable.TextInputView_android_imeOptions, editText.imeOptions)
        if (inputType != -1) {
            editText.inputType = inputType
        }

        isEditable = a.getBoolean(R.styleable.TextInputView_editable, true)
        if (!isEditable) {
            // A null key listener stops keyboard input while the view stays in place, and
            // `fieldPixelEnd` switches to the non-editable inset.
            editText.keyListener = (null)
        }

        this.counterEnabled =
            a.getBoolean(R.styleable.TextInputView_characterCounterEnabled, false)

        // A second listener via the helper keeps the count current on every change, even while the
        // counter is hidden.
        editText.onTextChanged { _, _, _, _ -> updateCounterText() }


        // Recycled only after every attribute has been read.
        a.recycle()
    }

    private fun updateCounterText() {
        val textCount: TextView = findViewById(R.id.text_character_count)
        // For example, 12 characters with `maxLength` 50 reads "12 / 50".
        val characterCountText =
            editText.length().toString() + " / " + maxLength
        textCount.text = characterCountText
    }

    /**
     * Whether the field is limited to a single line.
     *
     * @return True if single line.
     */
    private fun isSingleLine(): Boolean =
        editText.maxLines == 1

    /**
     * Update the text position in the given text field.
     */
    private fun updateTextPosition() {
        // Without a floating hint there is nothing to make room for, so the padding is left as it
        // is.
        if (!textInputLayout.isHintEnabled) {
            return
        }

        if (isSingleLine()) {
            val vertical =
                resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin)

            val start = fieldPixelStart()
            val end = fieldPixelEnd()
            val bottom: Int

            // Focused or filled fields get a negative bottom padding and the same upward
            // translation, shifting the text up beside the floating hint. Empty, unfocused fields
            // use even vertical padding with no translation.
            if (hasFocus || editText.text.toString().isNotEmpty()) {
                bottom =
                    -resources.getDimensionPixelOffset(R.dimen.input_field_text_inset_vertical_focused)
                editText.setPadding(start, vertical, end, bottom)
                editText.translationY = bottom.toFloat()
            } else {
                bottom = vertical
                editText.setPadding(start, vertical, end, bottom)
                editText.translationY = 0f
            }
        } else {
            val start = fieldPixelStart()
            val end = fieldPixelEnd()

            val top: Int
            val bottom: Int

            // Both states total 33dp (24+9 and 11+22), so the box height stays constant while the
            // text moves down under the floated hint.
            if (hasFocus || editText.text.toString().isNotEmpty()) {
                top = DeviceHelper.dp2px(context, 24f).toInt()
                bottom = DeviceHelper.dp2px(context, 9f).toInt()
            } else {
                top = DeviceHelper.dp2px(context, 11f).toInt()
                bottom = DeviceHelper.dp2px(context, 22f).toInt()
            }

            editText.setPadding(start, top, end, bottom)
        }
    }

    /**
     * End padding of the text field, which differs for non-editable fields.
     */
    private fun fieldPixelEnd() =
        if (isEditable) {
            // Non-editable fields use a different end inset, set by the `editable` attribute.
            resources.getDimensionPixelOffset(R.dimen.input_field_text_inset)
        } else {
            resources.getDimensionPixelOffset(R.dimen.input_field_text_inset_not_editable_end)
        }

    /**
     * Start padding of the text field.
     */
    private fun fieldPixelStart() =
        resources.getDimensionPixelOffset(R.dimen.input_field_text_inset)

    //endregion

//region Setters

    fun setOnValueChangedListener(listener: OnValueChangedListener?) {
        mOnValueChangedListener = listener
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        editText.setOnEditorActionListener(listener)
    }

    fun setText(text: String?) {
        editText.setText(text)
    }

    fun setHint(hint: String?) {
        textInputLayout.hint = hint
    }

    fun setSuffix(text: String) {
        suffix = text
        updateSuffix()
    }

    fun setSuffixForValue(suffix: String?, value: String?) {
        // The map is created even when `value` is null, but a null value is never stored. The
        // suffix is refreshed at once in case the current text matches.
        if (suffixValueMap == null) {
            suffixValueMap = HashMap()
        }
        if (value != null) {
            this.suffixValueMap?.put(value, suffix)
        }
        updateSuffix()
    }

    fun setPrefix(text: String) {
        // Kept in the field as well as applied to the layout.
        prefix = text
        textInputLayout.prefixText = text
    }

//endregion

//region Helpers/Listeners

    /**
     * Add after text change listener.
     *
     * @param watcher TextWatcher
     */
    fun addTextChangedListener(watcher: TextWatcher?) {
        editText.addTextChangedListener(watcher)
    }

    /**
     * Remove after change listener.
     *
     * @param watcher TextWatcher
     */
    fun removeTextChangedListener(watcher: TextWatcher?) {
        editText.removeTextChangedListener(watcher)
    }

    override fun hasError(): Boolean {
        return hasError
    }

    override fun setError(hasError: Boolean, errorMsg: String?) {
        this.hasError = hasError
        // Precedence is error, then empty, then normal for both the background and the hint
        // colour. The text colour only distinguishes error from non-error.
        val inputBackground = if (hasError) {
            ContextCompat.getDrawable(context,
                R.drawable.input_background_error
            )
        } else if (hasEmptyValue()) {
            ContextCompat.getDrawable(context,
                R.drawable.input_background_empty
            )
        } else {
            ContextCompat.getDrawable(context,
                R.drawable.input_background
            )
        }

        val errorTextColor = if (hasError) {
            ContextCompat.getColorStateList(context,
                R.color.red
            )
        } else if (hasEmptyValue()) {
            ContextCompat.getColorStateList(context,
                R.color.input_hint_empty
            )
        } else {
            ContextCompat.getColorStateList(context,
                R.color.input_hint
            )
        }

        val textColor = if (hasError) {
            ContextCompat.getColorStateList(context,
                R.color.red
            )
        } else {
            ContextCompat.getColorStateList(context,
                R.color.input_text
            )
        }

        textInputLayout.background = inputBackground
        textInputLayout.defaultHintTextColor = errorTextColor
        editText.setTextColor(textColor)

        // An error with an empty message still recolours the field but keeps the label hidden.
        if (hasError && !TextUtils.isEmpty(errorMsg)) {
            errorText.text = errorMsg
            errorText.visibility = VISIBLE
        } else {
            errorText.visibility = GONE
        }
    }

    override fun hasEmptyValue(): Boolean {
        // Length-based, so whitespace counts as a value.
        return editText.length() == 0
    }

    override fun clear() {
        // Runs the text watcher, which clears any error and, if focused, marks the value changed.
        editText.setText("")
    }

    override fun hasValueChanged(): Boolean {
        return hasValueChange
    }

    override fun setValueChanged(valueChanged: Boolean) {
        hasValueChange = valueChanged
        // The listener is called on every call, even when the flag is unchanged, which includes
        // each keystroke while focused.
        mOnValueChangedListener?.onValueChanged(hasValueChange, this)

    }

    override fun isVisible(): Boolean {
        return visibility == VISIBLE
    }

    override fun saveValue(name: String, bundle: Bundle) {
        bundle.putString(name, editText.text.toString())
    }

    override fun loadValue(name: String, bundle: Bundle) {
        // A missing key loads "", and like `setText` it triggers the watchers.
        editText.setText(bundle.getString(name, ""))
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // `false` declares this view is not a full editor. The connection only copies the edit
        // text's action label, input type and IME options into `outAttrs`.
        val connection = BaseInputConnection(this, false)

        outAttrs.actionLabel = editText.imeActionLabel
        outAttrs.inputType = editText.inputType
        outAttrs.imeOptions = editText.imeOptions

        return connection
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textInputLayout.isEnabled = enabled
        // The clear icon shows only when both the field and the clear button are enabled.
        // Re-enabling reinstalls the focus listener.
        textInputLayout.endIconMode =
            if (isClearButtonEnabled && enabled) TextInputLayout.END_ICON_CLEAR_TEXT else TextInputLayout.END_ICON_NONE
        if(enabled){
            setOnFocusChangeListener()
        }
    }

//endregion

    companion object {
        /**
         * With `requireAll = false`, either attribute may be bound alone. A null message resource
         * gives a null message, so only the colours change.
         */
        @BindingAdapter(value = ["hasError", "errorMessage"], requireAll = false)
        @JvmStatic
        fun bindError(view: TextInputView, hasError: Boolean, errorMsgResource: Int?) {
            view.setError(hasError, errorMsgResource?.let { AppContextProvider.getContext().getString(it) })
        }
    }
}
