/*
 * Shows a titled section of yes/no conditions and keeps the answers in a map keyed by each row
 * view's String tag. Construction adds a title and the inflated select_conditions layout.
 * loadConditions fills the map from a CarCondition and sets ExpandOptionButton selections, while
 * saveState and restoreState carry the map through a Bundle. Both loadConditions and restoreState
 * end by walking all descendant views to redraw the icons, and callers read answers back through
 * tags and selectedEnumValues.
 */
package com.dranovan.classifieds.feature.pal

import Bg.ChangeReceiver
import Hh.ValueChangedListener
import Ih.BundleStateHolder
import Ih.ConditionHolder
import Lh.FontFamily
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.descendants
import com.google.android.gms.internal.measurement.O1_2
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import ud.CarCondition
import com.dranovan.classifieds.model.SelectValue
import vd.ValueSource

class SelectConditionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet?)
    : LinearLayout(context, attrs, 0), BundleStateHolder, ConditionHolder {

    private val maxWidth = 900
    private val maxHeight = 1000
    /**
     * Maps a row's view tag to its answer: true is yes, false is no, and a missing key means
     * unanswered.
     */
    var tags: HashMap<String, Boolean> = hashMapOf()
        private set
    private var options = listOf<SelectValue>()
    private var conditions:List<CarCondition>? = null

    var onValueChangedListener: ValueChangedListener? = null

    init {
        this.orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        val title = TextView(ContextThemeWrapper(context, R.style.KSLInputTitle))
        title.typeface = FontFamily.NUNITO.typeface(context)
        title.text = resources.getText(R.string.additional_vehicle_service);
        val titleParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val margin = O1_2.v(context, TypedValue.COMPLEX_UNIT_DIP, 10f).toInt()
        // The bottom margin separates the title from the inflated layout added after it.
        titleParams.setMargins(0,0,0,margin)
        title.layoutParams = titleParams
        addView(title)
        // Inflated with attachToRoot false and then added explicitly, so it is placed below the
        // title.
        val selectView = inflater.inflate(R.layout.select_conditions, this, false)
        addView(selectView)
    }

    override val isReadOnly: Boolean
        get() = false

    override val isEmpty: Boolean
        get() = tags.isEmpty() && this.expandOptionButtons.all { it.isEmpty }

    override val isVisible: Boolean
        get() = visibility == VISIBLE

    override fun onConditionChanged(key: String, visible: Boolean) {

    }

    /**
     * Only a true value is forwarded; the listener must also be a ChangeReceiver, or the cast
     * throws.
     */
    fun setValueChanged(value: Boolean) {
        val listener = onValueChangedListener
        if (listener != null) {
            val receiver = listener as ChangeReceiver
            if (value) receiver.onChanged(true)
        }
    }

    override fun saveState(key: String, bundle: Bundle?) {
        // The whole map is stored as one Serializable under the key; a null bundle stores nothing.
        bundle?.putSerializable(key, tags)
    }

    override fun restoreState(key: String, bundle: Bundle?) {
        val tmp = bundle?.getSerializable(key)
        // A missing key or null bundle keeps the current map, but icons are redrawn in every case.
        if (tmp != null) tags = tmp as HashMap<String, Boolean>
        this.updateAllIcons()
    }

    suspend fun loadConditions(car: CarCondition, source: ValueSource) {
        // Cleared first so answers from an earlier load do not survive; fetched entries with null
        // values are dropped, so {"a": true, "b": null} becomes {"a": true}.
        this.tags.clear()

        val withoutNull = car.fetchValues(source)
        for (entry in withoutNull.entries) {
            if(entry.value != null)
                tags[entry.key] = entry.value!!
        }

        //set selected expand option buttons values
        val buttons = this.expandOptionButtons
        for (view in buttons) {
            // A button is matched by its view tag against the car value keys, and the value serves
            // as both key and label; with no match the button keeps its selection.
            val value = car.values?.firstOrNull { it.key == view.tag }?.value
            val option = if (value != null) SelectValue.create(value, value) else null
            if(option != null) {
                view.setSelectedValue(option)
            }
        }

        updateAllIcons()
    }

    private fun updateIcons(tag: String, yesImage: ImageView, noImage: ImageView) {
        // The yes icon is selected when the stored answer is true; the no icon only when the key
        // exists and is false. A missing key leaves both empty.
        yesImage.setImageResource(if (tags[tag] == true) R.drawable.selected_yes else R.drawable.empty_yes)
        noImage.setImageResource(if (tags.containsKey(tag) && tags[tag] == false) R.drawable.selected_yes else R.drawable.empty_yes)
    }

    private fun updateAllIcons() {
        // Walks the whole subtree, so tagged rows nested inside the inflated layout are found too.
        for (tag in this.descendants) {
            val key = tag.tag as? String
            if( key !=  null ) {
                // Only views with a String tag that contain yesImage and noImage children are
                // refreshed.
                val yesImage: ImageView? = tag.findViewById(R.id.yesImage)
                val noImage: ImageView? = tag.findViewById(R.id.noImage)
                if(yesImage != null && noImage != null) {
                    updateIcons(key, yesImage, noImage)
                }
            }
        }
    }

    val selectedEnumValues: Map<String, String>
        get() {
            val buttons = expandOptionButtons
            // Every button tag must be a String or the cast throws; if two buttons share a tag,
            // the later one wins.
            return buttons.associate { it.tag as String to it.firstSelectedKey }
        }

    val expandOptionButtons: List<ExpandOptionButton>
        get() = descendants.map { it as? ExpandOptionButton }.filterNotNull().toList()

    companion object{
        private const val DEFAULT_INT = 0
    }
}
