/*
 * Renders a vertical list of label/value rows from SpecRow items, with an optional centered title
 * above them. Styling comes from a SpecTableConfig. That config is either passed in or created in
 * initAttributes and filled from XML attributes. Every row built later reads it, so it must exist
 * before rows are added. Callers set items, directly or through addItems, and then call
 * updateItems. updateItems removes all child views and rebuilds the title and rows through addRows
 * and addRow. Clickable values and values with action text report taps through
 * SpecRowClickListener, with index 0 or 1.
 */
package com.dranovan.classifieds.ui.views

import styleable.StyleableAttrs
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dranovan.classifieds.R
import models.SpecRow
import com.dranovan.classifieds.view.SpecTableConfig

class SpecTableView : LinearLayout {
    /**
     * Programmatic constructor: the given config is kept as it is, because initAttributes only
     * creates a default config when it is null and reads no attributes without an AttributeSet.
     */
    constructor(context: Context?, config: SpecTableConfig?) : super(context) {
        this.config = config
        initAttributes(context, null)
    }

    /**
     * XML constructor: config starts null, so initAttributes creates one and fills it from the
     * styled attributes.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    /**
     * Rows rendered by addRows; when null, nothing is drawn, not even the title.
     */
    var items: List<SpecRow>? = null
    var listener: SpecTableListener? = null
    /**
     * Upper bound on the rows built by addRows; zero or a negative value, such as the default -1,
     * means no limit.
     */
    var maxDisplayed = -1
    var config: SpecTableConfig? = null

    private fun initAttributes(
        context: Context?,
        attrs: AttributeSet?
    ) {
        orientation = VERTICAL

        // A TypedArray exists only when both context and attrs are present; otherwise the config
        // keeps the values it already has.
        val a: TypedArray? = if (context != null && attrs != null) {
            context.obtainStyledAttributes(
                attrs,
                StyleableAttrs.specTableView
            )
        } else {
            null
        }

        if (config == null) {
            config = SpecTableConfig()
        }

        if (a != null) {
            config!!.alignEnd = a.getBoolean(
                1,
                false
            )
            // minHeight is reset to DEFAULT_MIN_HEIGHT whenever attributes are present, and no
            // attribute is read for it.
            config!!.minHeight = DEFAULT_MIN_HEIGHT
            config!!.textSize = a.getInt(
                2,
                DEFAULT_TEXT_SIZE
            )
            config!!.showColon = a.getBoolean(0, true)
            config!!.rowPadding = a.getInt(
                3,
                DEFAULT_ROW_PADDING
            )

            // Returns the TypedArray to its pool; it must not be read after this call.
            a.recycle()
        }
    }

    /**
     * Builds one row and appends it to this layout: a vertical container holding an optional
     * divider and then a horizontal pair of equal-weight label and value TextViews. A null row is
     * ignored, and config must already be non-null, which both constructors ensure.
     */
    fun addRow(row: SpecRow?) {
        if (row == null) {
            return
        }

        val rowPadding = config!!.rowPadding.toFloat()
        // rowPadding is stored in dp and converted to pixels; for example, 4 at density 2.0 gives
        // 8px above and below both text views.
        val rowPaddingDp = if (context != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowPadding, context.resources.displayMetrics)
        } else {
            rowPadding
        }

        val rowView = LinearLayout(context)
        rowView.orientation = LinearLayout.VERTICAL // this will be our parent layout

