/*
 * Shows a search location form made of a use-my-location switch, a location text field and an
 * eight-step radius seek bar whose steps map to mile values. setVertical picks the keyboard type,
 * the hint, whether the switch shows and the default radius, then clears the form. A later
 * bindSearchLocation fills the text and radius from saved search values. Every text change and
 * every bind runs validateLocationInput, which enables the radius only for empty or numeric text
 * and otherwise resets it to the default step. Switch changes made in code are kept from the
 * listener, while user changes are forwarded to it.
 */
package com.dranovan.classifieds.feature.search.refine

import callbacks.IndexedCallback
import refine.UseMyLocationChangedListener
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.Vertical

import android.content.Context
import android.content.res.TypedArray
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.ui.views.TextInputView

import java.util.regex.Pattern

/**
 * The view is its own seek-bar and switch listener, so the radius label refresh and the
 * use-my-location callback both come from the methods below.
 */
class LocationSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * Lowest seek-bar step, index 0 of getMilesValues, labelled "Exact".
         */
        private const val MIN_PROGRESS = 0
    }

    // View references
    private val useMyLocationSwitch: FormSwitch
    private val locationInput: TextInputView
    private val detailsContainer: View
    private val radiusSeekBar: SeekBar
    private val radiusText: TextView

    // State
    private var vertical: Vertical = Vertical.Undefined
    /**
     * Set by setUseMyLocationChangedListener; while it is null, switch changes reach no one.
     */
    private var useMyLocationListener: UseMyLocationChangedListener? = null

    init {
        inflate(context, R.layout.view_location_form, this)

        useMyLocationSwitch = findViewById(R.id.view_container_search_location_use_my_location_switch)
        locationInput = findViewById(R.id.view_container_search_location_city_state_zip_input)
        detailsContainer = findViewById(R.id.view_container_search_location_details_container)
        radiusSeekBar = findViewById(R.id.view_container_search_location_radius_seek_bar)
        radiusText = findViewById(R.id.view_container_search_location_radius_text)

        useMyLocationSwitch.switchInput?.setOnCheckedChangeListener(this)

        // Every edit re-checks the text, so typing a city name disables the radius and resets it
        // to the default step.
        locationInput.addTextChangedListener2(IndexedCallback(5) { validateLocationInput() })

        // A max of 7 gives steps 0 to 7, one per entry of getMilesValues, so progress is always a
        // valid index into that array.
        radiusSeekBar.max = 7
        // vertical is still Undefined here, so the hint starts as "City, state, or zip" until
        // setVertical runs.
        updateLabels()

        var radiusVisible: Boolean = true
        if (attrs != null) {
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.LocationSearchView)
            // Radius controls show unless the first attribute of the LocationSearchView styleable
            // is set to false in the layout.
            radiusVisible = a.getBoolean(0, true)
            a.recycle()
        }
        setRadiusControlsVisible(radiusVisible)
    }

    /**
     * The default step is 2 (25 miles) for General, Cars and Services, and 0 ("Exact") for any
     * other vertical.
     */
    private fun getDefaultProgress(): Int {
        return if (vertical == Vertical.General || vertical == Vertical.Cars || vertical == Vertical.Services) {
            MIN_PROGRESS + 2
        } else {
            MIN_PROGRESS
        }
    }

    /**
     * Maps the current step to miles; for example, step 3 gives 50.
     */
    private fun getMilesFromProgress(): Int {
        return getMilesValues()[radiusSeekBar.progress]
    }

    private fun getMilesValues(): IntArray {
        return intArrayOf(0, 10, 25, 50, 100, 150, 200, 10000)
    }

    /**
     * Step 0 reads "Exact", step 1 reads "10 miles", and the last step (10000) reads "201+ miles".
     */
    private fun getTextFromProgress(): String {
        if (radiusSeekBar.progress == 0) {
            return "Exact"
        } else {
            var miles = getMilesFromProgress()
            var milesString = miles.toString()
            if (miles == getMilesValues()[getMilesValues().size - 1]) {
                miles = 201
                milesString = "$miles+"
            }
            return milesString + " mile" + (if (miles == 1) "" else "s")
        }
    }

    /**
     * Hiding the controls also detaches this view as the seek-bar listener, so later progress
     * changes no longer refresh the radius label through onProgressChanged.
     */
    fun setRadiusControlsVisible(visible: Boolean) {
        val detailsLabel: View = findViewById(R.id.view_container_search_location_details_label)
        if (visible) {
            detailsLabel.visibility = View.VISIBLE
            detailsContainer.visibility = View.VISIBLE
            radiusText.visibility = View.VISIBLE
            radiusSeekBar.visibility = View.VISIBLE
            radiusSeekBar.setOnSeekBarChangeListener(this)
        } else {
            detailsLabel.visibility = View.GONE
            detailsContainer.visibility = View.GONE
            radiusText.visibility = View.GONE
            radiusSeekBar.visibility = View.GONE
            radiusSeekBar.setOnSeekBarChangeListener(null)
        }
    }

    /**
     * Fills the form from searchLocation and applies only the first source that matches, in this
     * order: a zip with a non-negative radius, then city with state, then state alone, then the
     * city and zip form values. A null searchLocation instead clears the text (or puts in a fixed
     * zip for Services) and sets the default step. Call this after setVertical, because
     * setVertical rebinds with nulls and would wipe these values.
     */
    fun bindSearchLocation(searchLocation: SearchLocation?, city: FormItemValue?, zip: FormItemValue?, distance: FormItemValue?) {
        if (searchLocation != null) {
            if (!TextUtils.isEmpty(searchLocation.zip) && searchLocation.radiusMiles >= 0.0) {
                locationInput.setText(searchLocation.zip)
                val miles = searchLocation.radiusMiles
                val mileValues = getMilesValues()
                var barValue = MIN_PROGRESS
                // Picks the first step whose miles reach the radius, so 30 miles gives step 3
                // (50). A radius above 10000 matches no step and leaves step 0.
                for (i in mileValues.indices) {
                    if (mileValues[i] >= miles) {
                        barValue = i
                        break
                    }
                }
                radiusSeekBar.progress = barValue
            } else if (!TextUtils.isEmpty(searchLocation.city) && !TextUtils.isEmpty(searchLocation.state)) {
                locationInput.setText(searchLocation.city + ", " + searchLocation.state)
                radiusSeekBar.progress = MIN_PROGRESS
            } else if (!TextUtils.isEmpty(searchLocation.state)) {
                locationInput.setText(searchLocation.state)
                radiusSeekBar.progress = MIN_PROGRESS
            } else if (city != null && !TextUtils.isEmpty(city.valueString())) {
                locationInput.setText(city.valueString())
                if (!TextUtils.isEmpty(distance!!.valueString())) {
                    try {
                        val distanceInt = Integer.parseInt(distance.valueString()!!)
                        if (distanceInt >= 0) {
                            val miles = distanceInt.toDouble()
                            val mileValues = getMilesValues()
                            var barValue = MIN_PROGRESS
                            for (i in mileValues.indices) {
                                if (mileValues[i] >= miles) {
                                    barValue = i
                                    break
                                }
                            }
                            radiusSeekBar.progress = barValue
                        }
                    } catch (ex: Exception) {
                        // Silently handle parsing errors
                    }
                }
            } else if (zip != null && !TextUtils.isEmpty(zip.valueString())) {
                locationInput.setText(zip.valueString())
                radiusSeekBar.progress = MIN_PROGRESS
            }
            // The listener is detached while the switch is set, so a programmatic change does not
            // reach useMyLocationListener.
            useMyLocationSwitch.switchInput.setOnCheckedChangeListener(null)
            useMyLocationSwitch.checked = searchLocation.isDeviceLocation
            useMyLocationSwitch.switchInput.setOnCheckedChangeListener(this)
        } else {
            if (vertical == Vertical.Services) {
                locationInput.setText("84101")
            } else {
                locationInput.setText("")
            }
            radiusSeekBar.progress = getDefaultProgress()
        }
        updateLabels()
        // This runs last, so bound non-numeric text such as a city or state name replaces the
        // restored radius with the default step.
        validateLocationInput()
    }

    /**
     * Accepts empty text or a number such as "12.5"; anything else, like "Austin, TX", disables
     * the seek bar and moves it to the default step.
     */
    fun validateLocationInput() {
        val locationString: String = locationInput.getText().toString()
        val pattern = Pattern.compile("\\d+(?:\\.\\d+)?")
        val isDigits = pattern.matcher(locationString as CharSequence).matches() || locationString.length == 0
        radiusSeekBar.setEnabled(isDigits)
        if (!isDigits) {
            radiusSeekBar.progress = getDefaultProgress()
        }
    }

    /**
     * Recomputes both the radius label and the hint for the current vertical; call it after the
     * vertical or the progress changes.
     */
    fun updateLabels() {
        radiusText.text = getTextFromProgress()
        val hint = when (vertical) {
            Vertical.General, Vertical.Cars -> "Zip"
            Vertical.Services -> "City or zip"
            else -> "City, state, or zip"
        }
        locationInput.setHint(hint)
    }

    fun getLocationText(): String {
        return locationInput.getText().toString()
    }

    /**
     * Returns the raw mile value, so the top step gives 10000 even though its label reads 201+.
     */
    fun getRadiusMiles(): Int {
        return getMilesFromProgress()
    }

    fun getTextEdit(): TextInputView {
        return locationInput
    }

    /**
     * Only the use-my-location switch is forwarded to the listener; any other button is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView === useMyLocationSwitch.switchInput) {
            useMyLocationListener?.onUseMyLocationChanged(buttonView, isChecked)
        }
    }

    /**
     * Fires for user drags and code-set progress alike, but only while the listener is attached.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        updateLabels()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // no-op
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // no-op
    }

    /**
     * Uses the same detach, set and reattach steps as bindSearchLocation, so callers can sync the
     * switch without triggering the listener.
     */
    fun setUseMyLocation(useMyLocation: Boolean) {
        useMyLocationSwitch.switchInput.setOnCheckedChangeListener(null)
        useMyLocationSwitch.checked = useMyLocation
        useMyLocationSwitch.switchInput.setOnCheckedChangeListener(this)
    }

    fun setUseMyLocationChangedListener(listener: UseMyLocationChangedListener?) {
        useMyLocationListener = listener
    }

    /**
     * Sets the keyboard type for each vertical. Homes also hides the switch and its divider, and
     * no other branch makes them visible again. Ends by rebinding with nulls, which resets the
     * text and radius to this vertical's defaults and refreshes the hint.
     */
    fun setVertical(vert: Vertical) {
        vertical = vert
        when (vertical) {
            Vertical.General, Vertical.Cars -> {
                locationInput.editText.inputType = InputType.TYPE_CLASS_PHONE
            }
            Vertical.Homes -> {
                locationInput.editText.inputType = InputType.TYPE_CLASS_TEXT + 8192
                findViewById<View>(R.id.view_container_search_location_use_my_location_switch).visibility = GONE
                findViewById<View>(R.id.use_my_location_divider).visibility = GONE
            }
            else -> {
                locationInput.editText.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }
        }
        bindSearchLocation(null, null, null, null)
    }

    // used by fragment/ResultsFragment.kt
    /** Whether the search is around the device's own location (the use-my-location switch). */
    val isUseMyLocation: Boolean
        get() = useMyLocationSwitch.checked
}
