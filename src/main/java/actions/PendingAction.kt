package actions

/** Something a screen does once a link it followed has been opened (e.g. finishing itself). */
fun interface PendingAction {
    fun execute()
}
