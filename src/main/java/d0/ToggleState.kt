package d0

/** An on/off control's state. */
data class ToggleState(val isOn: Boolean)