        val rowContainerLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        val minHeightValue = config!!.minHeight
        // The default 25dp becomes 50px on a density-2.0 screen; toInt drops any fraction.
        val minHeight = if (context != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeightValue, context.resources.displayMetrics)
        } else {
            minHeightValue
        }
        rowView.minimumHeight = minHeight.toInt()

        rowView.layoutParams = rowContainerLayoutParams

        val parent = LinearLayout(context)
        // create a linearlayout that will be the parent in row:
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        parent.orientation = LinearLayout.HORIZONTAL
        parent.layoutParams = layoutParams

        val key = TextView(context)
        key.setTextIsSelectable(true)
        key.setTextColor(resources.getColor(R.color.brandDark))
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, config!!.textSize.toFloat())
        val label = row.label

        // With showColon set, a label "Price" is shown as "Price:".
        if (config!!.showColon) {
            key.text = "$label:"
        } else {
            key.text = label
        }

        val keyLayoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        key.setPadding(0, rowPaddingDp.toInt(), 0, rowPaddingDp.toInt())
        keyLayoutParams.weight = 1f
        key.layoutParams = keyLayoutParams

        val value = TextView(context)
        // Read-only values cannot be selected, while the label is always selectable.
        value.setTextIsSelectable(!row.readOnly)
        value.setTextColor(resources.getColor(R.color.brandDark))
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, config!!.textSize.toFloat())
        val rowValue = row.value
        value.text = rowValue
        // Values longer than three lines are cut, with an ellipsis at the end.
        value.ellipsize = TextUtils.TruncateAt.END
        value.maxLines = 3

        if (config!!.boldValues) {
            value.setTypeface(null, Typeface.BOLD)
        }

        if (config!!.alignEnd) {
            value.gravity = Gravity.END
            value.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
        }

        // Clickable values are tinted with the primary color and report taps with index 0. They
        // are made non-focusable so that a tap goes straight to the click listener instead of
        // first taking focus.
        if (row.clickable) {
            value.setTextColor(resources.getColor(R.color.colorPrimary))
            value.isClickable = true
            value.isFocusable = false
            value.isFocusableInTouchMode = false
            value.setOnClickListener(SpecRowClickListener(this, row, 0))
        }

        // When action text is present, the value text becomes the value, a line break and the
        // newLine string resource, and only that last part is colored. The listener set here, with
        // index 1, replaces any set above, so a row that is both clickable and has action text
        // reports only index 1.
        if (!row.actionText.isNullOrEmpty()) {
            val newLine = resources.getString(R.string.newLine)
            val textWithActionTextString = "$rowValue\n$newLine"
            val textToModify = SpannableStringBuilder(textWithActionTextString)
            // The span covers only the appended resource string: for the value "abc" and a
            // 4-character resource, the text is 8 characters long and the span runs from 4 to 8.
            val textToModifyIndexStart = textToModify.length - newLine.length
            val textToModifyIndexEnd = textToModify.length
            val textToModifyForegroundSpan = ForegroundColorSpan(context.getColor(R.color.colorPrimary))

            textToModify.setSpan(
                textToModifyForegroundSpan,
                textToModifyIndexStart,
                textToModifyIndexEnd,
                0
            )
            value.setText(textToModify, TextView.BufferType.SPANNABLE)
            value.isClickable = true
            value.isFocusable = false
            value.isFocusableInTouchMode = false
            value.setOnClickListener(SpecRowClickListener(this, row, 1))
        }

        val valueLayoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        value.setPadding(0, rowPaddingDp.toInt(), 0, rowPaddingDp.toInt())
        valueLayoutParams.weight = 1f
        value.layoutParams = valueLayoutParams

        parent.addView(key)
        parent.addView(value)

        // The divider is added to rowView before the label/value pair, so in this vertical
        // container the 1dp line comes above the pair.
        if (config!!.showDivider) {
            // Setup a line
            val line = View(context)

            val dividerHeight =
                if (context == null) {
                    1f
                } else {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
                }

            val layoutParamsLine =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight.toInt())
            layoutParamsLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            line.setBackgroundColor(resources.getColor(R.color.brandLightAlt))
            line.layoutParams = layoutParamsLine
            rowView.addView(line)
        }

        rowView.addView(parent)

        addView(rowView)
    }

    /**
     * Appends the optional title and then the rows from items, in order, without clearing existing
     * children; updateItems clears them first.
     */
    fun addRows() {
        items?.let {
            if (!TextUtils.isEmpty(config!!.title)) {
                val tv = TextView(context)
                tv.text = config!!.title
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                tv.setTextAppearance(context, R.style.info_section_header)
                tv.setTypeface(null, Typeface.BOLD)
                tv.textAlignment = View.TEXT_ALIGNMENT_CENTER

                // 16dp of margin above the title and 2dp below it; the raw numbers are used as
                // pixels only when there is no context.
                val paddingTopMargin = if (context == null) {
                    16f
                } else {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
                }

                val paddingBottomMargin = if (context == null) {
                    2f
                } else {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)
                }

                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, paddingTopMargin.toInt(), 0, paddingBottomMargin.toInt())
                tv.layoutParams = layoutParams
                addView(tv)
            }

            // With maxDisplayed 3 and five items, three rows are added; with 0 or -1, all five are
            // added.
            var count = 0
            for (row in it) {
                addRow(row)
                count++
                if (maxDisplayed > 0 && count >= maxDisplayed) {
                    break
                }
            }
        }
    }

    companion object {
        const val DEFAULT_MIN_HEIGHT = 25f
        const val DEFAULT_TEXT_SIZE = 12
        const val DEFAULT_ROW_PADDING = 4
    }

    // used by widget/SavedSearchesAdapter.kt
    /** Adds the older spec lines ([SpecItem]: key and value) as rows, after those already shown. */
    fun addItems(specItems: List<com.dranovan.classifieds.model.SpecItem>?) {
        // Each SpecItem becomes a SpecRow that is not read-only and has no action text, appended
        // after any existing items; a null list leaves items unchanged and only rebuilds.
        items = items.orEmpty() + specItems.orEmpty().map { SpecRow(it.key, it.value, false, it.clickable, null) }
        updateItems()
    }

    /** Builds the rows again from [items], as many as [maxDisplayed] allows. */
    fun updateItems() {
        // Removing the views first keeps addRows from adding the title and earlier rows a second
        // time.
        removeAllViews()
        addRows()
    }

    fun clearItems() {
        // Nulling items, rather than leaving them empty, also keeps a later updateItems from
        // drawing the title.
        items = null
        removeAllViews()
    }
}
