package state

/** What a content screen shows; it starts as [InitialState]. */
sealed interface ContentState

object InitialState : ContentState
