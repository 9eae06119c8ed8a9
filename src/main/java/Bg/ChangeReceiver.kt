package Bg

/** Told that a form field's value changed (the place-ad form marks itself changed). */
interface ChangeReceiver {
    fun onValueChanged(changed: Boolean)
}
