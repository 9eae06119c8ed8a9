package refine

import android.widget.CompoundButton

/** Told when the user turns a location form's "use my location" switch on or off. */
fun interface UseMyLocationChangedListener {
    fun onUseMyLocationChanged(buttonView: CompoundButton, isChecked: Boolean)
}
