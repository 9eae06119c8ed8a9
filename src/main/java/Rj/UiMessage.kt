package Rj

/** A message a screen shows the user. */
data class UiMessage(val text: String)
